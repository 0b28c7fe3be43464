package com.zalderia.health.tools;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * System settings checks.
 */
public class SystemUiUtil {

    /** True when this app's notification listener is enabled in the system settings. */
    public static boolean notificationListenerEnable(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }
}
