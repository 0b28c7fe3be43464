/*
 * Keeps one process-wide instance bound to the application context and shows short toasts. It
 * cancels the previous toast before showing the next, so rapid messages replace each other rather
 * than queue.
 */
package com.zalderia.health.tools;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts; a new one replaces the one still on screen.
 */
public class ToastUtil {
    private static ToastUtil instance;
    private final Context context;
    private Toast toast;

    private ToastUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ToastUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ToastUtil(context);
        }
        return instance;
    }

    public void getToast(String text) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }
}
