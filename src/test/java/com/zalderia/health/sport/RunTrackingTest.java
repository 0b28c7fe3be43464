/*
 * Robolectric tests follow a run from the Sport tab. RunActivity starts once the band confirms
 * sport mode, takes GPS positions fed through RunService and heart rates from the band, and saves
 * the run when stopped. The tab then lists the run, reopens it read-only with its stored track,
 * and deletes it after a left swipe. Positions go in one at a time. The expected distance is
 * rebuilt from the smoothed points with Location.distanceBetween and compared within 1%. A last
 * test checks the connect toast and the Google map screen chosen by the country setting.
 */
package com.zalderia.health.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.amap.api.maps.model.LatLng;
import com.zalderia.health.MainActivity;
import com.zalderia.health.R;
import com.zalderia.health.model.RunInfo;
import com.zalderia.health.service.RunService;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.Tools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import stubband.StandInBand;

@RunWith(RobolectricTestRunner.class)
public class RunTrackingTest {
    /**
     * A new rig for each test, closed by tearDown.
     */
    private final SportRig rig = new SportRig();

    @After
    public void tearDown() {
        rig.close();
    }

    @Test
    public void runFromTheTabIsTrackedSavedListedOpenedAndDeleted() throws Exception {
        // The band returned here sends heart rate frames straight to the app.
        StandInBand band = rig.connect();
        MainActivity main = rig.sportTab();
        main.findViewById(R.id.btn_runBtn).performClick();
        final RunActivity run = rig.next(main, RunActivity.class);
        RunService gps = rig.runService(run);

        // The first click turns the button to "end"; tracking starts only after the band's
        // sport-mode reply.
        run.findViewById(R.id.runBtn).performClick();
        assertEquals(run.getString(R.string.end), SportRig.text(run, R.id.runBtn));
        rig.reply(0x03, 0x0c, 0x00);            // the band is in sport mode: the service starts
        // Waits for at least one second of run time so the service is running before positions
        // arrive.
        SportRig.await(() -> run.runInfo.runTime >= 1);

        // five warm-up fixes at the start are skipped, then the route goes north in 11 m steps
        double lat0 = 22.5400, lon0 = 113.9300, step = 0.0001;
        // (one fix at a time: the service re-sends one Intent object, which Robolectric does not copy)
        for (int i = 0; i < 5; i++) rig.feed(gps, lat0, lon0);
        List<double[]> shown = new ArrayList<>();
        // Worked numbers: k=0 shows 22.5400; k=1 takes raw 22.5401 and shows (22.5401 + 22.5400) /
        // 2 = 22.54005; k=2 shows (22.5402 + 22.54005) / 2 = 22.540125.
        for (int k = 0; k <= 4; k++) {
            rig.feed(gps, lat0 + k * step, lon0);
            // the first fix shows as given, each later one half-and-half with the point shown before
            double lat = k == 0 ? lat0 : (lat0 + k * step) * 0.5 + shown.get(k - 1)[0] * 0.5;
            shown.add(new double[]{lat, lon0});
        }
        // Sums the four gaps between the five shown points in kilometres; desSize must match
        // within 1%.
        float km = 0;
        float[] d = new float[1];
        for (int k = 1; k < shown.size(); k++) {
            Location.distanceBetween(shown.get(k - 1)[0], shown.get(k - 1)[1], shown.get(k)[0], shown.get(k)[1], d);
            km += d[0] / 1000f;
        }
        assertEquals(km, run.runInfo.desSize, km * 0.01);
        assertEquals(new DecimalFormat("0.00").format(run.runInfo.desSize) + run.getString(R.string.km),
                SportRig.text(run, R.id.kmlal));
        assertEquals(run.getString(R.string.gps_good), SportRig.text(run, R.id.gpslal));
        // runInfo.ps is read after makeKmh so it holds the value the pace label should match.
        run.runInfo.makeKmh();
        assertEquals(run.runInfo.ps, SportRig.text(run, R.id.pslal));

        // Heart rates 100 and then 140 are sent; the label shows the latest, while heartTimes must
        // lie strictly between them, so it combines the samples.
        band.send(Tools.makeSend(new byte[]{0x06, 0x01, 100}));
        band.send(Tools.makeSend(new byte[]{0x06, 0x01, (byte) 140}));
        rig.idle();
        assertEquals(run.getString(R.string.heart) + ":140", SportRig.text(run, R.id.heardlal));
        int heart = run.runInfo.heartTimes;
        assertTrue("average heart " + heart, heart > 100 && heart < 140);

        // The second click asks for confirmation, and stopping finishes the screen.
        run.findViewById(R.id.runBtn).performClick();
        SportRig.clickDialog(run.getString(R.string.stop));
        assertTrue(run.isFinishing());

        // Exactly one run is saved, with the same uuid, distance within 1%, average heart rate,
        // and at least one second of run time.
        List<RunInfo> saved = Tools.getRunList(rig.app);
        assertEquals(1, saved.size());
        RunInfo r = saved.get(0);
        assertEquals(run.runInfo.listUuid, r.listUuid);
        assertEquals(km, r.desSize, km * 0.01);
        assertEquals(heart, r.heartTimes);
        assertTrue(r.runTime >= 1);
        // the first fix starts the line; the points after it are stored
        List<LatLng> points = Tools.readRunMsg(r.listUuid, rig.app);
        // Five shown points give four stored ones, each equal to shown point k for k from 1.
        assertEquals(shown.size() - 1, points.size());
        for (int k = 1; k < shown.size(); k++) {
            assertEquals(shown.get(k)[0], points.get(k - 1).latitude, 1e-9);
            assertEquals(shown.get(k)[1], points.get(k - 1).longitude, 1e-9);
        }

        // back on the Sport tab the run is listed
        rig.resume(main);
        // Once resumed the list is visible and the no-data view is hidden.
        ListView list = main.findViewById(R.id.listview);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.lay_no_data).getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        // The list is laid out so its row views exist before getChildAt.
        SportRig.layout(list);
        View row = list.getChildAt(0);
        // The row's distance uses a literal "km" suffix, not the string resource.
        assertEquals(new DecimalFormat("0.00").format(r.desSize) + "km",
                SportRig.text(row, R.id.deslal));

        // tapping it opens the run on its map screen, read back from storage
        assertTrue(list.performItemClick(row, 0, 0));
        RunActivity shownRun = rig.next(main, RunActivity.class);
        // The reopened screen hides the run button and loads plist from storage, equal to the
        // saved points.
        assertEquals(View.GONE, shownRun.findViewById(R.id.runBtn).getVisibility());
        assertEquals(points, shownRun.plist);
        assertEquals(SportRig.text(run, R.id.kmlal), SportRig.text(shownRun, R.id.kmlal));
        assertEquals(run.getString(R.string.heart) + ":" + heart, SportRig.text(shownRun, R.id.heardlal));

        // swiping the row left shows its delete button; confirming deletes the run and its track
        swipeLeft(list, row);
        // In the swiped row, child 1 is the revealed delete area and its first child is the
        // button.
        View delete = ((android.view.ViewGroup) row).getChildAt(1);
        ((android.view.ViewGroup) delete).getChildAt(0).performClick();
        // Confirming removes the row, the saved run and its stored track.
        SportRig.clickDialog(main.getString(R.string.delete));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, Tools.getRunList(rig.app).size());
        assertEquals(0, Tools.readRunMsg(r.listUuid, rig.app).size());
    }

    /**
     * A run stopped before any position arrives still gets saved, with distance 0 and no points,
     * and reopens with an empty plist.
     */
    @Test
    public void runStoppedBeforeAnyFixIsSavedWithNoDistanceAndNoPoints() throws Exception {
        rig.connect();
        MainActivity main = rig.sportTab();
        main.findViewById(R.id.btn_runBtn).performClick();
        final RunActivity run = rig.next(main, RunActivity.class);
        rig.runService(run);
        run.findViewById(R.id.runBtn).performClick();
        rig.reply(0x03, 0x0c, 0x00);
        SportRig.await(() -> run.runInfo.runTime >= 1);

        run.findViewById(R.id.runBtn).performClick();
        // Stopping this early shows the too-short message in the confirm dialog.
        assertNotNull(SportRig.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                run.getString(R.string.dialog_run_test_too_short)));
        SportRig.clickDialog(run.getString(R.string.stop));
        // this screen saves every stopped run, short and empty ones too
        List<RunInfo> saved = Tools.getRunList(rig.app);
        assertEquals(1, saved.size());
        assertEquals(0f, saved.get(0).desSize, 0f);
        assertEquals(0, Tools.readRunMsg(saved.get(0).listUuid, rig.app).size());

        rig.resume(main);
        ListView list = main.findViewById(R.id.listview);
        SportRig.layout(list);
        // A zero-distance run is listed as "0.00km".
        assertEquals(new DecimalFormat("0.00").format(0) + "km", SportRig.text(list.getChildAt(0), R.id.deslal));
        assertTrue(list.performItemClick(list.getChildAt(0), 0, 0));
        RunActivity shown = rig.next(main, RunActivity.class);
        assertEquals(0, shown.plist.size());
    }

    @Test
    public void runButtonNeedsTheBandAndAbroadOpensTheGoogleMapScreen() {
        // With no band, the run button only shows the connect toast and starts no activity.
        MainActivity main = rig.sportTab();
        main.findViewById(R.id.btn_runBtn).performClick();
        assertEquals(main.getString(R.string.please_connect_the_device), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        rig.connect();
        // With the country set to "France", the run button opens RunGoogleActivity.
        SPUtils.put(rig.app, "country", "France");
        main.findViewById(R.id.btn_runBtn).performClick();
        RunGoogleActivity google = rig.next(main, RunGoogleActivity.class);
        // Play services are missing here, so its map never comes and the start button stays idle
        google.findViewById(R.id.runBtn).performClick();
        assertEquals(google.getString(R.string.start), SportRig.text(google, R.id.runBtn));
        // the band's heart rate still shows while the map is missing
        rig.reply(0x06, 0x01, 72);
        assertEquals(google.getString(R.string.heart) + ":72", SportRig.text(google, R.id.heardlal));
    }

    /**
     * Drags left from x 900 to 300 along the row's vertical middle: one press, two moves 50 ms
     * apart, then a release at 150 ms. After idling, a positive scrollX shows the row has slid
     * open.
     */
    private void swipeLeft(ListView list, View row) {
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 600, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 300, y, 0));
        rig.idle();
        assertTrue("menu shown", row.getScrollX() > 0);
    }
}
