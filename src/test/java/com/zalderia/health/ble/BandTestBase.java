package com.zalderia.health.ble;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;

import com.zalderia.health.TestRig;
import com.zalderia.health.TestState;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.tools.BleHandler;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** Shared setup of the band tests: Bluetooth on, permissions granted, the app's BLE service running. */
public abstract class BandTestBase extends TestRig {
    protected ServiceController<MyBleService> service;

    @Before
    public void bluetoothOn() {
        // Reset runs before setup as well, so the new service never meets singletons left by a
        // test class that did not clean up.
        TestState.reset();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        service = Robolectric.buildService(MyBleService.class).create();
    }

    @After
    public void reset() {
        // Screens close first, then the band is disconnected and the looper idled so disconnect
        // callbacks finish before the service is destroyed and the state reset.
        closeScreens();
        BleHandler.getInstance(app).disBle();
        idle();
        service.destroy();
        TestState.reset();
    }
}
