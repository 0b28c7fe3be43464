/*
 * Tests how the main screen follows the band connection. devView shows while no band is bound,
 * hides once a band is picked from the list it opens, and shows again when the band drops. A
 * connection whose features are not read in time is made again. Opening the settings tab asks the
 * band for its battery and stores when it asked.
 */
package com.zalderia.health.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.zalderia.health.MainActivity;
import com.zalderia.health.R;
import com.zalderia.health.one.DeviceListActivity;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubband.StandInBand;

@RunWith(RobolectricTestRunner.class)
public class HostConnectionTest extends BandTestBase {

    @Test
    public void bindingFromHomeAndLosingTheBandReachTheHomeScreen() {
        StandInBand band = StandInBand.add("B1", "11:22:33:44:55:01");
        MainActivity main = open(MainActivity.class, null);
        View devView = main.findViewById(R.id.devView);
        assertEquals(View.VISIBLE, devView.getVisibility());

        devView.performClick();
        DeviceListActivity list = next(main, DeviceListActivity.class);
        idle();
        // Position 0 is the only band added, so no lookup by address is needed.
        shadowOf((ListView) list.findViewById(R.id.listview)).performItemClick(0);
        idle();
        assertTrue(BleHandler.iscon);
        assertEquals(View.GONE, devView.getVisibility());

        band.drop();
        idle();
        assertFalse(BleHandler.iscon);
        assertEquals(View.VISIBLE, devView.getVisibility());
    }

    @Test
    public void featuresNotReadInTimeMakeHomeReconnect() {
        StandInBand band = StandInBand.add("B1", "11:22:33:44:55:01");
        open(MainActivity.class, null);
        // Connects directly, skipping the picker, so the home screen reacts to a bare connection.
        BleHandler.getInstance(app).conBle(band.mac);
        idle();
        // Connecting sets the band's clock, so one frame with command 01 00 is written.
        assertEquals(1, clockFrames(band.written()));

        idleFor(6500);

        assertTrue(BleHandler.iscon);
        assertEquals("connected again: the clock is set a second time", 2, clockFrames(band.written()));
    }

    @Test
    public void settingsAskTheBandForItsBattery() {
        StandInBand band = connectBand("B1", "11:22:33:44:55:01");
        MainActivity main = open(MainActivity.class, null);
        // Frames written while the main screen opened are dropped, so only those caused by the tab
        // switch count.
        band.clearWritten();

        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(3).select();
        idle();

        // the battery request: 00 00, length 6, CRC 2E66
        byte[] request = {0x00, 0x00, 0x06, 0x00, 0x66, 0x2E};
        List<byte[]> written = band.written();
        // Exactly one frame means the settings tab sends the battery request and nothing else.
        assertEquals(1, written.size());
        assertArrayEquals(request, written.get(0));
        long stamp = (long) SPUtils.get(app, "electricity_time", 0L);
        // electricity_time is stored in seconds; it must lie within 5 s of now, so it was written
        // by this tab switch.
        assertTrue(System.currentTimeMillis() / 1000 - stamp < 5);
    }

    /**
     * Counts the clock frames, found by their first two bytes 01 00.
     */
    private static int clockFrames(List<byte[]> written) {
        int n = 0;
        for (byte[] f : written) {
            if (f[0] == 0x01 && f[1] == 0x00) n++;
        }
        return n;
    }
}
