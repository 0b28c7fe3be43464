package com.zalderia.health.ble;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.zalderia.health.TestState;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.tools.BleHandler;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubband.StandInBand;

/** Shared setup of the band tests: Bluetooth on, permissions granted, the app's BLE service running. */
public abstract class BandTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected ServiceController<MyBleService> service;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void bluetoothOn() {
        TestState.reset();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        service = Robolectric.buildService(MyBleService.class).create();
    }

    @After
    public void reset() {
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
        BleHandler.getInstance(app).disBle();
        idle();
        service.destroy();
        TestState.reset();
    }

    /** Starts a screen the way the system does and keeps it for the teardown. */
    protected <T extends android.app.Activity> ActivityController<T> start(ActivityController<T> c) {
        screens.add(c);
        return c.setup();
    }

    /** Binds a band the way DeviceListActivity does; its connect-time requests (clock, features) go unanswered. */
    protected StandInBand connected(String name, String mac) {
        StandInBand band = StandInBand.add(name, mac);
        BleHandler.getInstance(app).conBle(mac);
        idle();
        idleFor(7000);
        band.clearWritten();
        return band;
    }

    /** The screen started last from the given one, created and resumed. */
    protected <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(Robolectric.buildActivity(type, intent)).get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
