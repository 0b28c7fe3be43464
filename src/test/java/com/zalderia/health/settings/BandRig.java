package com.zalderia.health.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.kankan.widget.WheelView;
import com.zalderia.health.R;
import com.zalderia.health.TestState;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.SupportFunctionSPUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubband.StandInBand;

/** A connected stand-in band and the screens opened on it, closed again in close(). */
class BandRig {
    final Application app = RuntimeEnvironment.getApplication();
    StandInBand band;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    BandRig() {
        TestState.reset();
    }

    /** The band service runs and a stand-in band is connected; the frames of the connect are dropped. */
    StandInBand connect() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        Robolectric.setupService(MyBleService.class);
        band = StandInBand.add("B5", "C0:11:22:33:44:55");
        BleHandler.getInstance(app).conBle(band.mac);
        idle();
        assertTrue(BleHandler.iscon);
        // the clock and feature requests go unanswered and time out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        band.clearWritten();
        return band;
    }

    /** A band feature flag, as the band's feature list sets it. */
    void feature(String key) {
        SupportFunctionSPUtils.put(app, key, 1);
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts a screen with a copy of intent, as the system hands it over (extras copied). */
    <T extends Activity> T open(Class<T> type, Intent intent) {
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

    /** Opens the screen that from started last, checking that it is of type. */
    <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** The title bar's back button. */
    static void back(Activity activity) {
        ((ViewGroup) activity.findViewById(R.id.navigationbar)).getChildAt(0).performClick();
    }

    /** The band's frames since the last call. */
    List<byte[]> frames() {
        idle();
        List<byte[]> list = band.written();
        band.clearWritten();
        return list;
    }

    void reply(byte[] frame) {
        assertTrue(band.send(frame));
        idle();
    }

    /** Row position of a list, laid out so that its row views exist. */
    static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static void clickRow(ListView list, int position) {
        assertTrue(list.performItemClick(row(list, position), position, position));
    }

    /** Clicks the view under root showing text. */
    static void clickText(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view shows " + text, v);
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

    static View dialogRoot() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        return d.getWindow().getDecorView();
    }

    /** Picks item index on the open wheel picker and submits it. */
    static void pick(int index, String submit) {
        View root = dialogRoot();
        all(root, WheelView.class).get(0).setCurrentItem(index);
        clickText(root, submit);
    }

    static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> list = new ArrayList<>();
        if (type.isInstance(root)) list.add(type.cast(root));
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) list.addAll(all(g.getChildAt(i), type));
        }
        return list;
    }

    /** The screen comes to the front again (another one on top closed). */
    void resume(Activity activity) {
        for (ActivityController<?> c : opened) {
            if (c.get() == activity) c.pause().resume();
        }
        idle();
    }

    void close() {
        for (ActivityController<?> c : opened) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        BleHandler.getInstance(app).disBle();
        idle();
        TestState.reset();
    }
}
