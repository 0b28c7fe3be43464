package com.zalderia.health;

import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.service.ClientManager;
import com.zalderia.health.service.MPhoneStateListener;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.DBHelper;
import com.zalderia.health.tools.DBUploadHelper;
import com.zalderia.health.tools.DownloadUtil;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.MySharedPf;
import com.zalderia.health.tools.RealtekDfuUpdateUtil;
import com.zalderia.health.tools.ToastUtil;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.UpdateVersionService;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

import stubband.StandInBand;
import stubserver.VendorServer;

/**
 * The app's static state, put back as at a fresh start. Maven runs every test class in one JVM (one
 * Robolectric sandbox), so singletons, flags and subscribers would otherwise reach from one test into
 * the next: singletons holding an earlier test's Application, service or database, screens of earlier
 * tests still observing band frames and events, a band or server still up. Called before each test.
 */
public final class TestState {

    private TestState() {
    }

    public static void reset() {
        StandInBand.clear();
        VendorServer.stop();
        HttpUtils.setBaseUrl(null);

        DBHelper db = (DBHelper) get(DBHelper.class, "instance");
        if (db != null) db.close();
        // singletons holding an earlier test's Application, service, database or band client
        set(DBHelper.class, "instance", null);
        set(MySharedPf.class, "instance", null);
        set(BleHandler.class, "instance", null);
        set(MyBleService.class, "instance", null);
        set(ClientManager.class, "client", null);
        set(DBUploadHelper.class, "dbUploadHelper", null);
        set(MPhoneStateListener.class, "listener", null);
        set(RealtekDfuUpdateUtil.class, "instance", null);
        set(DownloadUtil.class, "downloadUtil", null);
        set(UpdateVersionService.class, "instance", null);
        set(ToastUtil.class, "instance", null);
        // observers: screens of earlier tests that were never destroyed
        set(SubObserver.class, "instance", null);
        set(EventBus.class, "defaultInstance", null);

        BleHandler.iscon = false;
        BleHandler.isRead = false;
        MyBleService.is_auto_upgrade = false;
        MyBleService.is_initiative_scan = false;
        HealthApplication.isSyncing = false;
        HealthApplication.isInit = false;
        HealthApplication.isSend = false;
        HealthApplication.isStartECG = false;
        HealthApplication.isUpgradeing = false;
        HealthApplication.isBackground = false;
        HealthApplication.refreshWeather = false;
        MainActivity.isFirst = true;
        DBUploadHelper.isUploading = false;
        DBUploadHelper.isUploadingOver = true;
        set(DBUploadHelper.class, "day", 0);
        // the last tap's time, while the test clock starts again with each test
        set(Tools.class, "lastClickTime", -1L);
    }

    private static Field field(Class<?> c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }

    private static Object get(Class<?> c, String name) {
        try {
            return field(c, name).get(null);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static void set(Class<?> c, String name, Object value) {
        try {
            field(c, name).set(null, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
