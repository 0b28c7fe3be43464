package com.zalderia.health;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.zalderia.health.care.CareFragment;
import com.zalderia.health.instruct.InstructTools;
import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.one.MainBaseFragment;
import com.zalderia.health.one.MainFragment;
import com.zalderia.health.service.MPhoneStateListener;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.setting.SettingFragment;
import com.zalderia.health.sport.RunFragment;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.DialogUtils;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * The main screen: four tabs (Home, Sport, Care, Settings). It hands the band's connection state
 * to the Home dashboard.
 */
public class MainActivity extends BaseActivity implements Observer {

    public static boolean isFirst = true;
    public Dialog mLoading;
    private MainBaseFragment homeFragment;
    private final Fragment[] fragments = new Fragment[4];
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mLoading = DialogUtils.createLoadingDialog(this);
        startService(new Intent(this, MyBleService.class));
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                    .listen(MPhoneStateListener.getInstance(getApplicationContext()), PhoneStateListener.LISTEN_CALL_STATE);
        }
        SubObserver.getInstance().addObs(this);
        TabLayout tabs = findViewById(R.id.main_tabs);
        int[] titles = {R.string.tab_home, R.string.tab_sport, R.string.tab_care, R.string.tab_setting};
        for (int title : titles) tabs.addTab(tabs.newTab().setText(title));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        showTab(0);
    }

    /** Each tab's fragment is made on its first selection and then only shown or hidden. */
    private void showTab(int index) {
        if (index == current) return;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (current >= 0) ft.hide(fragments[current]);
        if (fragments[index] == null) {
            fragments[index] = createTab(index);
            ft.add(R.id.main_container, fragments[index]);
        } else {
            ft.show(fragments[index]);
        }
        ft.commitNow();
        current = index;
    }

    private Fragment createTab(int index) {
        switch (index) {
            case 0:
                homeFragment = new MainFragment();
                return homeFragment;
            case 1:
                return new RunFragment();
            case 2:
                return new CareFragment();
            default:
                SettingFragment settingFragment = new SettingFragment();
                settingFragment.context = this;
                return settingFragment;
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        Map map = (Map) arg;
        int key = Integer.parseInt(map.get("key").toString());
        if ((key == 103 || key == 105) && homeFragment != null && homeFragment.isAdded()) {
            homeFragment.hildCon(BleHandler.iscon);
        }
    }

    /** Starts a band sync the way the Home tab's refresh does (called by the older dashboards). */
    public void loadMsg() {
        HealthApplication.isSyncing = true;
        MyBleService.getInstance().pushRealDataQueue(InstructTools.closeRealTimeStep(), 1);
    }

    /** Called after a completed sync. */
    public void checkUpDeviceName() {
    }

    @Override
    protected void onDestroy() {
        SubObserver.getInstance().delObs(this);
        if (mLoading != null && mLoading.isShowing()) mLoading.dismiss();
        super.onDestroy();
    }
}
