/*
 * Thin wrapper that sends error-level messages with a tag to Android's Log.
 */
package com.project.dlcat.utils;

import android.util.Log;

/**
 * 日志
 */
public class LogUtil {

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
