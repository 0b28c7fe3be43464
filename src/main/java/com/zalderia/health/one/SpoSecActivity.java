package com.zalderia.health.one;

import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.model.Spo2Info;
import com.zalderia.health.tools.DBHelper;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.Utils;
import com.zalderia.health.ui.TjMainView;
import com.zalderia.health.view.chart.CharUtil;
import com.zalderia.health.view.chart.charts.LineChart;
import com.zalderia.health.view.chart.temperature.TemperBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One day's readings of one measure from the spo2 table, as CVRRSecActivity shows CVRR: a line
 * chart over the day, hourly averages and a list with the newest reading first. Subclasses name
 * the measure, which readings count and how a value is drawn.
 */
public abstract class SpoSecActivity extends BaseActivity {
    private LineChart mLineChart;
    private TjMainView tjMainView;
    private TextView timelal;
    private BaseAdapter adapter;
    /** the day's kept readings, newest first */
    final List<Spo2Info> slist = new ArrayList<>();
    /** Day offset from today, 0 or below. */
    long indexTime = 0;
    String sharePath = "";

    abstract String title();

    /** TjMainView type of the hourly chart */
    abstract int hourType();

    /** CharUtil line type */
    abstract int chartType();

    abstract boolean keep(Spo2Info info);

    /** the value as drawn */
    abstract float value(Spo2Info info);

    abstract BaseAdapter createAdapter(List<Spo2Info> list);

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
        adapter = createAdapter(slist);
        listview.setAdapter(adapter);
        View headview = getLayoutInflater().inflate(R.layout.head_cvrr_sec, null);
        listview.addHeaderView(headview);
        mLineChart = headview.findViewById(R.id.line_chart);
        mLineChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                listview.requestDisallowInterceptTouchEvent(motionEvent.getAction() != MotionEvent.ACTION_UP);
                return false;
            }
        });
        tjMainView = headview.findViewById(R.id.tjbsView);
        tjMainView.loadView(hourType());

        timelal = findViewById(R.id.timelal);
        ImageView letfBtn = findViewById(R.id.letfBtn);
        final ImageView rightBtn = findViewById(R.id.rightBtn);
        letfBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                indexTime--;
                rightBtn.setImageResource(R.mipmap.icon_home_cvrr_secleft);
                loadMsg();
            }
        });
        rightBtn.setImageResource(R.mipmap.dis_secright);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (indexTime == 0) {
                    return;
                }
                indexTime++;
                if (indexTime == 0) {
                    rightBtn.setImageResource(R.mipmap.dis_secright);
                }
                loadMsg();
            }
        });
        loadMsg();
        bar.showShareButtonVisualable(true);
        bar.setRight2OnClickListener(new MyOnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.deleteShare(SpoSecActivity.this, sharePath);
                sharePath = Utils.share(SpoSecActivity.this, title());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.deleteShare(this, sharePath);
        sharePath = "";
    }

    void loadMsg() {
        slist.clear();
        String format = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + indexTime * 24L * 60 * 60 * 1000));
        timelal.setText(format);
        List<Spo2Info> day = new ArrayList<>();
        Cursor cursor = DBHelper.getInstance(this).rawQuery("select * from spo2 where stimeFormat=? order by stime asc", new String[]{format});
        while (cursor.moveToNext()) {
            Spo2Info info = new Spo2Info();
            info.setCursor(cursor);
            day.add(info);
        }
        cursor.close();
        day = Tools.removeRealTimeBloodOxygenDuplicate(day);

        List<Spo2Info> kept = new ArrayList<>();
        List<TemperBean> points = new ArrayList<>();
        float max = 0, min = Float.MAX_VALUE;
        for (Spo2Info info : day) {
            if (!keep(info)) continue;
            kept.add(info);
            float v = value(info);
            max = Math.max(max, v * 1.2f);
            min = Math.min(min, v / 1.2f);
            String[] arr = info.timeStr.split(":");
            points.add(new TemperBean(v, Integer.parseInt(arr[0]) * 60 + Integer.parseInt(arr[1])));
        }
        if (points.size() == 0) {
            points.add(new TemperBean(-1, 0));
            points.add(new TemperBean(-1, 1440));
            max = 100;
            min = 0;
        }
        CharUtil.getInstance().initTempLineChart(this, mLineChart, (int) Math.ceil(max), (int) min, points, chartType());

        for (int i = kept.size() - 1; i >= 0; i--) {
            slist.add(kept.get(i));
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int sw = (dm.widthPixels - Tools.dip2px(this, 105)) / 24;
        List<Map<String, Object>> hours = new ArrayList<>();
        int maxValue = 10;
        for (int i = 0; i < 24; i++) {
            float total = 0;
            int size = 0;
            for (Spo2Info info : kept) {
                if (info.hour == i) {
                    total += value(info);
                    size++;
                }
            }
            if (size > 0) {
                total = total / size;
            }
            maxValue = Math.max(maxValue, (int) Math.ceil(total));
            Map<String, Object> map = new HashMap<>();
            map.put("x", (sw * i) + "");
            map.put("y", total + "");
            hours.add(map);
        }
        tjMainView.refTTT(hours, maxValue);
        adapter.notifyDataSetChanged();
    }
}
