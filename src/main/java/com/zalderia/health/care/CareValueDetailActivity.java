package com.zalderia.health.care;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalderia.health.R;
import com.zalderia.health.adapter.ListBaseAdapter;
import com.zalderia.health.one.DayActivity;
import com.zalderia.health.care.bean.FriendCareDataBean;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.ui.TjMainView;
import com.zalderia.health.view.chart.charts.LineChart;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A friend's readings of one measure for a day ("devId" extra), as HRVCareDetailActivity shows
 * HRV: day navigation (-30..0, wrapping), a line chart over the day, hourly averages and a list,
 * newest first. Subclasses name the measure, its *Day endpoint, its valid range and its text.
 */
public abstract class CareValueDetailActivity extends DayActivity {

    /** One reading: its time (ms), hour of day and value. */
    static class Reading {
        long rtime;
        int hour;
        float value;

        Reading(long rtime, int hour, float value) {
            this.rtime = rtime;
            this.hour = hour;
            this.value = value;
        }
    }

    private LineChart mLineChart;
    private TjMainView tjMainView;
    private TextView timelal;
    private ValueAdapter adapter;
    private final List<Reading> slist = new ArrayList<>();
    private FriendCareDataBean dayBean;

    abstract String title();

    /** endpoint of the day's readings, e.g. ".../smartam/bloodOxygenDay" */
    abstract String dayUrl();

    /** TjMainView type of the hourly chart */
    abstract int hourType();

    /** the readings of one record's mlist JSON text */
    abstract List<Reading> parse(Gson gson, String mlist);

    abstract boolean valid(Reading reading);

    /** the value as shown in the list */
    abstract String text(float value);

    /** the value as drawn (e.g. °F) */
    float shown(float value) {
        return value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cvrr_sec);
        initTitle(title());

        final ListView listview = findViewById(R.id.listview);
        adapter = new ValueAdapter(this);
        listview.setAdapter(adapter);
        View headview = getLayoutInflater().inflate(R.layout.head_hrv_sec, null);
        listview.addHeaderView(headview);
        mLineChart = headview.findViewById(R.id.line_chart);
        holdTouch(mLineChart, listview);
        tjMainView = headview.findViewById(R.id.tjbsView);
        tjMainView.loadView(hourType());
        timelal = findViewById(R.id.timelal);
        initWrapArrows();
        loadMsg();
        initShare(title());
    }

    @Override
    public void loadMsg() {
        slist.clear();
        adapter.notifyDataSetChanged();
        dayBean = null;
        String date = dayText();
        timelal.setText(date);
        Map<String, String> params = new HashMap<>();
        params.put("userId", getIntent().getExtras().getString("devId"));
        params.put("day", date);
        HttpUtils.getInstance().postMsgAsynHttp(this, dayUrl(), params, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                // A reply for a day other than the one now shown is ignored.
                if (response == null || !date.equals(timelal.getText().toString())) return;
                try {
                    dayBean = new Gson().fromJson(response, FriendCareDataBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(10011);
            }
        });
    }

    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 10011) {
                setData();
            }
            return false;
        }
    });

    private void setData() {
        if (dayBean == null || dayBean.data == null) return;
        slist.clear();
        Gson gson = new Gson();
        Set<Long> seen = new HashSet<>();
        // a batch that does not parse is skipped; the others are still shown
        for (FriendCareDataBean.Data data : dayBean.data) {
            try {
                for (Reading r : parse(gson, data.mlist)) {
                    if (valid(r) && seen.add(r.rtime)) {
                        slist.add(r);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Collections.sort(slist, new Comparator<Reading>() {
            @Override
            public int compare(Reading a, Reading b) {
                return Long.compare(b.rtime, a.rtime);
            }
        });

        List<float[]> readings = new ArrayList<>();
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        for (Reading r : slist) {
            String[] times = hm.format(new Date(r.rtime)).split(":");
            readings.add(new float[]{shown(r.value), Integer.parseInt(times[0]) * 60 + Integer.parseInt(times[1]), r.hour});
        }
        drawDay(mLineChart, 0, 150, tjMainView, 100, readings);
        adapter.notifyDataSetChanged();
    }

    /** Rows of the day's readings: time and value. */
    private class ValueAdapter extends ListBaseAdapter<Reading> {

        ValueAdapter(Context context) {
            super(context, slist);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_heart_sec, parent, false);
            }
            Reading r = list.get(position);
            ((TextView) convertView.findViewById(R.id.timelal)).setText(Tools.fameDate(r.rtime));
            ((TextView) convertView.findViewById(R.id.heardlal)).setText(text(r.value));
            ((TextView) convertView.findViewById(R.id.tv_state)).setText("");
            return convertView;
        }
    }
}
