/*
 * Process-wide singleton around one SharedPreferences file that reads and writes boolean and
 * string settings, committing each write synchronously.
 */
package com.project.dlcat.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

@SuppressWarnings("deprecation")
public class ConfigPrefs {
	private static ConfigPrefs instance = null;

	private SharedPreferences preferences = null;

	private ConfigPrefs(Context context) {
		// Above API level 8 the file opens in multi-process mode so other processes see fresh
		// values; older levels fall back to private mode.
		this.preferences = context.getSharedPreferences("dlcat_config",
                SystemUtil.getSdkVersion() > Build.VERSION_CODES.FROYO ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
	}

	public static synchronized ConfigPrefs getInstance(Context context){
		if (null == instance) {
			// Only the application context is kept, so the singleton never holds on to an
			// Activity.
			instance = new ConfigPrefs(context.getApplicationContext());
		}
		return instance;
	}


    public boolean getBoolean(String key, boolean def) {
        return this.preferences.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        // commit blocks until the write is stored, and its success flag is discarded.
        this.preferences.edit().putBoolean(key, value).commit();
    }

    public String getString(String key, String def) {
        return this.preferences.getString(key, def);
    }

    public void putString(String key, String value) {
        this.preferences.edit().putString(key, value).commit();
    }

}
