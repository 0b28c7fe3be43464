/*
 * Hosts the tab fragments in one container, creating each one lazily and then switching between
 * them through showTab. It keeps homeFragment pointing at the Home fragment so connection changes
 * can reach it. Connection changes arrive through SubObserver's update, where keys 103 and 105
 * push BleHandler.iscon into that fragment. Firmware versions arrive over EventBus as
 * DeviceBaseInfoData and sit in bNo and sNo until checkUpDeviceName compares them with the
 * server's plist. Both registrations are made in onCreate and undone in onDestroy, and they must
 * stay paired so neither keeps delivering to a destroyed activity.
 */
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
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.zalderia.health.care.CareFragment;
import com.zalderia.health.event.DeviceBaseInfoData;
import com.zalderia.health.instruct.InstructTools;
import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.one.MainBaseFragment;
import com.zalderia.health.one.MainFragment;
import com.zalderia.health.service.MPhoneStateListener;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.setting.SettingFragment;
import com.zalderia.health.setting.SoftUpdateActivity;
import com.zalderia.health.sport.RunFragment;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.DialogUtils;
import com.zalderia.health.tools.DownloadUtil;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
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
    /**
     * Indexed by tab position. An entry stays null until that tab is first shown, or until it is
     * found again by its tag after a recreation.
     */
    private final Fragment[] fragments = new Fragment[4];
    /**
     * -1 means this activity instance has shown no tab yet. On that first call showTab picks up
     * any fragments the FragmentManager restored.
     */
    private int current = -1;
    /**
     * Main and sub firmware version from the last DeviceBaseInfoData. Both stay 0 until one
     * arrives, and checkUpDeviceName reads 0 + 0 as not yet known.
     */
    private int bNo, sNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mLoading = DialogUtils.createLoadingDialog(this);
        startService(new Intent(this, MyBleService.class));
        // Call-state listening is attached only when READ_PHONE_STATE is already granted. No
        // permission request is made here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                    .listen(MPhoneStateListener.getInstance(getApplicationContext()), PhoneStateListener.LISTEN_CALL_STATE);
        }
        SubObserver.getInstance().addObs(this);
        EventBus.getDefault().register(this);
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
        // Shows Home without a tab event. TabLayout selects its first tab as that tab is added,
        // before the listener exists, so onTabSelected never fires for tab 0.
        showTab(0);
    }

    /** Each tab's fragment is made on its first selection and then only shown or hidden. */
    private void showTab(int index) {
        // Reselecting the shown tab does nothing, so no transaction hides and shows the same
        // fragment.
        if (index == current) return;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            ft.hide(fragments[current]);
        } else {
            // After a recreation the FragmentManager can already hold the tabs under their "tab"+i
            // tags. They are picked up and hidden here instead of being added a second time.
            // homeFragment and the settings fragment's context are then set again, because plain
            // fields are not restored.
            for (int i = 0; i < fragments.length; i++) {
                fragments[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
                if (fragments[i] != null) ft.hide(fragments[i]);
            }
            if (fragments[0] != null) homeFragment = (MainBaseFragment) fragments[0];
            if (fragments[3] != null) ((SettingFragment) fragments[3]).context = this;
        }
        if (fragments[index] == null) {
            fragments[index] = createTab(index);
            // The tag is what lets the lookup above find this fragment after a recreation.
            ft.add(R.id.main_container, fragments[index], "tab" + index);
        } else {
            ft.show(fragments[index]);
        }
        // commitNow applies the change at once, so current and the fragments' visibility agree by
        // the time showTab returns.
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
        // arg must be a Map whose "key" value prints as an integer. Any other argument type throws
        // ClassCastException, and a missing key throws NullPointerException.
        Map map = (Map) arg;
        int key = Integer.parseInt(map.get("key").toString());
        // isAdded skips the push while the Home fragment is not attached, such as during a
        // recreation.
        if ((key == 103 || key == 105) && homeFragment != null && homeFragment.isAdded()) {
            homeFragment.hildCon(BleHandler.iscon);
        }
    }

    /** Starts a band sync the way the Home tab's refresh does (called by the older dashboards). */
    public void loadMsg() {
        HealthApplication.isSyncing = true;
        MyBleService.getInstance().pushRealDataQueue(InstructTools.closeRealTimeStep(), 1);
    }

    @Subscribe
    public void onDeviceBaseInfoData(DeviceBaseInfoData data) {
        // These are only stored here; checkUpDeviceName reads them when it runs.
        bNo = data.getMainVersion();
        sNo = data.getSubVersion();
    }

    /**
     * Called after a completed sync: when the server's firmware list for the band's type holds a newer
     * version than the band's, the update screen is opened.
     */
    public void checkUpDeviceName() {
        final String name = (String) SPUtils.get(this, "deviceType", "");
        // Returns early unless a band is connected, no firmware update is running, a band type is
        // stored and a version has been reported.
        if (!BleHandler.iscon || HealthApplication.isUpgradeing || name.isEmpty() || bNo + sNo == 0) return;
        // The versions are copied before the download. The callback then compares and passes on
        // the values seen at call time, even if a later event changes bNo or sNo.
        final int b = bNo, s = sNo;
        // The plist is named after the stored band type. For a type T the file is getFirmwareurl()
        // + "T.plist".
        DownloadUtil.get().download(NetTools.getFirmwareurl() + name + ".plist", "health", new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                try {
                    NSDictionary d = (NSDictionary) PropertyListParser.parse(new File(DownloadUtil.get().filePath));
                    int sb = Integer.parseInt(d.get("bNo").toJavaObject().toString());
                    int ss = Integer.parseInt(d.get("sNo").toJavaObject().toString());
                    // Only a strictly newer server version goes on. With the band at 2.5, a server
                    // version of 2.5 or 1.9 returns here, while 2.6 or 3.0 opens the update
                    // screen.
                    if (sb < b || (sb == b && ss <= s)) return;
                } catch (Exception e) {
                    // A parse failure, a missing key or a non-numeric value skips the prompt
                    // without any message.
                    return;
                }
                // The download callback may run off the main thread, so the activity is started on
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(MainActivity.this, SoftUpdateActivity.class).putExtra("isMainStart", true)
                                .putExtra("bNo", b).putExtra("sNo", s).putExtra("type", 0)
                                .putExtra("autoUpdateVersion", "").putExtra("deviceName", name));
                    }
                });
            }

            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onDownloadFailed() {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations from onCreate. A showing loading dialog is dismissed before
        // super.onDestroy so it does not outlive its window.
        SubObserver.getInstance().delObs(this);
        EventBus.getDefault().unregister(this);
        if (mLoading != null && mLoading.isShowing()) mLoading.dismiss();
        super.onDestroy();
    }
}
