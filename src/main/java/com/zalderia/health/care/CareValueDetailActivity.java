package com.zalderia.health.care;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.care.bean.FriendCareDataBean;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.Utils;
import com.zalderia.health.ui.TjMainView;
import com.zalderia.health.view.chart.CharUtil;
import com.zalderia.health.view.chart.charts.LineChart;
import com.zalderia.health.view.chart.temperature.TemperBean;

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
public abstract class CareValueDetailActivity extends BaseActivity {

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
    long indexTime = 0;
    String sharePath = "";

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
        changeTitle(title());
        showBack();
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        bar.setBackgroundColor(getColor(R.color.home_mode_title_bg));
        bar.setTitleColor(getResources().getColor(R.color.home_mode_title_color, null));
        bar.setLeftBtnImage(R.mipmap.backbtn2);

        final ListView listview = findViewById(R.id.listview);
        adapter = new ValueAdapter(this);
        listview.setAdapter(adapter);
        View headview = getLayoutInflater().inflate(R.layout.head_hrv_sec, null);
        listview.addHeaderView(headview);
        mLineChart = headview.findViewById(R.id.line_chart);
        mLineChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                listview.requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP);
                return false;
            }
        });
        tjMainView = headview.findViewById(R.id.tjbsView);
        tjMainView.loadView(hourType());
        timelal = findViewById(R.id.timelal);
        ImageView letfBtn = findViewById(R.id.letfBtn);
        ImageView rightBtn = findViewById(R.id.rightBtn);
        letfBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                indexTime--;
                if (indexTime < -30) {
                    indexTime = 0;
                }
                loadMsg();
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                indexTime++;
                if (indexTime > 0) {
                    indexTime = -30;
                }
                loadMsg();
            }
        });
        loadMsg();
        bar.showShareButtonVisualable(true);
        bar.setRight2OnClickListener(new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.deleteShare(CareValueDetailActivity.this, sharePath);
                sharePath = Utils.share(CareValueDetailActivity.this, title());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.deleteShare(this, sharePath);
        sharePath = "";
    }

    private void loadMsg() {
        slist.clear();
        dayBean = null;
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 24 * 60 * 60 * 1000L * indexTime));
        timelal.setText(date);
        Map<String, String> params = new HashMap<>();
        params.put("userId", getIntent().getExtras().getString("devId"));
        params.put("day", date);
        HttpUtils.getInstance().postMsgAsynHttp(this, dayUrl(), params, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                if (response == null) return;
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
        try {
            for (FriendCareDataBean.Data data : dayBean.data) {
                for (Reading r : parse(gson, data.mlist)) {
                    if (valid(r) && seen.add(r.rtime)) {
                        slist.add(r);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Collections.sort(slist, new Comparator<Reading>() {
            @Override
            public int compare(Reading a, Reading b) {
                return Long.compare(b.rtime, a.rtime);
            }
        });

        List<TemperBean> points = new ArrayList<>();
        float max = 0;
        float min = Float.MAX_VALUE;
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        for (Reading r : slist) {
            float v = shown(r.value);
            max = Math.max(max, v * 1.2f);
            min = Math.min(min, v / 1.2f);
            String[] times = hm.format(new Date(r.rtime)).split(":");
            points.add(new TemperBean(v, Integer.parseInt(times[0]) * 60 + Integer.parseInt(times[1])));
        }
        if (points.size() == 0) {
            max = 150;
            min = 0;
            points.add(new TemperBean(-1, 0));
            points.add(new TemperBean(-1, 1440));
        }
        CharUtil.getInstance().initTempLineChart(this, mLineChart, (int) Math.ceil(max), (int) min, points, 0);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int step = (dm.widthPixels - Tools.dip2px(this, 105)) / 24;
        List<Map<String, Object>> hours = new ArrayList<>();
        int hourMax = 100;
        for (int i = 0; i < 24; i++) {
            float total = 0;
            int size = 0;
            for (Reading r : slist) {
                if (r.hour == i) {
                    total += shown(r.value);
                    size++;
                }
            }
            if (size > 0) {
                total = total / size;
            }
            hourMax = Math.max(hourMax, (int) Math.ceil(total));
            Map<String, Object> map = new HashMap<>();
            map.put("x", "" + step * i);
            map.put("y", "" + total);
            hours.add(map);
        }
        tjMainView.refTTT(hours, hourMax);
        adapter.notifyDataSetChanged();
    }

    /** Rows of the day's readings: time and value. */
    private class ValueAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        ValueAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return slist.size();
        }

        @Override
        public Object getItem(int position) {
            return slist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_heart_sec, parent, false);
            }
            Reading r = slist.get(position);
            ((TextView) convertView.findViewById(R.id.timelal)).setText(Tools.fameDate(r.rtime));
            ((TextView) convertView.findViewById(R.id.heardlal)).setText(text(r.value));
            ((TextView) convertView.findViewById(R.id.tv_state)).setText("");
            return convertView;
        }
    }
}
