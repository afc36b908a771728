/*
 * Keeps one LoginInfoBean in a static field, null until something assigns it.
 */
package com.project.dlcat.base;

import com.project.dlcat.login.LoginInfoBean;

/**
 * 保存登录者信息
 */
public class LoginInfoHolder {
	public static LoginInfoBean loginInfo = null;
}
