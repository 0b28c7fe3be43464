/*
 * Shows a value reported by the connected device as a percentage. onCreate sends a request through
 * BleHandler if a device is connected and otherwise shows an alert. Between onStart and onStop the
 * activity is registered with SubObserver, whose update calls deliver maps with a "key" entry. For
 * key 1 it reads a byte array, and when the first two bytes are 0x02 and 0x00 it shows byte 9
 * followed by "%". The activity also redefines the navigation-bar helpers. getBar finds the bar
 * lazily, and because changeTitle calls it first, changeTitle must run before showBack or
 * showRightText.
 */
package com.zalderia.health.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.ui.NavigationBar;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class ElectricQuantityActivity extends BaseActivity implements Observer {
    private TextView tv_quantity;

    @Override
    public void update(Observable o, Object val) {
        Map<Object, Object> map = (Map<Object, Object>) val;
        // The key is read through toString, so both an Integer and a numeric String are accepted.
        int key = Integer.parseInt(map.get("key").toString());
        switch (key) {
            case 1:
                byte[] msgs = (byte[]) map.get("");
                switch (msgs[0]) {
                    case 0x02:
                        switch (msgs[1]) {
                            case 0x00:
                                // msgs[9] is a signed Java byte, so the shown number ranges from
                                // -128 to 127; for example 0x50 shows as "80%".
                                tv_quantity.setText(msgs[9] + "%");

                                break;
                        }
                        break;

                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electric_quantity);
        changeTitle(getString(R.string.electric_quantity));
        showBack();

        tv_quantity = (TextView) findViewById(R.id.tv_quantity);
        if (BleHandler.getInstance(this).iscon) {
            send();
        } else {
            Tools.showAlert3(this,getString(R.string.please_connect_the_device));
        }
    }

    private void send() {
        // The request is built by Tools.makeSend and sent through the BleHandler obtained for the
        // application context.
        byte[] msgs = Tools.makeSend(new byte[]{});
        BleHandler.getInstance(getApplication()).sendMsg(msgs);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and removing in onStop means updates reach this screen only while
        // it is visible.
        SubObserver.getInstance().addObs(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SubObserver.getInstance().delObs(this);
    }

    @Override
    public void getBar() {
        // The bar is looked up only once and then reused by every other helper here.
        if (bar == null) {
            bar = (NavigationBar) findViewById(R.id.navigationbar);
        }
    }

    @Override
    public void changeTitle(String str) {
        getBar();
        bar.setTitle(str);
    }

    @Override
    public void showBack() {
        // Uses bar without calling getBar, so it relies on changeTitle having already set it, as
        // onCreate does.
        bar.showLeftbtn(0);
        bar.setLeftOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                backAction();
            }
        });
    }

    @Override
    public void showBack(MyOnClickListener ls) {
        bar.showLeftbtn(0);
        bar.setLeftOnClickListener(ls);
    }

    @Override
    public void showRightText(String str, MyOnClickListener ls) {
        bar.setRightText(str);
        bar.setRight1OnClickListener(ls);
    }

    @Override
    public void setRightEnable(boolean b) {
        bar.setRightEnable(b);
    }

    @Override
    public void backAction() {
        finish();
    }
}
