package com.zalderia.health.one;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalderia.health.R;
import com.zalderia.health.model.Spo2Info;
import com.zalderia.health.tools.DBHelper;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.ui.TjMainView;
import com.zalderia.health.view.chart.charts.LineChart;

import java.util.ArrayList;
import java.util.List;

/**
 * One day's readings of one measure from the spo2 table, as CVRRSecActivity shows CVRR: a line
 * chart over the day, hourly averages and a list with the newest reading first. Subclasses name
 * the measure, which readings count and how a value is drawn.
 */
public abstract class SpoSecActivity extends DayActivity {
    private LineChart mLineChart;
    private TjMainView tjMainView;
    private TextView timelal;
    private BaseAdapter adapter;
    /** the day's kept readings, newest first */
    final List<Spo2Info> slist = new ArrayList<>();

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
        initTitle(title());

        final ListView listview = findViewById(R.id.listview);
        adapter = createAdapter(slist);
        listview.setAdapter(adapter);
        View headview = getLayoutInflater().inflate(R.layout.head_cvrr_sec, null);
        listview.addHeaderView(headview);
        mLineChart = headview.findViewById(R.id.line_chart);
        holdTouch(mLineChart, listview);
        tjMainView = headview.findViewById(R.id.tjbsView);
        tjMainView.loadView(hourType());

        timelal = findViewById(R.id.timelal);
        initDayArrows(R.mipmap.icon_home_cvrr_secleft);
        loadMsg();
        initShare(title());
    }

    @Override
    public void loadMsg() {
        slist.clear();
        String format = dayText();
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
        List<float[]> readings = new ArrayList<>();
        for (Spo2Info info : day) {
            if (!keep(info)) continue;
            kept.add(info);
            String[] arr = info.timeStr.split(":");
            readings.add(new float[]{value(info), Integer.parseInt(arr[0]) * 60 + Integer.parseInt(arr[1]), info.hour});
        }
        drawDay(mLineChart, chartType(), 100, tjMainView, 10, readings);

        for (int i = kept.size() - 1; i >= 0; i--) {
            slist.add(kept.get(i));
        }
        adapter.notifyDataSetChanged();
    }
}
