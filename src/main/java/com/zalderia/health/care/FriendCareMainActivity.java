/*
 * Builds a one-day health dashboard for another person's device, using the device id and phone
 * number passed in the launching Intent. It fills the dashboard from asynchronous POST calls, and
 * most of them send the id together with today's date string. Sport, blood pressure, heart rate,
 * sleep and ECG are requested from onCreate. A mode check then decides, through the main-looper
 * handler, which of the HRV, blood oxygen, respiratory rate, temperature and blood sugar cards are
 * shown and fetched. Each response is flattened, range-filtered, deduplicated and sorted, then
 * reduced to latest, highest and lowest labels; pull-to-refresh reruns four requests and the mode
 * check.
 */
package com.zalderia.health.care;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.care.bean.FriendCareBloodSugarBean;
import com.zalderia.health.care.bean.FriendCareDataBean;
import com.zalderia.health.care.bean.FriendCareECGListBean;
import com.zalderia.health.care.bean.FriendCareHrvBean;
import com.zalderia.health.care.bean.FriendCareModeBean;
import com.zalderia.health.care.bean.FriendCareRateBean;
import com.zalderia.health.care.bean.FriendCareSpo2Bean;
import com.zalderia.health.care.bean.FriendCareTempBean;
import com.zalderia.health.model.HistoryBlood;
import com.zalderia.health.model.HistoryBloodResponse;
import com.zalderia.health.model.HistoryHeart;
import com.zalderia.health.model.HistoryHeartResponse;
import com.zalderia.health.model.HistorySleepResponse;
import com.zalderia.health.model.HistorySportResponse;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.view.Cardiograph2View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network callbacks write parsed responses into fields, and the handler or the labels read them
 * later. Each list field is cleared when its request starts and refilled when the answer comes
 * back.
 */
public class FriendCareMainActivity extends BaseActivity {

    /**
     * Device id from the launching Intent. Most requests send it as userId, the mode check sends
     * it as devId, and every detail screen receives it.
     */
    private String devId;
    private String phone;
    /**
     * Today's date string, set once in onCreate. Refreshes reuse it, so the screen keeps asking
     * for the day on which it was opened.
     */
    private String dateTime;
    /**
     * Shared parser used by the blood, previous-day sleep and ECG callbacks. The other callbacks
     * each create their own Gson.
     */
    private Gson gson = new Gson();
    /**
     * Accepted blood pressure readings of the day. The list is cleared when a blood request is
     * made and filled in its callback, and the field is then replaced by the result of
     * Tools.removeBloodDuplicate.
     */
    List<HistoryBlood> historyBloods = new ArrayList<>();
    /**
     * Heart records of the day. The list is cleared when the heart request is made and refilled
     * from the response, including records outside the accepted range.
     */
    List<HistoryHeart> historyHearts = new ArrayList<>();
    /**
     * Highest and lowest blood pressure pair, compared by the DBP field first and SBP second. They
     * are never reset between requests, so each new reading is compared against the extremes
     * already held.
     */
    HistoryBlood maxinfo;
    HistoryBlood mininfo;
    /**
     * Sums over all sport records of the latest non-empty response. allRes is the summed des
     * value, and the mileage code divides it by 1000 for kilometres, so it is used as metres.
     */
    private int allKcal;
    private int allStep;
    private int allRes;
    private TextView tv_sport_kcal;
    private TextView tv_sport_mileage;
    private TextView tv_sport_step;
    private TextView tv_recently_blood;
    private TextView tv_max_blood_data;
    private TextView tv_min_blood_data;
    private TextView tv_heart_latest;
    private TextView tv_heart_max;
    private TextView tv_heart_min;
    /**
     * Five heart-rate band markers. The heart callback makes one of them visible and hides the
     * other four, according to the latest reading.
     */
    private RelativeLayout select_relativelayout;
    private RelativeLayout select_relativelayout_1;
    private RelativeLayout select_relativelayout_2;
    private RelativeLayout select_relativelayout_3;
    private RelativeLayout select_relativelayout_4;
    private TextView tv_hrv_latest;
    private TextView tv_hrv_max;
    private TextView tv_hrv_min;
    private TextView tv_oxygen_latest;
    private TextView tv_oxygen_max;
    private TextView tv_oxygen_min;
    private TextView tv_temp_latest;
    private TextView tv_temp_max;
    private TextView tv_temp_min;

    private TextView tv_temp_latest_unit;
    private TextView tv_temp_max_unit;
    private TextView tv_temp_min_unit;

    private TextView tv_blood_sugar_latest;
    private TextView tv_blood_sugar_max;
    private TextView tv_blood_sugar_min;


    private TextView tv_deep_sleep_hour;
    private TextView tv_deep_sleep_min;
    private TextView tv_light_sleep_hour;
    private TextView tv_light_sleep_min;
    private TextView tv_sleep_tag;
    private LinearLayout lay_sleep_time;
    private TextView tv_sleep_hour;
    private TextView tv_sleep_minute;
    private TextView tv_begin_sleep_time;
    private TextView tv_end_sleep_time;
    /**
     * Last parsed mode response. Its data flags choose which optional cards are visible and which
     * metrics are fetched, and a failed parse leaves the earlier value in place.
     */
    private FriendCareModeBean bean;
    /**
     * Pull-to-refresh container. The today-sleep callback ends a refresh, and so does the ECG
     * callback when a refresh is running.
     */
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Tappable cards that open detail screens. The handler toggles the visibility of the five
     * optional ones, and layoutElectrocardiogram is also tappable.
     */
    private LinearLayout heartView, hrv_view, blood_oxygen_view, respiratory_rate_view, temp_view, blood_sugar_view, sleepView, bloodview;
    private ImageView iv_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is chosen by NetTools.isMecare(), and initView looks up the same view ids in
        // either one.
        if (NetTools.isMecare()) {
            setContentView(R.layout.friend_care_main_mecare);
        } else {
            setContentView(R.layout.friend_care_main);
        }
        changeTitle(getString(R.string.care));
        showBack();
        Intent intent = getIntent();

        devId = intent.getStringExtra("devId");
        phone = intent.getStringExtra("phone");
        // initView must run before any request, because every callback writes into the views that
        // it looks up.
        initView();
        // The sleep code parses this string back with the pattern yyyy-MM-dd. If the pattern does
        // not match, getStringToDate returns the current time instead.
        dateTime = Tools.transformNowTime(System.currentTimeMillis());
        getSportRequest(devId, dateTime);
        getBloodRequest(devId, dateTime);
        getHeartRequest(devId, dateTime);
        getTodaySleepRequest(devId, dateTime);
        // The ECG is requested only here, and pull-to-refresh does not repeat this request.
        requestElectrocardiogramData(devId, dateTime);
        initData();

        // The mode check runs last. Its answer reaches the handler, which starts the requests for
        // whichever optional metrics are enabled.
        getAction();
    }

    private void initData() {

        ImageView img_breathe = findViewById(R.id.img_breathe);
        img_breathe.setImageResource(R.drawable.breathe_anim);
        // The cast needs breathe_anim to be an animation-list resource; any other drawable type
        // throws ClassCastException here.
        AnimationDrawable breathAnim = (AnimationDrawable) img_breathe.getDrawable();
        breathAnim.start();
    }


    /**
     * Holds the ECG trace. showCarView replaces its Cardiograph2View child on each ECG response.
     */
    private RelativeLayout car_relativelayout;

    private void initView() {
        tv_hrv = findViewById(R.id.tv_hrv);
        car_relativelayout = findViewById(R.id.car_relativelayout);

        layoutElectrocardiogram = findViewById(R.id.ecg_layout);
        iv_time = findViewById(R.id.care_time);
        // The two builds style the status bar in different ways and use different clock icons.
        if (NetTools.isMecare()) {
            ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
            iv_time.setImageResource(R.mipmap.timmer);
        } else {
            Tools.setBarColor(this, findViewById(R.id.view));
            iv_time.setImageResource(R.mipmap.timmers);
        }
        smartRefreshLayout = findViewById(R.id.smartRefreshLayout);
        // Only pull-down is used; load-more stays disabled.
        smartRefreshLayout.setEnableLoadmore(false);
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh repeats sport, blood, heart and today-sleep with the dateTime fixed in
                // onCreate. It then reruns the mode check, which refetches every optional metric
                // that is enabled.
                getSportRequest(devId, dateTime);
                getBloodRequest(devId, dateTime);
                getHeartRequest(devId, dateTime);
                getTodaySleepRequest(devId, dateTime);
                getAction();
            }
        });

        layoutElectrocardiogram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ECG detail screen receives the id under both the userId key and the devId
                // key, along with the phone number.
                startActivity(new Intent(FriendCareMainActivity.this, ElectrocardiogramDetailsActivity.class)
                        .putExtra("userId",devId)
                        .putExtra("phone", phone)
                        .putExtra("devId", devId));
            }
        });

        RelativeLayout conview = findViewById(R.id.conview);
        tv_sport_kcal = findViewById(R.id.tv_sport_kcal);
        tv_sport_mileage = findViewById(R.id.tv_sport_mileage);
        tv_sport_step = findViewById(R.id.tv_sport_step);
        conview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sport, blood, heart and sleep detail screens get the id as userId.
                startActivity(new Intent(FriendCareMainActivity.this, SportCareDetailsActivity.class)
                        .putExtra("userId",devId));
            }
        });
//血压数据
        tv_recently_blood = findViewById(R.id.tv_recently_blood);
        tv_max_blood_data = findViewById(R.id.tv_max_blood_data);
        tv_min_blood_data = findViewById(R.id.tv_min_blood_data);
        bloodview = findViewById(R.id.bloodview);
        bloodview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FriendCareMainActivity.this, BloodCareDetailsActivity.class)
                        .putExtra("userId",devId));
            }
        });
//心率数据
        tv_heart_latest = findViewById(R.id.tv_heart_latest);
        tv_heart_max = findViewById(R.id.tv_heart_max);
        tv_heart_min = findViewById(R.id.tv_heart_min);
        select_relativelayout = findViewById(R.id.select_relativelayout);
        select_relativelayout_1 = findViewById(R.id.select_1);
        select_relativelayout_2 = findViewById(R.id.select_2);
        select_relativelayout_3 = findViewById(R.id.select_3);
        select_relativelayout_4 = findViewById(R.id.select_4);

//        心率变异
        tv_hrv_latest = findViewById(R.id.tv_hrv_latest);
        tv_hrv_max = findViewById(R.id.tv_hrv_max);
        tv_hrv_min = findViewById(R.id.tv_hrv_min);

//        血氧
        tv_oxygen_latest = findViewById(R.id.tv_oxygen_latest);
        tv_oxygen_max = findViewById(R.id.tv_oxygen_max);
        tv_oxygen_min = findViewById(R.id.tv_oxygen_min);

//        温度
        tv_temp_latest = findViewById(R.id.tv_temp_latest);
        tv_temp_max = findViewById(R.id.tv_temp_max);
        tv_temp_min = findViewById(R.id.tv_temp_min);

        tv_temp_latest_unit = findViewById(R.id.tv_temp_latest_unit);
        tv_temp_max_unit = findViewById(R.id.tv_temp_max_unit);
        tv_temp_min_unit = findViewById(R.id.tv_temp_min_unit);

//        血糖
        tv_blood_sugar_latest = findViewById(R.id.tv_blood_sugar_latest);
        tv_blood_sugar_max = findViewById(R.id.tv_blood_sugar_max);
        tv_blood_sugar_min = findViewById(R.id.tv_blood_sugar_min);

        heartView = findViewById(R.id.heartview);
        hrv_view = findViewById(R.id.hrv_view);
        blood_oxygen_view = findViewById(R.id.blood_oxygen_view);
        respiratory_rate_view = findViewById(R.id.respiratory_rate_view);
        temp_view = findViewById(R.id.temp_view);
        blood_sugar_view = findViewById(R.id.blood_sugar_view);

        heartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FriendCareMainActivity.this, HeartCareDetailsActivity.class)
                        .putExtra("userId",devId));
            }
        });
        // The HRV, oxygen, respiratory, temperature and blood sugar detail screens get the id
        // under the devId key.
        hrv_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FriendCareMainActivity.this, HRVCareDetailActivity.class)
                        .putExtra("devId",devId));
            }
        });
        blood_oxygen_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FriendCareMainActivity.this, OxygenCareDetailActivity.class)
                        .putExtra("devId",devId));
            }
        });
        respiratory_rate_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FriendCareMainActivity.this, RespiratoryRateCareDetailActivity.class)
                        .putExtra("devId",devId));
            }
        });
        temp_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FriendCareMainActivity.this, TempCareDetailActivity.class)
                        .putExtra("devId",devId));
            }
        });
        blood_sugar_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FriendCareMainActivity.this, BloodSugarCareDetailActivity.class)
                        .putExtra("devId",devId));
            }
        });
//睡眠数据
//深睡
        tv_deep_sleep_hour = findViewById(R.id.tv_deep_sleep_hour);
        tv_deep_sleep_min = findViewById(R.id.tv_deep_sleep_min);
//浅睡
        tv_light_sleep_hour = findViewById(R.id.tv_light_sleep_hour);
        tv_light_sleep_min = findViewById(R.id.tv_light_sleep_min);
//        睡眠总时间
        tv_sleep_tag = findViewById(R.id.tv_sleep_tag);
        // The total-sleep tag and its row start hidden. The previous-day sleep callback still
        // writes tv_sleep_hour and tv_sleep_minute.
        tv_sleep_tag.setVisibility(View.GONE);
        lay_sleep_time = findViewById(R.id.lay_sleep_time);
        lay_sleep_time.setVisibility(View.GONE);

        tv_sleep_hour = findViewById(R.id.tv_sleep_hour);
        tv_sleep_minute = findViewById(R.id.tv_sleep_minute);
//睡眠起始时间
        tv_begin_sleep_time = findViewById(R.id.tv_begin_sleep_time);
        tv_end_sleep_time = findViewById(R.id.tv_end_sleep_time);
        sleepView = findViewById(R.id.sleepview);
        sleepView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FriendCareMainActivity.this, SleepCareDetailsActivity.class)
                        .putExtra("userId",devId));
            }
        });
    }

    /**
     * Posts the id and day for sport data. On a non-null answer it sums calories, steps and
     * distance over every record in the first data entry, then writes calories, distance, and
     * either the step count or an estimated number of minutes.
     */
    public void getSportRequest(String devId, String day) {

        Map<String, String> map = new HashMap<>();
        map.put("userId", devId);
        map.put("day", day);


        HttpUtils.getInstance().postMsgAsynHttp(this, "https://web-api.vendor.example/smartam/sportDay", map, new HttpUtils.HttpCallback() {

            @Override
            public void onSuccess(String result) {


                if (result != null) {

                    System.out.println("dev-----sport==" + result);


                    try {


                        HistorySportResponse historySport = new Gson().fromJson(result, HistorySportResponse.class);

                        List<HistorySportResponse.DataBean> data1 = historySport.data;


                        // Only the first data entry is read. A missing or empty list shows "-" in
                        // all three sport fields.
                        if (data1 != null && data1.size() > 0) {
                            // mlist is a JSON string that may nest arrays. Every square bracket is
                            // removed and a single pair is put back, so "[[{..},{..}],[{..}]]"
                            // becomes one flat "[{..},{..},{..}]".
                            String a = data1.get(0).mlist;
                            String replace = a.replaceAll("\\[", "");
                            String replace1 = replace.replaceAll("]", "");
                            String b = "[" + replace1 + "]";
                            // The totals are zeroed only once a non-empty response has arrived.
                            allKcal = 0;
                            allStep = 0;
                            allRes = 0;
                            try {
                                JSONArray arr = new JSONArray(b);
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject childJsonObject = arr.getJSONObject(i);
                                    // optInt yields 0 for a missing key, so a record without cakl,
                                    // step or des adds nothing instead of throwing.
                                    allKcal += childJsonObject.optInt("cakl");
                                    allStep += childJsonObject.optInt("step");
                                    allRes += childJsonObject.optInt("des");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            tv_sport_kcal.setText(allKcal + getString(R.string.kcal));
                            // When readUnit(1) is 1 the distance is shown in miles (divided by
                            // 1609.344), otherwise in kilometres (divided by 1000), with three
                            // decimals. A value of 5000 shows as 3.107 mile or 5.000 km.
                            if (Tools.readUnit(1, FriendCareMainActivity.this) == 1) {
                                tv_sport_mileage.setText(String.format("%.3f", (float) allRes / 1609.344f) + getString(R.string.mile));
                            } else {
                                tv_sport_mileage.setText(String.format("%.3f", (float) allRes / 1000f) + getString(R.string.km));
                            }

                            // The Mecare layout shows the raw step count here. The other layout
                            // gets estimated minutes, written further down.
                            if (NetTools.isMecare()) {
                                tv_sport_step.setText(allStep + getString(R.string.step));
                            }

                            // Per-step distances scale with the height from Tools.readCm, using a
                            // slightly larger factor when readSex returns 0. The walk figure is
                            // always 1.5 times the run figure.
                            int sex = Tools.readSex(FriendCareMainActivity.this);
                            int cm = Tools.readCm(FriendCareMainActivity.this);

                            double run_calibration = 0;
                            if (sex == 0) {
                                run_calibration = cm * 0.00415;
                            } else {
                                run_calibration = cm * 0.00413;
                            }

                            double walk_calibration = 0;

                            double run_step = 0;

                            if (sex == 0) {
                                walk_calibration = (cm * 0.00415) * 1.5;
                            } else {
                                walk_calibration = (cm * 0.00413) * 1.5;
                            }

                            // The two step counts solve run_step + walk_step = allStep and
                            // run_calibration·run_step + walk_calibration·walk_step = allRes, so
                            // both the step count and the distance match. With cm 170, sex 0, 1000
                            // steps and 800 m: rates 0.7055 and 1.05825, walk_step = (800 − 705.5)
                            // / 0.35275 ≈ 267.9, and run_step ≈ 732.1.
                            run_step =  allStep - ((allRes - run_calibration * allStep) / (walk_calibration - run_calibration));
                            double walk_step = (allRes - run_calibration * allStep) / (walk_calibration - run_calibration);
                            // Minutes count run_step at 100 per minute and walk_step at 140 per
                            // minute, truncated to an int. In the example, 7.32 + 1.91 gives 9.
                            int time = (int) (run_step / 100 + walk_step / 140);
                            if (!NetTools.isMecare()) {
                                tv_sport_step.setText(time + getString(R.string.minz));
                            }

                        } else {
                            tv_sport_kcal.setText("-");
                            tv_sport_mileage.setText("-");
                            tv_sport_step.setText("-");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }
        });

    }

    /**
     * Fetches the day's blood pressure and sorts each record's two numbers into the DBP and SBP
     * fields. It drops implausible pairs, then shows the most recent pair and the highest and
     * lowest pairs.
     */
    public void getBloodRequest(String devId, String day) {


        // The list is cleared when the request is made, not when its answer arrives.
        historyBloods.clear();
        Map<String, String> map = new HashMap<>();
        map.put("userId", devId);
        map.put("day", day);


        HttpUtils.getInstance().postMsgAsynHttp(this, "https://web-api.vendor.example/smartam/bloodDay", map, new HttpUtils.HttpCallback() {

            @Override
            public void onSuccess(String result) {

                if (result != null) {
                    try {


                        HistoryBloodResponse historyBloodResponse = gson.fromJson(result, HistoryBloodResponse.class);
                        List<HistoryBloodResponse.DataBean> data = historyBloodResponse.data;


                        if (data != null && data.size() > 0) {
                            String a = data.get(0).mlist;

                            String replace = a.replaceAll("\\[", "");
                            String replace1 = replace.replaceAll("]", "");
                            String b = "[" + replace1 + "]";
                            try {
                                // The whole text is lowercased before parsing, so keys sent in any
                                // letter case match the lowercase names read below.
                                JSONArray arr = new JSONArray(b.toLowerCase());


                                // a1 and b1 are running sums of dbp and sbp over all records so
                                // far, not the values of the current record. The values are kept
                                // as sent while the dbp sum is larger, and swapped otherwise. For
                                // a first record with dbp 80 and sbp 120, the sums are 80 and 120,
                                // so DBP becomes 120 and SBP becomes 80.
                                int a1 = 0;
                                int b1 = 0;
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject childJsonObject = arr.getJSONObject(i);

                                    HistoryBlood blood = new HistoryBlood();

                                    a1 += childJsonObject.getInt("dbp");
                                    b1 += childJsonObject.getInt("sbp");

                                    if (a1 > b1) {
                                        blood.setDBP(childJsonObject.getInt("dbp"));
                                        blood.setSBP(childJsonObject.getInt("sbp"));
                                    } else {
                                        blood.setDBP(childJsonObject.getInt("sbp"));
                                        blood.setSBP(childJsonObject.getInt("dbp"));
                                    }
                                    blood.setRtime(childJsonObject.getLong("rtime"));
                                    blood.setUserId("");
                                    // The DBP field must lie in 70..250 and SBP in 40..160, and
                                    // DBP must exceed SBP by 10 to 80. The 120/80 example passes
                                    // with a gap of 40, while 118/110 is dropped with a gap of 8.
                                    if ((blood.SBP < 40 || blood.SBP > 160) || (blood.DBP < 70 || blood.DBP > 250) || (blood.DBP - blood.SBP < 10 || blood.DBP - blood.SBP > 80)) {
                                        continue;
                                    }
                                    historyBloods.add(blood);
                                }

                                if (historyBloods.size() > 0) {
                                    // The deduplicated list replaces the field. Sorting puts the
                                    // largest rtime first, so index 0 is the latest reading.
                                    historyBloods = Tools.removeBloodDuplicate(historyBloods);
                                    Collections.sort(historyBloods, (info1, info2) -> (int) (info2.getRtime() - info1.getRtime()));
                                    HistoryBlood blood = historyBloods.get(0);
                                    tv_recently_blood.setText(blood.getDBP() + "/" + blood.getSBP());

                                } else {
                                    tv_recently_blood.setText("--/--");
                                }

                                // The highest pair is picked by the DBP field, with SBP breaking
                                // ties, and the lowest pair the same way in reverse. From 120/85
                                // and 120/80, the highest is 120/85 and the lowest is 120/80.
                                for (HistoryBlood info : historyBloods) {



                                    if (maxinfo == null) {
                                        maxinfo = info;
                                    } else {
                                        if (info.getDBP() > maxinfo.getDBP()) {
                                            maxinfo = info;
                                        } else if (info.getDBP() == maxinfo.getDBP()) {
                                            if (info.getSBP() > maxinfo.getSBP()) {
                                                maxinfo = info;
                                            }
                                        }
                                    }

                                    if (mininfo == null) {
                                        mininfo = info;
                                    } else {
                                        if (info.getDBP() < mininfo.getDBP()) {
                                            mininfo = info;
                                        } else if (info.getDBP() == mininfo.getDBP()) {
                                            if (info.getSBP() < mininfo.getSBP()) {
                                                mininfo = info;
                                            }
                                        }
                                    }
                                }

                                if (mininfo == null) {
                                    tv_min_blood_data.setText("--/--");
                                } else {
                                    tv_min_blood_data.setText(String.format("%d/%d", mininfo.getDBP(), mininfo.getSBP()));
                                }

                                if (maxinfo == null) {
                                    tv_max_blood_data.setText("--/--");
                                } else {
                                    tv_max_blood_data.setText(String.format("%d/%d", maxinfo.getDBP(), maxinfo.getSBP()));
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            // With no data entry, all three blood labels show the placeholder.
                            tv_recently_blood.setText("--/--");
                            tv_max_blood_data.setText("--/--");
                            tv_min_blood_data.setText("--/--");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });

    }

    /**
     * Fetches the day's heart records. It shows the highest and lowest rate within 40..200, shows
     * the latest raw rate, and makes the matching band marker visible.
     */
    public void getHeartRequest(String devId, String day) {

        historyHearts.clear();

        Map<String, String> map = new HashMap<>();
        map.put("userId", devId);
        map.put("day", day);
        HttpUtils.getInstance().postMsgAsynHttp(this, "https://web-api.vendor.example/smartam/heartDay", map, new HttpUtils.HttpCallback() {

            @Override
            public void onSuccess(String result) {

                if (result != null) {

                    try {


                        HistoryHeartResponse historyHeartResponse = new Gson().fromJson(result, HistoryHeartResponse.class);

                        List<HistoryHeartResponse.HeartBean> data2 = historyHeartResponse.data;

                        if (data2 != null && data2.size() > 0) {
                            String a = data2.get(0).mlist;
                            String replace = a.replaceAll("\\[", "");
                            String replace1 = replace.replaceAll("]", "");
                            String b = "[" + replace1 + "]";

                            try {
                                JSONArray arr = new JSONArray(b);
                                // Both start values lie just outside the accepted range. If one is
                                // still unchanged after the loop, no reading was accepted and that
                                // label keeps its earlier text.
                                int max = 39;
                                int min = 221;
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject childJsonObject = arr.getJSONObject(i);
                                    HistoryHeart heart = new HistoryHeart();
                                    heart.setHour(childJsonObject.getInt("hour"));
                                    heart.setRtime(childJsonObject.getLong("rtime"));
                                    heart.setHeartTimes(childJsonObject.getInt("heartTimes"));
                                    // Every record is stored for the "latest" value, including
                                    // records outside 40..200. Only the highest and lowest are
                                    // range-checked.
                                    historyHearts.add(heart);

                                    int times = childJsonObject.getInt("heartTimes");
                                    if (times >= 40 && times <= 200) {

                                        if (times > max) {
                                            max = times;
                                        }

                                        if (times < min) {
                                            min = times;
                                        }
                                    }
                                }
                                if (max != 39) {
                                    tv_heart_max.setText("" + max);
                                }

                                if (min != 221) {
                                    tv_heart_min.setText("" + min);
                                }


                                // Records are sorted newest first by rtime. With an empty array,
                                // get(0) throws IndexOutOfBoundsException, which the outer catch
                                // prints, and the latest label and the band stay unchanged.
                                Collections.sort(historyHearts, (o1, o2) -> (int) (o2.getRtime() - o1.getRtime()));
                                int heartTimes = historyHearts.get(0).getHeartTimes();
                                tv_heart_latest.setText("" + heartTimes);
                                // Bands: 1–59 shows select_relativelayout, 60–89
                                // select_relativelayout_1, 90–119 select_relativelayout_2 and
                                // 120–149 select_relativelayout_3. Anything else, including 0,
                                // negative values and 150 or more, shows select_relativelayout_4.
                                // A reading of 95 shows only select_relativelayout_2.
                                if (heartTimes > 0 && heartTimes < 60) {
                                    select_relativelayout.setVisibility(View.VISIBLE);
                                    select_relativelayout_1.setVisibility(View.GONE);
                                    select_relativelayout_2.setVisibility(View.GONE);
                                    select_relativelayout_3.setVisibility(View.GONE);
                                    select_relativelayout_4.setVisibility(View.GONE);

                                } else if (heartTimes >= 60 && heartTimes < 90) {
                                    select_relativelayout.setVisibility(View.GONE);
                                    select_relativelayout_1.setVisibility(View.VISIBLE);
                                    select_relativelayout_2.setVisibility(View.GONE);
                                    select_relativelayout_3.setVisibility(View.GONE);
                                    select_relativelayout_4.setVisibility(View.GONE);

                                } else if (heartTimes >= 90 && heartTimes < 120) {
                                    select_relativelayout.setVisibility(View.GONE);
                                    select_relativelayout_1.setVisibility(View.GONE);
                                    select_relativelayout_2.setVisibility(View.VISIBLE);
                                    select_relativelayout_3.setVisibility(View.GONE);
                                    select_relativelayout_4.setVisibility(View.GONE);

                                } else if (heartTimes >= 120 && heartTimes < 150) {
                                    select_relativelayout.setVisibility(View.GONE);
                                    select_relativelayout_1.setVisibility(View.GONE);
                                    select_relativelayout_2.setVisibility(View.GONE);
                                    select_relativelayout_3.setVisibility(View.VISIBLE);
                                    select_relativelayout_4.setVisibility(View.GONE);

                                } else {
                                    select_relativelayout.setVisibility(View.GONE);
                                    select_relativelayout_1.setVisibility(View.GONE);
                                    select_relativelayout_2.setVisibility(View.GONE);
                                    select_relativelayout_3.setVisibility(View.GONE);
                                    select_relativelayout_4.setVisibility(View.VISIBLE);
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            tv_heart_latest.setText("--");
                            tv_heart_max.setText("--");
                            tv_heart_min.setText("--");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        });

    }

    /**
     * Sleep records from the two sleep-day requests. slist holds the merged, filtered night, and
     * the totals and times are computed from it.
     */
    List<HistorySleepResponse.SleepBean> todayHistorySleepList = new ArrayList<>();
    List<HistorySleepResponse.SleepBean> yesterdayHistorySleepList = new ArrayList<>();
    private List<HistorySleepResponse.SleepBean> yesterdaySleepBeans;


    List<HistorySleepResponse.SleepBean> slist = new ArrayList<>();

    /**
     * Fetches today's sleep records, then chains a request for the previous date, because the
     * merge accepts records that start from 20:00 the evening before. Totals are computed only
     * when that second answer arrives.
     */
    public void getTodaySleepRequest(String devId, String day) {

        // Cleared when the request is made. The list refills only if the answer has data, so an
        // empty answer leaves it empty.
        todayHistorySleepList.clear();
        Map<String, String> map = new HashMap<>();
        map.put("userId", devId);
        map.put("day", day);

        HttpUtils.getInstance().postMsgAsynHttp(this, "https://web-api.vendor.example/smartam/sleepDay", map, new HttpUtils.HttpCallback() {

            @Override
            public void onSuccess(String result) {
                if (result != null) {

                    try {


                        HistorySleepResponse historySleepResponse = new Gson().fromJson(result, HistorySleepResponse.class);

                        List<HistorySleepResponse.SleepBean> data1 = historySleepResponse.data;
                        if (data1 != null && data1.size() > 0) {
                            todayHistorySleepList.addAll(data1);
                        }

                        // "Yesterday" is the day before dateTime, formatted as yyyy-MM-dd
                        // in the device's default locale.
                        long l = getStringToDate(dateTime, "yyyy-MM-dd") + 12 * 60 * 60 * 1000;
                        // The code starts from noon of dateTime and steps back 24 hours, landing
                        // at noon of the previous date. An hour gained or lost to a
                        // daylight-saving change therefore cannot move the result to a different
                        // date.
                        long l1 = l - 24 * 60 * 60 * 1000;
                        Date date = new Date(l1);
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

                        String s1 = format.format(date);
                        // The previous-day request is made only after today's records are stored,
                        // so GetFixedDataOfSleep sees both lists.
                        getYesterdaySleepRequest(devId, s1);
                        // The refresh spinner stops here, before the previous-day answer arrives.
                        smartRefreshLayout.finishRefresh();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }
        });


    }


    /**
     * Fetches the previous date's records, merges them with today's list through
     * GetFixedDataOfSleep, and sums deep, light and total sleep. It also writes the start time of
     * the night and the end time of the night.
     */
    public void getYesterdaySleepRequest(String devId, String day) {
        yesterdayHistorySleepList.clear();
        slist.clear();
        Map<String, String> map = new HashMap<>();
        map.put("userId", devId);
        map.put("day", day);
        HttpUtils.getInstance().postMsgAsynHttp(this, "https://web-api.vendor.example/smartam/sleepDay", map, new HttpUtils.HttpCallback() {

            @Override
            public void onSuccess(String result) {
                if (result != null) {

                    try {


                        HistorySleepResponse historySleepResponse = gson.fromJson(result, HistorySleepResponse.class);

                        yesterdaySleepBeans = historySleepResponse.data;
                        if (yesterdaySleepBeans != null && yesterdaySleepBeans.size() > 0) {
                            yesterdayHistorySleepList.addAll(yesterdaySleepBeans);
                        }

                        // The previous-day records are passed first and today's records second.
                        // GetFixedDataOfSleep relies on that order when it compares each record
                        // with the one before it.
                        slist.addAll(GetFixedDataOfSleep(yesterdayHistorySleepList, todayHistorySleepList, dateTime));

                        // The deduplicated list replaces slist. The totals and the begin and end
                        // times below use only this list.
                        slist = Tools.removeSleepDuplicate(slist);


                        int allSleep = 0;
                        int deepSleep = 0;
                        int lightSleep = 0;
                        for (HistorySleepResponse.SleepBean bean : slist) {
                            String mlist = bean.mlist;
                            // A record whose qsTimes and dsTimes are both 0 holds its detail only
                            // in mlist, so its segments are parsed. sleepType 1 counts as deep and
                            // any other type as light, and every segment adds to the total.
                            if (bean.qsTimes == 0 && bean.dsTimes == 0) {
                                mlist = mlist.replaceAll("\\[", "").replaceAll("]", "");
                                // Backslashes are removed as well, so an escaped body such as
                                // {\"sleepLong\":60} parses as plain JSON.
                                mlist = mlist.replaceAll("\\\\", "");
                                mlist = "[" + mlist + "]";
                                try {
                                    JSONArray arr = new JSONArray(mlist);
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject childJsonObject = arr.getJSONObject(i);

                                        int sleepLong = childJsonObject.getInt("sleepLong");

                                        allSleep += sleepLong;

                                        int sleepType = childJsonObject.getInt("sleepType");
                                        if (sleepType == 1) {
                                            deepSleep += sleepLong;
                                        } else {
                                            lightSleep += sleepLong;
                                        }

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // A record with summary counts adds dsTimes to deep and qsTimes to
                                // light. The total is then reset to deep plus light so far, which
                                // already includes segments parsed from earlier records.
                                deepSleep += bean.dsTimes;
                                lightSleep += bean.qsTimes;
                                allSleep = deepSleep + lightSleep;
                            }
                        }


                        // The totals are seconds. A total of 27000 shows as "07" hours and "30"
                        // minutes.
                        tv_sleep_hour.setText(parseHour(allSleep));
                        tv_sleep_minute.setText(parseMinute(allSleep));
                        // The four deep and light fields are written only when tv_deep_sleep_hour
                        // was found in the current layout.
                        if (tv_deep_sleep_hour != null) {
                            tv_deep_sleep_hour.setText(parseHour(deepSleep));
                            tv_deep_sleep_min.setText(parseMinute(deepSleep));

                            tv_light_sleep_hour.setText(parseHour(lightSleep));
                            tv_light_sleep_min.setText(parseMinute(lightSleep));
                        }

                        // After Tools.sortListSleep, the beginTime of the first record and the
                        // endTime of the last record frame the night. With no records, both read
                        // "00:00".
                        if (slist.size() > 0) {
                            slist = Tools.sortListSleep(slist);
                            HistorySleepResponse.SleepBean sleepBean1 = slist.get(0);
                            HistorySleepResponse.SleepBean sleepBean2 = slist.get(slist.size() - 1);

                            tv_begin_sleep_time.setText(Tools.fameDate(Tools.getTime(sleepBean1.beginTime)));
                            tv_end_sleep_time.setText(Tools.fameDate(Tools.getTime(sleepBean2.endTime)));
                        } else {
                            tv_begin_sleep_time.setText("00:00");
                            tv_end_sleep_time.setText("00:00");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }
        });


    }

    /**
     * Joins pre then tail, and keeps a record only if it begins inside the window and after the
     * end of the element just before it in the joined list. That element is compared whether or
     * not it was kept. For 22:00–23:00, 22:30–02:00 and 02:30–06:00, the second is dropped for
     * overlapping, and the third is kept because it starts after 02:00.
     */
    public List<HistorySleepResponse.SleepBean> GetFixedDataOfSleep(List<HistorySleepResponse.SleepBean> pre, List<HistorySleepResponse.SleepBean> tail, String time) {

        List<HistorySleepResponse.SleepBean> datas = new ArrayList<>();
        List<HistorySleepResponse.SleepBean> datas1 = new ArrayList<>();

        datas1.addAll(pre);
        datas1.addAll(tail);

        int size = datas1.size();


        // Midnight of time, in the default time zone, anchors the window.
        long l = getStringToDate(time, "yyyy-MM-dd");
        //取开始时间在前一天20点到当天8点之间的睡眠数据
        long bk1_start = l - 4 * 60 * 60 * 1000;//前一天20点
        long bk1_end = l + 8 * 60 * 60 * 1000;//当天8点
        for (int i = 0; i < size; i++) {

            boolean bk1_flag = (Tools.getTime(datas1.get(i).beginTime) >= bk1_start && Tools.getTime(datas1.get(i).beginTime) < bk1_end);
            if (bk1_flag) {
                if ((i > 0 && Tools.getTime(datas1.get(i).beginTime) > Tools.getTime(datas1.get(i - 1).endTime)) || i == 0) {
                    datas.add(datas1.get(i));
                }
            }
        }

        return datas;

    }


    //时间字符串转换为时间戳
    public static long getStringToDate(String time, String format) {
        // Parses with the default locale and time zone. If parsing fails, the initial new Date()
        // is kept, so the current time is returned instead of an exception.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        Date date = new Date();
        try {
            date = simpleDateFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    /**
     * Whole hours in a count of seconds, padded to two digits. 3599 gives "00" and 36000 gives
     * "10"; 100 hours or more print in full.
     */
    public String parseHour(int time) {
        int s = time / 60 / 60;
        return s >= 10 ? "" + s : "0" + s;
    }

    /**
     * Minutes left after the whole hours, padded to two digits. 3725 seconds gives "02".
     */
    public String parseMinute(int time) {
        int m = time / 60 % 60;
        return m >= 10 ? "" + m : "0" + m;
    }

    /**
     * Integer samples of the latest ECG response (blist), and the part of them that is drawn
     * (blist_change). Both are cleared on each response.
     */
    private List<Integer> blist = new ArrayList<>();
    private List<Integer> blist_change = new ArrayList<>();
    private LinearLayout layoutElectrocardiogram;
    private TextView tv_hrv;

    /**
     * Fetches the day's ECG records and turns the first record's comma-separated samples into
     * integers. It then has showCarView draw the trace and stores that record's hrHz for the HRV
     * label.
     */
    private void requestElectrocardiogramData(String devId, String day) {

        Map<String, String> map = new HashMap<>();
        map.put("userId", devId);
        map.put("day", day);
        System.out.println("dev-----devid==" + devId + "--" + day);

        HttpUtils.getInstance().postMsgAsynHttp(this, "https://web-api.vendor.example/smartam/heartlineDay", map, new HttpUtils.HttpCallback() {

            @Override
            public void onSuccess(String result) {

                System.out.println("dev--------result==" + result);

                // Any running refresh is ended before the result is checked, so even a null answer
                // stops the spinner.
                if (smartRefreshLayout != null && smartRefreshLayout.isRefreshing()) {
                    smartRefreshLayout.finishRefresh();
                }

                if (result == null) {
                    return;
                }

                try {

                    blist.clear();
                    blist_change.clear();

                    // A parse failure is only printed. electrocardiograms then keeps its previous
                    // list, and the code below draws from that list.
                    try {
                        FriendCareECGListBean ecgListBean = gson.fromJson(result, FriendCareECGListBean.class);
                        electrocardiograms = ecgListBean.data;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (electrocardiograms != null && electrocardiograms.size() > 0) {
                        // Only the first record is drawn. Its data string has its brackets
                        // removed, so nested arrays join into one comma-separated list.
                        String mlist = electrocardiograms.get(0).data;
                        mlist = mlist.replaceAll("\\[", "");
                        mlist = mlist.replaceAll("]", "");

                        String[] blist2 = mlist.split(",");

                        // The loop stops before the last token, so the final value is never added.
                        // A blank token copies the value before it, or becomes 0 at the start.
                        // "5,,7,9" yields 5, 5, 7.
                        for (int i = 0; i < blist2.length - 1; i++) {

                            if ("".equals(blist2[i].trim())) {
                                if (i == 0) {
                                    blist2[i] = "0";
                                } else {
                                    blist2[i] = blist2[i - 1];
                                }
                            }
                            // A token that is not an integer throws NumberFormatException. The
                            // outer catch prints it, and nothing is drawn or labelled.
                            blist.add(Integer.parseInt(blist2[i].trim()));

                        }

                        care_hrv = String.valueOf(electrocardiograms.get(0).hrHz);

                        showCarView();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

    }

    private String care_hrv;

    /**
     * Puts a new Cardiograph2View from blist in car_relativelayout, in place of the one drawn
     * before, and shows the HRV text.
     */
    private void showCarView() {

        // 1000 samples draw indexes 280..999, which is 720 values. A list of 280 or fewer is drawn
        // whole.
        if (blist.size() > 280) {//跳过前280条数据
            for (int i = 280; i < blist.size(); i++) {
                blist_change.add(blist.get(i));
            }
        } else {
            blist_change.addAll(blist);
        }

        final Cardiograph2View cardiographView = new Cardiograph2View(this);

        cardiographView.setDatas(blist_change, true);

        float density = getResources().getDisplayMetrics().density;
        // The view is one density-independent pixel wide per sample. 720 samples at density 3.0
        // give a view 2160 pixels wide.
        int x = (int) (cardiographView.getDatas().size() * density);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(x, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Old traces are removed from the last index down, so removing one child does not shift
        // the index of a child not yet checked. Other child views stay.
        for (int i = car_relativelayout.getChildCount() - 1; i >= 0; i--) {
            if (car_relativelayout.getChildAt(i) instanceof Cardiograph2View) {
                car_relativelayout.removeViewAt(i);
            }
        }
        car_relativelayout.addView(cardiographView, lp);
        // make is given the same width that the layout params use, after the view has been
        // attached.
        cardiographView.make(x);
        cardiographView.invalidate();

        tv_hrv.setText("HRV:" + care_hrv);
    }

    /**
     * Asks for the device's mode flags. The finally block sends 10010 even when parsing throws, so
     * every non-null response reaches the handler, which works from whatever bean then holds.
     */
    public void getAction() {
        Map<String, String> valuePairs = new HashMap<>();
        valuePairs.put("devId", devId);
        HttpUtils.getInstance().postMsgAsynHttp(this, "https://web-api.vendor.example/smartam/checkBydevId", valuePairs, new HttpUtils.HttpCallback() {

            @Override
            public void onSuccess(String result) {


                if (result != null) {

                    System.out.println("dev------result=====" + result);

                    try {
                        FriendCareModeBean friendCareModeBean = new Gson().fromJson(result, FriendCareModeBean.class);
                        bean = friendCareModeBean;
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        handler.sendEmptyMessage(10010);
                    }

                }
            }
        });


    }

    /**
     * Parsed ECG records. This starts as an empty list, so the size check in the ECG callback
     * never meets null unless a parse yields null data.
     */
    private List<FriendCareECGListBean.Data> electrocardiograms = new ArrayList<>();

    /**
     * Turns spo2_bean into the latest, highest and lowest blood oxygen values, counting only
     * readings in 70..100. A missing bean shows "--" in all three fields.
     */
    public void loadMsg5() {
        if (spo2_bean == null) {
            tv_oxygen_latest.setText("--");
            tv_oxygen_max.setText("--");
            tv_oxygen_min.setText("--");
            return;
        }
        List<FriendCareSpo2Bean> friendCareSpo2Beans = new ArrayList<>();
        try {
            List<FriendCareDataBean.Data> beans = spo2_bean.data;
            for (FriendCareDataBean.Data data : beans) {
                // Each data entry's mlist is a JSON array string. If one entry fails to parse, the
                // loop stops and the entries parsed before it are kept.
                List<FriendCareSpo2Bean> friendCareSpo2Beans1 = new Gson().fromJson(data.mlist, new TypeToken<List<FriendCareSpo2Bean>>() {
                }.getType());
                friendCareSpo2Beans.addAll(friendCareSpo2Beans1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<FriendCareSpo2Bean> friendCareSpo2Beans1 = Tools.removeCareRealTimeBloodOxygenDuplicate(friendCareSpo2Beans);
        friendCareSpo2Beans1 = Tools.sortCareListBloodO2(friendCareSpo2Beans1);

        // The start values 0 and 101 lie outside 70..100, so a value still at its start value
        // means that no reading was accepted.
        int bloodoxygen1 = 0;//最大
        int bloodoxygen2 = 101;//最小
        int bloodoxygen3 = 0; //最新
        for (FriendCareSpo2Bean bean : friendCareSpo2Beans1) {

            if (bean.bloodoxygen < 70 || bean.bloodoxygen > 100) {
                continue;
            }

            if (bean.bloodoxygen > bloodoxygen1) {
                bloodoxygen1 = bean.bloodoxygen;
            }

            if (bean.bloodoxygen < bloodoxygen2) {
                bloodoxygen2 = bean.bloodoxygen;
            }

            // The first accepted reading after sorting becomes "latest". Sorted readings 97, 65,
            // 92 give latest 97, highest 97 and lowest 92, and 65 is skipped.
            if (bloodoxygen3 == 0) {
                bloodoxygen3 = bean.bloodoxygen;
            }

        }


        if (bloodoxygen3 != 0) {
            tv_oxygen_latest.setText(String.format("%d", bloodoxygen3));
        } else {
            tv_oxygen_latest.setText("--");
        }

        if (bloodoxygen1 != 0) {
            tv_oxygen_max.setText(String.format("%d", bloodoxygen1));
        } else {
            tv_oxygen_max.setText("--");
        }

        if (bloodoxygen2 != 101) {
            tv_oxygen_min.setText(String.format("%d", bloodoxygen2));
        } else {
            tv_oxygen_min.setText("--");
        }


    }

    /**
     * Turns rate_bean into the latest, highest and lowest respiratory rate, counting only 6..50.
     * The labels are looked up by id each time instead of being held in fields.
     */
    private void loadMsg6() {

        if (rate_bean == null) {
            ((TextView) findViewById(R.id.tv_recently_respiratory_rate)).setText("--");
            ((TextView) findViewById(R.id.tv_min_respiratory)).setText("--");
            ((TextView) findViewById(R.id.tv_max_respiratory)).setText("--");
            return;
        }

        List<FriendCareRateBean> friendCareRateBeans = new ArrayList<>();
        try {
            List<FriendCareDataBean.Data> beans = rate_bean.data;
            for (FriendCareDataBean.Data data : beans) {
                List<FriendCareRateBean> friendCareRateBeans1 = new Gson().fromJson(data.mlist, new TypeToken<List<FriendCareRateBean>>() {
                }.getType());
                friendCareRateBeans.addAll(friendCareRateBeans1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The lowest starts at 50 and the highest at 6, the ends of the accepted range. The latest
        // starts at 0 and takes the first accepted rate after sorting.
        int systodic1 = 0;//最新
        friendCareRateBeans = Tools.removeCareRealTimeRate(friendCareRateBeans);
        friendCareRateBeans = Tools.sortCareListRate(friendCareRateBeans);
        int systodic2 = 50;//最小
        int systodic3 = 6; //最大
        for (int i = 0; i < friendCareRateBeans.size(); i++) {
            boolean right = friendCareRateBeans.get(i).respiratoryrate >= 6 && friendCareRateBeans.get(i).respiratoryrate <= 50;
            if (right) {
                if (systodic2 > friendCareRateBeans.get(i).respiratoryrate) {
                    systodic2 = friendCareRateBeans.get(i).respiratoryrate;
                }

                if (systodic3 < friendCareRateBeans.get(i).respiratoryrate) {
                    systodic3 = friendCareRateBeans.get(i).respiratoryrate;
                }
                if (systodic1 == 0) {
                    systodic1 = friendCareRateBeans.get(i).respiratoryrate;
                }
            }

        }

        if (systodic1 != 0) {
            ((TextView) findViewById(R.id.tv_recently_respiratory_rate)).setText(String.format("%d", systodic1));
        } else {
            ((TextView) findViewById(R.id.tv_recently_respiratory_rate)).setText("--");
        }

        if (systodic3 != 6) {
            ((TextView) findViewById(R.id.tv_max_respiratory)).setText(String.format("%d", systodic3));
        } else {
            ((TextView) findViewById(R.id.tv_max_respiratory)).setText("--");
        }
        if (systodic2 != 50) {
            ((TextView) findViewById(R.id.tv_min_respiratory)).setText(String.format("%d", systodic2));
        } else {
            ((TextView) findViewById(R.id.tv_min_respiratory)).setText("--");
        }
    }

    /**
     * Turns hrv_bean into the latest, highest and lowest HRV, counting only positive values. The
     * highest and latest are capped at 150, and the lowest starts at 151.
     */
    private void loadMsg8() {

        int oxygen1 = 0;
        int oxygen2 = 151;
        int oxygen3 = 0;
        if (hrv_bean == null) {
            tv_hrv_latest.setText("--");
            tv_hrv_max.setText("--");
            tv_hrv_min.setText("--");
            return;
        }


        List<FriendCareHrvBean> friendCareHrvBeans = new ArrayList<>();

        try {
            List<FriendCareDataBean.Data> beans = hrv_bean.data;
            for (FriendCareDataBean.Data data : beans) {
                List<FriendCareHrvBean> friendCareTempBeans1 = new Gson().fromJson(data.mlist, new TypeToken<List<FriendCareHrvBean>>() {
                }.getType());
                friendCareHrvBeans.addAll(friendCareTempBeans1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        friendCareHrvBeans = Tools.removeCareRealTimeHrv(friendCareHrvBeans);
        friendCareHrvBeans = Tools.sortCareListHrv(friendCareHrvBeans);

        for (int i = 0; i < friendCareHrvBeans.size(); i++) {

            // Sorted values 160, 40, 90 give latest 150 (160 capped), highest 150 and lowest 40.
            if (friendCareHrvBeans.get(i).hrv > 0) {

                if (friendCareHrvBeans.get(i).hrv > oxygen1) {//获取最大值
                    oxygen1 = friendCareHrvBeans.get(i).hrv;
                    if (oxygen1 > 150) {
                        oxygen1 = 150;
                    }
                }

                if (friendCareHrvBeans.get(i).hrv != 0) {//获取最小值，不包括0
                    if (friendCareHrvBeans.get(i).hrv < oxygen2) {
                        oxygen2 = friendCareHrvBeans.get(i).hrv;

                    }
                }

                if (oxygen3 == 0) {//获取最新值
                    oxygen3 = friendCareHrvBeans.get(i).hrv;
                    if (oxygen3 > 150) {
                        oxygen3 = 150;
                    }

                }
            }
        }

        if (oxygen3 != 0) {
            tv_hrv_latest.setText(String.format("%d", oxygen3));
        } else {
            tv_hrv_latest.setText("--");
        }

        if (oxygen1 != 0) {
            tv_hrv_max.setText(String.format("%d", oxygen1));
        } else {
            tv_hrv_max.setText("--");
        }
        if (oxygen2 != 151) {
            tv_hrv_min.setText(String.format("%d", oxygen2));
        } else {
            tv_hrv_min.setText("--");
        }
    }

    /**
     * Turns temp_bean into the latest, highest and lowest temperature within 33..42 °C, and shows
     * them in °F when the unit setting asks for it.
     */
    private void loadMsg9() {

        if (temp_bean == null) {
            tv_temp_latest.setText("--");
            tv_temp_max.setText("--");
            tv_temp_min.setText("--");
            return;
        }

        List<FriendCareTempBean> friendCareTempBeans = new ArrayList<>();
        try {
            List<FriendCareDataBean.Data> beans = temp_bean.data;
            for (FriendCareDataBean.Data data : beans) {
                List<FriendCareTempBean> friendCareTempBeans1 = new Gson().fromJson(data.mlist, new TypeToken<List<FriendCareTempBean>>() {
                }.getType());
                friendCareTempBeans.addAll(friendCareTempBeans1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        List<FriendCareTempBean> friendCareTempBeans2 = new ArrayList<>();
        for (FriendCareTempBean tempBean : friendCareTempBeans) {
            // The test checks the float's string form, so 36.15 is dropped while 36.1 and 36.5 are
            // kept.
            if ((tempBean.temperature + "").endsWith(".15")) {
                continue;
            }

            if (tempBean.temperature < 33.0f) {//低于33度视为脏数据
                continue;
            }

            if (tempBean.temperature > 42.0f) {//高于42度视为脏数据
                continue;
            }

            friendCareTempBeans2.add(tempBean);
        }


        // Filtering happens before deduplication and sorting, so "latest" is the first accepted
        // value after the sort.
        friendCareTempBeans2 = Tools.removeCareRealTimeTemp(friendCareTempBeans2);
        friendCareTempBeans2 = Tools.sortCareListTemp(friendCareTempBeans2);


        //计算最大最小温度值
        float temp1 = -2000.0f;//最大
        // A start value of ±2000 that is still in place after the loop means the list was empty.
        float temp2 = 2000.0f;//最小
        for (FriendCareTempBean temperature : friendCareTempBeans2) {

            if (temperature.temperature > temp1) {
                temp1 = temperature.temperature;
            }

            if (temperature.temperature < temp2) {
                temp2 = temperature.temperature;
            }
        }


        // When readUnit(4) is 1, the labels switch to °F. Each value is then converted separately
        // as 1.8·C + 32, so 36.5 °C shows as 97.7.
        if (Tools.readUnit(4, this) == 1) {
            tv_temp_latest_unit.setText("°F");
            tv_temp_max_unit.setText("°F");
            tv_temp_min_unit.setText("°F");
        } else {
            tv_temp_latest_unit.setText("°C");
            tv_temp_max_unit.setText("°C");
            tv_temp_min_unit.setText("°C");

        }
        if (friendCareTempBeans2.size() > 0) {
            float tempeatrue2 = friendCareTempBeans2.get(0).temperature;
            if (Tools.readUnit(4, this) == 1) {
                tempeatrue2 = 1.8f * tempeatrue2 + 32;
            }
            tv_temp_latest.setText(String.format("%.1f", tempeatrue2));
        } else {
            tv_temp_latest.setText("--");
        }

        if (temp1 != -2000.0f) {//最大
            if (Tools.readUnit(4, this) == 1) {
                temp1 = 1.8f * temp1 + 32;
            }
            tv_temp_max.setText(String.format("%.1f", temp1));
        } else {
            tv_temp_max.setText("--");
        }

        if (temp2 != 2000.0f) {//最小
            if (Tools.readUnit(4, this) == 1) {
                temp2 = 1.8f * temp2 + 32;
            }
            tv_temp_min.setText(String.format("%.1f", temp2));
        } else {
            tv_temp_min.setText("--");
        }


    }

    /**
     * Turns blood_sugar_bean into the latest, highest and lowest blood sugar, counting only values
     * from 2.0 to 12.0 inclusive, shown with one decimal.
     */
    private void loadMsg10() {

        if (blood_sugar_bean == null) {
            tv_blood_sugar_latest.setText("--");
            tv_blood_sugar_max.setText("--");
            tv_blood_sugar_min.setText("--");
            return;
        }
        List<FriendCareBloodSugarBean> friendCareBloodSugarBeans = new ArrayList<>();
        try {
            List<FriendCareDataBean.Data> beans = blood_sugar_bean.data;
            for (FriendCareDataBean.Data data : beans) {
                List<FriendCareBloodSugarBean> friendCareBloodSugarBeans1 = new Gson().fromJson(data.mlist, new TypeToken<List<FriendCareBloodSugarBean>>() {
                }.getType());
                friendCareBloodSugarBeans.addAll(friendCareBloodSugarBeans1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sorted readings 6.2, 1.5, 7.8 keep 6.2 and 7.8, giving latest 6.2, highest 7.8 and
        // lowest 6.2.
        List<FriendCareBloodSugarBean> friendCareBloodSugarBeans1 = new ArrayList<>();
        for (FriendCareBloodSugarBean interestingBloodSugarBean : friendCareBloodSugarBeans) {
            if (interestingBloodSugarBean.bloodSugar < 2.0f) {
                continue;
            }

            if (interestingBloodSugarBean.bloodSugar > 12.0f) {
                continue;
            }

            friendCareBloodSugarBeans1.add(interestingBloodSugarBean);
        }


        friendCareBloodSugarBeans1 = Tools.removeCareRealTimeBloodSugar(friendCareBloodSugarBeans1);
        friendCareBloodSugarBeans1 = Tools.sortCareListBloodSugar(friendCareBloodSugarBeans1);


        float f1 = -2000.0f;//最大
        float f2 = 2000.0f;//最小
        for (FriendCareBloodSugarBean bloodSugarBean : friendCareBloodSugarBeans1) {

            if (bloodSugarBean.bloodSugar > f1) {
                f1 = bloodSugarBean.bloodSugar;
            }

            if (bloodSugarBean.bloodSugar < f2) {
                f2 = bloodSugarBean.bloodSugar;
            }

        }


        if (friendCareBloodSugarBeans1.size() > 0) {
            float tempeatrue2 = friendCareBloodSugarBeans1.get(0).bloodSugar;
            tv_blood_sugar_latest.setText(String.format("%.1f", tempeatrue2));
        } else {
            tv_blood_sugar_latest.setText("--");
        }

        if (f1 != -2000.0f) {//最大
            tv_blood_sugar_max.setText(String.format("%.1f", f1));
        } else {
            tv_blood_sugar_max.setText("--");
        }

        if (f2 != 2000.0f) {//最小
            tv_blood_sugar_min.setText(String.format("%.1f", f2));
        } else {
            tv_blood_sugar_min.setText("--");
        }


    }

    /**
     * Beans of the five optional metrics. Each is written by its fetcher, read by its loader, and
     * stays null until a response parses.
     */
    private FriendCareDataBean hrv_bean;//hrv
    private FriendCareDataBean spo2_bean;//血氧
    private FriendCareDataBean rate_bean;//呼吸率
    private FriendCareDataBean temp_bean;//温度
    private FriendCareDataBean blood_sugar_bean;//血糖

    /**
     * Bound to the main looper, so the visibility changes and loaders run here on the UI thread,
     * whatever thread the HTTP callbacks use.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 10010:
                    if (bean != null && bean.data != null) {
                        // A card is visible only when its flag equals 1, and any other value hides
                        // it. The ECG card is toggled here, but its data is fetched only in
                        // onCreate.
                        layoutElectrocardiogram.setVisibility(bean.data.heartLine == 1 ? View.VISIBLE : View.GONE);
                        hrv_view.setVisibility(bean.data.hrv == 1 ? View.VISIBLE : View.GONE);
                        blood_oxygen_view.setVisibility(bean.data.bloodOxygen == 1 ? View.VISIBLE : View.GONE);
                        respiratory_rate_view.setVisibility(bean.data.respiratoryRate == 1 ? View.VISIBLE : View.GONE);
                        temp_view.setVisibility(bean.data.temperature == 1 ? View.VISIBLE : View.GONE);
                        blood_sugar_view.setVisibility(bean.data.bloodSugar == 1 ? View.VISIBLE : View.GONE);
                        // Only enabled metrics are fetched. A disabled metric keeps its old bean
                        // and labels and is simply hidden.
                        if (bean.data.hrv == 1) {
                            getHrv();
                        }
                        if (bean.data.bloodOxygen == 1) {
                            getBloodOxygen();
                        }
                        if (bean.data.respiratoryRate == 1) {
                            getRate();
                        }
                        if (bean.data.temperature == 1) {
                            getTemp();
                        }

                        if (bean.data.bloodSugar == 1) {
                            getBloodSugar();
                        }
                    }
                    break;
                // Message codes 10011 to 10015 route the HRV, oxygen, respiratory, temperature and
                // blood sugar results to their loaders.
                case 10011:
                    loadMsg8();
                    break;
                case 10012:
                    loadMsg5();
                    break;
                case 10013:
                    loadMsg6();
                    break;
                case 10014:
                    loadMsg9();
                    break;
                case 10015:
                    loadMsg10();
                    break;
            }
        }
    };
    private Request.Builder builder = new Request.Builder();

    /**
     * Posts the id and dateTime for HRV. On a non-null answer it stores the parsed bean and sends
     * 10011. A parse failure keeps the earlier bean, so loadMsg8 shows the old values, or "--" if
     * there were none.
     */
    private void getHrv() {

        Map<String, String> map = new HashMap<>();
        map.put("userId", devId);
        map.put("day", dateTime);
        HttpUtils.getInstance().postMsgAsynHttp(this, "https://web-api.vendor.example/smartam/hrvDay", map, new HttpUtils.HttpCallback() {

            @Override
            public void onSuccess(String result) {

                if (result != null) {

                    try {
                        FriendCareDataBean bean = new Gson().fromJson(result, FriendCareDataBean.class);
                        hrv_bean = bean;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    handler.sendEmptyMessage(10011);

                }
            }
        });
    }

    /**
     * The same pattern for blood oxygen: the result goes to spo2_bean, and message 10012 runs
     * loadMsg5.
     */
    private void getBloodOxygen() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", devId);
        map.put("day", dateTime);
        HttpUtils.getInstance().postMsgAsynHttp(this, "https://web-api.vendor.example/smartam/bloodOxygenDay", map, new HttpUtils.HttpCallback() {

            @Override
            public void onSuccess(String result) {

                if (result != null) {

                    try {
                        FriendCareDataBean bean = new Gson().fromJson(result, FriendCareDataBean.class);
                        spo2_bean = bean;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    handler.sendEmptyMessage(10012);

                }
            }
        });
    }


    /**
     * The same pattern for respiratory rate: the result goes to rate_bean, and message 10013 runs
     * loadMsg6.
     */
    private void getRate() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", devId);
        map.put("day", dateTime);
        HttpUtils.getInstance().postMsgAsynHttp(this, "https://web-api.vendor.example/smartam/respiratoryRateDay", map, new HttpUtils.HttpCallback() {

            @Override
            public void onSuccess(String result) {

                if (result != null) {

                    try {
                        FriendCareDataBean bean = new Gson().fromJson(result, FriendCareDataBean.class);
                        rate_bean = bean;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    handler.sendEmptyMessage(10013);

                }
            }
        });
    }

    /**
     * The same pattern for temperature: the result goes to temp_bean, and message 10014 runs
     * loadMsg9.
     */
    private void getTemp() {

        Map<String, String> map = new HashMap<>();
        map.put("userId", devId);
        map.put("day", dateTime);
        HttpUtils.getInstance().postMsgAsynHttp(this, "https://web-api.vendor.example/smartam/temperatureDay", map, new HttpUtils.HttpCallback() {

            @Override
            public void onSuccess(String result) {

                if (result != null) {

                    try {
                        FriendCareDataBean bean = new Gson().fromJson(result, FriendCareDataBean.class);
                        temp_bean = bean;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    handler.sendEmptyMessage(10014);

                }
            }
        });


    }

    /**
     * The same pattern for blood sugar: the result goes to blood_sugar_bean, and message 10015
     * runs loadMsg10.
     */
    private void getBloodSugar() {

        Map<String, String> map = new HashMap<>();
        map.put("userId", devId);
        map.put("day", dateTime);
        HttpUtils.getInstance().postMsgAsynHttp(this, "https://web-api.vendor.example/smartam/bloodSugarDay", map, new HttpUtils.HttpCallback() {

            @Override
            public void onSuccess(String result) {

                if (result != null) {

                    try {
                        FriendCareDataBean bean = new Gson().fromJson(result, FriendCareDataBean.class);
                        blood_sugar_bean = bean;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    handler.sendEmptyMessage(10015);

                }
            }
        });

    }


}
