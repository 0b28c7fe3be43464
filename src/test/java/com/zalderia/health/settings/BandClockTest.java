/*
 * Checks the band alarm screen. Setup opens SetActivity, taps row 4 to reach ClockActivity, checks
 * that the first frame is the read request, and feeds back the band's answer with two alarms. The
 * tests then add, switch, edit and delete alarms through ClockMakeActivity and WeekActivity. Each
 * screen's result is handed back by hand with receiveResult, and each frame is compared with
 * Tools.makeSend of the expected bytes. The list changes only after a confirmation fed through
 * rig.reply, except the edit, which shows at once. Day bytes follow one layout: bit 7 means on,
 * and bits 0 to 6 run from Monday to Sunday.
 */
package com.zalderia.health.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.kankan.widget.WheelView;
import com.zalderia.health.R;
import com.zalderia.health.setting.ClockActivity;
import com.zalderia.health.setting.ClockMakeActivity;
import com.zalderia.health.setting.SetActivity;
import com.zalderia.health.setting.WeekActivity;
import com.zalderia.health.tools.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BandClockTest {
    private final BandRig rig = new BandRig();
    private ClockActivity clock;
    private ListView list;

    /** Alarms screen from the settings; the band answers the read with 07:30 (Mon-Fri, on) and 21:05 (Sun, off). */
    @Before
    public void openWithTwoAlarms() {
        // The band is connected and the alarm feature is set before the settings screen opens.
        rig.connect();
        rig.feature("alarmCount");
        SetActivity set = rig.open(SetActivity.class, new Intent());
        BandRig.clickRow((ListView) set.findViewById(R.id.listview), 4);
        clock = rig.next(set, ClockActivity.class);
        List<byte[]> frames = rig.frames();
        // Opening the alarm screen first sends the read request 1, 1, 0.
        assertArrayEquals(Tools.makeSend(new byte[]{1, 1, 0}), frames.get(0));

        // After the header come the count 2 and two alarms. Reading the layout: 0x9F = 0x80 (on) +
        // 0x1F (Monday to Friday) at 7:30, and 0x40 (Sunday, off) at 21:05.
        rig.reply(Tools.makeSend(new byte[]{1, 1, 0, 0, 2, 0, 7, 30, (byte) 0x9F, 0, 0, 21, 5, 0x40, 0}));
        list = clock.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("07:30", text(0, R.id.timingtime));
        assertEquals("21:05", text(1, R.id.timingtime));
    }

    @After
    public void tearDown() {
        rig.close();
    }

    private String text(int position, int id) {
        // Lays out the list first, so the row view exists.
        return ((TextView) BandRig.row(list, position).findViewById(id)).getText().toString();
    }

    @Test
    public void addAnAlarmWithItsDays() {
        BandRig.clickText(clock.getWindow().getDecorView(), clock.getString(R.string.add));
        // Captures the intent ClockActivity started. It is used both to open ClockMakeActivity and
        // to route that screen's result back.
        ShadowActivity.IntentForResult forMake = shadowOf(clock).getNextStartedActivityForResult();
        ClockMakeActivity make = rig.open(ClockMakeActivity.class, forMake.intent);
        ((WheelView) make.findViewById(R.id.hour)).setCurrentItem(6);
        ((WheelView) make.findViewById(R.id.min)).setCurrentItem(45);

        make.findViewById(R.id.repeatview).performClick();
        ShadowActivity.IntentForResult forWeek = shadowOf(make).getNextStartedActivityForResult();
        WeekActivity week = rig.open(WeekActivity.class, forWeek.intent);
        ListView days = week.findViewById(R.id.listview);
        // Rows 0 and 2 are Monday and Wednesday.
        BandRig.clickRow(days, 0);
        BandRig.clickRow(days, 2);
        // Going back from the week screen sets the result that is handed to ClockMakeActivity
        // next.
        BandRig.back(week);
        shadowOf(make).receiveResult(forWeek.intent, shadowOf(week).getResultCode(), shadowOf(week).getResultIntent());

        BandRig.clickText(make.getWindow().getDecorView(), make.getString(R.string.save));
        // With this result, ClockActivity sends the add frame. Its day byte is 0x85 = 0x80 (on) +
        // 0x01 (Monday) + 0x04 (Wednesday).
        shadowOf(clock).receiveResult(forMake.intent, shadowOf(make).getResultCode(), shadowOf(make).getResultIntent());
        // add: hour 6, minute 45, Monday and Wednesday, on
        assertArrayEquals(Tools.makeSend(new byte[]{1, 1, 1, 0, 6, 45, (byte) 0x85, 0}), rig.frames().get(0));

        // Only the band's confirmation grows the list to 3, and the new alarm is the last row.
        rig.reply(Tools.makeSend(new byte[]{1, 1, 1, 0}));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("06:45", text(2, R.id.timingtime));
    }

    @Test
    public void toggleEditAndDelete() {
        // switch 21:05 on: sent as a change of the alarm to itself
        BandRig.row(list, 1).findViewById(R.id.wiperSwitch1).performClick();
        // Command 3 carries the old time, a 0 byte, then the new time and the day byte. Here the
        // time is the same and 0xC0 = 0x40 (Sunday) + 0x80 (on).
        assertArrayEquals(Tools.makeSend(new byte[]{1, 1, 3, 21, 5, 0, 21, 5, (byte) 0xC0, 0}), rig.frames().get(0));

        // edit 07:30 to 08:30
        BandRig.clickRow(list, 0);
        ShadowActivity.IntentForResult forMake = shadowOf(clock).getNextStartedActivityForResult();
        ClockMakeActivity make = rig.open(ClockMakeActivity.class, forMake.intent);
        ((WheelView) make.findViewById(R.id.hour)).setCurrentItem(8);
        BandRig.clickText(make.getWindow().getDecorView(), make.getString(R.string.save));
        // RESULT_OK is passed directly instead of being read from ClockMakeActivity.
        shadowOf(clock).receiveResult(forMake.intent, Activity.RESULT_OK, shadowOf(make).getResultIntent());
        // The edit frame carries the old time 7:30, the new time 8:30 and the unchanged 0x9F. The
        // row shows 08:30 without any reply from the band.
        assertArrayEquals(Tools.makeSend(new byte[]{1, 1, 3, 7, 30, 0, 8, 30, (byte) 0x9F, 0}), rig.frames().get(0));
        assertEquals("08:30", text(0, R.id.timingtime));

        // delete 21:05 after the confirmation
        list.getOnItemLongClickListener().onItemLongClick(list, BandRig.row(list, 1), 1, 1);
        BandRig.clickText(BandRig.dialogRoot(), clock.getString(R.string.delete));
        // A delete carries only the hour and minute of the alarm.
        assertArrayEquals(Tools.makeSend(new byte[]{1, 1, 2, 21, 5}), rig.frames().get(0));
        rig.reply(Tools.makeSend(new byte[]{1, 1, 2, 0}));
        // Two alarms less the deleted one leaves one.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aFullBandKeepsTheList() {
        BandRig.clickText(clock.getWindow().getDecorView(), clock.getString(R.string.add));
        ShadowActivity.IntentForResult forMake = shadowOf(clock).getNextStartedActivityForResult();
        ClockMakeActivity make = rig.open(ClockMakeActivity.class, forMake.intent);
        // Saving with the wheels left as opened.
        BandRig.clickText(make.getWindow().getDecorView(), make.getString(R.string.save));
        shadowOf(clock).receiveResult(forMake.intent, Activity.RESULT_OK, shadowOf(make).getResultIntent());
        // Drains the add frame. The returned list isn't needed.
        rig.frames();

        // A final byte of 1 instead of 0 refuses the add: the list keeps 2 rows and the
        // clock_is_max toast is shown.
        rig.reply(Tools.makeSend(new byte[]{1, 1, 1, 1}));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(clock.getString(R.string.clock_is_max), ShadowToast.getTextOfLatestToast());
    }
}
