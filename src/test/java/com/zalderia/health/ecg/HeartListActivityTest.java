package com.zalderia.health.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalderia.health.R;
import com.zalderia.health.one.HeartListActivity;
import com.zalderia.health.one.HeartMsgActivity;
import com.zalderia.health.tools.DBHelper;
import com.zalderia.health.tools.SupportFunctionSPUtils;
import com.zalderia.health.tools.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import stubserver.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class HeartListActivityTest extends EcgTestBase {

    /** Samples of the record on the band: 10 s, in 5 packets. */
    private static final int PACKET = 500, PACKETS = 5, LENGTH = PACKET * PACKETS * 3;
    /**
     * The app writes this framed empty payload for the count query, the delete on the band and
     * each refresh, so counting it tracks those steps.
     */
    private static final byte[] EMPTY_FRAME = Tools.makeSend(new byte[0]);
    /**
     * Static, but set again in openList before each test.
     */
    private static final Calendar RECORD = Calendar.getInstance();
    private HeartListActivity list;
    private ListView listView;

    private static byte[] le(long v, int n) {
        // Little-endian n bytes, so le(250, 2) is 0xFA then 0x00.
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (v >> (8 * i));
        return b;
    }

    /** Record info (0x07 0x01): time [7..10] in seconds since 2000-01-01 local, length [14..17], rate [18..19]. */
    private static byte[] info(Calendar time, int length) {
        // Adding the zone offset makes the seconds count local; the constant then shifts it to the
        // band's epoch named above.
        long local = time.getTimeInMillis() + TimeZone.getDefault().getOffset(System.currentTimeMillis());
        byte[] p = new byte[16];
        // The payload is 16 bytes, with time at 3..6, length at 10..13 and rate at 14..15.
        System.arraycopy(le(local / 1000 - 946684800L, 4), 0, p, 3, 4);
        System.arraycopy(le(length, 4), 0, p, 10, 4);
        System.arraycopy(le(250, 2), 0, p, 14, 2);
        return frame(7, 1, p);
    }

    @Before
    public void openList() throws Exception {
        // Seconds are set to 0, so the synced key ends in :00; the milliseconds are dropped by the
        // division in info.
        RECORD.set(2024, Calendar.MAY, 6, 8, 30, 0);
        SupportFunctionSPUtils.put(app, "isHasEcgHistoryUpload", 1);
        list = Robolectric.buildActivity(HeartListActivity.class).setup().get();
        listView = list.findViewById(R.id.listview);
        idle();
        assertEquals(1, countWritten(EMPTY_FRAME)); // the count query
        band.send(frame(7, 0, new byte[]{0, 1, 0})); // one record on the band
        idle();
        // After the count reply, the app asks for the record's info; syncData expects the same
        // request with final byte 1.
        assertTrue(wrote(band, Tools.makeSend(new byte[]{7, 1, 0, 0, 0, 0})));
        band.send(info(RECORD, LENGTH));
        idle();
        // Before a sync, the item is the band record's time to the minute.
        assertEquals(Arrays.asList("2024-05-06 08:30"), items());
    }

    private List<Object> items() {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) items.add(listView.getAdapter().getItem(i));
        return items;
    }

    private void tap(int position, int id) {
        // Builds a fresh row view for the position and clicks a view inside it, since the list is
        // never laid out.
        listView.getAdapter().getView(position, null, listView).findViewById(id).performClick();
    }

    /** Taps sync on the band's record; the band answers with its info and the data packets. */
    private void syncData() {
        // Sync writes the info request ending in 1, and the band answers with the same info frame.
        tap(0, R.id.btn_sycn);
        assertTrue(wrote(band, Tools.makeSend(new byte[]{7, 1, 0, 0, 0, 1})));
        band.send(info(RECORD, LENGTH));
        for (int k = 0; k < PACKETS; k++) {
            // Each data packet starts with its 2-byte index {0, k}, followed by 500 samples.
            band.send(frame(7, 0x10, Tools.byteMerger(new byte[]{0, (byte) k}, samples(k * PACKET, PACKET))));
            if (k == 1) band.send(frame(7, 0x10, Tools.byteMerger(new byte[]{0, 1}, samples(PACKET, PACKET)))); // sent again
        }
        idle();
    }

    @Test
    public void bandRecordIsSyncedSavedUploadedOpenedAndDeleted() throws Exception {
        syncData();
        band.send(frame(7, 0x20, Tools.byteMerger(new byte[3], le(LENGTH, 4)))); // end check: all sent
        await(() -> countWritten(EMPTY_FRAME) == 2); // the record is analysed, then deleted on the band
        band.send(frame(7, 0x30, new byte[0])); // complete
        idle();
        assertEquals(3, countWritten(EMPTY_FRAME)); // the list refreshes
        band.send(frame(7, 0, new byte[]{-5})); // nothing left on the band
        idle();

        // A synced record is keyed with seconds, unlike the band item shown before the sync.
        String key = "2024-05-06 08:30:00";
        assertEquals(Arrays.asList(key), items());
        List<Integer> stored = Tools.readHrListMsg(key, app);
        assertEquals(PACKET * PACKETS, stored.size()); // the packet sent twice is kept once
        // sample(5) = -100000 + 4000 × 5 = -80000, which shows the samples are stored in order
        // from the first packet.
        assertEquals(sample(5), (int) stored.get(5));
        Cursor row = DBHelper.getInstance(app).rawQuery("select * from hrv where stimeFormat=?", new String[]{key});
        assertTrue(row.moveToFirst());
        assertEquals("75", row.getString(row.getColumnIndex("heart")));
        row.close();
        // Both the heartline and the raw ecgOriginal upload reach the server for the synced
        // record.
        await(() -> uploaded("heartline") == 1 && uploaded("ecgOriginal") == 1);

        tap(0, R.id.tv_jilu);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(HeartMsgActivity.class.getName(), open.getComponent().getClassName());
        HeartMsgActivity msg = Robolectric.buildActivity(HeartMsgActivity.class, open).setup().get();
        assertEquals(key, ((TextView) msg.findViewById(R.id.tv_time)).getText().toString());

        // The long click is invoked through the listener directly. The positive button confirms
        // the delete, which empties both the list and the stored records.
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(items().isEmpty());
        assertTrue(Tools.readHrList(app).isEmpty());
    }

    @Test
    public void endCheckThatDisagreesWithTheRecordAsksAgain() throws Exception {
        syncData();
        // The end check gives a length one sample (3 bytes) short of the record's.
        band.send(frame(7, 0x20, Tools.byteMerger(new byte[3], le(LENGTH - 3, 4))));
        idle();
        // The app answers the mismatch with this request instead of deleting the record.
        assertTrue(wrote(band, Tools.makeSend(new byte[]{7, 0x20, 0, 1})));
        assertEquals(1, countWritten(EMPTY_FRAME)); // not deleted on the band
        // Nothing is saved locally.
        assertTrue(Tools.readHrList(app).isEmpty());
    }

    @Test
    public void syncThatNeverEndsFailsAfterFortySecondsAndReportsTheFrames() throws Exception {
        tap(0, R.id.btn_sycn);
        // Only the info arrives; no data packets or end check follow.
        band.send(info(RECORD, LENGTH));
        idle();
        // Forty seconds on the main looper lets the sync's timeout fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals(app.getString(R.string.synchronization_failed), ShadowToast.getTextOfLatestToast());
        // The failure also files a feedback report on the server asynchronously, hence the await.
        await(() -> VendorServer.snapshot().getAsJsonArray("feedback").size() == 1);
        JsonObject report = VendorServer.snapshot().getAsJsonArray("feedback").get(0).getAsJsonObject();
        // The report must include the received frame's bytes in the form Arrays.toString prints.
        assertTrue(report.toString().contains("[7, 1, 22, 0,"));
        assertFalse(Tools.readHrList(app).contains("2024-05-06 08:30:00"));
    }
}
