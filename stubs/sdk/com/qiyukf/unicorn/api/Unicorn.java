/*
 * Stand-in for the customer-service chat SDK (not served here). It records the consult the app
 * asked for and opens nothing.
 */
package com.qiyukf.unicorn.api;

import android.content.Context;

public class Unicorn {
    /** Title and source of the last consult asked for, for a caller (a test) to read. */
    public static String lastTitle;
    public static ConsultSource lastSource;
    public static Object userInfo;

    public static boolean isServiceAvailable() {
        return true;
    }

    /**
     * Only records the request, while the real SDK opens its chat screen here.
     */
    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        lastTitle = title;
        lastSource = source;
    }

    public static void setUserInfo(Object info) {
        userInfo = info;
    }
}
