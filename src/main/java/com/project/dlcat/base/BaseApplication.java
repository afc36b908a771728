/*
 * Application entry point that installs the crash handler when the process starts, before any
 * activity.
 */
package com.project.dlcat.base;

import android.app.Application;

import com.project.dlcat.utils.CrashHandler;

/**
 * 应用入口：启动异常处理
 */
public class BaseApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler.getInstance().init(this);
	}
}
