/*
 * Shows one chosen day of heart-table readings. loadMsg reads the rows for dayText(), keeps those
 * in 40..220 bpm, and passes them through Tools.removeRealTimeHeartRateDuplicate. It then feeds
 * that one list to the day line chart, the 24 hourly bars and the list, which shows the readings
 * newest first. The chart and the bars sit in the list header, and the day arrows call loadMsg
 * again after moving indexTime.
 */
package com.zalderia.health.one;

import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalderia.health.R;
import com.zalderia.health.adapter.HeartSecAdapter;
import com.zalderia.health.model.HeartInfo;
import com.zalderia.health.tools.DBHelper;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.ui.TjMainView;
import com.zalderia.health.view.chart.CharUtil;
import com.zalderia.health.view.chart.charts.LineChart;
import com.zalderia.health.view.chart.temperature.TemperBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One day's heart rates from the heart table (40..220 bpm): a line chart over the day, hourly
 * averages and a list with the newest reading first.
 */
public class HeartSecActivity extends DayActivity {
    private ListView listview;
    private TjMainView tjMainView3;
    private TextView timelal;
    private LineChart mLineChart;
    private HeartSecAdapter adapter;
    /**
     * This list is shared with the adapter; loadMsg clears and refills this same instance, so
     * notifyDataSetChanged sees the new day.
     */
    private final List<HeartInfo> slist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_sec);
        initTitle(getString(R.string.heart_rate));

        listview = findViewById(R.id.listview);
        adapter = new HeartSecAdapter(_context, slist);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(adapter);
        View headview = getLayoutInflater().inflate(R.layout.head_heart_sec, null);
        listview.addHeaderView(headview);
        mLineChart = headview.findViewById(R.id.line_chart);
        holdTouch(mLineChart, listview);
        tjMainView3 = headview.findViewById(R.id.tjbsView);
        tjMainView3.loadView(1);

        timelal = findViewById(R.id.timelal);
        initDayArrows(R.mipmap.icon_home_bool_secright);
        // The first load happens here, after the header views and timelal exist, because loadMsg
        // writes to all of them.
        loadMsg();
        initShare(getString(R.string.heart_rate));
    }

    @Override
    public void loadMsg() {
        slist.clear();
        String format = dayText();
        timelal.setText(format);
        List<HeartInfo> day = new ArrayList<>();
        // Rows are matched on the formatted day text and ordered by ascending rtime, so the chart
        // runs left to right and the reversal below puts the newest first.
        Cursor cursor = DBHelper.getInstance(this).rawQuery("select * from heart where rtimeFormat=? order by rtime asc", new String[]{format});
        while (cursor.moveToNext()) {
            HeartInfo info = new HeartInfo();
            info.setCursor(cursor);
            if (info.heartTimes >= 40 && info.heartTimes <= 220) {
                day.add(info);
            }
        }
        cursor.close();
        day = Tools.removeRealTimeHeartRateDuplicate(day);

        List<TemperBean> points = new ArrayList<>();
        for (HeartInfo info : day) {
            // timeStr must be hour:minute text; "13:45" becomes minute 825 of the day, and any
            // other form throws a NumberFormatException or ArrayIndexOutOfBoundsException.
            String[] arr = info.timeStr.split(":");
            points.add(new TemperBean(info.heartTimes, Integer.parseInt(arr[0]) * 60 + Integer.parseInt(arr[1])));
        }
        // An empty day draws two -1 points, at minutes 0 and 1440, giving a flat line below the
        // 0..220 scale.
        if (points.size() == 0) {
            points.add(new TemperBean(-1f, 0));
            points.add(new TemperBean(-1f, 1440));
        }
        CharUtil.getInstance().initTempLineChart(this, mLineChart, 220, 0, points, 1);

        // Hourly integer averages, raised by 10 so an empty hour sits at 10.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Bar spacing: on a 1080 px wide screen at density 3, 80 dp is 240 px, so each hour gets
        // (1080-240)/24 = 35 px.
        int alwColum = (dm.widthPixels - Tools.dip2px(this, 80)) / 24;
        List<Map<String, Object>> listPoint = new ArrayList<>();
        int maxheart = 150;
        for (int i = 0; i < 24; i++) {
            int heartTimes = 0;
            int count = 0;
            for (HeartInfo info : day) {
                // This tracks the highest reading of the whole day, not of this hour; starting at
                // 150 keeps the hourly scale at 165 or more.
                maxheart = Math.max(maxheart, info.heartTimes);
                if (info.hour == i) {
                    heartTimes += info.heartTimes;
                    count++;
                }
            }
            if (count > 0) {
                heartTimes = heartTimes / count;
            }
            Map<String, Object> map = new HashMap<>();
            map.put("x", "" + alwColum * i);
            // For example, readings of 72 and 75 in hour 9 average to 73 and plot at 83.
            map.put("y", "" + (heartTimes + 10));
            listPoint.add(map);
        }
        tjMainView3.refTTT(listPoint, maxheart + 15);

        for (int i = day.size() - 1; i >= 0; i--) {
            slist.add(day.get(i));
        }
        adapter.notifyDataSetChanged();
    }
}
