/*
 * Lets the user set a do-not-disturb period on the connected band. Two labels hold the start and
 * end times as "hour:minute", loaded from preferences with defaults of 22:00 and 07:00, and a
 * switch turns the mode on or off. Each switch change or picked time parses both labels and queues
 * a frame through MyBleService. Nothing is written to preferences until the device answers, either
 * as raw bytes through the Observer callback (registered only between onStart and onStop) or as a
 * DonotDisturbeData event on EventBus (registered between onCreate and onDestroy). A zero result
 * in either path saves the switch state and both times and shows a success alert.
 */
package com.zalderia.health.setting;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.OnChangeListener;
import com.zalderia.health.event.DonotDisturbeData;
import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.ui.SwitchButton;
import com.zalderia.health.write.ProtocolWriter;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @Description: 勿扰模式
 */
public class UndisturbedActivity extends BaseActivity implements Observer, View.OnClickListener {
    /**
     * The label text is both what the user sees and the only source of the times that sendMsg
     * sends and saveMsg stores, so it must stay in "hour:minute" form.
     */
    private TextView tvStart, tvEnd;
    private MyBleService myBleService;
    private SwitchButton switchButton; //开关
    /**
     * Set by the switch listener and by the time picker, but written to preferences only by
     * saveMsg once the device confirms the setting.
     */
    private int flag = 0; //勿扰开关标识位: 0-关闭，1-打开

    @Override
    public void update(Observable observable, Object data) {
        // The observed data is a map whose "key" entry selects the kind of message; key 1 carries
        // the received bytes under "smsg".
        Map<String, Object> m = (Map<String, Object>) data;
        int key = Integer.parseInt(m.get("key").toString());
        Integer.parseInt(m.get("charIndex").toString());
        if (key == 1) {
            byte[] smsg = (byte[]) m.get("smsg"); // smsg就是我们需要的数据
            Log.d("yyyyyyy", Tools.logbyte(smsg));
            // A reply is recognised by 0x01 in byte 0 and 0x0f in byte 1. Byte 4 is the result:
            // zero leads to saving and the success alert, and any other value leads to the failure
            // alert.
            if (smsg[0] == 0x01 && smsg[1] == 0x0f) {
                //勿扰模式设置结果返回
                if (smsg[4] == 0) {
                    saveMsg();
                    Tools.showAlert3(UndisturbedActivity.this, getString(R.string.save_success));
                } else {
                    Tools.showAlert3(UndisturbedActivity.this, getString(R.string.save_failed));
                }
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        SubObserver.getInstance().addObs(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SubObserver.getInstance().delObs(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_undisturbed);
        EventBus.getDefault().register(this);
        myBleService = MyBleService.getInstance();
        _context = UndisturbedActivity.this;
        showBack();
        changeTitle(getString(R.string.undisturbed));
        initView();
    }

    private void initView() {
        if (NetTools.isMecare()) {
            ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        } else {
            Tools.setBarColor(UndisturbedActivity.this, findViewById(R.id.view));
        }
        tvStart = findViewById(R.id.tv_undisturbed_start);
        tvEnd = findViewById(R.id.tv_undisturbed_end);
        tvStart.setText(Tools.readString("undisturbed_start", _context, "22:00"));
        tvEnd.setText(Tools.readString("undisturbed_end", _context, "07:00"));

        tvStart.setOnClickListener(this);
        tvEnd.setOnClickListener(this);
        switchButton = findViewById(R.id.switchButton);
        // Only a stored 1 turns the switch on. The default 0 and any other stored value leave it
        // off.
        if (Tools.readInt("undisturbed_switch", _context, 0) == 1) {
            switchButton.setmSwitchOn(true);
        } else {
            switchButton.setmSwitchOn(false);
        }
        switchButton.setOnChangeListener(new OnChangeListener() {
            @Override
            public void onChange(SwitchButton sb, boolean bl) {
                // The frame carries the new switch state at once. flag is updated so that a later
                // confirmation stores the state that was actually sent.
                sendMsg(bl);
                if (bl) {
                    flag = 1;
                } else {
                    flag = 0;
                }
            }
        });
    }

    private void showTimePicker(final TextView view, String str) {
        // Expects exactly one colon. For example, "22:00" splits into "22" and "00", which
        // preselect hour 22 and minute 0 in the picker.
        String[] strings = str.split(":");
        TimePicker picker = new TimePicker(this);
        picker.setLabel(getString(R.string.date_hour_unit), getString(R.string.date_min_unit));
        picker.setTitleText(getString(R.string.pls_select));
        picker.setCancelText(getString(R.string.cancel));
        picker.setSubmitText(getString(R.string.ok));
        picker.setContentPadding(15, 0);
        picker.setSelectedItem(Integer.valueOf(strings[0]), Integer.valueOf(strings[1]));
        picker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
            @Override
            public void onTimePicked(String hour, String minute) {
                // Writing the pick back as hour:minute keeps the label parseable for the next
                // sendMsg and showTimePicker.
                view.setText(hour + ":" + minute);

                // 选择时间后自动打开勿扰并下发
                flag = 1;
                switchButton.setmSwitchOn(true);
                sendMsg(true);
            }
        });
        picker.show();
    }

    /**
     * Called only from the two success handlers, so preferences always hold the last values the
     * device accepted.
     */
    private void saveMsg() {
        Tools.saveInt("undisturbed_switch", flag, _context);
        Tools.saveString("undisturbed_start", tvStart.getText().toString().trim(), _context);
        Tools.saveString("undisturbed_end", tvEnd.getText().toString().trim(), _context);
    }

    private void sendMsg(boolean switchFlag) {
        // Both times are always sent, even when switching off. For example, labels "22:00" and
        // "07:00" give hh=22, mm=0, hh1=7, mm1=0. Each value is narrowed to a byte after the
        // on/off byte, which is 0x01 for on and 0 for off.
        String[] str1 = tvStart.getText().toString().trim().split(":");
        int hh = Integer.valueOf(str1[0]);
        int mm = Integer.valueOf(str1[1]);
        String[] str2 = tvEnd.getText().toString().trim().split(":");
        int hh1 = Integer.valueOf(str2[0]);
        int mm1 = Integer.valueOf(str2[1]);

        if (switchFlag) {
            myBleService.pushQueue(ProtocolWriter.writeForDonotDisturbe((byte) 0x01, (byte) hh, (byte) mm, (byte) hh1, (byte) mm1));
        } else {
            myBleService.pushQueue(ProtocolWriter.writeForDonotDisturbe((byte) 0, (byte) hh, (byte) mm, (byte) hh1, (byte) mm1));
        }

    }

    /**
     * 接收DonotDisturbeData类的消息
     */
    @Subscribe
    public void onDonotDisturbe(DonotDisturbeData donotDisturbeData) {
        // Same outcome as the byte-reply path in update: a zero result persists the settings, and
        // anything else only shows the failure alert.
        if (donotDisturbeData.getResult() == 0) {
            saveMsg();
            Tools.showAlert3(UndisturbedActivity.this, getString(R.string.save_success));
        } else {
            Tools.showAlert3(UndisturbedActivity.this, getString(R.string.save_failed));
        }
    }

    @Override
    public void onClick(View view) {
        // Each label opens the picker preset to its own current text, and the pick is written back
        // into that same label.
        switch (view.getId()) {
            case R.id.tv_undisturbed_start:
                showTimePicker(tvStart, tvStart.getText().toString().trim());
                break;
            case R.id.tv_undisturbed_end:
                showTimePicker(tvEnd, tvEnd.getText().toString().trim());
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the EventBus registration in onCreate, so events stop reaching a destroyed
        // screen.
        EventBus.getDefault().unregister(this);
    }
}
