package com.zalderia.health.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Capability flags of the connected band (isHas* keys, alarmCount, ecgTestMode, ...), filled by
 * the BLE layer from the band's function list and read by ProductUtil.
 */
public class SupportFunctionSPUtils {
    private static final String FILE_NAME = "support_function";

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        SPUtils.putValue(editor, key, value);
        editor.apply();
    }

    public static Object get(Context context, String key, Object def) {
        return SPUtils.readValue(sp(context), key, def);
    }
}
