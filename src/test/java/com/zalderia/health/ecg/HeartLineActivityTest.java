package com.zalderia.health.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalderia.health.HealthApplication;
import com.zalderia.health.MainActivity;
import com.zalderia.health.R;
import com.zalderia.health.aidiagnosis.AIDiagnosisActivity;
import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.one.HeartLineActivity;
import com.zalderia.health.one.HeartListActivity;
import com.zalderia.health.one.HeartMsgActivity;
import com.zalderia.health.tools.DBHelper;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.ui.CardiographView;
import com.zalderia.health.view.Cardiograph2View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeartLineActivityTest extends EcgTestBase {

    /**
     * beginBtn first shows the notice view; only the second tap, on beginGo, sets
     * HealthApplication.isStartECG.
     */
    private HeartLineActivity startMeasuring(Intent intent) {
        HeartLineActivity a = Robolectric.buildActivity(HeartLineActivity.class, intent).setup().get();
        a.findViewById(R.id.beginBtn).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.notview).getVisibility());
        a.findViewById(R.id.beginGo).performClick();
        assertTrue(HealthApplication.isStartECG);
        return a;
    }

    @Test
    public void measuredEcgIsDrawnSavedUploadedAndListed() throws Exception {
        // the ECG card of the Home tab opens the test
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // The controller is kept so that Home can be paused, stopped and destroyed at the end.
        MainActivity main = home.get();
        main.findViewById(R.id.ecg_layout).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(HeartLineActivity.class.getName(), open.getComponent().getClassName());
        HeartLineActivity a = startMeasuring(open);
        // Ten seconds at 250 Hz is 2500 samples, more than the 250 settling points the strip
        // skips.
        sendSeconds(0, 10);
        // the strip scrolls the filtered samples in (75 a second, after 250 settling points)
        CardiographView strip = a.findViewById(R.id.cardiographView);
        // A point above 100 shows that the R spikes came through. All points within ±1000 show
        // that the -100000 offset was filtered away.
        await(() -> strip.plist.stream().anyMatch(v -> v > 100));
        assertTrue(strip.plist.stream().allMatch(v -> Math.abs(v) <= 1000));

        sendSeconds(10, 50);
        for (int tick = 0; tick < 60; tick++) a.upTime(); // the 1 s clock of the 60 s test
        // The 60th tick ends the measurement without any tap.
        assertFalse(HealthApplication.isStartECG);

        // A single record key for the finished run.
        List<String> keys = Tools.readHrList(app);
        assertEquals(1, keys.size());
        String key = keys.get(0);
        Cursor row = DBHelper.getInstance(app).rawQuery("select * from hrv where stimeFormat=?", new String[]{key});
        assertTrue(row.moveToFirst());
        // One beat every BEAT = 200 samples at 250 Hz gives 60 × 250 / 200 = 75 beats per minute.
        assertEquals("75", row.getString(row.getColumnIndex("heart")));
        row.close();
        // All 60 s of samples are stored: 60 × 250 = 15000.
        assertEquals(60 * 250, Tools.readHrListMsg(key, app).size());
        // The upload happens asynchronously, so the test waits for the server's count.
        await(() -> uploaded("heartline") == 1);
        assertEquals(0, uploaded("ecgOriginal")); // raw upload is off unless ECGUPLOADENABLE

        // Lets delayed main-thread work run, so that the AI diagnosis screen gets started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent result = shadowOf(a).getNextStartedActivity();
        assertEquals(AIDiagnosisActivity.class.getName(), result.getComponent().getClassName());
        AIDiagnosisActivity diagnosis = Robolectric.buildActivity(AIDiagnosisActivity.class, result).setup().get();
        assertEquals(app.getString(R.string.normal), text(diagnosis, R.id.tv_result));
        assertEquals(app.getString(R.string.ecg_label_heart, "75"), text(diagnosis, R.id.tv_heart));

        // the history icon of the title bar opens the list
        ((ViewGroup) a.findViewById(R.id.navigationbar)).getChildAt(2).performClick();
        Intent listIntent = shadowOf(a).getNextStartedActivity();
        assertEquals(HeartListActivity.class.getName(), listIntent.getComponent().getClassName());
        HeartListActivity list = Robolectric.buildActivity(HeartListActivity.class, listIntent).setup().get();
        // Runs the list's pending work so that its adapter is filled before it is read.
        idle();
        ListView listView = list.findViewById(R.id.listview);
        assertEquals(1, listView.getAdapter().getCount());
        // The list items are the record keys themselves.
        assertEquals(key, listView.getAdapter().getItem(0));

        // getView builds the row directly, because the ListView is never laid out.
        View row0 = listView.getAdapter().getView(0, null, listView);
        row0.findViewById(R.id.tv_jilu).performClick();
        Intent record = shadowOf(list).getNextStartedActivity();
        assertEquals(key, record.getStringExtra("timeStr"));
        HeartMsgActivity msg = Robolectric.buildActivity(HeartMsgActivity.class, record).setup().get();
        assertEquals(app.getString(R.string.ecg_label_heart, "75"), text(msg, R.id.tv_heart));
        Cardiograph2View recorded = (Cardiograph2View) ((ViewGroup) msg.findViewById(R.id.car_relativelayout)).getChildAt(0);
        // The viewer's strip holds 15000 / 3 - 280 = 4720 points.
        assertEquals(60 * 250 / 3 - 280, recorded.plist.size());
        home.pause().stop().destroy();
    }

    @Test
    public void framesWithABadLengthFieldOrPartSamplesAreDropped() throws Exception {
        HeartLineActivity a = startMeasuring(new Intent(app, HeartLineActivity.class));
        // One good second and a tick leave lay_danger hidden, so the later check shows a real
        // change.
        sendSeconds(0, 1);
        a.upTime();
        assertEquals(View.GONE, a.findViewById(R.id.lay_danger).getVisibility());

        byte[] cut = ecgFrame(250, 250);
        // Posted straight to SubObserver, the app's frame dispatcher, instead of through the band.
        cut[2] += 3; // length field 3 bytes longer than the frame
        SubObserver.getInstance().postFrame(cut, 0);
        // 751 payload bytes is not a multiple of 3.
        band.send(frame(6, 5, new byte[250 * 3 + 1])); // not whole 3-byte samples
        idle();
        // After a tick with only bad frames, the screen has no samples.
        a.upTime();
        // nothing was taken: the screen warns that no signal comes
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_danger).getVisibility());
    }

    @Test
    public void stoppingBeforeThirtySecondsSavesNothing() throws Exception {
        HeartLineActivity a = startMeasuring(new Intent(app, HeartLineActivity.class));
        // Five seconds and five ticks, then a second tap on beginBtn stops the run early.
        sendSeconds(0, 5);
        for (int tick = 0; tick < 5; tick++) a.upTime();
        a.findViewById(R.id.beginBtn).performClick();

        assertFalse(HealthApplication.isStartECG);
        assertTrue(shows(ShadowDialog.getLatestDialog(), app.getString(R.string.your_current_test_time_is_too_short_please_retest)));
        assertEquals(2, countWritten(Tools.makeSend(new byte[0]))); // open and close
        // Neither the hrv table nor the record list gets an entry.
        Cursor rows = DBHelper.getInstance(app).rawQuery("select * from hrv", null);
        assertEquals(0, rows.getCount());
        rows.close();
        assertTrue(Tools.readHrList(app).isEmpty());
    }

    @Test
    public void friendsRecordOpensWithItsExtras() {
        ArrayList<Integer> samples = new ArrayList<>();
        // 3000 samples of the synthetic beat that EcgTestBase.sample builds.
        for (int i = 0; i < 3000; i++) samples.add(sample(i));
        // The result screen is built only from extras: afflag selects the AF result, and phone
        // makes tv_phone visible.
        Intent intent = new Intent(app, AIDiagnosisActivity.class)
                .putExtra("afflag", true).putExtra("qrstype", 0).putExtra("sex", 1).putExtra("age", 40)
                .putExtra("hrv", "42").putExtra("bp", "120/80").putExtra("heart", "75")
                .putIntegerArrayListExtra("lists", samples).putExtra("phone", "5550100");
        AIDiagnosisActivity a = Robolectric.buildActivity(AIDiagnosisActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.ecg_result_af), ((TextView) a.findViewById(R.id.tv_result)).getText().toString());
        assertEquals(app.getString(R.string.ecg_label_bp, "120/80"), ((TextView) a.findViewById(R.id.tv_blood)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_phone).getVisibility());
        Cardiograph2View strip = (Cardiograph2View) ((ViewGroup) a.findViewById(R.id.car_relativelayout)).getChildAt(0);
        // 3000 samples give 3000 / 3 - 280 = 720 strip points.
        assertEquals(3000 / 3 - 280, strip.plist.size());
    }
}
