/*
 * Robolectric tests for the band settings screen, SetActivity, covering how it is reached from the
 * main screen's band icon, the switches and interval it keeps, and its notification sub-screen. A
 * plain BandRig is used, with no server. Each test names the band features its rows rely on
 * through rig.feature before opening the screen, and checks kept values through Tools readers
 * rather than the views alone.
 */
package com.zalderia.health.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalderia.health.MainActivity;
import com.zalderia.health.R;
import com.zalderia.health.one.DeviceListActivity;
import com.zalderia.health.setting.NotificationActivity;
import com.zalderia.health.setting.SetActivity;
import com.zalderia.health.tools.Tools;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {
    /**
     * A new rig for each test, closed by tearDown.
     */
    private final BandRig rig = new BandRig();

    @After
    public void tearDown() {
        rig.close();
    }

    @Test
    public void homeBandIconOpensTheDeviceListUntilABandIsConnectedThenTheSettings() {
        MainActivity main = rig.open(MainActivity.class, new Intent());
        // Before any band is connected the icon starts DeviceListActivity; after rig.connect the
        // same click starts SetActivity.
        main.findViewById(R.id.mainfragment_bt_state).performClick();
        assertEquals(DeviceListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        rig.connect();
        main.findViewById(R.id.mainfragment_bt_state).performClick();
        assertEquals(SetActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void switchesAndAutoMeasureIntervalAreKept() {
        rig.connect();
        rig.feature("isHasLiftBright");
        rig.feature("isHasSos");
        SetActivity set = rig.open(SetActivity.class, new Intent());
        ListView list = set.findViewById(R.id.listview);

        // Switches in rows 9 and 18 follow the two features enabled above; after one click each,
        // Tools.readFw and Tools.readSos both read true.
        BandRig.row(list, 9).findViewById(R.id.switchButton).performClick();
        BandRig.row(list, 18).findViewById(R.id.switchButton).performClick();
        assertTrue(Tools.readFw(set));
        assertTrue(Tools.readSos(set));

        // Row 5 is the auto-measure interval. Picker index 4 gives 30, which lands in autoH and is
        // shown as "30" followed by the minutes suffix.
        BandRig.clickRow(list, 5);
        BandRig.pick(4, set.getString(android.R.string.ok));
        assertEquals(30, set.autoH);
        TextView value = BandRig.row(list, 5).findViewById(R.id.comtxt);
        assertEquals("30" + set.getString(R.string.minz), value.getText().toString());

        // a new settings screen shows what was kept
        SetActivity again = rig.open(SetActivity.class, new Intent());
        // A second SetActivity instance also reads 30, so the value was stored and not only held
        // by the first screen.
        assertEquals(30, again.autoH);
    }

    @Test
    public void notificationSwitches() {
        rig.connect();
        rig.feature("isHasInformation");
        SetActivity set = rig.open(SetActivity.class, new Intent());
        // Row 2 opens NotificationActivity.
        BandRig.clickRow((ListView) set.findViewById(R.id.listview), 2);
        NotificationActivity noti = rig.next(set, NotificationActivity.class);
        ListView list = noti.findViewById(R.id.listview);

        // WeChat (row 2) is kept in slot 3
        BandRig.row(list, 2).findViewById(R.id.switchButton).performClick();
        // One click sets slot 3 to 0 while slot 2 stays 1, so a row's position and its slot
        // differ.
        assertEquals(0, (int) Tools.readNoti(noti).get(3));
        assertEquals(1, (int) Tools.readNoti(noti).get(2));

        // a frame from the band while the screen is open
        rig.reply(Tools.makeSend(new byte[]{2, 0, 0, 80}));

        // After close_all_notify, slot 0 reads 1 and slots 1 and 2 read 0, even though a band
        // frame arrived while the screen was open.
        noti.findViewById(R.id.close_all_notify).performClick();
        List<Integer> after = Tools.readNoti(noti);
        assertEquals(1, (int) after.get(0));
        assertEquals(0, (int) after.get(1));
        assertEquals(0, (int) after.get(2));
    }
}
