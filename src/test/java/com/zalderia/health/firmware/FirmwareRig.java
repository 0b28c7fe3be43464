package com.zalderia.health.firmware;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.google.gson.JsonObject;
import com.zalderia.health.TestState;
import com.zalderia.health.dfu.scanner.DfuService;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import no.nordicsemi.android.dfu.DfuBaseService;
import stubband.StandInBand;
import stubserver.VendorServer;

/** The server replacement with a firmware folder, the band service, and the DFU service's side of an update. */
public abstract class FirmwareRig {
    static final String FIRMWARE = "https://staticpage.healthcloud.example/firmware/";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private ServiceController<MyBleService> service;

    @Before
    public void setUpRig() throws Exception {
        TestState.reset();
        HttpUtils.setBaseUrl("http://127.0.0.1:" + VendorServer.start(folder.getRoot()));
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        service = Robolectric.buildService(MyBleService.class).create();
    }

    @After
    public void tearDownRig() {
        for (ActivityController<?> c : opened) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        service.destroy();
        TestState.reset();
    }

    /** The server's firmware folder gets name.plist pointing at name_b.s.zip, and that zip. */
    byte[] serveFirmware(String name, int bNo, int sNo) throws Exception {
        File dir = new File(folder.getRoot(), "static/firmware");
        dir.mkdirs();
        String zip = name + "_" + bNo + "." + sNo + ".zip";
        NSDictionary plist = new NSDictionary();
        plist.put("url", FIRMWARE + zip);
        plist.put("bNo", bNo);
        plist.put("sNo", sNo);
        PropertyListParser.saveAsXML(plist, new File(dir, name + ".plist"));
        File file = new File(dir, zip);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry("manifest.json"));
            out.write("{\"manifest\":{}}".getBytes());
        }
        return Files.readAllBytes(file.toPath());
    }

    /** A firmware zip kept from an earlier update, as SoftUpdateActivity stores it. */
    String storedZip() throws Exception {
        File zip = folder.newFile("B5_1.3.zip");
        Files.write(zip.toPath(), new byte[]{'P', 'K', 3, 4});
        Tools.saveFilePath(zip.getPath(), app);
        return zip.getPath();
    }

    /** A band bound by the app; its connect-time requests time out; its frames so far are dropped. */
    StandInBand connected(String name, String mac) {
        StandInBand band = StandInBand.add(name, mac);
        BleHandler.getInstance(app).conBle(mac);
        idle();
        assertTrue(BleHandler.iscon);
        idleFor(10000);
        band.clearWritten();
        return band;
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        idle();
        return c.get();
    }

    <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** The next DfuService start the app asked for, or null. */
    Intent dfuStart() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (DfuService.class.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        return null;
    }

    /** What the DFU service reports while it runs: a percent, or one of its PROGRESS_* states. */
    void dfuProgress(String mac, int progress) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(DfuBaseService.BROADCAST_PROGRESS)
                .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, mac).putExtra(DfuBaseService.EXTRA_DATA, progress));
        idle();
    }

    void dfuError(String mac, int error) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(DfuBaseService.BROADCAST_ERROR)
                .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, mac).putExtra(DfuBaseService.EXTRA_DATA, error)
                .putExtra(DfuBaseService.EXTRA_ERROR_TYPE, DfuBaseService.ERROR_TYPE_COMMUNICATION_STATE));
        idle();
    }

    /** The last /upmac report the server holds for this band, or null. */
    static JsonObject upmac(String mac) {
        JsonObject devices = VendorServer.snapshot().getAsJsonObject("devices");
        return devices.has(mac) ? devices.getAsJsonObject(mac) : null;
    }

    static String upStatus(String mac) {
        JsonObject o = upmac(mac);
        return o == null ? null : o.get("upStatus").getAsString();
    }

    static void clickText(View root, String text) {
        View v = find(root, text);
        assertTrue("no view shows " + text, v != null);
        v.performClick();
        idle();
    }

    static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper (and its clock) until the condition holds: downloads and replies come from OkHttp's threads. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            if (condition.getAsBoolean()) return;
            idleFor(10);
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
