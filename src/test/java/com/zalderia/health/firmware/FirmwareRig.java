package com.zalderia.health.firmware;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.google.gson.JsonObject;
import com.zalderia.health.TestRig;
import com.zalderia.health.TestState;
import com.zalderia.health.dfu.scanner.DfuService;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.tools.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import no.nordicsemi.android.dfu.DfuBaseService;
import stubserver.VendorServer;

/** The server replacement with a firmware folder, the band service, and the DFU service's side of an update. */
public abstract class FirmwareRig extends TestRig {
    static final String FIRMWARE = "https://staticpage.healthcloud.example/firmware/";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ServiceController<MyBleService> service;

    @Before
    public void setUpRig() throws Exception {
        TestState.reset();
        startServer(folder.getRoot());
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        service = Robolectric.buildService(MyBleService.class).create();
    }

    @After
    public void tearDownRig() {
        closeScreens();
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

    /** Runs the main looper (and its clock) until the condition holds: downloads and replies come from OkHttp's threads. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            if (condition.getAsBoolean()) return;
            idleFor(10);
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
