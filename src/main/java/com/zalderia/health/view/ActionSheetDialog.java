/*
 * Builds a bottom sheet entirely in code. builder() assembles a white, scrolling column for the
 * choices with a separate cancel row beneath it, and puts them in a title-less Dialog pinned to
 * the bottom of the window. builder() must run before any other method, because it creates dialog
 * and itemsView, which all the others use. addSheetItem then appends rows to itemsView, the two
 * set methods configure the dialog, and show() displays it. Tapping any row, cancel included,
 * dismisses the dialog.
 */
package com.zalderia.health.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalderia.health.R;

/**
 * A sheet of choices that rises from the bottom of the screen, with a cancel row under them.
 * Items report their 1-based position.
 */
public class ActionSheetDialog {

    public enum SheetItemColor {
        Blue(R.color.widget_sheet_text_blue);

        final int colorRes;

        SheetItemColor(int colorRes) {
            this.colorRes = colorRes;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private final Context context;
    private Dialog dialog;
    private LinearLayout itemsView;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    /**
     * Sizes are dp values scaled by density and truncated to int; at density 2.75, 8 dp gives 22
     * px. The cancel row is added outside the ScrollView, so it stays in view when a long list
     * scrolls.
     */
    public ActionSheetDialog builder() {
        float d = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding((int) (8 * d), 0, (int) (8 * d), (int) (8 * d));

        ScrollView scroll = new ScrollView(context);
        itemsView = new LinearLayout(context);
        itemsView.setOrientation(LinearLayout.VERTICAL);
        itemsView.setBackgroundColor(Color.WHITE);
        scroll.addView(itemsView);
        root.addView(scroll);

        TextView cancel = row(context.getString(android.R.string.cancel), Color.DKGRAY);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = (int) (8 * d);
        root.addView(cancel, lp);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the sheet; no item listener is called.
                dialog.dismiss();
            }
        });

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            // With a transparent window background, the root's side and bottom padding show as
            // gaps around the white rows instead of a dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
        // A null color falls back to Blue.
        TextView item = row(text, context.getColor((color == null ? SheetItemColor.Blue : color).colorRes));
        // The position is fixed when the item is added, from the rows already present: the first
        // call yields 1 and the third yields 3.
        final int which = itemsView.getChildCount() + 1;
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the dismiss, and a null listener still closes the
                // sheet.
                if (listener != null) {
                    listener.onClick(which);
                }
                dialog.dismiss();
            }
        });
        itemsView.addView(item, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public void show() {
        dialog.show();
    }

    /**
     * Text size 18 is in sp, and the 48 dp minimum height keeps each row tappable even when its
     * text is short.
     */
    private TextView row(String text, int color) {
        float d = context.getResources().getDisplayMetrics().density;
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(18);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundColor(Color.WHITE);
        tv.setMinHeight((int) (48 * d));
        return tv;
    }
}
