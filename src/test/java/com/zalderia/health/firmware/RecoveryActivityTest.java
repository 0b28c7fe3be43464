package com.zalderia.health.firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.zalderia.health.MainActivity;
import com.zalderia.health.R;
import com.zalderia.health.one.DeviceListActivity;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.setting.AboutUseActivity;
import com.zalderia.health.setting.RecoveryActivity;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.MySharedPf;
import com.zalderia.health.tools.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import no.nordicsemi.android.dfu.DfuBaseService;
import stubband.StandInBand;

@RunWith(RobolectricTestRunner.class)
public class RecoveryActivityTest extends FirmwareRig {
    static final String MAC = "C0:11:22:33:44:55";
    static final String DFU_MAC = "C0:11:22:33:44:56";

    /** About → recovery → the device list in "rec" mode, where the band named name is picked. */
    private RecoveryActivity pick(String name, String mac) {
        AboutUseActivity about = open(AboutUseActivity.class, null);
        about.findViewById(R.id.restore).performClick();
        RecoveryActivity screen = next(about, RecoveryActivity.class);
        screen.findViewById(R.id.seldev).performClick();
        DeviceListActivity picker = next(screen, DeviceListActivity.class);
        ListView list = picker.findViewById(R.id.listview);
        // Rows exist only after populateItems, so each row's tv_mac can be read and the row whose
        // address equals mac clicked; with no match nothing is clicked and the finishing check
        // below fails.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (mac.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.tv_mac)).getText())) {
                shadowOf(list).performItemClick(i);
                idle();
            }
        }
        assertTrue(picker.isFinishing());
        assertEquals(name, ((TextView) screen.findViewById(R.id.findtxt)).getText().toString());
        return screen;
    }

    @Test
    public void aBandPickedInUpdateModeGetsTheStoredZipAndTheBandIsReconnected() throws Exception {
        String zip = storedZip();
        // The stored version and the saved bleAddress show up again at the end: the server report
        // carries version 1.3 and the band at MAC is connected.
        Tools.saveString("device_version", "1.3", app);
        Tools.saveString("bleAddress", MAC, app);
        StandInBand band = StandInBand.add("B5", MAC);
        StandInBand.add("DfuTarg", DFU_MAC);
        RecoveryActivity screen = pick("DfuTarg", DFU_MAC);

        screen.findViewById(R.id.rectxt).performClick();
        Intent dfu = dfuStart();
        assertNotNull(dfu);
        assertEquals(DFU_MAC, dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        assertEquals(zip, dfu.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));

        dfuProgress(DFU_MAC, 60);
        assertEquals(60, ((NumberProgressBar) screen.findViewById(R.id.numberbar)).getProgress());
        dfuProgress(DFU_MAC, DfuBaseService.PROGRESS_COMPLETED);
        // idleFor lets delayed main-looper work after completion run; the report itself comes back
        // through OkHttp threads, hence the await on upStatus 10.
        idleFor(300);
        await(() -> "10".equals(upStatus(DFU_MAC)));
        assertEquals("1.3", upmac(DFU_MAC).get("version").getAsString());
        assertTrue(screen.isFinishing());
        assertTrue(band.isConnected() && BleHandler.iscon);
    }

    @Test
    public void aBandNotInUpdateModeIsNotFlashed() throws Exception {
        storedZip();
        StandInBand.add("B5", MAC);
        RecoveryActivity screen = pick("B5", MAC);

        screen.findViewById(R.id.rectxt).performClick();
        // Picking B5 gives the recovery_name_tip toast, and no DFU start is queued.
        assertEquals(screen.getString(R.string.v2_setting_recovery_name_tip), ShadowToast.getTextOfLatestToast());
        assertNull(dfuStart());
    }

    @Test
    public void aBandComingBackInUpdateModeOpensRecoveryFromHomeAndRetriesOnError() throws Exception {
        Tools.saveLogin(true, app);
        MySharedPf.getInstance(app).setUid("u1");
        String zip = storedZip();
        MainActivity main = open(MainActivity.class, null);
        StandInBand.add("DfuTarg", DFU_MAC);
        BleHandler.getInstance(app).conBle(DFU_MAC);
        idle();

        assertTrue(MyBleService.is_auto_upgrade);
        RecoveryActivity screen = next(main, RecoveryActivity.class);
        Intent dfu = dfuStart();
        assertNotNull(dfu);
        assertEquals(DFU_MAC, dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        assertEquals(zip, dfu.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));

        dfuError(DFU_MAC, DfuBaseService.ERROR_DEVICE_DISCONNECTED);
        idleFor(300);
        assertEquals(screen.getString(R.string.upgrading_failed),
                ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_loading_text)).getText().toString());
        // dfuStart already took the first start off the queue, so a non-null result here is a new
        // start queued after the disconnect error.
        assertNotNull(dfuStart());
    }
}
