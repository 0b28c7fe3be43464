package com.zalderia.health.setting;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Hour (0-23) and minute (0-59) wheels; submit reports both as two-digit strings.
 */
public class TimePicker extends PickerDialog {

    public interface OnTimePickListener {
        void onTimePicked(String hour, String minute);
    }

    private String hourLabel = "";
    private String minuteLabel = "";
    private int selectedHour;
    private int selectedMinute;
    private OnTimePickListener listener;
    private NumberPicker hourWheel;
    private NumberPicker minuteWheel;

    public TimePicker(Activity activity) {
        super(activity);
    }

    public void setLabel(String hourLabel, String minuteLabel) {
        this.hourLabel = hourLabel;
        this.minuteLabel = minuteLabel;
    }

    public void setSelectedItem(int hour, int minute) {
        selectedHour = Math.max(0, Math.min(23, hour));
        selectedMinute = Math.max(0, Math.min(59, minute));
    }

    public void setOnTimePickListener(OnTimePickListener listener) {
        this.listener = listener;
    }

    @Override
    void addColumns(LinearLayout row) {
        hourWheel = addColumn(row, hourLabel);
        hourWheel.setMinValue(0);
        hourWheel.setMaxValue(23);
        hourWheel.setValue(selectedHour);
        minuteWheel = addColumn(row, minuteLabel);
        minuteWheel.setMinValue(0);
        minuteWheel.setMaxValue(59);
        minuteWheel.setValue(selectedMinute);
    }

    @Override
    void onSubmit() {
        if (listener != null) {
            listener.onTimePicked(two(hourWheel.getValue()), two(minuteWheel.getValue()));
        }
    }
}
