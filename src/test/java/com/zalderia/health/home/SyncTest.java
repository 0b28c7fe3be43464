/*
 * Drives the home screen's band sync from end to end under Robolectric. Each test seeds readings
 * into the local database, opens the home fragment with chosen feature flags and plays the band's
 * replies. It then waits on upload flags in the database and checks what the stub vendor server
 * received. The cases are a full sync with the history and third-party health uploads, a later
 * pull-to-refresh that sends only new rows, a reading stored while the health upload runs, a sync
 * the band never answers, and an upload to a closed port followed by a retry. Server uploads are
 * read from VendorServer.snapshot(), keyed by kind, then user u1, then day.
 */
package com.zalderia.health.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zalderia.health.HealthApplication;
import com.zalderia.health.R;
import com.zalderia.health.one.MainFragment;
import com.zalderia.health.tools.ApkAmdUploadHelper;
import com.zalderia.health.tools.DBUploadHelper;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.SupportFunctionSPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class SyncTest extends HomeTestBase {

    /**
     * Returns the records the stub server holds for user u1 under this kind on the day daysAgo
     * days back. If the kind or the user has no entry yet, it returns an empty array, so callers
     * can use size() or get() without a null check.
     */
    private static JsonArray uploaded(String kind, int daysAgo) {
        JsonObject users = VendorServer.snapshot().getAsJsonObject("uploads").getAsJsonObject(kind);
        return users == null || !users.has("u1") ? new JsonArray() : users.getAsJsonObject("u1").getAsJsonArray(day(daysAgo));
    }

    /**
     * Takes the first sample object in body[kind][samples], for example
     * heart_data.heart_rate_samples[0]. Both keys must be present and the array must not be empty.
     */
    private static JsonObject sample(JsonObject body, String kind, String samples) {
        return body.getAsJsonObject(kind).getAsJsonArray(samples).get(0).getAsJsonObject();
    }

    @Test
    public void pullToRefreshSyncsWithTheBandThenUploadsTheHistory() throws Exception {
        // Today's 08:00 readings of each kind are seeded, plus a temperature from the day before,
        // so one upload must cover two day buckets. The temperature goes in as 36 and 5 and is
        // checked later as 36.5.
        sport(at(0, 8, 0), 1200, 900, 40);
        heart(at(0, 8, 0), 72);
        blood(at(0, 8, 0), 120, 80);
        spo2(at(0, 8, 0), "SPo2", 97);
        temp(at(1, 9, 0), 36, 5);
        // The blood-oxygen and temperature flags are switched on, so spo2 and temperature records
        // are expected on the server too.
        MainFragment home = openHome("isHasBloodOxygen", "isHasTemp");
        connect();
        // the first sync after connecting: live data off, the weather's 5 s, live data on
        ack();
        idleFor(5000);
        ack();
        // The test waits until the temperature row is flagged as sent, which is tracked in the
        // spo2 table, and until the upload helper no longer reports uploading. Only after both
        // does it read the server.
        await(() -> count("select count(*) from spo2 where isTempUpload=1") == 1 && !DBUploadHelper.isUploading);

        // A successful sync ends with the completed toast and the global isSyncing flag cleared.
        assertEquals(home.getString(R.string.synchronization_completed), ShadowToast.getTextOfLatestToast());
        assertFalse(HealthApplication.isSyncing);
        assertEquals("0", VendorServer.snapshot().getAsJsonObject("devices").getAsJsonObject(MAC).get("upStatus").getAsString());
        assertEquals(1200, uploaded("sport", 0).get(0).getAsJsonObject().get("step").getAsInt());
        assertEquals(72, uploaded("heart", 0).get(0).getAsJsonObject().get("heartTimes").getAsInt());
        assertEquals(97, uploaded("bloodOxygen", 0).get(0).getAsJsonObject().get("bloodoxygen").getAsInt());
        // The temperature lands in yesterday's bucket (daysAgo 1), matching the day it was seeded
        // for.
        assertEquals("36.5", uploaded("temperature", 1).get(0).getAsJsonObject().get("temperature").getAsString());
        // Blood is only checked through its local sent flag here. Its server contents are checked
        // later, in the third-party request.
        assertEquals(1, count("select count(*) from blood where isUpload=1"));
        // the third-party health upload of the same sync: heart and blood rows, then marked sent
        await(() -> count("select count(*) from blood where isApkAmdUpload=1") == 1);
        assertEquals(1, count("select count(*) from heart where isApkAmdUpload=1"));
        // Reads the first third-party request stored for u1 and the first entry of its data array.
        // Heart and blood pressure samples sit under separate keys of that entry.
        JsonObject body = VendorServer.snapshot().getAsJsonObject("thirdParty").getAsJsonArray("u1").get(0)
                .getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(72, sample(body, "heart_data", "heart_rate_samples").get("heart_rate").getAsInt());
        JsonObject pressure = sample(body, "blood_pressure_data", "blood_pressure_samples");
        assertEquals(120, pressure.get("systolic_bp").getAsInt());
        assertEquals(80, pressure.get("diastolic_bp").getAsInt());

        // a pull later sends what came since
        heart(at(0, 9, 0), 80);
        ((SmartRefreshLayout) home.getView().findViewById(R.id.smartRefreshLayout)).autoRefresh();
        // The second refresh repeats the band exchange of the first sync: idle lets the refresh
        // begin, then ack, a 5 s wait, and ack again.
        idle();
        ack();
        idleFor(5000);
        ack();
        // Two heart rows flagged as sent and two records on the server for today mean the server
        // holds both the 08:00 and the 09:00 reading.
        await(() -> count("select count(*) from heart where isUpload=1") == 2);
        assertEquals(2, uploaded("heart", 0).size());
    }

    @Test
    public void aReadingStoredWhileTheHealthUploadIsUnderwayStaysPending() throws Exception {
        heart(at(0, 8, 0), 72);
        // The health upload starts on the helper's single instance before the 09:00 reading
        // exists. The test expects only rows present when the upload started to be marked, so the
        // 09:00 row stays at isApkAmdUpload=0.
        ApkAmdUploadHelper.getInstance().uploadData(app);
        heart(at(0, 9, 0), 80);                 // stored before the reply is handled
        await(() -> count("select count(*) from heart where isApkAmdUpload=1") > 0);
        assertEquals(1, count("select count(*) from heart where isApkAmdUpload=0"));
    }

    @Test
    public void aSyncTheBandNeverAnswersFailsAfterThirtySeconds() {
        sport(at(0, 8, 0), 1200, 900, 40);
        MainFragment home = openHome("isHasHeartRate");
        connect();
        SmartRefreshLayout refresh = home.getView().findViewById(R.id.smartRefreshLayout);
        // At 29 s the sync is still running. Another 2 s passes the 30 s mark, by which point the
        // timeout must have ended the sync and the refresh spinner.
        idleFor(29000);
        assertTrue(HealthApplication.isSyncing);
        assertTrue(refresh.isRefreshing());

        idleFor(2000);
        assertFalse(HealthApplication.isSyncing);
        assertFalse(refresh.isRefreshing());
        assertEquals(home.getString(R.string.synchronization_failed), ShadowToast.getTextOfLatestToast());
        // No device record reached the server and no sport row is marked as sent, so a timed-out
        // sync uploads nothing.
        assertEquals(0, VendorServer.snapshot().getAsJsonObject("devices").size());
        assertEquals(0, count("select count(*) from sport where isUpload=1"));
    }

    @Test
    public void aFailedUploadLeavesRowsUnsentAndTheNextChainStartsFromToday() throws Exception {
        SupportFunctionSPUtils.put(app, "isHasTemp", 1);
        sport(at(0, 8, 0), 1200, 900, 40);
        temp(at(1, 9, 0), 36, 5);
        // A server is started only to obtain a free port, then stopped, so requests to that port
        // are refused. setBaseUrl points the app at that port.
        int closed = VendorServer.start(folder.newFolder());
        VendorServer.stop();
        HttpUtils.setBaseUrl("http://127.0.0.1:" + closed);

        DBUploadHelper.getInstance(app).uploadLocalSportData();
        // isUploadingOver true together with isUploading false is the test's sign that the chain
        // has ended, whether it succeeded or failed.
        await(() -> DBUploadHelper.isUploadingOver && !DBUploadHelper.isUploading);
        assertEquals(0, count("select count(*) from sport where isUpload=1"));
        assertEquals(0, count("select count(*) from spo2 where isTempUpload=1"));

        // The retry runs against a live server and sends the same rows. This shows the failed run
        // left them unmarked. The sport record lands in today's bucket.
        startServer(folder.newFolder());
        DBUploadHelper.getInstance(app).uploadLocalSportData();
        await(() -> DBUploadHelper.isUploadingOver && !DBUploadHelper.isUploading);
        assertEquals(1, count("select count(*) from sport where isUpload=1"));
        assertEquals(1, count("select count(*) from spo2 where isTempUpload=1"));
        assertEquals(1, uploaded("sport", 0).size());
    }
}
