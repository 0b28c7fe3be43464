package com.zalderia.health.setting;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Year, month and day wheels kept inside [rangeStart, rangeEnd]; submit reports the date as
 * strings (month and day two-digit).
 */
public class DatePicker extends PickerDialog {

    public interface OnDatePickListener {
        void onDatePicked(String year, String month, String day);
    }

    private String yearLabel = "";
    private String monthLabel = "";
    private String dayLabel = "";
    private int[] start = {1970, 1, 1};
    private int[] end = {2100, 12, 31};
    private int[] selected;
    private OnDatePickListener listener;
    private NumberPicker yearWheel;
    private NumberPicker monthWheel;
    private NumberPicker dayWheel;

    public DatePicker(Activity activity) {
        super(activity);
        Calendar c = Calendar.getInstance();
        selected = new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE)};
    }

    public void setLabel(String yearLabel, String monthLabel, String dayLabel) {
        this.yearLabel = yearLabel;
        this.monthLabel = monthLabel;
        this.dayLabel = dayLabel;
    }

    public void setRangeStart(int year, int month, int day) {
        start = new int[]{year, month, day};
    }

    public void setRangeEnd(int year, int month, int day) {
        end = new int[]{year, month, day};
    }

    public void setSelectedItem(int year, int month, int day) {
        selected = new int[]{year, month, day};
    }

    public void setOnDatePickListener(OnDatePickListener listener) {
        this.listener = listener;
    }

    private static int key(int[] ymd) {
        return ymd[0] * 10000 + ymd[1] * 100 + ymd[2];
    }

    @Override
    void addColumns(LinearLayout row) {
        int[] sel = selected;
        if (key(sel) < key(start)) {
            sel = start;
        } else if (key(sel) > key(end)) {
            sel = end;
        }
        yearWheel = addColumn(row, yearLabel);
        monthWheel = addColumn(row, monthLabel);
        dayWheel = addColumn(row, dayLabel);
        yearWheel.setMinValue(start[0]);
        yearWheel.setMaxValue(end[0]);
        yearWheel.setValue(sel[0]);
        updateMonths(sel[1]);
        updateDays(sel[2]);
        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (picker == yearWheel) {
                    updateMonths(monthWheel.getValue());
                }
                updateDays(dayWheel.getValue());
            }
        };
        yearWheel.setOnValueChangedListener(onChange);
        monthWheel.setOnValueChangedListener(onChange);
    }

    private void updateMonths(int want) {
        int y = yearWheel.getValue();
        int min = y == start[0] ? start[1] : 1;
        int max = y == end[0] ? end[1] : 12;
        monthWheel.setMinValue(min);
        monthWheel.setMaxValue(max);
        monthWheel.setValue(Math.max(min, Math.min(max, want)));
    }

    private void updateDays(int want) {
        int y = yearWheel.getValue();
        int m = monthWheel.getValue();
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, 1);
        int min = (y == start[0] && m == start[1]) ? start[2] : 1;
        int max = (y == end[0] && m == end[1]) ? end[2] : c.getActualMaximum(Calendar.DAY_OF_MONTH);
        dayWheel.setMinValue(min);
        dayWheel.setMaxValue(max);
        dayWheel.setValue(Math.max(min, Math.min(max, want)));
    }

    @Override
    void onSubmit() {
        if (listener != null) {
            listener.onDatePicked(String.valueOf(yearWheel.getValue()), two(monthWheel.getValue()), two(dayWheel.getValue()));
        }
    }
}
