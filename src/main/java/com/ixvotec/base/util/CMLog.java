package com.ixvotec.base.util;

import android.util.Log;

/**
 * Debug log. d only logs while DEBUG is on; debug logs always, its callers check DEBUG first.
 */
public class CMLog {
    public static boolean DEBUG = true;
    private static final String TAG = "CMLog";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (DEBUG) Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
