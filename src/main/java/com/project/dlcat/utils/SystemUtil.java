/*
 * Small platform helpers that report the running API level and hide the soft keyboard for the
 * window owning a given token.
 */
package com.project.dlcat.utils;

import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

public class SystemUtil {
    /**
     * 获取系统API版本
     */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(Context context, IBinder token) {
        InputMethodManager imm = (InputMethodManager)context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags of 0 hide the keyboard without the implicit-only or not-always restrictions.
        imm.hideSoftInputFromWindow(token, 0);
    }
}
