/*
 * Checks band settings screens opened from SetActivity rows, most behind a feature flag: do not
 * disturb, find band and anti-lost, heart-rate alarm, screen brightness, and real-time
 * temperature. Each test sets its flag, opens the row, uses the screen, then takes the written
 * frames with rig.frames(). Those frames are compared with Tools.makeSend or ProtocolWriter
 * output. Replies are fed back with rig.reply or rig.answer, and saved preferences, toasts and
 * widgets are checked. frames() clears what it returns, so get(0) is the first frame since the
 * previous call.
 */
package com.zalderia.health.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zalderia.health.R;
import com.zalderia.health.setting.AntiLostActivity;
import com.zalderia.health.setting.DangerActivity;
import com.zalderia.health.setting.RealTempActivity;
import com.zalderia.health.setting.ScreenSelectActivity;
import com.zalderia.health.setting.SetActivity;
import com.zalderia.health.setting.UndisturbedActivity;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.write.ProtocolWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BandDeviceSettingsTest {
    private final BandRig rig = new BandRig();
    private SetActivity set;

    @Before
    public void openSettings() {
        // The band is connected before the settings screen opens.
        rig.connect();
        set = rig.open(SetActivity.class, new Intent());
    }

    @After
    public void tearDown() {
        rig.close();
    }

    private <T extends Activity> T row(int position, Class<T> screen) {
        // Taps the row and checks that the given screen was started from SetActivity.
        BandRig.clickRow((ListView) set.findViewById(R.id.listview), position);
        return rig.next(set, screen);
    }

    @Test
    public void doNotDisturbWindow() {
        rig.feature("isHasNotiToggle");
        UndisturbedActivity dnd = row(12, UndisturbedActivity.class);
        dnd.findViewById(R.id.tv_undisturbed_start).performClick();
        // The dialog's wheels in view order: hour first, then minute.
        List<NumberPicker> wheels = BandRig.all(BandRig.dialogRoot(), NumberPicker.class);
        wheels.get(0).setValue(23);
        wheels.get(1).setValue(30);
        BandRig.clickText(BandRig.dialogRoot(), dnd.getString(R.string.ok));

        byte[] frame = rig.frames().get(0);
        // Switch 1, start 23:30 and end 07:00. The end was left as the screen set it.
        assertArrayEquals(Tools.makeSend(new byte[]{1, 0x0F, 1, 23, 30, 7, 0}), frame);
        // the band's answer comes in two notifications and counts once it is whole
        byte[] answer = Tools.makeSend(new byte[]{1, 0x0F, 0});
        // Only the first 3 bytes of the answer arrive, so nothing is saved yet. The rest completes
        // the answer and the window is saved.
        rig.reply(Arrays.copyOfRange(answer, 0, 3));
        assertEquals(0, Tools.readInt("undisturbed_switch", dnd, 0));
        rig.reply(Arrays.copyOfRange(answer, 3, answer.length));
        assertEquals(1, Tools.readInt("undisturbed_switch", dnd, 0));
        assertTrue(ShadowToast.showedToast(dnd.getString(R.string.save_success)));
        assertEquals("23:30", Tools.readString("undisturbed_start", dnd, null));
        assertEquals("07:00", Tools.readString("undisturbed_end", dnd, null));
    }

    @Test
    public void findBandAndAntiLost() {
        rig.feature("isHasAntiLost");
        rig.feature("isHasFindDevice");
        AntiLostActivity lost = row(7, AntiLostActivity.class);
        TextView find = lost.findViewById(R.id.findtxt);
        find.performClick();
        byte[] frame = rig.frames().get(0);
        // Tapping find sends the find frame and disables the button until the band answers. An
        // answer with result 0 enables it again.
        assertArrayEquals(ProtocolWriter.writeForFindBand((byte) 1, (byte) 5, (byte) 1), frame);
        assertFalse(find.isClickable());
        rig.answer(frame, 0);
        assertTrue(find.isClickable());

        lost.findViewById(R.id.wiperSwitch1).performClick();
        assertArrayEquals(ProtocolWriter.writeForPreventLostSetting((byte) 2), rig.frames().get(0));
        // The frame carries 2 while the preference holds 4.
        assertEquals(4, Tools.readInt("antilost", lost, -1));
    }

    @Test
    public void heartRateAlarmIsKeptOnlyWhenTheBandAccepts() {
        rig.feature("isHasHeartAlarm");
        DangerActivity danger = row(8, DangerActivity.class);
        danger.findViewById(R.id.wiperSwitch1).performClick();
        byte[] frame = rig.frames().get(0);
        // Switching on sends a threshold of 120. Result 0 then saves the switch as on.
        assertArrayEquals(ProtocolWriter.writeForHeartRateAlarm((byte) 1, 120), frame);
        rig.answer(frame, 0);
        assertTrue(Tools.readDvo(danger));

        danger.findViewById(R.id.drValueBtn).performClick();
        // Wheel index 5 gives 150, which is both shown and sent.
        BandRig.pick(5, danger.getString(android.R.string.ok));
        assertEquals("150", ((TextView) danger.findViewById(R.id.con)).getText().toString());
        frame = rig.frames().get(0);
        assertArrayEquals(ProtocolWriter.writeForHeartRateAlarm((byte) 1, 150), frame);
        // the band refuses: the failure is shown
        rig.answer(frame, 1);
        assertEquals(danger.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void screenBrightness() {
        ScreenSelectActivity screen = row(11, ScreenSelectActivity.class);
        BandRig.clickRow((ListView) screen.findViewById(R.id.listview), 2);
        // Moves the main looper 60 seconds ahead, so any task delayed by the selection runs before
        // save.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        BandRig.clickText(screen.getWindow().getDecorView(), screen.getString(R.string.save));
        byte[] frame = rig.frames().get(0);
        assertArrayEquals(ProtocolWriter.writeForBrightnessSetting((byte) 2), frame);
        // Only after result 0 is brightness 2 saved and the screen finished.
        rig.answer(frame, 0);
        assertEquals(2, Tools.readInt("screenintensity", screen, -1));
        assertTrue(screen.isFinishing());

        // Resuming refreshes the settings list, where value 2 is shown as screen_intensity_high.
        rig.resume(set);
        TextView value = BandRig.row((ListView) set.findViewById(R.id.listview), 11).findViewById(R.id.comtxt);
        assertEquals(set.getString(R.string.screen_intensity_high), value.getText().toString());
    }

    @Test
    public void aTapOnTheBackArrowNextToSaveClosesTheScreenAndSendsNothing() {
        ScreenSelectActivity screen = row(11, ScreenSelectActivity.class);
        ViewGroup bar = screen.findViewById(R.id.navigationbar);
        View back = bar.getChildAt(0);
        // A width above 0 shows the bar is laid out, so the coordinates below land on the back
        // view.
        assertTrue(back.getWidth() > 0);
        // Left and top are relative to the bar, which matches dispatching to the bar itself.
        float x = back.getLeft() + back.getWidth() / 2f;
        float y = back.getTop() + back.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms later at the same point make a tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        rig.idle();
        assertTrue(screen.isFinishing());
        // Closing this way sends no frame at all.
        assertTrue(rig.frames().isEmpty());
    }

    @Test
    public void realTimeTemperature() {
        rig.feature("isHasTemp");
        RealTempActivity temp = row(6, RealTempActivity.class);
        // the start command: a frame with no command bytes
        byte[] frame = rig.frames().get(0);
        // Opening the screen sends a start frame with an empty payload.
        assertArrayEquals(Tools.makeSend(new byte[]{}), frame);

        // Result 1 shows save_failed. Result 0 starts the test and turns the button into stop.
        rig.reply(Tools.makeSend(new byte[]{3, 0x18, 1}));
        assertEquals(temp.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        rig.reply(Tools.makeSend(new byte[]{3, 0x18, 0}));
        TextView btn = temp.findViewById(R.id.btn_real_time_temp_test);
        assertEquals(temp.getString(R.string.real_time_temp_test_stop), btn.getText().toString());
        // The whole part and the tenth come as two bytes: 36 and 5 are shown as "36.5".
        rig.reply(Tools.makeSend(new byte[]{2, 0x0E, 36, 5}));
        assertEquals("36.5", ((TextView) temp.findViewById(R.id.tv_real_temp)).getText().toString());
    }

    @Test
    public void realTimeTemperatureTakesOneAnswerPerRequestAndRetriesASilentBand() {
        rig.feature("isHasTemp");
        RealTempActivity temp = row(6, RealTempActivity.class);
        TextView btn = temp.findViewById(R.id.btn_real_time_temp_test);
        byte[] started = Tools.makeSend(new byte[]{3, 0x18, 0});
        // Opening sends exactly one start frame.
        assertEquals(1, rig.frames().size());
        rig.idleFor(500);
        // The first start is confirmed 500 ms later.
        rig.reply(started);
        // the band answers every start it is sent: the test stays started
        rig.idleFor(2600);
        // Every frame sent during the 2600 ms gets its own confirmation, and the test stays
        // started.
        for (byte[] start : rig.frames()) rig.reply(started);
        assertEquals(temp.getString(R.string.real_time_temp_test_stop), btn.getText().toString());

        // stop, and the band stays silent: the stop is sent four times in all, then a tap is taken again
        btn.performClick();
        rig.idleFor(10000);
        assertEquals(4, rig.frames().size());
        // After the retries, a tap is taken again.
        btn.performClick();
        rig.idleFor(3500);
        assertFalse(rig.frames().isEmpty());
        // The same 3, 0x18, 0 answer now confirms the stop, and the button shows start again.
        rig.reply(started);
        assertEquals(temp.getString(R.string.real_time_temp_test_start), btn.getText().toString());
    }
}
