package com.zalderia.health.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.ListView;
import android.widget.TextView;

import com.zalderia.health.R;
import com.zalderia.health.one.DeviceListActivity;
import com.zalderia.health.setting.RecoveryActivity;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubband.StandInBand;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest extends BandTestBase {

    @Test
    public void scanFindsTwoBandsAndBindsTheChosenOne() {
        StandInBand other = StandInBand.add("B1", "11:22:33:44:55:01");
        StandInBand band = StandInBand.add("B2", "11:22:33:44:55:02");
        // A null intent opens the picker as a plain screen, with no caller's extras.
        DeviceListActivity screen = open(DeviceListActivity.class, null);
        idle();

        ListView list = screen.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        click(list, band.mac);

        assertTrue(BleHandler.iscon);
        assertTrue(band.isConnected());
        assertFalse(other.isConnected());
        assertEquals(band.mac, Tools.readBleAddress(app));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aBandGoneBeforeTheTapFailsAndTheListIsScannedAgain() {
        StandInBand gone = StandInBand.add("B1", "11:22:33:44:55:01");
        StandInBand.add("B2", "11:22:33:44:55:02");
        DeviceListActivity screen = open(DeviceListActivity.class, null);
        idle();
        // The band drops after the list is filled, so its row is still there but connecting to it
        // fails.
        gone.drop();

        ListView list = screen.findViewById(R.id.listview);
        click(list, gone.mac);

        assertFalse(BleHandler.iscon);
        // An empty string is what readBleAddress gives while no address was ever saved.
        assertEquals("", Tools.readBleAddress(app));
        assertFalse(screen.isFinishing());
        // The rescan lists only the band still present: two rows before, one after.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aFirstScanWithoutTheBluetoothPermissionsAsksForThem() {
        String[] both = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        // Both permissions are denied before the screen opens, so its first scan finds them
        // missing.
        shadowOf(app).denyPermissions(both);
        DeviceListActivity screen = open(DeviceListActivity.class, null);
        idle();
        assertArrayEquals(both, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void recoveryPicksABandInDfuModeWithoutConnecting() {
        StandInBand band = StandInBand.add("DfuTarg", "11:22:33:44:55:0F");
        RecoveryActivity recovery = open(RecoveryActivity.class, null);
        recovery.findViewById(R.id.seldev).performClick();
        // next() opens the picker with the intent recovery started, so the picker sees whatever
        // extras recovery put on it.
        DeviceListActivity picker = next(recovery, DeviceListActivity.class);
        idle();

        click((ListView) picker.findViewById(R.id.listview), band.mac);

        assertTrue(picker.isFinishing());
        assertFalse(band.isConnected());
        // The chosen device is kept in recDevice instead of being connected, and its name reaches
        // the recovery screen.
        assertEquals(band.mac, BleHandler.getInstance(app).recDevice.getAddress());
        assertEquals("DfuTarg", ((TextView) recovery.findViewById(R.id.findtxt)).getText().toString());
    }

    /** Taps the row that shows this address. */
    private static void click(ListView list, String mac) {
        // populateItems() creates the row views, without which the list has no children to search.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.tv_mac);
            if (mac.contentEquals(row.getText())) {
                // The index is the child's position in the list, which performItemClick takes;
                // idling afterwards runs the connect callbacks before the caller's asserts.
                shadowOf(list).performItemClick(i);
                idle();
                return;
            }
        }
        // Fails the test when no row shows the address, rather than clicking a wrong row.
        throw new AssertionError("no row for " + mac);
    }
}
