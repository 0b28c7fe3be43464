// Stand-in for the cn.addapp.pickers library (not served by any registry): only the members this app calls.
// A bottom dialog with a title bar (cancel, title, submit) over one wheel of the items (the
// com.kankan.widget wheel stand-in); submit reports the selected index and item to the listener.
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kankan.widget.WheelView;
import com.kankan.widget.adapters.AbstractWheelTextAdapter;

import java.util.List;

import cn.addapp.pickers.common.LineConfig;
import cn.addapp.pickers.listeners.OnItemPickListener;

/**
 * Shows its items on a single wheel in a bottom dialog that is built on the first show() and then
 * reused, so setter changes made after that show are not applied, except setSelectedIndex, which
 * still moves the wheel. Submit dismisses the dialog and passes the wheel's current index and item
 * to the listener. setCanLoop ignores its argument, so this stub's wheel never wraps around,
 * unlike the library's picker, which loops when setCanLoop(true) is called.
 */
public class SinglePicker<T> {

    private final Activity activity;
    private final List<T> items;
    private int topBackgroundColor = 0xFFFFFFFF;
    private int topHeight = 40;
    private int topLineColor = 0xFFDDDDDD;
    private int topLineHeight = 1;
    private CharSequence titleText = "";
    private int titleTextColor = 0xFF000000;
    private int titleTextSize = 14;
    private CharSequence cancelText;
    private int cancelTextColor = 0xFF000000;
    private int cancelTextSize = 14;
    private CharSequence submitText;
    private int submitTextColor = 0xFF000000;
    private int submitTextSize = 14;
    private int selectedTextColor = 0xFF000000;
    private int unSelectedTextColor = 0xFF999999;
    private LineConfig lineConfig = new LineConfig();
    private int itemWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int backgroundColor = 0xFFFFFFFF;
    private int selectedIndex;
    private OnItemPickListener<T> onItemPickListener;
    private Dialog dialog;
    private WheelView wheel;

    public SinglePicker(Activity activity, List<T> items) {
        this.activity = activity;
        this.items = items;
        this.cancelText = activity.getString(android.R.string.cancel);
        this.submitText = activity.getString(android.R.string.ok);
    }

    /** The wheel always stops at both ends: looping is not offered (the app always turns it off). */
    public void setCanLoop(boolean canLoop) {
    }

    public void setTopBackgroundColor(int color) {
        topBackgroundColor = color;
    }

    /** Title bar height in dp. */
    public void setTopHeight(int heightDp) {
        topHeight = heightDp;
    }

    public void setTopLineColor(int color) {
        topLineColor = color;
    }

    /** Height in px of the line under the title bar. */
    public void setTopLineHeight(int height) {
        topLineHeight = height;
    }

    public void setTitleText(CharSequence text) {
        titleText = text;
    }

    public void setTitleTextColor(int color) {
        titleTextColor = color;
    }

    /** In sp, as the other text sizes. */
    public void setTitleTextSize(int size) {
        titleTextSize = size;
    }

    public void setCancelTextColor(int color) {
        cancelTextColor = color;
    }

    public void setCancelTextSize(int size) {
        cancelTextSize = size;
    }

    public void setSubmitText(CharSequence text) {
        submitText = text;
    }

    public void setSubmitTextColor(int color) {
        submitTextColor = color;
    }

    public void setSubmitTextSize(int size) {
        submitTextSize = size;
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
    }

    public void setUnSelectedTextColor(int color) {
        unSelectedTextColor = color;
    }

    public void setLineConfig(LineConfig config) {
        lineConfig = config;
    }

    /** Wheel width in dp. */
    public void setItemWidth(int widthDp) {
        itemWidth = widthDp;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setSelectedIndex(int index) {
        if (index >= 0 && index < items.size()) {
            selectedIndex = index;
            if (wheel != null) wheel.setCurrentItem(index);
        }
    }

    public void setOnItemPickListener(OnItemPickListener<T> listener) {
        onItemPickListener = listener;
    }

    public void show() {
        if (dialog == null) dialog = build();
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private int dp(int value) {
        return (int) (value * activity.getResources().getDisplayMetrics().density);
    }

    private TextView barText(CharSequence text, int color, int sizeSp) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(12), 0, dp(12), 0);
        return view;
    }

    private Dialog build() {
        final Dialog d = new Dialog(activity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout top = new LinearLayout(activity);
        top.setBackgroundColor(topBackgroundColor);
        TextView cancel = barText(cancelText, cancelTextColor, cancelTextSize);
        TextView title = barText(titleText, titleTextColor, titleTextSize);
        TextView submit = barText(submitText, submitTextColor, submitTextSize);
        top.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        top.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        top.addView(submit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(top, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(topHeight)));

        View line = new View(activity);
        line.setBackgroundColor(topLineColor);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topLineHeight));

        FrameLayout content = new FrameLayout(activity);
        content.setBackgroundColor(backgroundColor);
        wheel = new LineWheel(activity);
        wheel.setVisibleItems(5);
        wheel.setViewAdapter(new ItemAdapter(activity));
        wheel.setCurrentItem(selectedIndex);
        wheel.addChangingListener(new com.kankan.widget.OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView w, int oldValue, int newValue) {
                w.invalidate();
            }
        });
        int width = itemWidth == ViewGroup.LayoutParams.MATCH_PARENT ? itemWidth : dp(itemWidth);
        content.addView(wheel, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                int index = wheel.getCurrentItem();
                if (onItemPickListener != null && index >= 0 && index < items.size()) {
                    onItemPickListener.onItemPicked(index, items.get(index));
                }
            }
        });
        d.setContentView(root);
        return d;
    }

    /** Text items, the selected one in selectedTextColor. */
    private class ItemAdapter extends AbstractWheelTextAdapter {

        private int bindingIndex;

        ItemAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return String.valueOf(items.get(index));
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            bindingIndex = index;
            return super.getItem(index, convertView, parent);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setTextColor(wheel != null && bindingIndex == wheel.getCurrentItem() ? selectedTextColor : unSelectedTextColor);
        }
    }

    /** The wheel with the selection lines drawn as the LineConfig says. */
    private class LineWheel extends WheelView {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        LineWheel(Context context) {
            super(context);
            paint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
        }

        @Override
        protected void drawCenterLines(Canvas canvas, int top, int bottom) {
            paint.setColor(lineConfig.getColor());
            paint.setAlpha(lineConfig.getAlpha());
            float inset = getWidth() * lineConfig.getRatio();
            canvas.drawLine(inset, top, getWidth() - inset, top, paint);
            canvas.drawLine(inset, bottom, getWidth() - inset, bottom, paint);
        }
    }
}
