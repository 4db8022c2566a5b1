/*
 * Static wrapper over the single private preferences file internal_push, where the sections keep
 * their flags, last-show times and saved item status.
 */
package com.ixvotec.internalpush.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's one preferences file. init must run before any get or set.
 */
public class SharePreferenceHelper {
    private static final String PREF_NAME = "internal_push";
    /**
     * Null until init runs, so a get or set before it throws NullPointerException.
     */
    private static SharedPreferences sPreferences;

    public static void init(Context context) {
        // Keeps the application context, so no screen context is held after its life ends; calling
        // init again opens the same file.
        sPreferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static long getLong(String key, long defValue) {
        return sPreferences.getLong(key, defValue);
    }

    public static void setLong(String key, long value) {
        // apply updates memory at once and writes to disk in the background, so a following get
        // already sees the value.
        sPreferences.edit().putLong(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return sPreferences.getString(key, defValue);
    }

    public static void setString(String key, String value) {
        sPreferences.edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sPreferences.getBoolean(key, defValue);
    }

    public static void setBoolean(String key, boolean value) {
        sPreferences.edit().putBoolean(key, value).apply();
    }
}
