/*
 * Shows one day's step data from the sport table. It reads that day's rows by dayText, dedupes
 * them and sums steps, distance and calories into three text views. It then builds 24 hourly
 * points for the TjMainView chart. The live totals are read from the intent once in onCreate. Each
 * loadMsg call recomputes everything from the database and compares the sums against those same
 * intent values.
 */
package com.zalderia.health.one;

import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.zalderia.health.R;
import com.zalderia.health.model.SportInfo;
import com.zalderia.health.tools.DBHelper;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.ui.TjMainView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One day's steps from the sport table: hourly step bars and the day's steps, distance and
 * calories. For today the live totals the Home card passed ("nowStep", "nowdesm" in metres,
 * "nowkcal") are shown when the band counts more than the synced rows hold.
 */
public class SportSecActivity extends DayActivity {
    private TjMainView tjMainView;
    private TextView timelal, tv_sport_step, tv_sport_mileage, tv_sport_kcal;
    private int nowStep, nowdesm, nowkcal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_sec);
        initTitle(getString(R.string.home_sport));
        // Missing extras default to 0, so the step comparison in loadMsg can never pick the live
        // totals when the caller passed nothing.
        nowStep = getIntent().getIntExtra("nowStep", 0);
        nowdesm = getIntent().getIntExtra("nowdesm", 0);
        nowkcal = getIntent().getIntExtra("nowkcal", 0);

        timelal = findViewById(R.id.timelal);
        tv_sport_step = findViewById(R.id.tv_sport_step);
        tv_sport_mileage = findViewById(R.id.tv_sport_mileage);
        tv_sport_kcal = findViewById(R.id.tv_sport_kcal);
        initDayArrows(R.mipmap.icon_home_sleep_secright);
        tjMainView = findViewById(R.id.tjbsView);
        tjMainView.loadView(2);
        loadMsg();
        initShare(getString(R.string.home_sport));
    }

    @Override
    public void loadMsg() {
        String format = dayText();
        timelal.setText(format);
        List<SportInfo> infos = new ArrayList<>();
        Cursor cursor = DBHelper.getInstance(this).rawQuery("select * from sport where timeFormet=? order by begindate asc", new String[]{format});
        while (cursor.moveToNext()) {
            SportInfo info = new SportInfo();
            info.setCursor(cursor);
            infos.add(info);
        }
        cursor.close();
        // The day totals and the hourly bars below both use the list returned here, not the raw
        // cursor rows.
        infos = Tools.removeSportDuplicate2(infos);

        int step = 0, des = 0, kcal = 0;
        for (SportInfo info : infos) {
            step += info.step;
            des += info.des;
            kcal += info.cakl;
        }
        // All three totals are replaced together, so distance and calories stay consistent with
        // the step count shown. With a synced sum of 4000 and nowStep 4300, the screen shows 4300
        // steps plus the passed metres and kcal. With nowStep 3900, the synced sums stay.
        if (indexTime == 0 && nowStep > step) {
            step = nowStep;
            des = nowdesm;
            kcal = nowkcal;
        }
        tv_sport_step.setText(step + getString(R.string.step));
        // Distance is stored in metres. A unit setting of 1 divides by 1609.344, so 2500 m shows
        // as 1.553 miles; otherwise it divides by 1000 and shows 2.500 km.
        if (Tools.readUnit(1, this) == 1) {//mile
            tv_sport_mileage.setText(String.format("%.3f", des / 1609.344f) + getString(R.string.mile));
        } else {
            tv_sport_mileage.setText(String.format("%.3f", des / 1000.0f) + getString(R.string.km));
        }
        tv_sport_kcal.setText(kcal + getString(R.string.kcal));

        // Hourly step totals; the scale never drops below 200 steps.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // This gives one column width per hour, using integer division. For a 1080 px screen where
        // dip2px(80) returns 220, (1080 - 220) / 24 = 35, so hour 23 sits at x = 805.
        int xStep = (dm.widthPixels - Tools.dip2px(this, 80)) / 24;
        List<Map<String, Object>> points = new ArrayList<>();
        int maxValue = 200;
        for (int hour = 0; hour < 24; hour++) {
            // Every hour rescans all rows. A row whose hour is outside 0..23 still counts in the
            // day totals above but gets no bar.
            int hourSteps = 0;
            for (SportInfo info : infos) {
                if (info.hour == hour) {
                    hourSteps += info.step;
                }
            }
            // The scale is the busiest hour, floored at 200: a peak of 150 steps still scales to
            // 200, while a peak of 640 scales to 640.
            maxValue = Math.max(maxValue, hourSteps);
            Map<String, Object> point = new HashMap<>();
            // Coordinates are passed as strings under the keys "x" and "y".
            point.put("x", "" + xStep * hour);
            point.put("y", "" + hourSteps);
            points.add(point);
        }
        tjMainView.refTTT(points, maxValue);
    }
}
