/*
 * Edits the dangerous heart rate alarm: a switch turns it on or off, and a picker chooses a
 * threshold from 100 to 230 in steps of 10, both starting from values read through Tools. Every
 * change calls saveDv, which stores the threshold and queues a heart rate alarm command on the
 * MyBleService singleton. The answer arrives as a HeartRateAlarmData event on EventBus; this
 * screen is registered for events from onCreate to onDestroy. On each answer it shows success or
 * failure, and it saves the on/off state only on success.
 */
package com.zalderia.health.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.addapp.pickers.common.LineConfig;
import cn.addapp.pickers.listeners.OnItemPickListener;
import cn.addapp.pickers.picker.SinglePicker;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.OnChangeListener;
import com.zalderia.health.event.HeartRateAlarmData;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.ui.SwitchButton;
import com.zalderia.health.write.ProtocolWriter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DangerActivity extends BaseActivity {
    TextView con;
    /**
     * Current threshold; kept in step with the text in con, which saveDv reads back when the alarm
     * is on.
     */
    int danValue;
    SwitchButton wiperSwitch1;
    /**
     * Switch state; saved through saveDvo only after a success result arrives.
     */
    boolean isOpen = false;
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
        setContentView(R.layout.activity_danger);

        myBleService = MyBleService.getInstance();
        EventBus.getDefault().register(this);
        con = findViewById(R.id.con);

        changeTitle(getString(R.string.dangerous_hr_alarm));
        if (NetTools.isMecare()) {
            ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        } else {
            Tools.setBarColor(this, findViewById(R.id.view));
        }
        showBack();

        danValue = Tools.readDv(_context);
        isOpen = Tools.readDvo(_context);
        con.setText(danValue + "");
        wiperSwitch1 = findViewById(R.id.wiperSwitch1);
        // Each toggle sends a command at once with the current threshold.
        wiperSwitch1.setOnChangeListener(new OnChangeListener() {

            @Override
            public void onChange(SwitchButton sb, boolean state) {
                isOpen = state;
                saveDv();
            }
        });
        wiperSwitch1.setmSwitchOn(isOpen);

        LinearLayout dv = findViewById(R.id.drValueBtn);
        dv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Fourteen entries, 100 to 230; position i stands for 100 + 10*i, the mapping used
                // both to preselect an entry and to decode the pick.
                List<String> dvalue = new ArrayList<>();
                dvalue.add("100");
                dvalue.add("110");
                dvalue.add("120");
                dvalue.add("130");
                dvalue.add("140");
                dvalue.add("150");
                dvalue.add("160");
                dvalue.add("170");
                dvalue.add("180");
                dvalue.add("190");
                dvalue.add("200");
                dvalue.add("210");
                dvalue.add("220");
                dvalue.add("230");

                SinglePicker<String> picker = new SinglePicker<String>(DangerActivity.this, dvalue);
                picker.setCanLoop(false);
                picker.setTopBackgroundColor(0xFFEEEEEE);
                picker.setTopHeight(50);
                picker.setTopLineColor(0xFF33B5E5);
                picker.setTopLineHeight(1);
                picker.setTitleText(getString(R.string.pls_select));
                picker.setTitleTextColor(0xFF999999);
                picker.setTitleTextSize(12);
                picker.setCancelTextColor(0xFF33B5E5);
                picker.setCancelTextSize(13);
                picker.setSubmitTextColor(0xFF33B5E5);
                picker.setSubmitTextSize(13);
                picker.setSelectedTextColor(0xFFEE0000);
                picker.setUnSelectedTextColor(0xFF999999);
                LineConfig config = new LineConfig();
                config.setColor(0xFFEE0000);// 线颜色
                config.setAlpha(140);// 线透明度
                config.setRatio((float) (1.0 / 8.0));// 线比率
                picker.setLineConfig(config);
                picker.setItemWidth(200);
                picker.setBackgroundColor(0xFFE1E1E1);

                // Example: a stored 150 gives (150-100)/10 = 5, the sixth entry. This assumes the
                // stored value lies on the 100–230 grid.
                int current = ((danValue - 100) / 10);
                picker.setSelectedIndex(current);

                picker.setOnItemPickListener(new OnItemPickListener<String>() {

                    @Override
                    public void onItemPicked(int index, String item) {
                        // Index 7 gives 7*10+100 = 170. The text view is updated before saveDv
                        // because the on branch parses the threshold from it.
                        danValue = index * 10 + 100;
                        con.setText(danValue + "");
                        saveDv();
                    }
                });
                picker.show();

            }
        });

    }

    /**
     * Sends the threshold with flag 1 when the alarm is on and flag 0 when it is off. The value is
     * stored locally before the band answers, whether the alarm is on or off.
     */
    public void saveDv() {

        // Both branches store the threshold locally before any answer arrives, so a later failure
        // result does not roll it back.
        if (isOpen) {
            Tools.saveDv(Integer.parseInt(con.getText().toString()), _context);
            //设置心率安全阀
            myBleService.pushQueue(ProtocolWriter.writeForHeartRateAlarm((byte) 1, danValue));
        } else {
            Tools.saveDv(danValue, _context);
            //设置心率安全阀
            myBleService.pushQueue(ProtocolWriter.writeForHeartRateAlarm((byte) 0, danValue));
        }
    }

    /**
     * Result 0 means success: the threshold is saved again and the switch state is saved. Any
     * other result only shows the failure alert, so the stored on/off state keeps its last
     * successful value.
     */
    @Subscribe
    public void onHeartRateAlarmData(HeartRateAlarmData event) {
        if (event.getResult() == 0) {
            Tools.showAlert3(DangerActivity.this, getString(R.string.save_success));
            Tools.saveDv(danValue, _context);
            Tools.saveDvo(isOpen, _context);
        } else {
            Tools.showAlert3(DangerActivity.this, getString(R.string.save_failed));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the register call in onCreate, so events stop reaching a
        // destroyed screen.
        EventBus.getDefault().unregister(this);
    }

}
