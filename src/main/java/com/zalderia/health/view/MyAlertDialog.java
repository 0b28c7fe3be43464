/*
 * Builds a rounded alert card in code. builder() lays out a hidden title, an empty content area
 * and a row holding two hidden buttons, then wraps them in a title-less Dialog. Like the sheet, it
 * must run before any setter or show(), because every other method uses the views and the dialog
 * it creates. setTitle, setView and the two button setters fill and reveal those parts, and show()
 * displays whatever has been set. Parts that were never set stay GONE, so they take no space.
 */
package com.zalderia.health.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalderia.health.R;

/**
 * An alert with a title, a caller's view and up to two buttons; each button runs its listener
 * and then closes the dialog.
 */
public class MyAlertDialog {

    private final Context context;
    private Dialog dialog;
    private TextView titleView;
    private LinearLayout contentView;
    private TextView negativeButton;
    private TextView positiveButton;

    public MyAlertDialog(Context context) {
        this.context = context;
    }

    public MyAlertDialog builder() {
        float d = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        // Corner radius 10 dp; the window background is made transparent further down so the
        // rounded corners are not drawn over a rectangular frame.
        bg.setCornerRadius(10 * d);
        root.setBackground(bg);
        // The card is at least 80% of the screen width; on a 1080 px wide screen that is 864 px.
        root.setMinimumWidth((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f));

        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, (int) (16 * d), 0, (int) (8 * d));
        // Stays GONE until setTitle, so an untitled alert has no empty band at the top.
        titleView.setVisibility(View.GONE);
        root.addView(titleView);

        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        root.addView(contentView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        negativeButton = button(Color.DKGRAY);
        positiveButton = button(context.getColor(R.color.widget_sheet_text_blue));
        // Zero width with weight 1 makes the visible buttons share the row equally. A GONE button
        // is skipped, so a lone button fills the whole row.
        buttons.addView(negativeButton, new LinearLayout.LayoutParams(0, (int) (48 * d), 1));
        buttons.addView(positiveButton, new LinearLayout.LayoutParams(0, (int) (48 * d), 1));
        root.addView(buttons);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        return this;
    }

    public MyAlertDialog setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public MyAlertDialog setView(View view) {
        // A view can have only one parent, and addView throws if it already has one, so the view
        // is detached first; removeAllViews makes a second call replace the earlier view.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        contentView.removeAllViews();
        contentView.addView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public MyAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        bind(negativeButton, text, listener);
        return this;
    }

    public MyAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        bind(positiveButton, text, listener);
        return this;
    }

    public void show() {
        dialog.show();
    }

    /**
     * Calling a button setter again replaces its text and listener. The caller's listener runs
     * before the dismiss, and a null listener still closes the dialog.
     */
    private void bind(TextView button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
    }

    private TextView button(int color) {
        TextView tv = new TextView(context);
        tv.setTextSize(16);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        // Buttons start hidden; bind reveals them.
        tv.setVisibility(View.GONE);
        return tv;
    }
}
