/*
 * Seeds the server with two days of Bob's readings, makes Ann his friend, and checks that Ann's
 * care screen and the detail screens it opens show Bob's values for the right day. setUp registers
 * both accounts, links them, uploads day 0 (today) and day 1 (yesterday) through uploadDay, signs
 * the app in as Ann and opens the care screen for Bob. It then waits until the section fetches
 * have filled that screen. Each reading is built so that today's and yesterday's values differ, so
 * a screen that reads the wrong day fails its assertion. tearDown closes the screens opened
 * through the shared TestRig and resets the server state.
 */
package com.zalderia.health.care;

import static com.zalderia.health.care.CareServer.row;
import static com.zalderia.health.care.CareServer.rows;
import static com.zalderia.health.care.CareServer.text;
import static com.zalderia.health.care.CareServer.upload;
import static com.zalderia.health.care.CareServer.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.zalderia.health.R;
import com.zalderia.health.TestRig;
import com.zalderia.health.aidiagnosis.AIDiagnosisActivity;
import com.zalderia.health.one.HeartMsgActivity;
import com.zalderia.health.tools.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

/** Bob uploads two days; Ann, his friend, reads them on his care screen and its detail screens. */
@RunWith(RobolectricTestRunner.class)
public class FriendCareDataTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Bob's device id from his registration reply; rec stamps it as userId on every uploaded
     * record, so the server files the records under Bob.
     */
    private String devId;
    private long today;
    private final TestRig screens = new TestRig();
    private FriendCareMainActivity main;

    /** ms of day d before today at h:m */
    private long at(int d, int h, int m) {
        // Day arithmetic on today: at(1, 9, 0) is today minus 86400000 plus 32400000 ms, which is
        // 09:00 yesterday. The long literals keep both products out of int range.
        return today - d * 86400000L + (h * 60 + m) * 60000L;
    }

    private String day(int d) {
        // Formats noon of day d, far from either midnight, as the yyyy-MM-dd text that the detail
        // screens show in their date label.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(at(d, 12, 0)));
    }

    private String rec(String fields, long time, String timeKey) {
        // fields is pasted in as raw JSON, so string values must carry their own quotes. For
        // example, rec("\"hour\":9", 5, "rtime") gives {"userId":"<devId>","rtime":5,"hour":9}.
        return "{\"userId\":\"" + devId + "\",\"" + timeKey + "\":" + time + "," + fields + "}";
    }

    /** Two readings of one kind on day d: a at 09:00 and b at 11:00. */
    private void two(String path, String key, int d, String a, String b) throws Exception {
        // The 11:00 value b is the newer one, so it is the "latest" on the care screen and the
        // first row of the detail list.
        upload(path, "[" + rec("\"hour\":9,\"" + key + "\":" + a, at(d, 9, 0), "rtime") + ","
                + rec("\"hour\":11,\"" + key + "\":" + b, at(d, 11, 0), "rtime") + "]");
    }

    /**
     * v is 0 for today and 1 for yesterday, and every value shifts with v so that the two days can
     * be told apart. Morning steps are 3000 today and 2000 yesterday; with the 2000 afternoon
     * steps this gives the 5000 and 4000 asserted later.
     */
    private void uploadDay(int d, int v) throws Exception {
        upload("/smartam/upsport", "[" + rec("\"hour\":9,\"step\":" + (3000 - v * 1000) + ",\"cakl\":120,\"des\":2500", at(d, 9, 0), "begindate") + ","
                + rec("\"hour\":15,\"step\":2000,\"cakl\":80,\"des\":1500", at(d, 15, 0), "begindate") + "]");
        // Heart readings are 70 and 90 today and 60 and 80 yesterday. This gives the care screen's
        // minimum 70 and latest 90, and the 90 bpm and 80 bpm first rows.
        two("/smartam/upheart", "heartTimes", d, "" + (70 - v * 10), "" + (90 - v * 10));
        // One blood record per day, with SBP 80 and DBP 120 + v; the care screen is expected to
        // show today's as "120/80".
        upload("/smartam/upblood", "[" + rec("\"SBP\":80,\"DBP\":" + (120 + v) + ",\"isInflated\":0", at(d, 9, 0), "rtime") + "]");
        // The newer readings are oxygen 95 and 93, respiratory rate 18 and 14, and HRV 50 and 40,
        // for today and yesterday.
        two("/smartam/upBloodOxygen", "bloodoxygen", d, "97", "" + (95 - v * 2));
        two("/smartam/upRespiratoryRate", "respiratoryrate", d, "16", "" + (18 - v * 4));
        // Temperatures go as JSON strings, so the quotes are part of the argument; 36.8 is today's
        // newer value and 36.2 yesterday's.
        two("/smartam/upTemperature", "temperature", d, "\"36.5\"", v == 0 ? "\"36.8\"" : "\"36.2\"");
        two("/smartam/upBloodSugar", "bloodSugar", d, "5.6", v == 0 ? "6.1" : "4.9");
        two("/smartam/upHrv", "hrv", d, "45", "" + (50 - v * 10));
        // the night that ends on day d begins the evening before, at 23:00 (7.5 h) or 22:00 (8 h)
        long begin = at(d + 1, 23 - v, 0), end = at(d, 6, 30 - v * 30);
        // mlist is a JSON string that holds a JSON array, so its inner quotes are escaped once
        // more: the Java text \\\" becomes \" in the uploaded body. The one segment spans the
        // whole night.
        String segments = "[{\\\"stime\\\":" + begin + ",\\\"sleepType\\\":1,\\\"sleepLong\\\":" + (end - begin) / 1000 + "}]";
        // Today's night runs 23:00 to 06:30, which is 27000 s: 7200 s deep (the "02") and 19800 s
        // light (5 h 30, the "30"). Yesterday's runs 22:00 to 06:00, which is 28800 s: 3600 s deep
        // and 25200 s light. The record is timed by beginTime, which falls on the day before d.
        upload("/smartam/upsleep", "[" + rec("\"endTime\":" + end + ",\"dsTimes\":" + (7200 - v * 3600) + ",\"qsTimes\":"
                + ((end - begin) / 1000 - 7200 + v * 3600) + ",\"dsCount\":1,\"qsCount\":1,\"mlist\":\"" + segments + "\"", begin, "beginTime") + "]");
        StringBuilder samples = new StringBuilder("[");
        // Writes 400 values of a 0..49 ramp, each followed by a comma, so the 0 appended before ]
        // closes the array text inside the data string.
        for (int i = 0; i < 400; i++) samples.append(i % 50).append(',');
        // hrHz is 42 - v and hhhh is 75 - v. The ECG test expects heart 75 from today's record and
        // hrv 41 from yesterday's.
        upload("/smartam/upheartline", "[" + rec("\"hrHz\":" + (42 - v) + ",\"hhhh\":" + (75 - v) + ",\"maxb\":120,\"minb\":80,\"age\":30,\"sex\":1,\"data\":\""
                + samples + "0]\"", at(d, 10, 0), "time") + "]");
    }

    @Before
    public void setUp() throws Exception {
        // Starts from reset state with a fresh folder, so no accounts or uploads carry over
        // between tests.
        CareServer.start(tmp.getRoot());
        // today anchors both at() and day(), so the uploaded times and the expected date labels
        // come from the same value.
        today = Tools.getTime(Tools.transformNowTime(System.currentTimeMillis()));
        JsonObject ann = CareServer.register("ann@example.com", "secret1");
        JsonObject bob = CareServer.register("bob@example.com", "secret1");
        devId = bob.get("devId").getAsString();
        // Ann asks to befriend Bob by his email, and Bob then accepts request 1 with his own
        // token.
        CareServer.post("/smartam/friend/apply", "token", ann.get("token").getAsString(), "friendName", "bob@example.com");
        CareServer.post("/smartam/friend/ok", "token", bob.get("token").getAsString(), "friendid", "1");
        uploadDay(0, 0);
        uploadDay(1, 1);
        // The app's stored token becomes Ann's, so every care request is made as her.
        CareServer.signIn(ann);
        // The care screen is told whose data to show: user id 2, Bob's email and his device id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendCareMainActivity.class)
                .putExtra("userId", 2).putExtra("phone", "bob@example.com").putExtra("devId", devId);
        // The await below checks exact values for blood sugar and sleep hours but only non-empty
        // text for the other sections, which the test methods then check in full.
        main = screens.open(FriendCareMainActivity.class, intent);
        // the sections are fetched in parallel: wait until each has its reply
        await(() -> text(main, R.id.tv_blood_sugar_latest).equals("6.1") && text(main, R.id.tv_sleep_hour).equals("07")
                && !text(main, R.id.tv_hrv_latest).isEmpty() && !text(main, R.id.tv_oxygen_latest).isEmpty()
                && !text(main, R.id.tv_recently_respiratory_rate).isEmpty() && !text(main, R.id.tv_temp_latest).isEmpty());
    }

    @After
    public void tearDown() {
        screens.closeScreens();
        CareServer.stop();
    }

    /** Taps a section of the care screen and opens the screen it starts. */
    private <T extends Activity> T open(int section, Class<T> type) {
        // The click starts the detail activity; screens.next takes that started intent from main
        // and builds an activity of the given type.
        main.findViewById(section).performClick();
        return screens.next(main, type);
    }

    @Test
    public void todayOnTheCareScreen() {
        assertEquals("5000 steps", text(main, R.id.tv_sport_step));
        // Distance sums des over today's two records: 2500 + 1500 = 4000 m, shown as 4.000km.
        assertEquals("4.000km", text(main, R.id.tv_sport_mileage));
        assertEquals("120/80", text(main, R.id.tv_recently_blood));
        assertEquals("90", text(main, R.id.tv_heart_latest));
        assertEquals("70", text(main, R.id.tv_heart_min));
        // Today's deep sleep is 7200 s, shown as hours "02". Of the 19800 s light sleep, the
        // minutes part "30" is shown.
        assertEquals("02", text(main, R.id.tv_deep_sleep_hour));
        assertEquals("30", text(main, R.id.tv_light_sleep_min));
        assertEquals("23:00", text(main, R.id.tv_begin_sleep_time));
        assertEquals("06:30", text(main, R.id.tv_end_sleep_time));
        assertEquals("95", text(main, R.id.tv_oxygen_latest));
        assertEquals("18", text(main, R.id.tv_recently_respiratory_rate));
        assertEquals("36.8", text(main, R.id.tv_temp_latest));
        assertEquals("36.5", text(main, R.id.tv_temp_min));
        assertEquals("50", text(main, R.id.tv_hrv_latest));
        // tv_hrv shows today's ECG record, whose hrHz is 42.
        assertEquals("HRV:42", text(main, R.id.tv_hrv));
    }

    /** The screen shows today's newest reading, then yesterday's after the back-a-day button. */
    private void twoDays(Activity screen, int rowId, String todayText, String yesterdayText) throws Exception {
        ListView list = screen.findViewById(R.id.listview);
        // Two rows means both of today's readings have arrived, and row 0 must be the 11:00 one.
        // The await is needed because the fetch reply comes back asynchronously.
        await(() -> rows(list) == 2 && todayText.equals(row(list, 0, rowId)));
        assertEquals(day(0), text(screen, R.id.timelal));
        // letfBtn steps back a day and starts a new fetch; the await repeats the same check
        // against yesterday's newer value.
        screen.findViewById(R.id.letfBtn).performClick();
        await(() -> rows(list) == 2 && yesterdayText.equals(row(list, 0, rowId)));
        assertEquals(day(1), text(screen, R.id.timelal));
    }

    @Test
    public void eachMeasureForTheRightDay() throws Exception {
        twoDays(open(R.id.heartview, HeartCareDetailsActivity.class), R.id.heardlal, "90 bpm", "80 bpm");
        twoDays(open(R.id.hrv_view, HRVCareDetailActivity.class), R.id.heardlal, "50", "40");
        twoDays(open(R.id.blood_oxygen_view, OxygenCareDetailActivity.class), R.id.heardlal, "95%", "93%");
        twoDays(open(R.id.respiratory_rate_view, RespiratoryRateCareDetailActivity.class), R.id.heardlal, "18", "14");
        twoDays(open(R.id.temp_view, TempCareDetailActivity.class), R.id.heardlal, "36.8°C", "36.2°C");
        twoDays(open(R.id.blood_sugar_view, BloodSugarCareDetailActivity.class), R.id.heardlal, "6.1 mmol/L", "4.9 mmol/L");
        // the blood screen asks for the right day
        BloodCareDetailsActivity blood = open(R.id.bloodview, BloodCareDetailsActivity.class);
        // Only the date label is checked here, since the blood screen has a single record per day.
        blood.findViewById(R.id.letfBtn).performClick();
        assertEquals(day(1), text(blood, R.id.timelal));
    }

    @Test
    public void sportAndSleepForTheRightDay() throws Exception {
        SportCareDetailsActivity sport = open(R.id.conview, SportCareDetailsActivity.class);
        // Today's 3000 + 2000 steps; after the back button, yesterday's 2000 + 2000.
        await(() -> text(sport, R.id.tv_sport_step).equals("5000 steps"));
        sport.findViewById(R.id.letfBtn).performClick();
        await(() -> text(sport, R.id.tv_sport_step).equals("4000 steps"));
        assertEquals(day(1), text(sport, R.id.timelal));

        SleepCareDetailsActivity sleep = open(R.id.sleepview, SleepCareDetailsActivity.class);
        ListView nights = sleep.findViewById(R.id.lv_sleep);
        // One night per day. The await holds until today's 23:00 start is shown, and the row then
        // gives 27000 s as 7.5 h.
        await(() -> rows(nights) == 1 && text(sleep, R.id.lal3).equals("23:00"));
        assertEquals("7.5", row(nights, 0, R.id.tv_sleep_long));
        assertEquals("02h00m", text(sleep, R.id.lal5));
        sleep.findViewById(R.id.letfBtn).performClick();
        // Yesterday's night is 22:00 to 06:00, with 3600 s of deep sleep shown as 01h00m.
        await(() -> rows(nights) == 1 && text(sleep, R.id.lal3).equals("22:00"));
        assertEquals("06:00", text(sleep, R.id.lal4));
        assertEquals("01h00m", text(sleep, R.id.lal5));
    }

    @Test
    public void ecgRecordsOpenTheViewerAndTheAiCheck() throws Exception {
        ElectrocardiogramDetailsActivity ecg = open(R.id.ecg_layout, ElectrocardiogramDetailsActivity.class);
        RecyclerView records = ecg.findViewById(R.id.recycler_view);
        // Two ECG records, one per uploaded day.
        await(() -> records.getAdapter().getItemCount() == 2);
        // A RecyclerView only creates its child rows after a measure and layout pass; without one,
        // getChildAt would return null.
        records.measure(0, 0);
        records.layout(0, 0, 1080, 1920);
        // Row 0 is today's record, so tv_jilu opens the viewer with heart 75 and the uploaded
        // samples.
        records.getChildAt(0).findViewById(R.id.tv_jilu).performClick();
        Intent viewer = shadowOf(ecg).getNextStartedActivity();
        assertEquals(HeartMsgActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("75", viewer.getStringExtra("heart"));
        assertEquals(400, viewer.getIntegerArrayListExtra("electrocardiograms").size());
        // Row 1 is yesterday's record: tv_jiance starts the AI check with hrv 41 (42 - 1). Idling
        // the main looper for a second lets posted work run before the started intent is read.
        records.getChildAt(1).findViewById(R.id.tv_jiance).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent ai = shadowOf(ecg).getNextStartedActivity();
        assertEquals(AIDiagnosisActivity.class.getName(), ai.getComponent().getClassName());
        assertEquals("41", ai.getStringExtra("hrv"));
        assertEquals("120/80", ai.getStringExtra("bp"));
    }
}
