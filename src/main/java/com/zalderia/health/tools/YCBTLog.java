package com.zalderia.health.tools;

import android.util.Log;

/**
 * Log for the phone-call and location paths.
 */
public class YCBTLog {
    private static final String TAG = "YCBTLog";

    public static void e(String msg) {
        Log.e(TAG, msg == null ? "null" : msg);
    }
}
