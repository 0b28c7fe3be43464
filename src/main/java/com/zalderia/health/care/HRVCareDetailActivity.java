/*
 * Shows a device's HRV readings for one chosen day, within the last 31 days, as a line chart, an
 * hourly bar view and a list. loadMsg turns the day offset in indexTime into a date and shows it
 * in timelal. getHrv posts that date and hands the parsed reply back through the handler, tagged
 * with the date. The handler drops replies whose date no longer matches timelal, so fast paging
 * never shows an older day. setData flattens the nested readings, caps them at 150 and feeds all
 * three views. Each share replaces the previous image file, and the last one is deleted in
 * onDestroy.
 */
package com.zalderia.health.care;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.adapter.SpoHRVAdapter;
import com.zalderia.health.care.bean.FriendCareDataBean;
import com.zalderia.health.care.bean.FriendCareHrvBean;
import com.zalderia.health.model.Spo2Info;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.Utils;
import com.zalderia.health.ui.NavigationBar;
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
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HRVCareDetailActivity extends BaseActivity {

    private OkHttpClient client;
    private LineChart mLineChart;//HRV
    private TjMainView tjMainView8;//波动
    private SpoHRVAdapter adapter;
    List<Spo2Info> slist = new ArrayList<>();
    /**
     * Day offset from today, kept between -30 and 0 by the arrow handlers, which wrap at either
     * end.
     */
    long indexTime = 0;
    private TextView timelal;
    private FriendCareDataBean hrv_bean;
    String sharePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cvrr_sec);
        // changeTitle must come first: it looks up bar through getBar, and showBack and the bar
        // calls below use bar without checking for null.
        changeTitle("HRV");
        showBack();
        findViews();
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        bar.setBackgroundColor(getColor(R.color.home_mode_title_bg));
        bar.setTitleColor(getResources().getColor(R.color.home_mode_title_color, null));
        bar.setLeftBtnImage(R.mipmap.backbtn2);
    }

    private void findViews() {

        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        final ListView listview = (ListView) findViewById(R.id.listview);


        adapter = new SpoHRVAdapter(_context, slist);
        listview.setAdapter(adapter);


        View headview = getLayoutInflater().inflate(R.layout.head_hrv_sec, null);
        listview.addHeaderView(headview);

        mLineChart = (LineChart) headview.findViewById(R.id.line_chart);
        // While a finger is on the chart, the ListView is kept from taking the gesture, so the
        // chart can be dragged inside the scrolling list. The hold is released on ACTION_UP.
        // Returning false leaves the chart's own touch handling in place.
        mLineChart.setOnTouchListener(new View.OnTouchListener() {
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

        tjMainView8 = (TjMainView) headview.findViewById(R.id.tjbsView);
        tjMainView8.loadView(8);
        timelal = (TextView) findViewById(R.id.timelal);
        ImageView letfBtn = (ImageView) findViewById(R.id.letfBtn);
        ImageView rightBtn = (ImageView) findViewById(R.id.rightBtn);
        letfBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps one day back. Stepping past -30 wraps to today: from -30 it becomes -31,
                // then 0.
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
                // Steps one day forward. Stepping past today wraps to the oldest day: from 0 it
                // becomes 1, then -30.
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
                Share();
            }
        });
    }

    public void Share() {
        // The previous image is removed first, so at most one shared file is kept per screen.
        deleteShareImage();
        sharePath = Utils.share(this, "HRV");
    }

    private void deleteShareImage() {
        Utils.deleteShare(this,sharePath);
        sharePath = "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        deleteShareImage();
    }

    private void loadMsg() {
        slist.clear();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The constant 86,400,000 fits in an int, and multiplying by the long indexTime makes the
        // product long. For example, indexTime -2 gives the date two days before today.
        final String date = sdf.format(new Date(System.currentTimeMillis() + 1 * 24 * 60 * 60 * 1000 * indexTime));
        System.out.println("chong----------date==" + date);
        // This text is the key the handler compares against, so it must be set before the request
        // goes out.
        timelal.setText(date);
        getHrv(date);
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 10011) {
                // res[0] is the requested date string, and res[1] is the parsed bean, or null if
                // parsing failed.
                Object[] res = (Object[]) msg.obj;
                // Replies for a day other than the one now shown are ignored.
                if (!res[0].equals(timelal.getText().toString())) return false;
                hrv_bean = (FriendCareDataBean) res[1];
                setData();
            }
            return false;
        }
    });

    private void setData() {
        slist.clear();
        List<FriendCareHrvBean> list = new ArrayList<>();
        // Null when the reply for the shown day did not parse; the chart is then drawn empty.
        if (hrv_bean != null) {
            try {
                // Each entry's mlist is a JSON string holding its own readings. Parsing each entry
                // separately means one bad entry is skipped without losing the others. The outer
                // catch covers a null data list.
                for (FriendCareDataBean.Data bean : hrv_bean.data) {
                    try {
                        List<FriendCareHrvBean> list2 = new Gson().fromJson(bean.mlist, new TypeToken<List<FriendCareHrvBean>>() {
                        }.getType());
                        if (list2 != null) list.addAll(list2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        for (FriendCareHrvBean bean : list) {
            Spo2Info info = new Spo2Info();
            info.setFriendCareHrvBean(bean);
            // Zero readings are dropped, and anything above 150 is clamped so the chart scale
            // stays bounded.
            if (info.hrv != 0) {
                if (info.hrv > 150) info.hrv = 150;
                slist.add(info);
            }
        }


        List<TemperBean> tList2 = new ArrayList<>();
        slist = Tools.sortListBloodO2(slist);
        int max = 0;
        int min = 150;
        // Builds chart points with x measured in minutes since midnight, so "13:45" becomes 825.
        // max becomes 1.2 × the largest reading and min becomes the smallest reading ÷ 1.2;
        // readings of 60 and 100 give max 120 and min 50. This expects timeStr to begin with hour
        // and minute separated by a colon.
        for (int i = slist.size() - 1; i >= 0; i--) {
            Spo2Info info = slist.get(i);
            if (info.hrv > 150) info.hrv = 150;
            if (max < 1.2 * info.hrv) {
                max = (int) (1.2 * info.hrv);
            }
            if (min > 1.0 * info.hrv / 1.2) {
                min = (int) (1.0 * info.hrv / 1.2);
            }
            String[] times = info.timeStr.split(":");
            int timeInt = (Integer.parseInt(times[0]) * 60) + Integer.parseInt(times[1]);
            tList2.add(new TemperBean(info.hrv, timeInt));
        }


        // On an empty day, two invisible points at -1 span 0 to 1440 minutes, so the axis still
        // covers the whole day on a 0–150 scale.
        if (tList2.size() == 0) {
            max = 150;
            min = 0;
            tList2.add(new TemperBean(-1, 0));
            tList2.add(new TemperBean(-1, 1440));

        }

        CharUtil.getInstance().initTempLineChart(this, mLineChart, max, min, tList2, 5);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        // The width left after 105 dp is split into 24 hourly slots. On a 1080 px screen at
        // density 3, that is (1080 − 315) / 24 = 31 px.
        int ll = Tools.dip2px(this, 105);

        int step = (screenWidth - ll) / 24;


        List<Map<String, Object>> list1 = new ArrayList<Map<String, Object>>();
        // 100 is the minimum top of the hourly scale, raised only if an hourly average is higher.
        max = 100;
        for (int i = 0; i < 24; i++) {
            // Integer mean of the readings in hour i, so readings of 60 and 75 give 67. Hours with
            // no readings plot as 0.
            int size = 0;
            int total = 0;
            for (Spo2Info s : slist) {
                if (i == s.hour) {
                    total += s.hrv;
                    size++;
                }
            }

            if (size > 0) {
                total = total / size;
            }

            if (max < total) {
                max = total;
            }

            Map<String, Object> map = new HashMap<>();
            // Coordinates are passed to refTTT as strings.
            map.put("x", "" + step * i);
            map.put("y", "" + total);
            list1.add(map);
        }

        tjMainView8.refTTT(list1, max);

        adapter.notifyDataSetChanged();
    }

    //获取HRV数据

    private void getHrv(final String date) {
        // The devId extra is sent as the userId parameter.
        String devID = getIntent().getExtras().getString("devId");
        Map<String, String> params = new HashMap<>();
        params.put("userId", devID);
        params.put("day", date + "");
        HttpUtils.getInstance().postMsgAsynHttp(HRVCareDetailActivity.this, "https://web-api.care.example/smartam/hrvDay", params, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                // A null response sends nothing, so the chart keeps showing the previous day while
                // timelal already shows the new date.
                if (response == null) return;

                FriendCareDataBean t = null;
                try {
                    t = new Gson().fromJson(response, FriendCareDataBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent even when parsing failed, so setData draws an empty chart for this day.
                handler.obtainMessage(10011, new Object[]{date, t}).sendToTarget();

            }
        });
    }

    @Override
    public void getBar() {
        if (bar == null) {
            bar = (NavigationBar) findViewById(R.id.navigationbar);
        }
    }

    @Override
    public void changeTitle(String title) {
        getBar();
        bar.setTitle(title);
    }

    @Override
    public void showBack() {
        bar.showLeftbtn(0);
        bar.setLeftOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                backAction();
            }
        });
    }

    @Override
    public void showBack(MyOnClickListener onClick) {
        bar.showLeftbtn(0);
        bar.setLeftOnClickListener(onClick);
    }

    @Override
    public void showRightText(String text, MyOnClickListener onClick) {

        bar.setRightText(text);
        bar.setRight1OnClickListener(onClick);

    }

    @Override
    public void setRightEnable(boolean isEnable) {
        bar.setRightEnable(isEnable);
    }

    @Override
    public void backAction() {
        finish();
    }

}
