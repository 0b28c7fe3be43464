// Stand-in for the com.wevey.selector dialog library (not served by any registry): only the members this app calls.
// A centred alert: optional title, the message, and a left and a right button whose clicks go to
// the listener with this dialog (the listener dismisses it). Colours are colour resource ids,
// sizes sp, width and height parts of the screen.
package com.wevey.selector.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MDAlertDialog {

    private final Dialog dialog;

    private MDAlertDialog(final Builder builder) {
        Context context = builder.context;
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        root.setMinimumHeight((int) (metrics.heightPixels * builder.height));

        TextView title = new TextView(context);
        title.setText(builder.titleText);
        title.setTextColor(builder.color(builder.titleTextColor));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.titleTextSize);
        title.setPadding(pad, pad, pad, 0);
        title.setVisibility(builder.titleVisible ? View.VISIBLE : View.GONE);
        root.addView(title);

        TextView content = new TextView(context);
        content.setText(builder.contentText);
        content.setTextColor(builder.color(builder.contentTextColor));
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.contentTextSize);
        content.setPadding(pad, pad, pad, pad);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        final TextView left = button(builder, builder.leftButtonText, builder.leftButtonTextColor, pad);
        final TextView right = button(builder, builder.rightButtonText, builder.rightButtonTextColor, pad);
        buttons.addView(left);
        buttons.addView(right);
        root.addView(buttons);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.listener != null) builder.listener.clickLeftButton(MDAlertDialog.this, v);
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.listener != null) builder.listener.clickRightButton(MDAlertDialog.this, v);
            }
        });

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout((int) (metrics.widthPixels * builder.width), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private static TextView button(Builder builder, CharSequence text, int colorRes, int pad) {
        TextView view = new TextView(builder.context);
        view.setText(text);
        view.setTextColor(builder.color(colorRes));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.buttonTextSize);
        view.setPadding(pad, pad, pad, pad);
        view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
        return view;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {

        private final Context context;
        private float height = 0.23f;
        private float width = 0.65f;
        private boolean titleVisible = true;
        private String titleText = "";
        private int titleTextColor;
        private int titleTextSize = 16;
        private String contentText = "";
        private int contentTextColor;
        private int contentTextSize = 14;
        private String leftButtonText = "";
        private int leftButtonTextColor;
        private String rightButtonText = "";
        private int rightButtonTextColor;
        private int buttonTextSize = 14;
        private DialogInterface.OnLeftAndRightClickListener<MDAlertDialog> listener;

        public Builder(Context context) {
            this.context = context;
        }

        private int color(int colorRes) {
            return colorRes == 0 ? Color.BLACK : context.getResources().getColor(colorRes, context.getTheme());
        }

        public Builder setHeight(float height) {
            this.height = height;
            return this;
        }

        public Builder setWidth(float width) {
            this.width = width;
            return this;
        }

        public Builder setTitleVisible(boolean visible) {
            this.titleVisible = visible;
            return this;
        }

        public Builder setTitleText(String text) {
            this.titleText = text;
            return this;
        }

        public Builder setTitleTextColor(int colorRes) {
            this.titleTextColor = colorRes;
            return this;
        }

        public Builder setTitleTextSize(int size) {
            this.titleTextSize = size;
            return this;
        }

        public Builder setContentText(String text) {
            this.contentText = text;
            return this;
        }

        public Builder setContentTextColor(int colorRes) {
            this.contentTextColor = colorRes;
            return this;
        }

        public Builder setContentTextSize(int size) {
            this.contentTextSize = size;
            return this;
        }

        public Builder setLeftButtonText(String text) {
            this.leftButtonText = text;
            return this;
        }

        public Builder setLeftButtonTextColor(int colorRes) {
            this.leftButtonTextColor = colorRes;
            return this;
        }

        public Builder setRightButtonText(String text) {
            this.rightButtonText = text;
            return this;
        }

        public Builder setRightButtonTextColor(int colorRes) {
            this.rightButtonTextColor = colorRes;
            return this;
        }

        public Builder setButtonTextSize(int size) {
            this.buttonTextSize = size;
            return this;
        }

        public Builder setOnclickListener(DialogInterface.OnLeftAndRightClickListener<MDAlertDialog> listener) {
            this.listener = listener;
            return this;
        }

        public MDAlertDialog build() {
            return new MDAlertDialog(this);
        }
    }
}
