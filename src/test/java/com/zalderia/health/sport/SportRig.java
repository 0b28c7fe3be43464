package com.zalderia.health.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.google.android.material.tabs.TabLayout;
import com.zalderia.health.HealthApplication;
import com.zalderia.health.MainActivity;
import com.zalderia.health.R;
import com.zalderia.health.TestState;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.service.RunService;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.Tools;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubband.StandInBand;

/** The Sport tab with a connected stand-in band, location granted, and the screens opened from it. */
class SportRig {
    static final Class<?> APP = HealthApplication.class;
    final Application app = RuntimeEnvironment.getApplication();
    StandInBand band;
    private final List<ActivityController<?>> opened = new ArrayList<>();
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
        band = StandInBand.add("B5", "C0:11:22:33:44:66");
        BleHandler.getInstance(app).conBle(band.mac);
        idle();
        assertTrue(BleHandler.iscon);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        band.clearWritten();
        return band;
    }

    /** MainActivity on its Sport tab. */
    MainActivity sportTab() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(c);
        ((TabLayout) c.get().findViewById(R.id.main_tabs)).getTabAt(1).select();
        idle();
        return c.get();
    }

    static RunFragment fragment(MainActivity main) {
        return (RunFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main thread until done holds (other threads at work), for at most five seconds. */
    void waitFor(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            idle();
            if (done.call()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Opens the screen that from started last, checking its type; extras copied as the system does. */
    <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        ActivityController<T> c = Robolectric.buildActivity(type, copy).setup();
        opened.add(c);
        idle();
        return c.get();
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

    void resume(Activity activity) {
        for (ActivityController<?> c : opened) {
            if (c.get() == activity) c.pause().resume();
        }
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

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Clicks the button showing text in the dialog shown last. */
    static void clickDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        View v = find(d.getWindow().getDecorView(), text);
        assertNotNull("no dialog button " + text, v);
        v.performClick();
    }

    static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = find(g.getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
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
        for (ActivityController<?> c : opened) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        if (band != null) BleHandler.getInstance(app).disBle();
        idle();
        TestState.reset();
    }
}
