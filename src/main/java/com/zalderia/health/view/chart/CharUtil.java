package com.zalderia.health.view.chart;

import android.app.Activity;
import android.graphics.Color;

import com.zalderia.health.view.chart.charts.CandleStickChart;
import com.zalderia.health.view.chart.charts.LineChart;
import com.zalderia.health.view.chart.klinechart.BloodPressureBean;
import com.zalderia.health.view.chart.sleep.SleepInfo;
import com.zalderia.health.view.chart.temperature.TemperBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Fills the day charts from the screens' beans. X is the minute of the day (0..1440); beans with
 * a value of -1 are the placeholders of an empty day and are not drawn.
 */
public class CharUtil {

    private static final String[] DAY_LABELS = {"00:00", "06:00", "12:00", "18:00", "24:00"};
    private static CharUtil instance;

    public static synchronized CharUtil getInstance() {
        if (instance == null) {
            instance = new CharUtil();
        }
        return instance;
    }

    /** type picks the line colour: 1 heart rate, 5 HRV, 6 CVRR, others the default. */
    public void initTempLineChart(Activity activity, LineChart chart, int max, int min, List<TemperBean> list, int type) {
        List<TemperBean> sorted = new ArrayList<>(list);
        Collections.sort(sorted, new Comparator<TemperBean>() {
            @Override
            public int compare(TemperBean a, TemperBean b) {
                return Integer.compare(a.getTime(), b.getTime());
            }
        });
        List<float[]> points = new ArrayList<>();
        for (TemperBean bean : sorted) {
            if (bean.getValue() < 0) {
                continue;
            }
            points.add(new float[]{bean.getTime(), bean.getValue()});
        }
        int color;
        if (type == 1) {
            color = Color.parseColor("#ff5a5f");
        } else if (type == 5) {
            color = Color.parseColor("#7e57c2");
        } else if (type == 6) {
            color = Color.parseColor("#26a69a");
        } else {
            color = Color.parseColor("#2b9bf0");
        }
        chart.setAxes(0, 1440, min, max, DAY_LABELS, true);
        chart.setLine(points, color);
    }

    /**
     * One block per segment, deep sleep twice as tall as light. The x axis runs from the first
     * segment's start to the last one's end, across midnight when the night does.
     */
    public void initSleepChart(Activity activity, LineChart chart, List<SleepInfo> list) {
        List<float[]> blocks = new ArrayList<>();
        String first = "00:00";
        String last = "00:00";
        float end = 1;
        if (list.size() > 0) {
            int start = list.get(0).beginTime;
            first = list.get(0).beginTimes;
            last = list.get(list.size() - 1).endTimes;
            for (SleepInfo info : list) {
                float x0 = (info.beginTime - start + 1440) % 1440;
                float len = (info.endTime - info.beginTime + 1440) % 1440;
                float height = info.type == 1 ? 2 : 1;
                int color = info.type == 1 ? Color.parseColor("#5b3fd0") : Color.parseColor("#a892ff");
                blocks.add(new float[]{x0, x0 + len, height, color});
                end = Math.max(end, x0 + len);
            }
        }
        chart.setAxes(0, end, 0, 2, new String[]{first, last}, false);
        chart.setBlocks(blocks);
    }

    public void initBloodChart(Activity activity, CandleStickChart chart, int max, int min, List<BloodPressureBean> list) {
        List<float[]> candles = new ArrayList<>();
        for (BloodPressureBean bean : list) {
            if (bean.getHigh() < 0 || bean.getLow() < 0) {
                continue;
            }
            candles.add(new float[]{bean.getTime(), bean.getHigh(), bean.getLow()});
        }
        chart.setAxes(0, 1440, min, max, DAY_LABELS, true);
        chart.setCandles(candles);
    }
}
