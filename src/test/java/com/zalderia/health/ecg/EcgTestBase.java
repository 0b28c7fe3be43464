package com.zalderia.health.ecg;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;

import com.google.gson.JsonObject;
import com.zalderia.health.TestRig;
import com.zalderia.health.TestState;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.UserUdid;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import stubband.StandInBand;
import stubserver.VendorServer;

/** Shared setup of the ECG tests: the server replacement, a connected stand-in band, ECG frames. */
public abstract class EcgTestBase extends TestRig {

    /** Samples per beat at 250 Hz: 75 bpm. */
    static final int BEAT = 200;
    static final String USER = "ecg-user";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected StandInBand band;
    private final PrintStream out = System.out;

    @Before
    public void connectBand() throws Exception {
        TestState.reset();
        // the ECG screens print every sample
        System.setOut(new PrintStream(OutputStream.nullOutputStream()));
        startServer(folder.getRoot());
        UserUdid.saveudid(USER, app);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        band = StandInBand.add("ECG Band", "C0:11:22:33:44:55");
        Robolectric.setupService(MyBleService.class);
        BleHandler.getInstance(app).conBle(band.mac);
        await(() -> BleHandler.iscon);
    }

    @After
    public void reset() {
        System.setOut(out);
        BleHandler.getInstance(app).disBle();
        TestState.reset();
    }

    /** Synthetic ECG: a 10-sample R spike of 20000 every BEAT samples on an offset of -100000. */
    static int sample(int i) {
        int p = i % BEAT;
        return -100000 + 4000 * (p < 5 ? p : p < 10 ? 10 - p : 0);
    }

    /** Samples from..from+count as 3-byte little-endian values. */
    static byte[] samples(int from, int count) {
        byte[] b = new byte[3 * count];
        for (int k = 0; k < count; k++) {
            int s = sample(from + k);
            b[3 * k] = (byte) s;
            b[3 * k + 1] = (byte) (s >> 8);
            b[3 * k + 2] = (byte) (s >> 16);
        }
        return b;
    }

    /** {type, cmd} + payload, framed the app's way. */
    static byte[] frame(int type, int cmd, byte[] payload) {
        return Tools.makeSend(Tools.byteMerger(new byte[]{(byte) type, (byte) cmd}, payload));
    }

    /** Real-time ECG frame (0x06 0x05) with count samples. */
    static byte[] ecgFrame(int from, int count) {
        return frame(6, 5, samples(from, count));
    }

    /** One second of real-time ECG at 250 Hz, second by second, from second `from`. */
    void sendSeconds(int from, int seconds) {
        for (int s = from; s < from + seconds; s++) {
            band.send(ecgFrame(s * 250, 250));
        }
        idle();
    }

    int countWritten(byte[] frame) {
        int n = 0;
        for (byte[] w : band.written()) {
            if (Arrays.equals(w, frame)) n++;
        }
        return n;
    }

    /** The records the server holds of one upload kind for the test user ("heartline", "ecgOriginal"). */
    static int uploaded(String kind) {
        JsonObject all = VendorServer.snapshot().getAsJsonObject("uploads");
        if (!all.has(kind) || !all.getAsJsonObject(kind).has(USER)) return 0;
        int n = 0;
        for (String day : all.getAsJsonObject(kind).getAsJsonObject(USER).keySet()) {
            n += all.getAsJsonObject(kind).getAsJsonObject(USER).getAsJsonArray(day).size();
        }
        return n;
    }

    /** True when the text is shown anywhere in the dialog. */
    static boolean shows(Dialog dialog, String text) {
        return dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null;
    }
}
