package com.zalderia.health.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Account store: the uid (devId) returned by login/register, plus one-off flags.
 */
public class MySharedPf {
    private static MySharedPf instance;
    private final SharedPreferences sp;

    private MySharedPf(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("my_shared_pf", Context.MODE_PRIVATE);
    }

    public static synchronized MySharedPf getInstance(Context context) {
        if (instance == null) {
            instance = new MySharedPf(context);
        }
        return instance;
    }

    public void setUid(String uid) {
        sp.edit().putString("uid", uid).apply();
    }

    public String getUid() {
        return sp.getString("uid", "");
    }

    public void setBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
