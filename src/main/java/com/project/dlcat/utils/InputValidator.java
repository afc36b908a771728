/*
 * Static checks for phone, password and email input. Each returns false for null and otherwise
 * needs the whole string to match its pattern.
 */
package com.project.dlcat.utils;

import java.util.regex.Pattern;

/**
 * 输入校验：手机号、登录密码、邮箱
 */
public class InputValidator {

    /** 大陆手机号：1开头的11位数字 */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    /** 登录密码：6-16位，字母和数字组合 */
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{6,16}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isValidPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean isValidPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}
