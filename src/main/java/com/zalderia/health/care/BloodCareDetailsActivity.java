/*
 * Shows one day of a user's blood-pressure readings, fetched from a web service, as a scrolling
 * list, a line view and a candlestick chart, and lets the user step between days and share the
 * screen. onCreate wires the list, its header (chart and min/max fields), the day arrows, the
 * switch and the share button, then calls loadMsg. loadMsg turns indexTime into a yyyy-MM-dd date,
 * resets the shared fields slist, maxinfo and mininfo, and posts getBloodRequest. The asynchronous
 * reply fills slist, picks maxinfo and mininfo for refHead, and feeds tjMainView4 and mChart.
 * sharePath holds the last shared image so the next share, onResume or onDestroy can delete it.
 */
package com.zalderia.health.care;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.action.OnChangeListener;
import com.zalderia.health.adapter.BloodCareSecAdapter;
import com.zalderia.health.model.HistoryBlood;
import com.zalderia.health.model.HistoryBloodResponse;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.DialogUtils;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.Utils;
import com.zalderia.health.ui.SwitchButton;
import com.zalderia.health.ui.TjMainView;
import com.zalderia.health.view.chart.CharUtil;
import com.zalderia.health.view.chart.charts.CandleStickChart;
import com.zalderia.health.view.chart.klinechart.BloodPressureBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BloodCareDetailsActivity extends BaseActivity {
    /**
     * Shown when a request is posted and dismissed when onSuccess starts.
     */
    private Dialog mLoading;
    TjMainView tjMainView4;
    private TextView tv_bloodlal;
    private CandleStickChart mChart;
    private String userId;

    /**
     * Day offset from today used by loadMsg. The arrow handlers keep it in -30..0 and wrap at the
     * ends.
     */
    long indexTime = 0L;
    BloodCareSecAdapter adapter;
    ListView listview;
    /**
     * The adapter is built on this list, and the request callback refills it.
     */
    List<HistoryBlood> slist = new ArrayList<>();
    /**
     * Reading with the highest getDBP, ties broken by the higher getSBP. Null means no reading,
     * and refHead then shows "0/0".
     */
    HistoryBlood maxinfo;
    /**
     * Reading with the lowest getDBP, ties broken by the lower getSBP. Null is handled the same
     * way as maxinfo.
     */
    HistoryBlood mininfo;
    TextView timelal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_sec);
        changeTitle(getString(R.string.blood_pressure));
        showBack();
        mLoading = DialogUtils.createLoadingDialog(this);
        userId = getIntent().getStringExtra("userId");

        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        bar.setBackgroundColor(getColor(R.color.home_mode_title_bg));
        bar.setTitleColor(getResources().getColor(R.color.home_mode_title_color, null));
        bar.setLeftBtnImage(R.mipmap.backbtn2);



        listview = findViewById(R.id.listview);
        adapter = new BloodCareSecAdapter(_context, slist);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(adapter);
        // The header holds the chart and the min/max fields, so they scroll with the list rows. It
        // is inflated without a parent because the ListView attaches it.
        View headview = getLayoutInflater().inflate(R.layout.head_blood_sec, null);
        listview.addHeaderView(headview);


        SwitchButton switchButton = findViewById(R.id.blood_switch);
        // On becomes message 1 and off becomes message 2. The handler sends the matching Bluetooth
        // frame on the main looper.
        switchButton.setOnChangeListener(new OnChangeListener() {
            @Override
            public void onChange(SwitchButton sb, boolean state) {
                if (state) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        });

        tv_bloodlal = findViewById(R.id.bloodlal);
        timelal = findViewById(R.id.timelal);

        ImageView letfBtn = findViewById(R.id.letfBtn);
        ImageView rightBtn = findViewById(R.id.rightBtn);
        letfBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stepping back past -30 wraps to today. For example, -30 becomes -31 and then 0.
                indexTime--;
                if (indexTime < -30) {
                    indexTime = 0L;
                }
                loadMsg();
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stepping forward past today wraps to 30 days back. For example, 0 becomes 1 and
                // then -30.
                indexTime++;
                if (indexTime > 0) {
                    indexTime = -30L;
                }
                loadMsg();
            }
        });

        tjMainView4 = headview.findViewById(R.id.tjbsView);
        tjMainView4.loadView(3);


        loadMsg();

        bar.showShareButtonVisualable(true);
        bar.setRight2OnClickListener(new MyOnClickListener() {
            @Override
            public void onClick(View v) {
               Share();
            }
        });

        mChart = headview.findViewById(R.id.chart);
        // While a finger is down or moving on the chart, the list is told not to intercept, so
        // drags reach the chart. ACTION_UP releases this. Returning false lets the chart handle
        // the event itself.
        mChart.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    listview.requestDisallowInterceptTouchEvent(false);
                } else {
                    listview.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });

    }

    String sharePath="";
    /**
     * The previous share image is deleted first, so at most one path is tracked at a time.
     */
    public void Share(){
        deleteShareImage();
        sharePath = Utils.share(this,getString(R.string.blood_pressure));
    }

    private void deleteShareImage(){
        Utils.deleteShare(this,sharePath);
        sharePath="";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        deleteShareImage();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On return from the share flow, the stored image is removed from both the MediaStore
        // (matched on its DATA column) and the file system. The path is then cleared so this runs
        // once.
        if(!sharePath.equals("")){
            String where = MediaStore.Images.Media.DATA + "=?";
            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, new String[]{sharePath});
            Utils.deleteFile(sharePath);
            sharePath="";
        }
    }

    private static final int BLOODHISTORY = 1001;
    /**
     * Runs on the main looper. what 1 opens, 2 closes and 3 requests blood data. Other values are
     * ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    sendMsgOpen();
                    break;
                case 2:
                    sendMsgClose();
                    break;
                case 3:
                    sendBloodMsg();
                    break;
            }
        }
    };

    /**
     * Each of the three send methods builds a frame from an empty payload with Tools.makeSend and
     * hands it to the BleHandler singleton.
     */
    private void sendBloodMsg() {
        byte s[] = {};
        byte[] Datas = Tools.makeSend(s);
        BleHandler.getInstance(getApplication()).sendMsg(Datas);
    }

    public void sendMsgOpen() {
        byte s[] = {};
        byte[] Datas = Tools.makeSend(s);
        BleHandler.getInstance(getApplication()).sendMsg(Datas);
    }

    public void sendMsgClose() {
        byte s[] = {};
        byte[] Datas = Tools.makeSend(s);
        BleHandler.getInstance(getApplication()).sendMsg(Datas);
    }

    public void loadMsg() {

        slist.clear();
        maxinfo = null;
        mininfo = null;
        // indexTime is a long, so the product is computed in long. For example, indexTime -2 gives
        // now minus 172,800,000 ms, two days back, formatted in the device's default time zone.
        long load = System.currentTimeMillis() + indexTime * 24 * 3600 * 1000;
        Date date = new Date(load);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String datestr = sdf.format(date);


        getBloodRequest(userId,datestr);


        // The label is set after the request is posted. The callback compares its day with this
        // text to drop replies for a day no longer shown.
        timelal.setText(datestr);

    }

    /**
     * Looks the header views up on each call and fills both pairs from mininfo and maxinfo. A null
     * entry shows "0/0".
     */
    public void refHead() {
        TextView minblood = findViewById(R.id.minblood);
        TextView mintime = findViewById(R.id.mintime);
        TextView maxblood = findViewById(R.id.maxblood);
        TextView maxtime = findViewById(R.id.maxtime);

        if (mininfo == null) {
            minblood.setText("0/0");
            mintime.setText(String.format("", getString(R.string.time)));
        } else {
            minblood.setText(String.format("", mininfo.getDBP(), mininfo.getSBP()));
            mintime.setText(String.format("", getString(R.string.time), Tools.fameDate(mininfo.getRtime())));
        }
        if (maxinfo == null) {
            maxblood.setText("0/0");
            maxtime.setText(String.format("", getString(R.string.time)));
        } else {
            maxblood.setText(String.format("", maxinfo.getDBP(), maxinfo.getSBP()));
            maxtime.setText(String.format("", getString(R.string.time), Tools.fameDate(maxinfo.getRtime())));
        }
    }

    //请求数据
    public void getBloodRequest(String userid, String time) {
        // Only onSuccess appears here, and it is where the dialog is dismissed.
        mLoading.show();
        Map<String,String> parms = new HashMap<>();
        parms.put("userId",userid);
        parms.put("day",time);
        HttpUtils.getInstance().postMsgAsynHttp(BloodCareDetailsActivity.this,
                "https://web-api.health.example/smartam/bloodDay", parms, new HttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(String strResult) {
                        mLoading.dismiss();
                        // A reply for a day other than the one now shown is ignored.
                        if (strResult != null && time.equals(timelal.getText().toString())) {
                            try {
                                Gson gson = new Gson();
                                HistoryBloodResponse response = gson.fromJson(strResult,HistoryBloodResponse.class);
                                List<HistoryBloodResponse.DataBean> heartrates = response.data;
                                List<BloodPressureBean> bloodlist = new ArrayList<>();
                                // Starting upper bound for the line view. It is raised to the
                                // highest getDBP plus 15, so a top reading of 170 gives 185.
                                int max = 150;
                                if (heartrates != null && heartrates.size() > 0) {
                                    // Only the first data element's mlist is read. Every bracket
                                    // is stripped and one pair is put back, which flattens nested
                                    // arrays: "[[x],[y]]" becomes "[x,y]".
                                    String blood = heartrates.get(0).mlist;
                                    String strs = "["+blood.replaceAll("\\[", "").replaceAll("]", "")+"]";
                                    try {
                                        JSONArray array = new JSONArray(strs);
                                        // Running sums over the readings parsed so far. Their
                                        // comparison, not the single reading, decides which branch
                                        // fills DBP and SBP for each entry.
                                        int dbpAmp = 0;
                                        int sbpAmp = 0;
                                        for(int i = 0;i<array.length();i++){
                                            JSONObject json =  array.getJSONObject(i);
                                            HistoryBlood info1 = new HistoryBlood();
                                            dbpAmp += json.getInt("");
                                            sbpAmp += json.getInt("");
                                            if (dbpAmp > sbpAmp){
                                                info1.setDBP(json.getInt(""));
                                                info1.setSBP(json.getInt(""));
                                            }else {
                                                info1.setDBP(json.getInt(""));
                                                info1.setSBP(json.getInt(""));
                                            }
                                            info1.setRtime(json.getLong("rtime"));
                                            // Readings without isInflated get 0.
                                            info1.isInflated = json.has("isInflated") ? json.getInt("isInflated") : 0;
                                            info1.setUserId("");
                                            slist.add(info1);
                                        }
                                        // Duplicate removal and ordering are done by the Tools
                                        // helpers. The later index walks rely on the order they
                                        // return.
                                        slist = Tools.removeBloodDuplicate(slist);
                                        slist = Tools.sortListBlood(slist);
                                        Iterator<HistoryBlood> iterator1 = slist.iterator();
                                        while (iterator1.hasNext()) {
                                            HistoryBlood item = iterator1.next();
                                            // Keeps only readings with SBP 40..160, DBP 70..250
                                            // and DBP minus SBP from 10 to 80. For example, DBP
                                            // 120 with SBP 80 (gap 40) stays, and DBP 120 with SBP
                                            // 115 (gap 5) is dropped.
                                            if (item.SBP < 40 || item.SBP > 160 || item.DBP < 70 || item.DBP > 250 || (item.DBP - item.SBP) < 10 || (item.DBP - item.SBP) > 80) {
                                                iterator1.remove();
                                            }
                                        }
                                        DisplayMetrics dm = new DisplayMetrics();
                                        getWindowManager().getDefaultDisplay().getMetrics(dm);
                                        // Splits the width left after 80 dp into 24 slots. For
                                        // example, width 1080 with 240 px for 80 dp gives (1080 -
                                        // 240) / 24 = 35.
                                        int step = (dm.widthPixels - Tools.dip2px(getApplication(), 80)) / 24;
                                        List<Map<String, Object>> templist = new ArrayList<>();
                                        List<Map<String, Object>> list = new ArrayList<>();


                                        //添加数据

                                        Iterator<HistoryBlood> iterator = slist.iterator();
                                        int index = 0;
                                        while (iterator.hasNext()) {
                                            HistoryBlood item = iterator.next();
                                            int entry = item.getDBP();
                                            entry += 15;
                                            if (entry > max) {
                                                max = entry;
                                            }
                                            // maxinfo and mininfo were reset in loadMsg, so the
                                            // first surviving reading seeds both.
                                            if (maxinfo == null) {
                                                maxinfo = item;
                                            } else if (item.getDBP() > maxinfo.getDBP()) {
                                                maxinfo = item;
                                            } else if ((item.getDBP() == maxinfo.getDBP()) && (item.getSBP() > maxinfo.getSBP())) {
                                                maxinfo = item;
                                            }
                                            if (mininfo == null) {
                                                mininfo = item;
                                            } else if (item.getDBP() < mininfo.getDBP()) {
                                                mininfo = item;
                                            } else if ((item.getDBP() == mininfo.getDBP()) && (item.getSBP() < mininfo.getSBP())) {
                                                mininfo = item;
                                            }
                                            Map<String, Object> itemMap = new HashMap();
                                            // The x position comes from list position times step,
                                            // not from the reading's time.
                                            itemMap.put("", "" + step * index);
                                            itemMap.put("", "" + item.getSBP());
                                            itemMap.put("", "" + item.getDBP());
                                            index++;
                                            templist.add(itemMap);
                                        }
                                        refHead();

                                        // Walks slist from its last element to its first. Each
                                        // time is converted to minutes since midnight, so "08:25"
                                        // becomes 505. The first reading is always charted. A
                                        // later one is skipped when it is under 10 minutes after
                                        // the last charted one. For example, 505 is kept, 512 is
                                        // skipped (7) and 516 is kept (11 from 505).
                                        int timeline = -11;
                                        for (int i = templist.size() - 1; i >= 0; i--) {
                                            list.add(templist.get(i));
                                            HistoryBlood temp = slist.get(i);
                                            String hourminute[] = temp.fameDate(temp.getRtime()).split(":");
                                            int hms = Integer.parseInt(hourminute[0]) * 60 + Integer.parseInt(hourminute[1]);
                                            if (i == templist.size() - 1) {
                                                BloodPressureBean bp = new BloodPressureBean(hms, 0, 0, temp.DBP, temp.SBP, temp.DBP, temp.SBP);
                                                bloodlist.add(bp);
                                            } else {
                                                if (hms - timeline < 10) {
                                                    // continue skips the timeline update, so gaps are
                                                    // measured from the last charted point, not the last
                                                    // reading seen.
                                                    continue;
                                                }
                                                BloodPressureBean bp = new BloodPressureBean(hms, 0, 0, temp.DBP, temp.SBP, temp.DBP, temp.SBP);
                                                bloodlist.add(bp);
                                            }
                                            timeline = hms;
                                        }
                                        // The line view gets the points in reverse of slist order,
                                        // together with the raised bound.
                                        tjMainView4.refTTT(list, max);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    // No data for the day. slist was cleared by loadMsg, so this
                                    // walk adds nothing and yields an empty line view, max 150 and
                                    // the "0/0" placeholders from refHead.
                                    DisplayMetrics dm = new DisplayMetrics();
                                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                                    int step = (dm.widthPixels - Tools.dip2px(getApplication(), 80)) / 24;
                                    List<Map<String, Object>> templist = new ArrayList<>();
                                    List<Map<String, Object>> list = new ArrayList<>();


                                    //添加数据
                                    Iterator<HistoryBlood> iterator = slist.iterator();
                                    int index = 0;
                                    while (iterator.hasNext()) {
                                        HistoryBlood item = iterator.next();
                                        int entry = item.getDBP();
                                        entry += 15;
                                        if (entry > max) {
                                            max = entry;
                                        }
                                        if (maxinfo == null) {
                                            maxinfo = item;
                                        } else if (item.getDBP() > maxinfo.getDBP()) {
                                            maxinfo = item;
                                        } else if ((item.getDBP() == maxinfo.getDBP()) && (item.getSBP() > maxinfo.getSBP())) {
                                            maxinfo = item;
                                        }
                                        if (mininfo == null) {
                                            mininfo = item;
                                        } else if (item.getDBP() < mininfo.getDBP()) {
                                            mininfo = item;
                                        } else if ((item.getDBP() == mininfo.getDBP()) && (item.getSBP() < mininfo.getSBP())) {
                                            mininfo = item;
                                        }
                                        Map<String, Object> itemMap = new HashMap();
                                        itemMap.put("", "" + step * index);
                                        itemMap.put("", "" + item.getSBP());
                                        itemMap.put("", "" + item.getDBP());
                                        index++;
                                        templist.add(itemMap);
                                    }
                                    refHead();

                                    for (int i = templist.size() - 1; i >= 0; i--) {
                                        list.add(templist.get(i));
                                    }
                                    tjMainView4.refTTT(list, max);
                                }
                                // Refreshes the rows from slist after either branch.
                                adapter.notifyDataSetChanged();


                                // With no chart points, two -1 placeholders at minute 0 and minute
                                // 24*60 = 1440 make the chart span the whole day, and the bound
                                // returns to 150. This covers the no-data branch and days where
                                // every reading was filtered out.
                                if(bloodlist.size() == 0){   //无数据
                                    BloodPressureBean bp = new BloodPressureBean(0, 0, 0, -1, -1, -1, -1);
                                    bloodlist.add(bp);
                                    BloodPressureBean bpi = new BloodPressureBean(24*60, 0, 0, -1, -1, -1, -1);
                                    bloodlist.add(bpi);
                                    max = 150;
                                }
                                // Upper bound max and lower bound 0 frame the chart's value axis.
                                CharUtil.getInstance().initBloodChart(BloodCareDetailsActivity.this,mChart,max,0,bloodlist);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

}
