package com.zalderia.health.tools;

import android.content.Context;

/**
 * The user id sent with ECG and spo2-table uploads. Saved by the AI login; without one the
 * account uid (MySharedPf) is used.
 */
public class UserUdid {
    private static final String FILE_NAME = "user_udid";

    public static String getudid(Context context) {
        String udid = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .getString("udid", "");
        if (udid == null || udid.isEmpty()) {
            udid = MySharedPf.getInstance(context).getUid();
        }
        return udid;
    }

    public static void saveudid(String udid, Context context) {
        context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .edit().putString("udid", udid).apply();
    }
}
