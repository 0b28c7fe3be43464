/*
 * Stores key/value pairs in a private preferences file named share_data and reads them back in the
 * type of a caller-supplied default. put chooses the typed editor call from the value's runtime
 * class and applies it asynchronously. get reads the raw stored object, and readValue converts it
 * to the default's type or falls back to the default. putValue and readValue are package-visible
 * so SupportFunctionSPUtils can reuse them on its own file.
 */
package com.zalderia.health.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide key/value store (the app's default preferences file). Values are stored by their
 * runtime type; get returns a value of the type of its default.
 */
public class SPUtils {
    private static final String FILE_NAME = "share_data";

    /**
     * The application context makes every caller open the same store, and MODE_PRIVATE keeps the
     * file to this app.
     */
    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        putValue(editor, key, value);
        editor.apply();
    }

    public static Object get(Context context, String key, Object def) {
        return readValue(sp(context), key, def);
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }

    static void putValue(SharedPreferences.Editor editor, String key, Object value) {
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value.toString());
        }
    }

    /** Reads key as the type of def; a value stored under another type is converted when possible. */
    static Object readValue(SharedPreferences sp, String key, Object def) {
        // getAll() returns the stored object whatever its type, which avoids the
        // ClassCastException a typed getter throws on a mismatch.
        Object value = sp.getAll().get(key);
        if (value == null || def == null) {
            return value == null ? def : value;
        }
        if (def.getClass().isInstance(value)) {
            return value;
        }
        try {
            if (def instanceof String) {
                return String.valueOf(value);
            } else if (def instanceof Integer) {
                // Numbers convert by truncation, so a stored 2.7f read with an Integer default
                // gives 2. Text " 42 " is trimmed to 42, and text like "abc" falls back to the
                // default.
                return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
            } else if (def instanceof Long) {
                return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
            } else if (def instanceof Float) {
                return value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(value.toString().trim());
            } else if (def instanceof Boolean) {
                return Boolean.parseBoolean(value.toString());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return def;
    }
}
