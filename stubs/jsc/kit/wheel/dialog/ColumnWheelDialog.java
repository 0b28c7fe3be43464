// Stand-in for the jsc.kit.wheel picker library (not served by any registry): only the members this app calls.
// A bottom dialog with up to five wheel columns (the com.kankan.widget wheel stand-in), a title bar
// with cancel and OK, and optional unit labels; OK and cancel pass the selected item of each shown
// column to their callback and close the dialog unless it returns true.
package jsc.kit.wheel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kankan.widget.WheelView;
import com.kankan.widget.adapters.AbstractWheelTextAdapter;

import jsc.kit.wheel.base.IWheel;

public class ColumnWheelDialog<T0 extends IWheel, T1 extends IWheel, T2 extends IWheel, T3 extends IWheel, T4 extends IWheel> extends Dialog {

    public interface OnClickCallBack<D0, D1, D2, D3, D4> {
        /** Returning true keeps the dialog open. */
        boolean callBack(View v, D0 item0, D1 item1, D2 item2, D3 item3, D4 item4);
    }

    private static final int COLUMNS = 5;

    private final TextView tvTitle;
    private final TextView tvCancel;
    private final TextView tvOK;
    private final LinearLayout unitRow;
    private final TextView[] unitViews = new TextView[COLUMNS];
    private final WheelView[] wheels = new WheelView[COLUMNS];
    private final IWheel[][] items = new IWheel[COLUMNS][];
    private float textSize;
    private int itemVerticalSpace;
    private OnClickCallBack<T0, T1, T2, T3, T4> okCallBack;
    private OnClickCallBack<T0, T1, T2, T3, T4> cancelCallBack;

    public ColumnWheelDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        textSize = 16 * density;
        itemVerticalSpace = (int) (20 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (16 * density);
        tvCancel = barText(context, pad);
        tvTitle = barText(context, pad);
        tvTitle.setGravity(Gravity.CENTER);
        tvOK = barText(context, pad);
        titleBar.addView(tvCancel);
        titleBar.addView(tvTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        titleBar.addView(tvOK);
        root.addView(titleBar);

        unitRow = new LinearLayout(context);
        unitRow.setVisibility(View.GONE);
        LinearLayout wheelRow = new LinearLayout(context);
        for (int i = 0; i < COLUMNS; i++) {
            unitViews[i] = new TextView(context);
            unitViews[i].setGravity(Gravity.CENTER);
            unitRow.addView(unitViews[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            wheels[i] = new WheelView(context);
            wheels[i].setVisibleItems(5);
            wheelRow.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(unitRow);
        root.addView(wheelRow);
        setContentView(root);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelCallBack == null || !callBack(cancelCallBack, v)) dismiss();
            }
        });
        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okCallBack == null || !callBack(okCallBack, v)) dismiss();
            }
        });
    }

    private static TextView barText(Context context, int pad) {
        TextView view = new TextView(context);
        view.setPadding(pad, pad, pad, pad);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return view;
    }

    @SuppressWarnings("unchecked")
    private boolean callBack(OnClickCallBack<T0, T1, T2, T3, T4> callBack, View v) {
        return callBack.callBack(v, (T0) selected(0), (T1) selected(1), (T2) selected(2), (T3) selected(3), (T4) selected(4));
    }

    private IWheel selected(int column) {
        if (wheels[column].getVisibility() != View.VISIBLE || items[column] == null) return null;
        return items[column][wheels[column].getCurrentItem()];
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    /** Item text size in px. */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
        refreshAdapters();
    }

    /** Space in px between two items. */
    public void setItemVerticalSpace(int itemVerticalSpace) {
        this.itemVerticalSpace = itemVerticalSpace;
        refreshAdapters();
    }

    public void setOKButton(CharSequence ok, OnClickCallBack<T0, T1, T2, T3, T4> okCallBack) {
        tvOK.setText(ok);
        this.okCallBack = okCallBack;
    }

    public void setCancelButton(CharSequence cancel, OnClickCallBack<T0, T1, T2, T3, T4> cancelCallBack) {
        tvCancel.setText(cancel);
        this.cancelCallBack = cancelCallBack;
    }

    /** Unit label over each column (empty: none). */
    public void setUnit(CharSequence unit0, CharSequence unit1, CharSequence unit2, CharSequence unit3, CharSequence unit4) {
        setUnit(unit0, unit1, unit2, unit3, unit4, false);
    }

    /** As setUnit; with hideColumnsWithoutUnit the columns whose unit is empty are not shown. */
    public void setUnit(CharSequence unit0, CharSequence unit1, CharSequence unit2, CharSequence unit3, CharSequence unit4,
                        boolean hideColumnsWithoutUnit) {
        CharSequence[] units = {unit0, unit1, unit2, unit3, unit4};
        boolean any = false;
        for (int i = 0; i < COLUMNS; i++) {
            unitViews[i].setText(units[i]);
            any |= !TextUtils.isEmpty(units[i]);
            if (hideColumnsWithoutUnit && TextUtils.isEmpty(units[i])) {
                unitViews[i].setVisibility(View.GONE);
                wheels[i].setVisibility(View.GONE);
            }
        }
        unitRow.setVisibility(any ? View.VISIBLE : View.GONE);
    }

    /** A null or empty array hides its column. */
    public void setItems(T0[] items0, T1[] items1, T2[] items2, T3[] items3, T4[] items4) {
        IWheel[][] all = {items0, items1, items2, items3, items4};
        for (int i = 0; i < COLUMNS; i++) {
            items[i] = all[i];
            boolean hide = all[i] == null || all[i].length == 0;
            if (hide) {
                wheels[i].setVisibility(View.GONE);
                unitViews[i].setVisibility(View.GONE);
            } else {
                wheels[i].setViewAdapter(new ItemAdapter(getContext(), all[i]));
            }
        }
    }

    public void setSelected(int selected0, int selected1, int selected2, int selected3, int selected4) {
        int[] selected = {selected0, selected1, selected2, selected3, selected4};
        for (int i = 0; i < COLUMNS; i++) {
            if (wheels[i].getVisibility() == View.VISIBLE) wheels[i].setCurrentItem(selected[i]);
        }
    }

    private void refreshAdapters() {
        for (int i = 0; i < COLUMNS; i++) {
            if (items[i] != null && items[i].length > 0) {
                int current = wheels[i].getCurrentItem();
                wheels[i].setViewAdapter(new ItemAdapter(getContext(), items[i]));
                wheels[i].setCurrentItem(current);
            }
        }
    }

    private class ItemAdapter extends AbstractWheelTextAdapter {

        private final IWheel[] columnItems;

        ItemAdapter(Context context, IWheel[] columnItems) {
            super(context);
            this.columnItems = columnItems;
        }

        @Override
        public int getItemsCount() {
            return columnItems.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return columnItems[index].getShowText();
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            view.setPadding(0, itemVerticalSpace / 2, 0, itemVerticalSpace / 2);
        }
    }
}
