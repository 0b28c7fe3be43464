package com.zalderia.health.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalderia.health.R;
import com.zalderia.health.setting.UndisturbedActivity;
import com.zalderia.health.tools.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubband.StandInBand;

@RunWith(RobolectricTestRunner.class)
public class SettingFrameTest extends BandTestBase {

    // do-not-disturb on, 22:00 to 07:00: 01 0F, length 11, 01 16 00 07 00, CRC 6E44
    private static final byte[] DND_ON = {0x01, 0x0F, 0x0B, 0x00, 0x01, 0x16, 0x00, 0x07, 0x00, 0x44, 0x6E};
    // the band's answer: 01 0F, length 7, result 0, CRC EA23
    private static final byte[] DND_OK = {0x01, 0x0F, 0x07, 0x00, 0x00, 0x23, (byte) 0xEA};

    @Test
    public void doNotDisturbFrameReachesTheBandAndItsReplySplitOverTwoNotificationsArrivesWhole() {
        StandInBand band = connectBand("B1", "11:22:33:44:55:01");
        UndisturbedActivity screen = open(UndisturbedActivity.class, null);
        screen.findViewById(R.id.switchButton).performClick();
        idle();
        assertEquals(1, band.written().size());
        assertArrayEquals(DND_ON, band.written().get(0));

        band.send(Arrays.copyOfRange(DND_OK, 0, 3));
        idle();
        assertEquals(0, Tools.readInt("undisturbed_switch", app, 0));
        band.send(Arrays.copyOfRange(DND_OK, 3, DND_OK.length));
        idle();
        assertEquals(1, Tools.readInt("undisturbed_switch", app, 0));
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.save_success)));
    }
}
