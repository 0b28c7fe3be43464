package com.zalderia.health.sport;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.google.android.material.tabs.TabLayout;
import com.zalderia.health.HealthApplication;
import com.zalderia.health.MainActivity;
import com.zalderia.health.R;
import com.zalderia.health.TestRig;
import com.zalderia.health.TestState;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.service.RunService;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.Tools;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import stubband.StandInBand;

/** The Sport tab with a connected stand-in band, location granted, and the screens opened from it. */
class SportRig extends TestRig {
    static final Class<?> APP = HealthApplication.class;
    StandInBand band;
    private ServiceController<RunService> gps;

    SportRig() {
        TestState.reset();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** The band service runs and a stand-in band is connected; the frames of the connect are dropped. */
    StandInBand connect() {
        Robolectric.setupService(MyBleService.class);
        band = connectBand("B5", "C0:11:22:33:44:66");
        return band;
    }

    /** MainActivity on its Sport tab. */
    MainActivity sportTab() {
        MainActivity main = open(MainActivity.class, null);
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(1).select();
        idle();
        return main;
    }

    static RunFragment fragment(MainActivity main) {
        return (RunFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** RunService as the screen started it (the service is not made by startService here). */
    RunService runService(Activity screen) {
        Intent started;
        do {
            started = shadowOf(screen).getNextStartedService();
        } while (started != null && !RunService.class.getName().equals(started.getComponent().getClassName()));
        assertNotNull("RunService not started", started);
        gps = Robolectric.buildService(RunService.class, started).create().startCommand(0, 1);
        return gps.get();
    }

    /** The run service gets a fix. */
    void feed(RunService gps, double lat, double lon) {
        gps.onLocationChanged(fix(lat, lon));
        idle();
    }

    /** A fix as the location source hands it over. */
    static AMapLocation fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(8);
        l.setTime(System.currentTimeMillis());
        return new AMapLocation(l);
    }

    /** The band answers a command of group/cmd with result. */
    void reply(int group, int cmd, int result) {
        assertTrue(band.send(Tools.makeSend(new byte[]{(byte) group, (byte) cmd, (byte) result})));
        idle();
    }

    /** Clicks the button showing text in the dialog shown last. */
    static void clickDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        View v = find(d.getWindow().getDecorView(), text);
        assertNotNull("no dialog button " + text, v);
        v.performClick();
    }

    /** Lays a list out so its row views exist. */
    static void layout(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    void close() {
        if (gps != null) {
            gps.get().stoprRun();              // its tick thread would outlive the test
            gps.destroy();
        }
        closeScreens();
        if (band != null) BleHandler.getInstance(app).disBle();
        idle();
        TestState.reset();
    }
}
