/*
 * Shows one friend's steps for a single day. onCreate reads the friend id from the intent, binds
 * the labels and chart, then calls loadMsg. loadMsg shows the chosen day, posts that day and the
 * id, and parses the reply into 24 hourly step sums plus day totals of steps, calories and
 * distance. It then fills the labels and gives the chart one point per hour. A reply that arrives
 * after the user moved to another day is dropped, so paging quickly through days cannot show
 * another day's numbers.
 */
package com.zalderia.health.care;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalderia.health.R;
import com.zalderia.health.one.DayActivity;
import com.zalderia.health.model.HistorySportResponse;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.ui.TjMainView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A friend's steps for a day ("userId" extra = the friend's devId): hourly step bars and the day's
 * steps, distance and calories, as FriendCareMainActivity sums them.
 */
public class SportCareDetailsActivity extends DayActivity {

    private TjMainView tjMainView;
    private TextView timelal;
    private TextView tvStep;
    private TextView tvMileage;
    private TextView tvKcal;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_care_details);
        initTitle(getString(R.string.tab_sport));
        userId = getIntent().getStringExtra("userId");
        timelal = findViewById(R.id.timelal);
        tvStep = findViewById(R.id.tv_sport_step);
        tvMileage = findViewById(R.id.tv_sport_mileage);
        tvKcal = findViewById(R.id.tv_sport_kcal);
        tjMainView = findViewById(R.id.tjbsView);
        tjMainView.loadView(2);
        initWrapArrows();
        loadMsg();
    }

    @Override
    public void loadMsg() {
        String day = dayText();
        // The label is set before the request goes out because onSuccess compares its text with
        // the day that was requested.
        timelal.setText(day);
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("day", day);
        HttpUtils.getInstance().postMsgAsynHttp(this, "https://web-api.vendor.example/smartam/sportDay", map, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // A reply for a day other than the one now shown is ignored.
                if (result == null || !day.equals(timelal.getText().toString())) return;
                int[] hourSteps = new int[24];
                int allStep = 0;
                int allKcal = 0;
                int allDes = 0;
                try {
                    List<HistorySportResponse.DataBean> data = new Gson().fromJson(result, HistorySportResponse.class).data;
                    if (data != null && data.size() > 0) {
                        // the record's mlist holds one or more JSON arrays; flattened as on the care main screen
                        JSONArray arr = new JSONArray("[" + data.get(0).mlist.replaceAll("\\[", "").replaceAll("]", "") + "]");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject o = arr.getJSONObject(i);
                            // optInt gives 0 for a missing step, calorie or distance key, but
                            // getInt on hour throws and so ends the loop.
                            int step = o.optInt("step");
                            allStep += step;
                            allKcal += o.optInt("cakl");
                            allDes += o.optInt("des");
                            int hour = o.getInt("hour");
                            // Hours outside 0..23 still count toward the day totals but get no
                            // bar.
                            if (hour >= 0 && hour < 24) hourSteps[hour] += step;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tvStep.setText(allStep + getString(R.string.step));
                tvKcal.setText(allKcal + getString(R.string.kcal));
                // Distance is in metres: 3219 m shows as "2.000" miles when unit 1 reads 1, or as
                // "3.219" km otherwise.
                if (Tools.readUnit(1, SportCareDetailsActivity.this) == 1) {
                    tvMileage.setText(String.format("%.3f", allDes / 1609.344f) + getString(R.string.mile));
                } else {
                    tvMileage.setText(String.format("%.3f", allDes / 1000f) + getString(R.string.km));
                }
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                // Pixel spacing between hours: the width minus Tools.dip2px(this, 80), split into
                // 24 slots; if that call gives 240 on a 1080 px screen, points are 35 px apart.
                int step = (dm.widthPixels - Tools.dip2px(SportCareDetailsActivity.this, 80)) / 24;
                // The scale starts at 200 so that a quiet day is not stretched to full height; it
                // grows to the largest hourly sum.
                int max = 200;
                List<Map<String, Object>> list = new ArrayList<>();
                for (int i = 0; i < 24; i++) {
                    if (hourSteps[i] > max) max = hourSteps[i];
                    Map<String, Object> point = new HashMap<>();
                    point.put("x", "" + step * i);
                    point.put("y", "" + hourSteps[i]);
                    list.add(point);
                }
                tjMainView.refTTT(list, max);
            }
        });
    }
}
