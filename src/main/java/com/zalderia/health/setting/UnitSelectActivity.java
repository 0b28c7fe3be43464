/*
 * Shows unit choices for distance, weight, temperature and height, and sends the selection to the
 * band when Save is tapped. The adapter keeps the chosen values in its select fields. unitsave
 * builds a setting frame from three of them plus the phone's clock format and queues it on
 * MyBleService. Local preferences change only when a UnitSettingData event reports success, after
 * which the screen closes.
 */
package com.zalderia.health.setting;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ListView;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.adapter.UnitSelectAdapter;
import com.zalderia.health.event.UnitSettingData;
import com.zalderia.health.instruct.InstructTools;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

//单位设置
public class UnitSelectActivity extends BaseActivity {
    UnitSelectAdapter unitSelectAdapter;
    ListView listview;
    private MyBleService myBleService;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_select);
        EventBus.getDefault().register(this);
        myBleService = MyBleService.getInstance();
        changeTitle(getString(R.string.unit_settings));
        _context = this;
        if (NetTools.isMecare()) {
            ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        } else {
            Tools.setBarColor(UnitSelectActivity.this, findViewById(R.id.view));
        }
        showBack();
        // Save queues a frame only while BleHandler reports a connection, and isFastClick drops
        // rapid repeat taps so one press sends one frame.
        showRightText(getString(R.string.save), new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                BleHandler.getInstance(UnitSelectActivity.this);
                if (BleHandler.iscon) {
                    if (!Tools.isFastClick()) {
                        //调出保存方法
                        unitsave();
                    }
                } else {
                    Tools.showAlert3(UnitSelectActivity.this, getString(R.string.please_connect_the_device));
                }
            }
        });
        listview = (ListView) findViewById(R.id.listview);
        // Units are listed in pairs, one pair per heading: Km/Mile, Kg/lb, °C/°F and cm/in.
        List<String> datas1 = new ArrayList<String>();
        datas1.add("Km");
        datas1.add("Mile");
        datas1.add("Kg");
        datas1.add("lb");
        datas1.add("°C");
        datas1.add("°F");
        datas1.add("cm");
        datas1.add("in");
        List<String> datas2 = new ArrayList<String>();
        // The numbers after the colon, 0, 2, 4 and 6, are the positions in datas1 where each
        // heading's pair of units begins.
        datas2.add(getString(R.string.distance) + ":0");
        datas2.add(getString(R.string.weight) + ":2");
        datas2.add(getString(R.string.v2_history_temperature) + ":4");
        datas2.add(getString(R.string.height) + ":6");
        unitSelectAdapter = new UnitSelectAdapter(_context, datas1, datas2);
        listview.setAdapter(unitSelectAdapter);
        listview.setOnItemClickListener(unitSelectAdapter);
    }

    //保存方法
    public void unitsave() {
        // For example, a phone set to 24-hour time sends 0 as the last byte and a 12-hour phone
        // sends 1. select1, select2 and select4 are each narrowed to a byte.
        byte b = (byte) (DateFormat.is24HourFormat(this)?0:1);//系统时间格式：24小时制发0，否则发1
        myBleService.pushQueue(InstructTools.writeForSettingUnit((byte) unitSelectAdapter.select1, (byte) unitSelectAdapter.select2, (byte) unitSelectAdapter.select4,b));
    }

    /**
     * 接收UnitSettingData类的消息
     */
    @Subscribe
    public void onUnitSettingData(UnitSettingData unitSettingData) {
        if (unitSettingData.getResult() == 0) {
            Tools.showAlert3(UnitSelectActivity.this, getString(R.string.save_success));
            // Stored only after the device accepts the setting, under unit slots 1, 2, 4 and 5
            // taken from the matching select fields. The screen then closes.
            Tools.saveUnit(1, unitSelectAdapter.select1, _context);
            Tools.saveUnit(2, unitSelectAdapter.select2, _context);
            Tools.saveUnit(4, unitSelectAdapter.select4, _context);
            Tools.saveUnit(5, unitSelectAdapter.select5,_context);
            finish();
        } else {
            // On a nonzero result nothing is stored and the screen stays open, so the user can
            // retry.
            Tools.showAlert3(UnitSelectActivity.this, getString(R.string.save_failed));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
