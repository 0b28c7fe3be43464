package com.zalderia.health.firmware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.zalderia.health.MainActivity;
import com.zalderia.health.R;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.setting.AboutUseActivity;
import com.zalderia.health.setting.SoftUpdateActivity;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.DownloadUtil;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import no.nordicsemi.android.dfu.DfuBaseService;
import stubband.StandInBand;

@RunWith(RobolectricTestRunner.class)
public class SoftUpdateActivityTest extends FirmwareRig {
    static final String MAC = "C0:11:22:33:44:55";

    /** About → firmware update; the band is asked for its version, then for its name, which it gives. */
    private SoftUpdateActivity openUpdate(StandInBand band, int bNo, int sNo) {
        AboutUseActivity about = open(AboutUseActivity.class, null);
        about.findViewById(R.id.ll_dfu).performClick();
        SoftUpdateActivity screen = next(about, SoftUpdateActivity.class);
        // Frames are checked by position in written(): the request built from 2,0,G,C is the first
        // write, and the one built from 2,3,G,P is the second, seen after the base information was
        // answered.
        assertArrayEquals(Tools.makeSend(new byte[]{2, 0, 'G', 'C'}), band.written().get(0));
        baseInfo(band, bNo, sNo);
        assertEquals(bNo + "." + sNo, ((TextView) screen.findViewById(R.id.wversion)).getText().toString());
        assertArrayEquals(Tools.makeSend(new byte[]{2, 3, 'G', 'P'}), band.written().get(1));
        // The band answers the name request with the same group and command, then the bytes of B5
        // and a 0.
        assertTrue(band.send(Tools.makeSend(new byte[]{2, 3, 'B', '5', 0})));
        idle();
        return screen;
    }

    /** The band's base information: firmware version at [4] and [5], battery at [9]. */
    private static void baseInfo(StandInBand band, int bNo, int sNo) {
        // bNo and sNo are the third and fourth payload bytes and 80 the last; with 1 and 2 the
        // screen shows 1.2.
        assertTrue(band.send(Tools.makeSend(new byte[]{2, 0, (byte) bNo, (byte) sNo, 0, 0, 0, 80})));
        idle();
    }

    private void confirmDialog(SoftUpdateActivity screen) throws Exception {
        // The dialog comes after the plist fetch, which runs on OkHttp's threads, so it is awaited
        // before OK is clicked.
        await(() -> ShadowDialog.getLatestDialog() != null);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.ok));
        idle();
    }

    @Test
    public void anOlderBandGetsTheServedZipThroughTheDfuService() throws Exception {
        byte[] zip = serveFirmware("B5", 1, 3);
        StandInBand band = connectBand("B5", MAC);
        SoftUpdateActivity screen = openUpdate(band, 1, 2);
        confirmDialog(screen);

        Intent[] dfu = new Intent[1];
        // The one-element array lets the lambda keep the intent it pulled off the queue, since a
        // later dfuStart would find that start already taken.
        await(() -> (dfu[0] = dfuStart()) != null);
        assertEquals(MAC, dfu[0].getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        String path = dfu[0].getStringExtra(DfuBaseService.EXTRA_FILE_PATH);
        assertArrayEquals(zip, Files.readAllBytes(new File(path).toPath()));
        assertEquals(path, Tools.getFilePath(app));
        // device_version holds the served 1.3 once the zip is saved, while the report at the end
        // carries the band's 1.2.
        assertEquals("1.3", Tools.readString("device_version", app, ""));

        dfuProgress(MAC, DfuBaseService.PROGRESS_STARTING);
        await(() -> "20".equals(upStatus(MAC)));
        dfuProgress(MAC, 40);
        assertEquals(40, ((NumberProgressBar) screen.findViewById(R.id.numberbar)).getProgress());
        // Set by hand so that the false after completion shows the completed update clears it.
        MyBleService.is_auto_upgrade = true;
        dfuProgress(MAC, DfuBaseService.PROGRESS_COMPLETED);
        idleFor(300);
        await(() -> "10".equals(upStatus(MAC)));
        assertEquals("1.2", upmac(MAC).get("version").getAsString());
        assertEquals("B5", upmac(MAC).get("deviceName").getAsString());
        assertTrue(screen.isFinishing());
        assertFalse(MyBleService.is_auto_upgrade);
        assertTrue(BleHandler.iscon && band.isConnected());
    }

    @Test
    public void aBandAlreadyUpToDateDownloadsNothing() throws Exception {
        serveFirmware("B5", 1, 2);
        StandInBand band = connectBand("B5", MAC);
        SoftUpdateActivity screen = openUpdate(band, 1, 2);

        await(() -> screen.getString(R.string.the_latest_version).equals(ShadowToast.getTextOfLatestToast()));
        // The plist was the last thing fetched: with 1.2 served and 1.2 on the band, no dialog is
        // shown, no DFU start is queued and no path is saved.
        assertTrue(DownloadUtil.get().filePath.endsWith("B5.plist"));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(dfuStart());
        assertNull(Tools.getFilePath(app));
    }

    @Test
    public void afterASyncMainOpensTheUpdateForANewerServedVersion() throws Exception {
        byte[] zip = serveFirmware("B5", 1, 3);
        StandInBand band = connectBand("B5", MAC);
        MainActivity main = open(MainActivity.class, null);
        SPUtils.put(app, "deviceType", "B5");
        baseInfo(band, 1, 2);
        // Clearing the frames here makes the empty check at the end show that the path from Home
        // writes nothing to the band, unlike openUpdate's two requests.
        band.clearWritten();
        main.checkUpDeviceName();

        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertTrue(started[0].getBooleanExtra("isMainStart", false));
        SoftUpdateActivity screen = open(SoftUpdateActivity.class, started[0]);
        confirmDialog(screen);
        Intent[] dfu = new Intent[1];
        await(() -> (dfu[0] = dfuStart()) != null);
        assertArrayEquals(zip, Files.readAllBytes(new File(dfu[0].getStringExtra(DfuBaseService.EXTRA_FILE_PATH)).toPath()));
        assertTrue(band.written().isEmpty());
    }

    @Test
    public void aBandGoneWhenTheZipArrivesClosesTheScreenWithoutUpdating() throws Exception {
        serveFirmware("B5", 1, 3);
        StandInBand band = connectBand("B5", MAC);
        SoftUpdateActivity screen = openUpdate(band, 1, 2);
        // The band drops before OK is pressed; after confirming, the screen closes with the
        // disconnect toast and no DFU start is queued.
        band.drop();
        idle();
        confirmDialog(screen);

        await(screen::isFinishing);
        assertEquals(screen.getString(R.string.disconnect_connection), ShadowToast.getTextOfLatestToast());
        assertNull(dfuStart());
    }

    @Test
    public void aFailedTransferIsStartedAgainWithTheSameZip() throws Exception {
        serveFirmware("B5", 1, 3);
        StandInBand band = connectBand("B5", MAC);
        SoftUpdateActivity screen = openUpdate(band, 1, 2);
        confirmDialog(screen);
        Intent[] dfu = new Intent[1];
        await(() -> (dfu[0] = dfuStart()) != null);

        dfuError(MAC, DfuBaseService.ERROR_DEVICE_DISCONNECTED);
        idleFor(300);
        Intent again = dfuStart();
        assertNotNull(again);
        // The restart carries the same file path as the first start, and the screen stays open.
        assertEquals(dfu[0].getStringExtra(DfuBaseService.EXTRA_FILE_PATH), again.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aBandWithoutAPlistOnTheServerClosesTheScreen() throws Exception {
        StandInBand band = connectBand("B5", MAC);
        SoftUpdateActivity screen = openUpdate(band, 1, 2);

        // Nothing is served here, so the plist fetch fails: the screen shows down_failed and
        // closes.
        await(screen::isFinishing);
        assertEquals(screen.getString(R.string.down_failed), ShadowToast.getTextOfLatestToast());
    }
}
