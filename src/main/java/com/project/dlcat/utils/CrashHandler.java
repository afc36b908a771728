/*
 * Installs itself as the default handler for uncaught exceptions on every thread. When one
 * arrives, it logs the stack trace together with the cause chain, pauses for one second and then
 * closes the app through BaseActivity.clearExit. Nothing happens until init has been called.
 */
package com.project.dlcat.utils;

import android.content.Context;

import com.project.dlcat.base.BaseActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,记录日志并退出.
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {


    private static CrashHandler instance;
    // 系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler defaultHandler;
    // 程序的Context对象
    private Context context;

    private StringBuffer errorLog = new StringBuffer();

    /** 保证只有一个CrashHandler实例 */
    private CrashHandler() {

    }

    /** 获取CrashHandler实例 ,单例模式 */
    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * 初始化
     *
     */
    public void init(Context context) {
        this.context = context;
        // The previous default handler is saved before this one replaces it, so init should run
        // only once; a second call would save this handler itself.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Logging comes first so the trace is recorded before the app is torn down.
        LogUtil.error("CrashHandler", stackTraceToString(ex));
        try {
            // The one-second pause gives the log output time to be written before exit; an
            // interrupt only cuts the pause short.
            Thread.sleep(1000);

        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        //退出程序
        BaseActivity.clearExit();
    }

    /**
     * 获取异常信息，包括引起异常原因
     */
    private String stackTraceToString(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter exceptionWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(exceptionWriter);
        // Each nested cause is printed in turn after the top-level trace, all into the same
        // writer, until getCause returns null.
        Throwable cause = throwable.getCause();
        while (cause != null) {
            cause.printStackTrace(exceptionWriter);
            cause = cause.getCause();
        }
        String errorMessage = stringWriter.toString();
        exceptionWriter.close();
        return errorMessage;
    }
}
