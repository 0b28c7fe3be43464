/*
 * Drives the Sport tab end to end through SportRig: a band offering two sports is connected, a
 * session is started from the tab, and the band's answer to the sport-mode command decides whether
 * tracking starts. The first test then feeds location fixes and a heart-rate frame into the
 * running session, opens the map screen and stops early; the second has the band refuse. Each test
 * builds its own rig in the field initializer and closes it in tearDown.
 */
package com.zalderia.health.sport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.zalderia.health.MainActivity;
import com.zalderia.health.R;
import com.zalderia.health.service.RunService;
import com.zalderia.health.tools.SupportFunctionSPUtils;
import com.zalderia.health.tools.Tools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import stubband.StandInBand;

@RunWith(RobolectricTestRunner.class)
public class SportSessionTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets a fresh rig whose
     * constructor resets TestState and grants location and Bluetooth.
     */
    private final SportRig rig = new SportRig();

    @After
    public void tearDown() {
        // Stops RunService's run before destroying it, then closes the screens and disconnects the
        // band, so nothing carries over to the next test.
        rig.close();
    }

    @Test
    public void rideFromTheSportTabsRunsInSportModeAndAShortOneIsNotSaved() throws Exception {
        MainActivity main = sportTabWithTwoSports();
        StandInBand band = rig.band;
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(2, tabs.getTabCount());
        assertEquals(View.GONE, main.findViewById(R.id.btn_runBtn).getVisibility());
        // Tab index 1 is the second sport; the started screen must then show the start_ride text,
        // as checked below.
        tabs.getTabAt(1).select();
        main.findViewById(R.id.tv_start).performClick();
        final RunningStudyActivity screen = rig.next(main, RunningStudyActivity.class);
        assertTrue(SportRig.find(screen.bar, main.getString(R.string.start_ride)) != null);
        RunService gps = rig.runService(screen);

        screen.findViewById(R.id.runBtn).performClick();
        List<byte[]> sent = band.written();
        // Starting asks the band for sport mode: group 0x03, cmd 0x0c with 0x01; stopping sends
        // the same frame with 0x00.
        assertArrayEquals(Tools.makeSend(new byte[]{0x03, 0x0c, 0x01, 3}), sent.get(sent.size() - 1));
        // A result of 0x00 accepts the command and lets the run clock start; the other test
        // answers 0x01.
        rig.reply(0x03, 0x0c, 0x00);
        SportRig.await(() -> screen.runInfo.runTime >= 1);
        // The expected text only fits while runTime is a single digit, which holds just after the
        // first tick.
        assertEquals("00:00:0" + screen.runInfo.runTime, SportRig.text(screen, R.id.tv_runtime));

        for (int i = 0; i < 5; i++) rig.feed(gps, 22.54, 113.93);
        rig.feed(gps, 22.54, 113.93);
        // Only this last fix moves, by 0.0001° of latitude, about 11 m, which the screen shows as
        // 0.01.
        rig.feed(gps, 22.5401, 113.93);
        assertEquals("0.01", SportRig.text(screen, R.id.tv_distance));
        // An unsolicited band frame, group 0x06 cmd 0x01, carrying 120 as the heart rate.
        band.send(Tools.makeSend(new byte[]{0x06, 0x01, 120}));
        rig.idle();
        assertEquals("120", SportRig.text(screen, R.id.tv_heart));

        // the map button shows the session so far on the run map screen
        screen.findViewById(R.id.img_map).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);   // the reveal animation, then the screen
        RunActivity map = rig.next(screen, RunActivity.class);
        assertEquals(screen.plist, map.plist);
        assertEquals(View.GONE, map.findViewById(R.id.runBtn).getVisibility());

        // stopped under 20 seconds: sport mode ends on the band, nothing is saved
        band.clearWritten();
        screen.findViewById(R.id.runBtn).performClick();
        SportRig.clickDialog(screen.getString(R.string.stop));
        assertTrue(screen.isFinishing());
        assertArrayEquals(Tools.makeSend(new byte[]{0x03, 0x0c, 0x00, 3}), band.written().get(0));
        // A session stopped this soon leaves the saved run list empty.
        assertEquals(0, Tools.getRunList(rig.app).size());
    }

    @Test
    public void bandRefusingTheSportModeStartsNoTracking() throws Exception {
        MainActivity main = sportTabWithTwoSports();
        main.findViewById(R.id.tv_start).performClick();
        RunningStudyActivity screen = rig.next(main, RunningStudyActivity.class);
        rig.runService(screen);
        screen.findViewById(R.id.runBtn).performClick();
        rig.reply(0x03, 0x0c, 0x01);            // not supported
        assertEquals(screen.getString(R.string.clock_type_not_supported), ShadowToast.getTextOfLatestToast());
        // Real time passes here, so a clock thread would have ticked if tracking had started.
        Thread.sleep(1200);
        rig.idle();
        assertEquals(0, screen.runInfo.runTime);
        // after two seconds without an answer the button is back to start
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(screen.getString(R.string.start), SportRig.text(screen, R.id.runBtn));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** The band's feature list offers more sports: running and riding. */
    private MainActivity sportTabWithTwoSports() {
        // The band must be connected before the flags are set and the tab is opened.
        rig.connect();
        // These flags are read when the Sport tab is built, so they must be stored before
        // sportTab() opens MainActivity.
        SupportFunctionSPUtils.put(rig.app, "isHasMoreSport", 1);
        SupportFunctionSPUtils.put(rig.app, "isHasRunning", 1);
        SupportFunctionSPUtils.put(rig.app, "isHasRiding", 1);
        return rig.sportTab();
    }

}
