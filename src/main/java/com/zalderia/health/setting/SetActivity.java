package com.zalderia.health.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.addapp.pickers.listeners.OnItemPickListener;
import cn.addapp.pickers.picker.SinglePicker;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.adapter.SetAdapter;
import com.zalderia.health.setting.female_physiological_cycle.FemalePhysiologicalCycleActivity;
import com.zalderia.health.setting.female_physiological_cycle.FemalePhysiologicalCycleSetActivity;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * The band's settings. The rows are in SetAdapter's order (it binds each position to a fixed row);
 * rows whose screens this app does not have only show their value.
 */
public class SetActivity extends BaseActivity {
    /** auto-measure choices in minutes, 0 = off */
    private static final int[] AUTO_H = {0, 5, 10, 15, 30, 60};

    /** Selected theme, 0-based. */
    public int selectTheme;
    /** Auto-measure interval in minutes, 0 = off. */
    public int autoH;

    private ListView listview;
    private SetAdapter setAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        changeTitle(getString(R.string.set_title));
        showBack();
        if (NetTools.isMecare()) {
            ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        } else {
            Tools.setBarColor(this, findViewById(R.id.view));
        }
        autoH = Tools.readInt("autoH", this, 0);

        List<String> list = new ArrayList<>();
        list.add(getString(R.string.set_row_dial));
        list.add(getString(R.string.Theme));
        list.add(getString(R.string.prompt_notice));
        list.add(getString(R.string.set_row_long_sit));
        list.add(getString(R.string.alarm_clock));
        list.add(getString(R.string.set_row_auto_measure));
        list.add(getString(R.string.real_time_temp_test));
        list.add(getString(R.string.find_bracelet));
        list.add(getString(R.string.dangerous_hr_alarm));
        list.add(getString(R.string.set_row_lift_bright));
        list.add(getString(R.string.set_row_ecg_hand));
        list.add(getString(R.string.screen_intensity));
        list.add(getString(R.string.undisturbed));
        list.add(getString(R.string.set_row_factory_reset));
        list.add(getString(R.string.set_row_about));
        list.add(getString(R.string.set_row_take_photo));
        list.add(getString(R.string.female_physiological_cycle_set_title));
        list.add(getString(R.string.set_row_contacts));
        list.add(getString(R.string.set_row_sos));

        listview = findViewById(R.id.listview);
        setAdapter = new SetAdapter(this, list);
        listview.setAdapter(setAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRow(position);
            }
        });
    }

    private void onRow(int position) {
        switch (position) {
            case 2:
                startActivity(new Intent(this, NotificationActivity.class));
                break;
            case 4:
                startActivity(new Intent(this, ClockActivity.class));
                break;
            case 5:
                pickAutoH();
                break;
            case 6:
                startActivity(new Intent(this, RealTempActivity.class));
                break;
            case 7:
                startActivity(new Intent(this, AntiLostActivity.class));
                break;
            case 8:
                startActivity(new Intent(this, DangerActivity.class));
                break;
            case 11:
                startActivity(new Intent(this, ScreenSelectActivity.class));
                break;
            case 12:
                startActivity(new Intent(this, UndisturbedActivity.class));
                break;
            case 16:
                // once a cycle is set, its overview opens; the overview leads back to the set screen
                if (Tools.readBoolean("is_menstrual_setting", this, false)) {
                    startActivity(new Intent(this, FemalePhysiologicalCycleActivity.class));
                } else {
                    startActivity(new Intent(this, FemalePhysiologicalCycleSetActivity.class));
                }
                break;
            default:
                break;
        }
    }

    private void pickAutoH() {
        List<String> items = new ArrayList<>();
        int selected = 0;
        for (int i = 0; i < AUTO_H.length; i++) {
            items.add(AUTO_H[i] == 0 ? getString(R.string.close) : AUTO_H[i] + getString(R.string.minz));
            if (AUTO_H[i] == autoH) selected = i;
        }
        SinglePicker<String> picker = new SinglePicker<>(this, items);
        picker.setCanLoop(false);
        picker.setTitleText(getString(R.string.pls_select));
        picker.setSelectedIndex(selected);
        picker.setOnItemPickListener(new OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                autoH = AUTO_H[index];
                Tools.saveInt("autoH", autoH, SetActivity.this);
                setAdapter.notifyDataSetChanged();
            }
        });
        picker.show();
    }

    /** Notification master switch on (slot 0 of the notification switches). */
    public void sendNotopen() {
        saveNotiMaster(1);
    }

    public void sendNotclose() {
        saveNotiMaster(0);
    }

    private void saveNotiMaster(int on) {
        List<Integer> noti = Tools.readNoti(this);
        noti.set(0, on);
        Tools.saveNoti(noti, this);
    }

    /** SOS switch, read back by Tools.readSos. */
    public void saveSos(boolean open) {
        Tools.saveBoolean("sos", open, this);
    }

    /** Lift-to-wake switch, read back by Tools.readFw. */
    public void saveFw(boolean open) {
        Tools.saveBoolean("fw", open, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // values changed on the row screens (heart alarm, brightness) are shown on return
        setAdapter.notifyDataSetChanged();
    }
}
