package com.zalderia.health.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stable per-install id used as the guest account name. Derived once from ANDROID_ID (random when
 * that is unavailable) and kept, so every call returns the same value.
 */
public class UUIDUtils {

    public static synchronized String generateUUID(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("uuid", Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", null);
        if (uuid != null && !uuid.isEmpty()) {
            return uuid;
        }
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (androidId != null && !androidId.isEmpty() && !"9774d56d682e549c".equals(androidId)) {
            uuid = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
        } else {
            uuid = UUID.randomUUID().toString();
        }
        uuid = uuid.replace("-", "");
        sp.edit().putString("uuid", uuid).apply();
        return uuid;
    }
}
