package com.zalderia.health.settings;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.kankan.widget.WheelView;
import com.zalderia.health.R;
import com.zalderia.health.TestRig;
import com.zalderia.health.TestState;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.SupportFunctionSPUtils;
import com.zalderia.health.tools.Tools;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubband.StandInBand;

/** A connected stand-in band and the screens opened on it, closed again in close(). */
class BandRig extends TestRig {
    StandInBand band;

    BandRig() {
        TestState.reset();
    }

    /** The band service runs and a stand-in band is connected; the frames of the connect are dropped. */
    StandInBand connect() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        Robolectric.setupService(MyBleService.class);
        band = connectBand("B5", "C0:11:22:33:44:55");
        return band;
    }

    /** A band feature flag, as the band's feature list sets it. */
    void feature(String key) {
        SupportFunctionSPUtils.put(app, key, 1);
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

    static byte[] last(List<byte[]> frames) {
        return frames.get(frames.size() - 1);
    }

    void reply(byte[] frame) {
        assertTrue(band.send(frame));
        idle();
    }

    /** The band's answer to frame: same group and command, result at [4]. */
    void answer(byte[] frame, int result) {
        reply(Tools.makeSend(new byte[]{frame[0], frame[1], (byte) result}));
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

    void close() {
        closeScreens();
        BleHandler.getInstance(app).disBle();
        idle();
        TestState.reset();
    }
}
