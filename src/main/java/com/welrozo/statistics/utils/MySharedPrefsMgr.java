package com.welrozo.statistics.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The analytics' own preferences file.
 */
public class MySharedPrefsMgr {
    private static SharedPreferences sPrefs;

    public static void init(Context context) {
        sPrefs = context.getApplicationContext().getSharedPreferences("hupu_mount", Context.MODE_PRIVATE);
    }

    /** def before init or when the key is absent. */
    public static String getString(String key, String def) {
        return sPrefs != null ? sPrefs.getString(key, def) : def;
    }

    public static void putString(String key, String value) {
        if (sPrefs != null) {
            sPrefs.edit().putString(key, value).apply();
        }
    }
}
