/*
 * Lets the user pick one of six skin colour swatches and, when Save is tapped with a device
 * connected, sends the choice to the band. The band's reply can arrive on two paths. One is raw
 * frames through the SubObserver observer, registered only between onStart and onStop; the other
 * is SkinColorData events through EventBus, registered from onCreate to onDestroy. On success,
 * either path stores the adapter's selected index under "skincolor", returns RESULT_OK and closes
 * the screen; on failure it only shows an alert.
 */
package com.zalderia.health.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.adapter.SkinSelectAdapter;
import com.zalderia.health.event.SkinColorData;
import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.write.ProtocolWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements Observer so SubObserver can hand it device messages while the screen is started.
 */
public class SkinSelectActivity extends BaseActivity implements Observer {
    ListView listview;
    SkinSelectAdapter skinSelectAdapter;
    private MyBleService myBleService;

    @Override
    public void update(Observable o, Object arg) {
        // The argument is a map in which "key" selects the message kind. Only key 1 is handled,
        // and it carries the frame bytes under "smsg".
        Map<String, Object> maps2 = (Map<String, Object>) arg;
        int key = Integer.parseInt(maps2.get("key")+"");
        int charIndex = Integer.parseInt(maps2.get("charIndex").toString());
        switch (key){
            case 1:{
                byte[] bs = (byte[]) maps2.get("smsg");
                // Only a frame starting with 0x01, 0x15 is treated as a reply here. A fifth byte
                // of 0x00 means success; any other value means failure.
                if(bs[0]==0x01&&bs[1]==0x15){
                    if(bs[4]==0x00){
                        Tools.showAlert3(SkinSelectActivity.this,getString(R.string.save_success));
                        Tools.saveInt("skincolor",skinSelectAdapter.select1,_context);
                        setResult(RESULT_OK);
                        SkinSelectActivity.this.finish();
                    }else {
                        Tools.showAlert3(SkinSelectActivity.this,getString(R.string.save_failed));
                    }
                }
            }
            break;
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Because observing stops in onStop, frames that arrive while the screen is stopped are
        // not seen here; the EventBus path can still receive results then.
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
        setContentView(R.layout.activity_skin_select);
        EventBus.getDefault().register(this);
        myBleService = MyBleService.getInstance();
        changeTitle(getString(R.string.skin_color));
        _context = this;
        if(NetTools.isMecare()){
            ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        }else{
            Tools.setBarColor(this,findViewById(R.id.view));
        }
        showBack();
        showRightText(getString(R.string.save), new MyOnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a connection nothing is sent, and only an alert is shown.
                if (BleHandler.getInstance(SkinSelectActivity.this).iscon) {
                    unitsave();
                } else {
                    Tools.showAlert3(SkinSelectActivity.this, getString(R.string.please_connect_the_device));
                }

            }
        });

        listview = findViewById(R.id.listview);
        // Swatch order defines the index: the adapter's select1 value of 0 to 5 is sent by
        // unitsave as a byte of the same value.
        List<Integer> data = new ArrayList<>();
        data.add(R.drawable.skin_color_01);
        data.add(R.drawable.skin_color_02);
        data.add(R.drawable.skin_color_03);
        data.add(R.drawable.skin_color_04);
        data.add(R.drawable.skin_color_05);
        data.add(R.drawable.skin_color_06);

        skinSelectAdapter = new SkinSelectAdapter(_context, data);
        listview.setAdapter(skinSelectAdapter);
        // The adapter handles taps itself, so the current choice lives in its select1 field and is
        // read from there when saving and storing.
        listview.setOnItemClickListener(skinSelectAdapter);
    }

    //肤色设定值保存
    public void unitsave() {
        // A value of -1 means no swatch has been chosen yet, and only a toast is shown. Values 0
        // to 5 are sent as a byte of the same value; any other value sends nothing.
        switch (skinSelectAdapter.select1) {
            case -1:
                Toast.makeText(SkinSelectActivity.this, R.string._notset, Toast.LENGTH_LONG).show();
                break;
            case 0:
                myBleService.pushQueue(ProtocolWriter.setSkinColor((byte) 0x00));
                break;
            case 1:
                myBleService.pushQueue(ProtocolWriter.setSkinColor((byte) 0x01));
                break;
            case 2:
                myBleService.pushQueue(ProtocolWriter.setSkinColor((byte) 0x02));
                break;
            case 3:
                myBleService.pushQueue(ProtocolWriter.setSkinColor((byte) 0x03));
                break;
            case 4:
                myBleService.pushQueue(ProtocolWriter.setSkinColor((byte) 0x04));
                break;
            case 5:
                myBleService.pushQueue(ProtocolWriter.setSkinColor((byte) 0x05));
                break;
        }
    }

    @Subscribe
    public void onSkinColorData(SkinColorData skinColorData) {
        // Same outcome as the frame path in update: stores the selection, reports RESULT_OK to the
        // caller and closes the screen.
        if (skinColorData.getResult() == 0) {
            Tools.showAlert3(SkinSelectActivity.this, getString(R.string.save_success));
            Tools.saveInt("skincolor", skinSelectAdapter.select1, _context);
            setResult(RESULT_OK);
            SkinSelectActivity.this.finish();
        } else {
            Tools.showAlert3(SkinSelectActivity.this, getString(R.string.save_failed));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
