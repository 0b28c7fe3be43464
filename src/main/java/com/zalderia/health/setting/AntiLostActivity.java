/*
 * Lets the user make the band ring and toggle its anti-lost alert over BLE. Both actions build
 * frames with ProtocolWriter and queue them on the MyBleService singleton. The switch state is
 * saved under antilost as 4 for on and -1 for off, and read back at startup to restore the switch.
 * The find button disables itself after sending and is re-enabled only when EventBus delivers a
 * FindBandData with result 0, which is why the activity registers on the bus in onCreate and
 * unregisters in onDestroy.
 */
package com.zalderia.health.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.OnChangeListener;
import com.zalderia.health.event.FindBandData;
import com.zalderia.health.product.ProductUtil;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.ui.SwitchButton;
import com.zalderia.health.write.ProtocolWriter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AntiLostActivity extends BaseActivity {
    private Button findtxt;
    private MyBleService myBleService;
    /**
     * Anti-lost state: 4 means on, -1 means off; loaded from the smartam preferences at creation
     * and written back through savemsg.
     */
    int lostl = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anti_lost);
        myBleService = MyBleService.getInstance();
        EventBus.getDefault().register(this);
        SharedPreferences perfs = getSharedPreferences("smartam", 0);
        lostl = perfs.getInt("antilost", -1);
        changeTitle(getString(R.string.find_bracelet));
        showBack();
        if(NetTools.isMecare()){
            ImmersionBar.with(this)
                    .statusBarDarkFont(true, 0.2f)
                    .navigationBarDarkIcon(true, 0.2f)
                    .init();
        }else{
            Tools.setBarColor(AntiLostActivity.this, findViewById(R.id.view));
        }
        LinearLayout finw = (LinearLayout) findViewById(R.id.finw);

        int isupport = (Integer) SPUtils.get(this, "isHasAntiLost", 1);
        if (!ProductUtil.isShowFindDevice(this))
            findViewById(R.id.anti_lost_ly_find_device).setVisibility(View.GONE);
        findtxt = findViewById(R.id.findtxt);
        findtxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myBleService == null) return;
                antilost1();
                // Blocks repeated taps until onFindBandData sees result 0; if no such event
                // arrives, the button stays unclickable while this screen is open.
                findtxt.setClickable(false);
            }
        });
        wiperSwitch1 = findViewById(R.id.wiperSwitch1);
        wiperSwitch1.setOnChangeListener(new OnChangeListener() {
            @Override
            public void onChange(SwitchButton sb, boolean state) {
                // Sends the new setting to the band first, then stores 4 or -1 to match the switch
                // position.
                antilost2(state);
                if (state) {
                    lostl = 4;
                } else {
                    lostl = -1;
                }
                savemsg(lostl);
            }
        });
        // Any stored value other than 4, including the -1 default, shows the switch as off.
        if (lostl == 4) {
            wiperSwitch1.setmSwitchOn(true);
        } else {
            wiperSwitch1.setmSwitchOn(false);
        }
    }

    public void savemsg(int antil) {
        Tools.saveInt("antilost", antil, this);
    }

    public void antilost1() {
        if (myBleService == null) return;
        // Queues a find-band frame; the band's answer comes back later as a FindBandData event.
        byte[] msg = ProtocolWriter.writeForFindBand((byte) 1, (byte) 5, (byte) 1);
        myBleService.pushQueue(msg);
    }

    /**
     * Maps the switch to a setting byte, 2 when on and 0 when off, queued on the anti-lost queue
     * with the same second argument 1 in both cases.
     */
    public void antilost2(boolean open) {
        if (myBleService == null) return;
        if (open) {
            byte[] msg = ProtocolWriter.writeForPreventLostSetting((byte) 2);
            myBleService.pushAntiLostTypeQueue(msg, 1);
        } else {
            byte[] msg = ProtocolWriter.writeForPreventLostSetting((byte) 0);
            myBleService.pushAntiLostTypeQueue(msg, 1);
        }
    }

    SwitchButton wiperSwitch1;

    @Subscribe
    public void onFindBandData(FindBandData event) {
        // Only result 0 re-enables the find button; any other result leaves it disabled.
        if (event.getResult() == 0) {
            findtxt.setClickable(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
