package com.zalderia.health.view;

import android.app.Dialog;
import android.content.Context;

/**
 * A plain dialog in the given theme; the caller adds its content view.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
