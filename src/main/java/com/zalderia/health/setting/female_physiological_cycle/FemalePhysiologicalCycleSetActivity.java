/*
 * Edits the stored menstrual settings: the latest period start date, period length and cycle
 * length. On creation it loads the saved values, rolls an old start date forward by whole cycles
 * and shows all three in text views. Tapping a view opens a date picker or a number picker, which
 * writes back into the shared fields and the matching view. Nothing is persisted until the done
 * button is tapped. That button saves the fields, sends them over Bluetooth and opens the cycle
 * view.
 */
package com.zalderia.health.setting.female_physiological_cycle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.addapp.pickers.common.LineConfig;
import cn.addapp.pickers.listeners.OnItemPickListener;
import cn.addapp.pickers.picker.SinglePicker;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.setting.DatePicker;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FemalePhysiologicalCycleSetActivity extends BaseActivity {

    /**
     * Working copies of the three settings. The pickers change them and the done handler persists
     * them, so cancelling by leaving the screen discards the edits.
     */
    private TextView tv_date, tv_day, tv_cycle;
    private String curr_date_value;
    private int curr_day_value;
    private int curr_cycle_value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_female_physiological_cycle_set);
        changeTitle(getString(R.string.female_physiological_cycle_set_title));
        showBack();
        // When NetTools.isMecare() returns true, ImmersionBar gives the status and navigation bars
        // dark icons; otherwise Tools.setBarColor colors them using the view with id view.
        if (NetTools.isMecare()) {
            ImmersionBar.with(this)
                    .statusBarDarkFont(true, 0.2f)
                    .navigationBarDarkIcon(true, 0.2f)
                    .init();
        } else {
            Tools.setBarColor(this, findViewById(R.id.view));
        }
        // init must run before initData, because initData writes into the TextViews that init
        // looks up.
        init();
        initData();
    }

    private void init() {
        tv_date = findViewById(R.id.female_physiological_cycle_date);
        tv_day = findViewById(R.id.female_physiological_cycle_day);
        tv_cycle = findViewById(R.id.female_physiological_cycle_cycle);

        // Each clickable view gets its own listener instance; onClick tells them apart by view id.
        tv_date.setOnClickListener(new OnClickListenerImpl());
        tv_day.setOnClickListener(new OnClickListenerImpl());
        tv_cycle.setOnClickListener(new OnClickListenerImpl());

        findViewById(R.id.female_physiological_cycle_done).setOnClickListener(new OnClickListenerImpl());
    }

    private void initData() {
        // Defaults apply when nothing has been saved: today's date, a 5-day period and a 28-day
        // cycle.
        curr_date_value = Tools.readString("menstrual_date_value", this, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        curr_day_value = Tools.readInt("menstrual_day_value", this, 5);
        curr_cycle_value = Tools.readInt("menstrual_cycle_value", this, 28);

        try {
            String now = curr_date_value;
            Date date = new SimpleDateFormat("yyyy-MM-dd").parse(now);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            // Advance by whole cycles to the latest start date that is not after today
            boolean flag = true;
            // Example: a start 60 days ago with a 28-day cycle is tested at 60, 32 and then 4 days
            // ago. All are before now, so curr_date_value becomes the 4-days-ago date. The next
            // candidate, 24 days ahead, ends the loop. Today's own date parses to midnight and
            // still counts as before now.
            while (flag) {
                Date date1 = new SimpleDateFormat("yyyy-MM-dd").parse(now);
                if (date1.before(new Date())) {
                    curr_date_value = now;
                    calendar.add(Calendar.DATE, curr_cycle_value);
                    Date date2 = calendar.getTime();
                    now = new SimpleDateFormat("yyyy-MM-dd").format(date2);
                } else {
                    flag = false;
                }
            }
        }catch (Exception e) {
            // If parsing fails, the loop stops, and whatever curr_date_value last held is
            // displayed.
            e.printStackTrace();
        }

        tv_date.setText(curr_date_value);
        tv_day.setText(curr_day_value + getResources().getString(R.string.female_physiological_cycle_day_unit));
        tv_cycle.setText(curr_cycle_value + getResources().getString(R.string.female_physiological_cycle_day_unit));
    }

    private class OnClickListenerImpl implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.female_physiological_cycle_date:
                    showTimePicker(tv_date, curr_date_value);
                    break;
                case R.id.female_physiological_cycle_done:

                    // Saving happens before the BLE send and before finish, so the settings are
                    // stored even if sending fails. The flag at is_menstrual_setting records that
                    // a setting now exists.
                    Tools.saveString("menstrual_date_value", curr_date_value, FemalePhysiologicalCycleSetActivity.this);
                    Tools.saveInt("menstrual_day_value", curr_day_value, FemalePhysiologicalCycleSetActivity.this);
                    Tools.saveInt("menstrual_cycle_value", curr_cycle_value, FemalePhysiologicalCycleSetActivity.this);

                    Tools.saveBoolean("is_menstrual_setting", true, FemalePhysiologicalCycleSetActivity.this);

                    startActivity(new Intent(FemalePhysiologicalCycleSetActivity.this, FemalePhysiologicalCycleActivity.class));

                    sendMenstrualCycle();

                    finish();
                    break;

                case R.id.female_physiological_cycle_day:
                    // The upper bound is exclusive, so the period picker offers 3 to 7 days and
                    // the cycle picker below offers 21 to 35.
                    show(3, 8, curr_day_value, 1);
                    break;
                case R.id.female_physiological_cycle_cycle:
                    show(21, 36, curr_cycle_value, 2);
                    break;
            }
        }
    }

    public void sendMenstrualCycle() {
        try {
            // Seconds since 2000-01-01 00:00:00 UTC
            long stamp = new SimpleDateFormat("yyyy-MM-dd").parse(curr_date_value).getTime()
                    / 1000 - (946684800L);
            // The frame is 13 bytes long, and bytes 8 to 12 are left at zero. It is passed through
            // Tools.makeSend and then to BleHandler to be sent.
            byte[] data = new byte[13];
            data[0] = 3;
            data[1] = 42;
            // The timestamp is split low byte first. Example: 86400 seconds (0x15180) becomes
            // 0x80, 0x51, 0x01, 0x00. The parse uses the device's default time zone, so it counts
            // from local midnight.
            data[2] = (byte) (stamp & 0xff);
            data[3] = (byte) ((stamp >> 8) & 0xff);
            data[4] = (byte) ((stamp >> 16) & 0xff);
            data[5] = (byte) ((stamp >> 24) & 0xff);
            // Each value is cast to a single byte; the picker ranges keep them far below 128.
            data[6] = (byte) curr_day_value;
            data[7] = (byte) curr_cycle_value;
            byte[] send_data = Tools.makeSend(data);
            BleHandler.getInstance(getApplication()).sendMsg(send_data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showTimePicker(TextView view, String time) {
        // The time must have three numeric parts separated by hyphens, year then month then day,
        // or Integer.valueOf throws.
        String[] split = time.split("-");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        DatePicker picker = new DatePicker(this);
        picker.setLabel(getString(R.string.date_year_unit), getString(R.string.date_month_unit), getString(R.string.date_day_unit));
        picker.setTitleText(getString(R.string.pls_select));
        picker.setCancelText(getString(R.string.cancel));
        picker.setSubmitText(getString(R.string.ok));
        picker.setContentPadding(15, 0);

        // The selectable range runs from 35 days before today up to today. Adding 35 back after
        // reading the start returns the calendar to today for the end bound.
        calendar.add(Calendar.DATE, -35);
        picker.setRangeStart(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));

        calendar.add(Calendar.DATE, 35);
        picker.setRangeEnd(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));

        picker.setSelectedItem(Integer.valueOf(split[0]), Integer.valueOf(split[1]), Integer.valueOf(split[2]));

        picker.setOnDatePickListener(new DatePicker.OnDatePickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // The picked date only updates the field and the view; it is saved when done is
                // tapped.
                curr_date_value = year + "-" + month + "-" + day;
                view.setText(curr_date_value);
            }
        });
        picker.show();
    }

    /**
     * The list is shared across calls and cleared each time, so every picker shown uses the same
     * list instance.
     */
    private List<String> alist = new ArrayList<>();
    private void show(final int min, int max, int value, final int type) {
        String title = "";
        if (type == 1) {
            title = getResources().getString(R.string.female_physiological_cycle_day_title);
        } else if (type == 2) {
            title = getResources().getString(R.string.female_physiological_cycle_cycle_title);
        }

        alist.clear();
        // Each label is the number plus the day unit. Example: show(3, 8, 5, 1) builds five labels
        // for 3 to 7 and selects index 2.
        for (int i = min; i < max; i++) {
            alist.add(i + " " + getResources().getString(R.string.female_physiological_cycle_day_unit));
        }

        final SinglePicker<String> picker = new SinglePicker<>(this, alist);
        picker.setCanLoop(false);
        picker.setTopBackgroundColor(0xFFEEEEEE);
        picker.setTopHeight(50);
        picker.setTopLineColor(0xFF33B5E5);
        picker.setTopLineHeight(1);
        picker.setTitleText(getString(R.string.pls_select) + title);
        picker.setTitleTextColor(0xFF999999);
        picker.setTitleTextSize(12);
        picker.setCancelTextColor(0xFF33B5E5);
        picker.setCancelTextSize(13);
        picker.setSubmitTextColor(0xFF33B5E5);
        picker.setSubmitTextSize(13);
        picker.setSelectedTextColor(0xFFEE0000);
        picker.setUnSelectedTextColor(0xFF999999);
        LineConfig config = new LineConfig();
        config.setColor(0xFFEE0000);
        config.setAlpha(140);
        config.setRatio((float) (1.0 / 8.0));
        picker.setLineConfig(config);
        picker.setItemWidth(200);
        picker.setBackgroundColor(0xFFE1E1E1);
        // The stored value becomes a list position by subtracting min. For example, a 28-day cycle
        // selects index 7 in the 21-to-35 list.
        picker.setSelectedIndex(value - min);
        picker.setOnItemPickListener(new OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                if (type == 1) {
                    // This reverses the mapping by adding min back, so picking index 4 in the
                    // period list yields 7 days.
                    curr_day_value = index + min;
                    tv_day.setText(curr_day_value + getResources().getString(R.string.female_physiological_cycle_day_unit));
                } else if (type == 2) {
                    curr_cycle_value = index + min;
                    tv_cycle.setText(curr_cycle_value + getResources().getString(R.string.female_physiological_cycle_day_unit));
                }
            }
        });
        picker.show();
    }

}
