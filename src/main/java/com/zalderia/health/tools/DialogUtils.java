/*
 * Both factories go through create, which inflates the dialog_loading layout, sets its text and
 * remembers its TextView. Loading dialogs close on back but not on an outside tap. Upgrading
 * dialogs cannot be cancelled at all.
 */
package com.zalderia.health.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalderia.health.R;

import java.lang.ref.WeakReference;

/**
 * Loading and upgrading dialogs (a spinner with one line of text). setTiltle changes the text of
 * the dialog made last; it does nothing when there is none.
 */
public class DialogUtils {
    /**
     * Weak, so this static field does not keep a dismissed dialog's views and Context alive. Once
     * the reference is cleared, setTiltle does nothing.
     */
    private static WeakReference<TextView> titleView;

    public static Dialog createLoadingDialog(Context context) {
        Dialog dialog = create(context, context.getString(R.string.l_loading));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static Dialog createUpgradingDialog(Context context) {
        Dialog dialog = create(context, context.getString(R.string.updating));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static void setTiltle(String title) {
        TextView tv = titleView == null ? null : titleView.get();
        if (tv != null) {
            tv.setText(title);
        }
    }

    private static Dialog create(Context context, String text) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        TextView tv = (TextView) view.findViewById(R.id.dialog_loading_text);
        tv.setText(text);
        // Each new dialog takes over as the target, so an older dialog still on screen no longer
        // follows setTiltle.
        titleView = new WeakReference<>(tv);
        Dialog dialog = new Dialog(context, R.style.tools_loading_dialog);
        dialog.setContentView(view);
        return dialog;
    }
}
