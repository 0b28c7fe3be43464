/*
 * Shows a friend's sleep for one night. loadMsg requests the chosen day and then the day before
 * from the sleepDay endpoint. showNight merges both replies and keeps the records that begin from
 * 20:00 of the day before up to 08:00 of the chosen day. It then sets the total, deep and light
 * times, a bar row on TjMainView and a segment chart. The day offset indexTime comes from
 * DayActivity, and each reply is dropped if the shown day changed while it was pending.
 */
package com.zalderia.health.care;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalderia.health.R;
import com.zalderia.health.one.DayActivity;
import com.zalderia.health.adapter.SleepCareDetailsAdapter;
import com.zalderia.health.model.HistorySleepResponse;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.ui.TjMainView;
import com.zalderia.health.view.chart.CharUtil;
import com.zalderia.health.view.chart.charts.LineChart;
import com.zalderia.health.view.chart.sleep.SleepInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A friend's night ("userId" extra = the friend's devId): the records of the chosen day and the day
 * before that begin between 20:00 and 08:00, as on FriendCareMainActivity, with their totals, a
 * segment chart and one list row per record.
 */
public class SleepCareDetailsActivity extends DayActivity {

    /**
     * Holds the night's records after duplicate removal and sorting; the list adapter shows this
     * list, and it drives every total.
     */
    private final List<HistorySleepResponse.SleepBean> slist = new ArrayList<>();
    /**
     * Keeps the chosen day's records from the first reply until the day-before reply arrives and
     * merges with them.
     */
    private final List<HistorySleepResponse.SleepBean> todayList = new ArrayList<>();
    private SleepCareDetailsAdapter adapter;
    private TjMainView tjMainView;
    private LineChart mLineChart;
    private TextView timelal;
    private String userId;
    /**
     * The day currently shown and requested; pending callbacks compare against it to discard
     * replies for a day the user has left.
     */
    private String day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_care_details);
        initTitle(getString(R.string.sleep));
        userId = getIntent().getStringExtra("userId");
        timelal = findViewById(R.id.timelal);
        mLineChart = findViewById(R.id.line_chart);
        tjMainView = findViewById(R.id.tjbsView);
        tjMainView.loadView(4);
        adapter = new SleepCareDetailsAdapter(this, slist);
        ((ListView) findViewById(R.id.lv_sleep)).setAdapter(adapter);
        initWrapArrows();
        loadMsg();
    }

    @Override
    public void loadMsg() {
        // Moves now by indexTime whole days, so -1 gives the same clock time yesterday.
        long now = System.currentTimeMillis() + indexTime * 24 * 60 * 60 * 1000;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        day = f.format(new Date(now));
        final String dayBefore = f.format(new Date(now - 24 * 60 * 60 * 1000L));
        timelal.setText(day);
        // Captures the requested day; day itself changes if the user navigates before both replies
        // arrive.
        final String asked = day;
        // the chosen day's records first, then the day before; the night is merged from both
        request(day, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // A null reply or a changed day ends the chain, so the day before is requested
                // only after the chosen day's records have arrived.
                if (result == null || !asked.equals(day)) return;
                todayList.clear();
                todayList.addAll(parse(result));
                request(dayBefore, new HttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        if (result == null || !asked.equals(day)) return;
                        showNight(parse(result));
                    }
                });
            }
        });
    }

    private void request(String date, HttpUtils.HttpCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("day", date);
        HttpUtils.getInstance().postMsgAsynHttp(this, "https://web-api.vendor.example/smartam/sleepDay", map, callback);
    }

    /**
     * Any parse error or a missing data array yields an empty list, so one bad reply still lets
     * the night be shown.
     */
    private List<HistorySleepResponse.SleepBean> parse(String result) {
        try {
            List<HistorySleepResponse.SleepBean> data = new Gson().fromJson(result, HistorySleepResponse.class).data;
            if (data != null) return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    private void showNight(List<HistorySleepResponse.SleepBean> before) {
        // The day before's records come first and the chosen day's after them; the overlap check
        // below compares each record with the one preceding it in this order.
        List<HistorySleepResponse.SleepBean> all = new ArrayList<>(before);
        all.addAll(todayList);
        long midnight = Tools.getTime(day);
        List<HistorySleepResponse.SleepBean> night = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            long begin = Tools.getTime(all.get(i).beginTime);
            // The window runs from 4 h before the chosen day's start (20:00) to 8 h after it
            // (08:00). A record beginning at 07:59 is kept, while one beginning at 08:00 is not. A
            // record that starts no later than the previous merged record's end is skipped, even
            // if that previous record fell outside the window.
            if (begin >= midnight - 4 * 60 * 60 * 1000 && begin < midnight + 8 * 60 * 60 * 1000
                    && (i == 0 || begin > Tools.getTime(all.get(i - 1).endTime))) {
                night.add(all.get(i));
            }
        }
        slist.clear();
        slist.addAll(Tools.sortListSleep(Tools.removeSleepDuplicate(night)));

        int allSleep = 0;
        int deep = 0;
        int light = 0;
        List<SleepInfo> chart = new ArrayList<>();
        List<Map<String, Object>> bars = new ArrayList<>();
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        for (HistorySleepResponse.SleepBean bean : slist) {
            int beanDeep = 0;
            int beanLight = 0;
            try {
                // Strips every bracket and backslash and wraps the result in a single pair of
                // brackets, so nested or escaped segment arrays become one flat JSON array. For
                // example, [[{a},{b}]] becomes [{a},{b}].
                JSONArray arr = new JSONArray("[" + bean.mlist.replaceAll("\\[", "").replaceAll("]", "").replaceAll("\\\\", "") + "]");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject seg = arr.getJSONObject(i);
                    int type = seg.getInt("sleepType");
                    int len = seg.getInt("sleepLong");
                    long stime = seg.getLong("stime");
                    // sleepType 1 counts as deep and any other type as light; lengths are in
                    // seconds, as the end-time step multiplies by 1000.
                    if (type == 1) beanDeep += len;
                    else beanLight += len;
                    SleepInfo info = new SleepInfo();
                    info.type = type == 1 ? 1 : 0;
                    info.beginTimes = hm.format(new Date(stime));
                    info.endTimes = hm.format(new Date(stime + len * 1000L));
                    // Chart positions are in minutes after midnight, so 23:30 becomes 1410.
                    info.beginTime = minutes(info.beginTimes);
                    info.endTime = minutes(info.endTimes);
                    chart.add(info);
                    Map<String, Object> barMap = new HashMap<>();
                    // Deep bars are drawn at height 100 and light bars at 50. "w" holds the length
                    // in seconds until the loop below replaces it with a pixel width.
                    barMap.put("y", type == 1 ? "100" : "50");
                    barMap.put("w", "" + len);
                    bars.add(barMap);
                }
            } catch (JSONException e) {
                // When a record's mlist fails part way, the segments parsed before the error are
                // kept.
                e.printStackTrace();
            }
            // a record with stored totals counts those, as on FriendCareMainActivity
            if (bean.dsTimes != 0 || bean.qsTimes != 0) {
                beanDeep = bean.dsTimes;
                beanLight = bean.qsTimes;
            }
            deep += beanDeep;
            light += beanLight;
            allSleep += beanDeep + beanLight;
        }
        // bar widths: each segment's share of the night across the chart width
        float width = getResources().getDisplayMetrics().widthPixels - Tools.dip2px(this, 90);
        float x = 0;
        for (Map<String, Object> barMap : bars) {
            // For example, a chart 900 px wide with a 3600 s segment out of 28800 s in total gives
            // 112.5 px. A zero total makes every bar 0 px wide instead of dividing by zero.
            float w = allSleep > 0 ? width * Float.parseFloat((String) barMap.get("w")) / allSleep : 0;
            barMap.put("x", "" + x);
            barMap.put("w", "" + w);
            x += w;
        }
        String begin = "00:00";
        String end = "00:00";
        if (slist.size() > 0) {
            // After sorting, the night begins at the first record's start and ends at the last
            // record's end; with no records both stay 00:00.
            begin = Tools.fameDate(Tools.getTime(slist.get(0).beginTime));
            end = Tools.fameDate(Tools.getTime(slist.get(slist.size() - 1).endTime));
        }
        ((TextView) findViewById(R.id.lal1)).setText(hourMinute(allSleep));
        ((TextView) findViewById(R.id.lal3)).setText(begin);
        ((TextView) findViewById(R.id.lal4)).setText(end);
        ((TextView) findViewById(R.id.lal5)).setText(hourMinute(deep));
        ((TextView) findViewById(R.id.lal6)).setText(hourMinute(light));
        tjMainView.bTime = begin;
        tjMainView.eTime = end;
        tjMainView.refTTT(bars, 150);
        CharUtil.getInstance().initSleepChart(this, mLineChart, chart);
        adapter.notifyDataSetChanged();
    }

    /**
     * Converts "HH:mm" into minutes since midnight.
     */
    private static int minutes(String hhmm) {
        String[] a = hhmm.split(":");
        return Integer.parseInt(a[0]) * 60 + Integer.parseInt(a[1]);
    }

    /** seconds as "07h30m" */
    private static String hourMinute(int seconds) {
        // For example, 27000 seconds becomes "07h30m".
        return String.format("%02dh%02dm", seconds / 3600, seconds / 60 % 60);
    }
}
