/*
 * Validates 15- or 18-character identity numbers by running the length, digit, region, birth-date
 * and check-code tests in order, widening 15-character numbers to the 18-character layout first.
 * The first failing test writes errorMessage, and computeCheckCode fills the per-instance digits
 * buffer, so one instance should not be used by several threads at once.
 */
package com.project.dlcat.utils;

import java.util.HashMap;

/**
 * 身份证号码验证
 */
public class IdCardValidator {
    final int[] weights = {};
    final int[] checkCodes = {};
    /**
     * Scratch buffer for the parsed digits; only the first 17 slots are written.
     */
    private int[] digits = new int[18];

    /**
     * 地区码表
     */
    private static String[] areaCodes = {
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", ""
    };
    /**
     * 日期只检查每个月最大和最小天数,还有闰年
     */
    private static HashMap<String, Integer> monthMaxDays;
    static {
        // A null value marks the month that needs the leap-year test in checkBirthday; all other
        // values are that month's maximum day.
        monthMaxDays = new HashMap<String, Integer>();
        monthMaxDays.put("", 31);
        monthMaxDays.put("", null); // 闰年取29, 否则取28
        monthMaxDays.put("", 31);
        monthMaxDays.put("", 30);
        monthMaxDays.put("", 31);
        monthMaxDays.put("", 30);
        monthMaxDays.put("", 31);
        monthMaxDays.put("", 31);
        monthMaxDays.put("", 30);
        monthMaxDays.put("", 31);
        monthMaxDays.put("", 30);
        monthMaxDays.put("", 31);
    }

    /**
     * 用以检查地区码
     */
    private static HashMap<String, String> regionCodes;
    static {
        // Only the keys matter here, because checkRegion uses containsKey.
        regionCodes = new HashMap<>();
        for (int i = 0; i < areaCodes.length; i++) {
            regionCodes.put(areaCodes[i], null);
        }
    }

    /**
     * 记载验证过程中的错误信息
     */
    private String errorMessage;

    /**
     * 检查号码的长度, 15位或18位
     */
    public boolean checkLength(String identityCardNumber) {
        // A null number throws here. Any length other than 15 or 18 sets errorMessage and fails.
        int len = identityCardNumber.length();
        if (len != 15 && len != 18) {
            errorMessage = "";
            return false;
        } else {
            return true;
        }
    }
    /**
     * 检查地区码
     */
    public boolean checkRegion(String identityCardNumber) {
        // Needs at least two characters; the first two form the prefix looked up in regionCodes.
        String region = identityCardNumber.substring(0, 2);
        if (!regionCodes.containsKey(region)) {
            errorMessage = "" + region + "";
            return false;
        } else {
            return true;
        }
    }
    /**
     * 检查出生日期是否合法
     */
    public boolean checkBirthday(String identityCardNumber) {
        // 年月日位置
        // 6~10, 10~12, 12~14
        String month = identityCardNumber.substring(10, 12); // 取月份
        // The substring positions assume the 18-character layout, so a raw 15-character number
        // must be converted first, as validate does. This length flag only changes the error
        // message.
        boolean is18IdCardNumber = 18 == identityCardNumber.length();
        // 判断月份是否存在
        if (!monthMaxDays.containsKey(month)) {
            errorMessage = "" + (is18IdCardNumber ? "" : "") + "" + month + "";
            return false;
        }
        // 精确判断
        String birthDay = identityCardNumber.substring(12, 14);
        Integer maxDay = monthMaxDays.get(month);
        // Integer.valueOf throws NumberFormatException on non-digits; validate prevents this by
        // running checkDigits first.
        Integer year = Integer.valueOf(identityCardNumber.substring(6, 10));
        if (maxDay != null) {
            // 不是2月
            if (!(Integer.valueOf(birthDay) <= maxDay && Integer.valueOf(birthDay) >= 1)) {
                errorMessage = "" + (is18IdCardNumber ? "" : "") + "" + birthDay + "";
                return false;
            }
        } else {
            // 2月特别判断
            if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
                if (!(Integer.valueOf(birthDay) <= 29 && Integer.valueOf(birthDay) >= 1)) {
                    errorMessage = "" + (is18IdCardNumber ? "" : "") + "" + birthDay + "" + year
                            + "";
                    return false;
                }
            } else {
                if (!(Integer.valueOf(birthDay) <= 28 && Integer.valueOf(birthDay) >= 1)) {
                    errorMessage = "" + (is18IdCardNumber ? "" : "") + "" + birthDay + "" + year
                            + "";
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * 检查号码是否数字, 18位的不检查最后一位
     */
    public boolean checkDigits(String identityCardNumber) {
        String number = "";
        // Any other length leaves number empty and passes, so the length must be checked first.
        if (identityCardNumber.length() == 15) {
            number = identityCardNumber.substring(0, 15);
        } else if (identityCardNumber.length() == 18) {
            number = identityCardNumber.substring(0, 17);
        }
        char[] codes = number.toCharArray();
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] < '0' || codes[i] > '9') {
                errorMessage = "" + (i + 1) + "";
                return false;
            }
        }
        return true;
    }

    /**
     * 检查号码是否合法
     */
    public boolean validate(String idCardNumber) {
        errorMessage = "";
        if(checkLength(idCardNumber) && checkDigits(idCardNumber)) {
            if(idCardNumber.length() == 15) {
                // Digits are checked at the original length; the number is widened afterwards so
                // the later checks can use fixed 18-character positions.
                idCardNumber = convertTo18(idCardNumber);
            }
            // The && chain stops at the first failing check, so errorMessage describes only that
            // check.
            if(checkRegion(idCardNumber) && checkBirthday(idCardNumber)) {
                return checkCheckCode(idCardNumber);
            }
        }
        return false;
    }

    /**
     * 校验位验证, 包括加权求和
     */
    public boolean checkCheckCode(String idCardNumber) {
        // The 18th character is the check code. One fixed value is rewritten, together with the
        // number, before comparing.
        String checkCode = idCardNumber.substring(17, 18);
        if ("".equals(checkCode)) {
            idCardNumber = idCardNumber.replaceAll("", "");
            checkCode = "";
        }
        if (checkCode.equals(computeCheckCode(idCardNumber))) {
            return true;
        } else {
            errorMessage = "";
            return false;
        }
    }
    public String computeCheckCode(String idCardNumber) {
        // Uses only the first 17 characters. Any other length skips the sum and leaves result at
        // 0.
        if(idCardNumber.length() == 18) {
            idCardNumber = idCardNumber.substring(0, 17);
        }
        int result = 0;
        if(idCardNumber.length() == 17) {
            int index;
            for(index = 0; index < 17; index++) {
                String substr = idCardNumber.substring(index, index + 1);
                digits[index] = Integer.parseInt(substr);
            }
            int sum = 0;
            for (index = 0; index < 17; index++) {
                // The sum modulo 11 (0 to 10) selects the code; for example, a sum of 100 gives
                // 100 % 11 = 1, which selects checkCodes[1].
                sum += weights[index] * digits[index];
            }
            result = sum % 11;
        }
        if (result == 2) {
            return "";
        }
        return String.valueOf(checkCodes[result]);
    }

    /**
     * 15位转18位
     */
    public String convertTo18(String idCardNumber) {
        // Keeps the first six characters, inserts a fixed segment, appends the remaining nine,
        // then adds the check code computed over that prefix.
        String full = idCardNumber.substring(0, 6);
        full += "";
        full += idCardNumber.substring(6, 15);
        full += computeCheckCode(full);
        return full;
    }

}
