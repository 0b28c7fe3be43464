package com.zalderia.health.one;

import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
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
 * A detail screen of one day's data: the home detail title bar, the day arrows (R.id.letfBtn,
 * R.id.rightBtn) that move indexTime and reload, and an optional share button.
 */
public abstract class DayActivity extends BaseActivity {
    /** Day offset from today, 0 or below. */
    protected long indexTime = 0;
    String sharePath = "";

    /** shows the day indexTime points at */
    public abstract void loadMsg();

    /** the chosen day as yyyy-MM-dd */
    protected String dayText() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + indexTime * 24L * 60 * 60 * 1000));
    }

    protected void initTitle(String title) {
        changeTitle(title);
        showBack();
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        bar.setBackgroundColor(getColor(R.color.home_mode_title_bg));
        bar.setTitleColor(getResources().getColor(R.color.home_mode_title_color, null));
        bar.setLeftBtnImage(R.mipmap.backbtn2);
    }

    /** While a finger is on the chart (in the list's header), the list does not take the touch. */
    protected void holdTouch(View chart, final ListView listview) {
        chart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                listview.requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP);
                return false;
            }
        });
    }

    /**
     * Draws readings {value, minute of day, hour} on the day's line chart (an empty day as a flat
     * line under emptyMax) and their hourly averages on the hourly chart (scale at least hourFloor).
     */
    protected void drawDay(LineChart chart, int chartType, int emptyMax, TjMainView hourly, int hourFloor, List<float[]> readings) {
        List<TemperBean> points = new ArrayList<>();
        float max = 0;
        float min = Float.MAX_VALUE;
        for (float[] r : readings) {
            max = Math.max(max, r[0] * 1.2f);
            min = Math.min(min, r[0] / 1.2f);
            points.add(new TemperBean(r[0], (int) r[1]));
        }
        if (points.size() == 0) {
            points.add(new TemperBean(-1, 0));
            points.add(new TemperBean(-1, 1440));
            max = emptyMax;
            min = 0;
        }
        CharUtil.getInstance().initTempLineChart(this, chart, (int) Math.ceil(max), (int) min, points, chartType);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int step = (dm.widthPixels - Tools.dip2px(this, 105)) / 24;
        List<Map<String, Object>> hours = new ArrayList<>();
        int hourMax = hourFloor;
        for (int i = 0; i < 24; i++) {
            float total = 0;
            int size = 0;
            for (float[] r : readings) {
                if (r[2] == i) {
                    total += r[0];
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
        hourly.refTTT(hours, hourMax);
    }

    /** Arrows that stop at today: the right one is greyed there and shows rightIcon once it can move. */
    protected void initDayArrows(final int rightIcon) {
        final ImageView rightBtn = findViewById(R.id.rightBtn);
        findViewById(R.id.letfBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                indexTime--;
                rightBtn.setImageResource(rightIcon);
                loadMsg();
            }
        });
        rightBtn.setImageResource(R.mipmap.dis_secright);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
    }

    /** Arrows that wrap within the last 30 days (-30..0). */
    protected void initWrapArrows() {
        findViewById(R.id.letfBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                indexTime--;
                if (indexTime < -30) indexTime = 0;
                loadMsg();
            }
        });
        findViewById(R.id.rightBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                indexTime++;
                if (indexTime > 0) indexTime = -30;
                loadMsg();
            }
        });
    }

    /** The bar's share button: shares the screen under title; the picture goes when the screen does. */
    protected void initShare(final String title) {
        bar.showShareButtonVisualable(true);
        bar.setRight2OnClickListener(new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.deleteShare(DayActivity.this, sharePath);
                sharePath = Utils.share(DayActivity.this, title);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.deleteShare(this, sharePath);
        sharePath = "";
    }
}
