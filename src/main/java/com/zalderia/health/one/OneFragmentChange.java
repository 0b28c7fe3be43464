/*
 * Fragment for a health dashboard that reads readings from local SQLite tables through DBHelper
 * and Tools and shows sleep, heart rate, blood pressure, SpO2 and breathing charts, a step gauge
 * and an ECG-style waveform. The day shown is picked by showType, which runs the six loadMsg
 * methods with the same menu number: 2 means yesterday, 3 means two days ago, and any other value
 * means today. A pull-to-refresh or a SyncData event asks MainActivity to sync with the connected
 * band. syncRunnable and handler then poll once a second and report failure after about thirty
 * ticks unless finishLoad has run first. ECGData events redraw the waveform, and hildCon and
 * showView show or hide cards based on the connection state and on ProductUtil product flags.
 */
package com.zalderia.health.one;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.bugly.crashreport.CrashReport;
import com.zalderia.health.MainActivity;
import com.zalderia.health.HealthApplication;
import com.zalderia.health.R;
import com.zalderia.health.event.ECGData;
import com.zalderia.health.event.SyncData;
import com.zalderia.health.model.BloodInfo;
import com.zalderia.health.model.HeartInfo;
import com.zalderia.health.model.SleepInfo;
import com.zalderia.health.model.SleepMegInfo;
import com.zalderia.health.model.Spo2Info;
import com.zalderia.health.model.SportInfo;
import com.zalderia.health.product.ProductUtil;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.DBHelper;
import com.zalderia.health.tools.OrderNo;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.view.Cardiograph2View;
import com.zalderia.health.ui.NavigationBar;
import com.zalderia.health.view.SportConView;
import com.zalderia.health.ui.TjMainView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OneFragmentChange extends Fragment {

    /**
     * Handles both the swipe gesture and the SyncData event, so both kinds of refresh go through
     * the same connection and device-name checks.
     */
    UpdateListener updateListener;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView mbstep;
    LinearLayout headLineBtn;
    SportConView sportConView;
    TextView nowsetplal;
    /**
     * Scratch lists for showCarView: msglist holds the stored heart-rate record keys, blist holds
     * every sample of the first record, and blist_change holds the part that is drawn. All three
     * are cleared at the start of each call.
     */
    List<String> msglist = new ArrayList<String>();
    List<Integer> blist = new ArrayList<Integer>();
    List<Integer> blist_change = new ArrayList<Integer>();
    private FrameLayout ecg_layout;
    private RelativeLayout car_relativelayout;
    private MainActivity mActivity;
    private static final String TAG = OneFragmentChange.class.getSimpleName();
    final int SYNC_OK = 10;
    /**
     * Message code that syncRunnable sends once the sync timeout has passed; handler only acts on
     * this code.
     */
    final int SYNC_FAILED = 11;
    /**
     * Counts one-second ticks of syncRunnable. loadTimeOut resets it to 0, and the runnable gives
     * up once it reaches 30.
     */
    public int timeOut;
    /**
     * Set to false when a sync starts and to true by finishLoad. handler checks it so that a late
     * timeout message cannot show a failure alert after a sync has finished.
     */
    boolean isok;
    View view;
    /**
     * Polling loop for a running sync. Each run bumps timeOut and posts itself again one second
     * later, but only while HealthApplication.isSyncing is still true, so clearing that flag ends
     * the loop silently.
     */
    Runnable syncRunnable = new Runnable() {
        @Override
        public void run() {
            // Trace: loadTimeOut posts the runnable at t=0, and it raises timeOut to 1. Runs at
            // t=1..29 raise it to 30. The run at t=30 takes the else branch, so failure is
            // reported after about 30 seconds.
            if (timeOut < 30) {
                timeOut++;
                if (HealthApplication.isSyncing)
                    handler.postDelayed(this, 1000);

            } else {
                if (HealthApplication.isSyncing)
                    handler.sendEmptyMessage(SYNC_FAILED);
            }
        }
    };
    /**
     * Main-thread handler that both schedules syncRunnable and receives its SYNC_FAILED message,
     * which keeps all timeout handling on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == SYNC_FAILED) {
                // The spinner is always stopped on timeout. The alert and the state reset below
                // happen only if no finishLoad came in and the app still thinks it is syncing.
                swipeRefreshLayout.setRefreshing(false);
                if (!isok && HealthApplication.isSyncing) {
                    Tools.showAlert3(mActivity, mActivity.getString(R.string.synchronization_failed));
                    mActivity.mLoading.dismiss();
                    // Clearing the global flag lets the next refresh start a new sync.
                    HealthApplication.isSyncing = false;
                }
            }
        }
    };
    private LinearLayout blood_oxygen_view;
    private LinearLayout respiratory_rate_view;
    /**
     * Latest live values passed to refNowSetp; goSportSec sends them on as extras to the sport
     * detail screen.
     */
    public int nowStep;
    public int nowdesm;
    public int nowkcal;
    public Context context;
    /**
     * Running step total that loadMsg1 rebuilds only when called with menu 0. The other loaders
     * only reset it to 0 for that same menu.
     */
    int allStep;
    LinearLayout bloodview;
    LinearLayout devView;
    private TextView tv_sport_kcal;
    private TextView tv_sport_mileage;
    private TextView tv_sport_step;
    private TextView tv_sleep_time;
    private TextView tv_sleep_begin_time;
    private TextView tv_sleep_end_time;
    private TextView tv_sleep_percent;
    private TextView tv_heart_num;
    private TextView tv_blood_num;
    private TjMainView tjMainView5;
    private TjMainView tjMainView6;
    private TextView tv_hrv;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The fragment assumes its host is MainActivity. Attaching it to any other activity throws
        // ClassCastException here.
        mActivity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime and unregistered in onDestroy, so events
        // still arrive while the view is being rebuilt.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view lookup below depends on this layout. The fields set here are used later by
        // the loaders and by hildCon.
        view = inflater.inflate(R.layout.fragment_one_bak, container, false);
        NavigationBar nb = (NavigationBar) view.findViewById(R.id.navigationbar);
        nb.setTitle(mActivity.getString(R.string.data_panel));

        mbstep = (TextView) view.findViewById(R.id.mbstep);
        // The target line shows the step goal that Tools.readStep stores; getValue refreshes it
        // after the goal changes.
        mbstep.setText(mActivity.getString(R.string.target) + Tools.readStep(mActivity));
        nowsetplal = (TextView) view.findViewById(R.id.nowsetplal);
        sportConView = (SportConView) view.findViewById(R.id.sportConView);
        // The gauge starts at an angle of 0 until refNowSetp gives it a real step count.
        sportConView.startAngle = 0;
        sportConView.type = 1;
        sportConView.invalidate();

        ecg_layout = (FrameLayout) view.findViewById(R.id.ecg_layout);
        car_relativelayout = (RelativeLayout) view.findViewById(R.id.car_relativelayout);
        tv_hrv = (TextView) view.findViewById(R.id.tv_hrv);

        // Tapping the waveform area opens the same screen as headLineBtn.
        ecg_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHeartLine();
            }
        });
        //加载心率
        showCarView();

        tv_sport_kcal = (TextView) view.findViewById(R.id.tv_sport_kcal);
        tv_sport_mileage = (TextView) view.findViewById(R.id.tv_sport_mileage);
        tv_sport_step = (TextView) view.findViewById(R.id.tv_sport_step);
        tv_sleep_time = (TextView) view.findViewById(R.id.tv_sleep_time);
        tv_sleep_begin_time = (TextView) view.findViewById(R.id.tv_begin_time);
        tv_sleep_end_time = (TextView) view.findViewById(R.id.tv_end_time);
        tv_sleep_percent = (TextView) view.findViewById(R.id.tv_sleep_percent);
        tv_heart_num = (TextView) view.findViewById(R.id.tv_heart_num);
        tv_blood_num = (TextView) view.findViewById(R.id.tv_blood_num);
        tjMainView5 = (TjMainView) view.findViewById(R.id.tjbsView5);
        // The numbers 5 and 6 set up the two chart views that loadMsg5 (SpO2) and loadMsg6
        // (breathing rate) later fill with refTTT.
        tjMainView5.loadView(5);
        tjMainView6 = (TjMainView) view.findViewById(R.id.tjbsView6);
        tjMainView6.loadView(6);
        //运动
        ((LinearLayout) view.findViewById(R.id.sportview)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSportSec();
            }
        });
        //心率
        ((LinearLayout) view.findViewById(R.id.heartview)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               goHearhSec();
            }
        });
        //睡眠
        ((LinearLayout) view.findViewById(R.id.sleepview)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSleepSec();
            }
        });
        //血压
        bloodview = (LinearLayout) view.findViewById(R.id.bloodview);
        // The blood-pressure card's visibility is set later by showView or showOrderNo, not in
        // this method.
        bloodview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBloodSec();
            }
        });
        //没有连接设备
        devView = (LinearLayout) view.findViewById(R.id.devView);
        // This card is only made visible by hildCon(false), so tapping it opens the device list
        // when no band is connected.
        devView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, DevListActivity.class);
                startActivity(intent);
            }
        });
        //血氧
        blood_oxygen_view = (LinearLayout) view.findViewById(R.id.blood_oxygen_view);
        blood_oxygen_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goOxygenSec();
            }
        });
        respiratory_rate_view = (LinearLayout) view.findViewById(R.id.respiratory_rate_view);
        respiratory_rate_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goRespiratoryRateSec();
            }
        });

        updateListener = new UpdateListener();
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefreshlayout);
        // A pull gesture calls UpdateListener.onRefresh on the main thread.
        swipeRefreshLayout.setOnRefreshListener(updateListener);

        headLineBtn = (LinearLayout) view.findViewById(R.id.headLineBtn);
        headLineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHeartLine();
            }
        });

        // Waits one second on a worker thread and then loads today's data on the UI thread, so the
        // first queries run after view creation has finished.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {

                }
                // The fragment may have been detached during the sleep, in which case the load is
                // skipped.
                if (mActivity != null)
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Menu 1 matches neither 2 nor 3, so every loader queries today's
                            // date.
                            showType(1);
                        }
                    });
            }
        }).start();

        // Shows zero live steps until refNowSetp is called.
        nowsetplal.setText("0");


        return view;
    }


    /**
     * Draws the stored heart-rate waveform. It takes the first key from Tools.readHrList, loads
     * that record's samples, puts a new Cardiograph2View into car_relativelayout, and shows the
     * HRV value stored for the same key. If no record exists, nothing changes.
     */
    private void showCarView() {
        msglist.clear();
        blist.clear();
        blist_change.clear();
        if (Tools.readHrList(mActivity) != null && Tools.readHrList(mActivity).size() > 0) {

            msglist.addAll(Tools.readHrList(mActivity));
            // Only the first stored record is drawn; its key is also the stimeFormat used in the
            // hrv query below.
            String stimeFromat = msglist.get(0);
            blist.addAll(Tools.readHrListMsg(stimeFromat, mActivity));

            // Records longer than 280 samples lose their first 280. For example, 500 samples keep
            // indices 280 to 499, which is 220 points. Records of 280 or fewer are drawn in full.
            if (blist.size() > 280) {
                for (int i = 280; i < blist.size(); i++) {
                    blist_change.add(blist.get(i));
                }
            } else {
                blist_change.addAll(blist);
            }

            final Cardiograph2View sview = new Cardiograph2View(mActivity);
            sview.plist = blist_change;
            final float scale = getResources().getDisplayMetrics().density;

            // Each sample gets one dp of width, so 220 points at density 3.0 give a view 660 px
            // wide.
            int mwidth = (int) (sview.plist.size() * scale);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mwidth, ViewGroup.LayoutParams.MATCH_PARENT);
            // Goes backwards so that removing a child does not shift the indices still to be
            // checked. It removes only older waveform views and keeps the other children.
            for (int i = car_relativelayout.getChildCount() - 1; i >= 0; i--) {
                if (car_relativelayout.getChildAt(i) instanceof Cardiograph2View) {
                    car_relativelayout.removeViewAt(i);
                }
            }
            car_relativelayout.addView(sview, lp);
            // The view gets the same pixel width it was laid out with.
            sview.make(mwidth);
            sview.invalidate();

            // If several rows match, the loop overwrites the text each time, so the last row in
            // the result wins.
            Cursor cursor = DBHelper.getInstance(mActivity).rawQuery("select * from hrv where stimeFormat=? order by stimeFormat asc", new String[]{stimeFromat});
            while (cursor.moveToNext()) {
                String hrv = cursor.getString(cursor.getColumnIndex("hrv"));
                tv_hrv.setText(hrv);
            }
            cursor.close();

        }
    }


    /**
     * Sync request from elsewhere in the app. If connected and idle, it starts a refresh. If
     * connected and already refreshing, it shows a "syncing" alert. If not connected, it asks the
     * user to connect and stops the spinner.
     */
    @Subscribe
    public void onRefreshData(SyncData syncData) {
        Log.i("jjjjjj", "onRefreshData....");
        if (BleHandler.getInstance(mActivity).iscon && !swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
            updateListener.onRefresh();
        } else if (BleHandler.getInstance(mActivity).iscon && swipeRefreshLayout.isRefreshing()) {
            Tools.showAlert3(mActivity, mActivity.getString(R.string.syncing));
        } else {
            Tools.showAlert3(mActivity, mActivity.getString(R.string.please_connect_the_device));
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * 实时数据显示
     */
    @Subscribe
    public void onECGData(ECGData data) {
        // Each ECGData event rebuilds the waveform from storage instead of using the event's
        // payload.
        showCarView();
    }

    /**
     * Starts the sync timeout. Call it right after the activity begins loading data; finishLoad is
     * the matching call on success.
     */
    public void loadTimeOut() {
        timeOut = 0;
        isok = false;
        // Passing null removes every pending callback and message, including a SYNC_FAILED from an
        // earlier sync, so only the new countdown is left.
        handler.removeCallbacksAndMessages(null);
        handler.post(syncRunnable);

    }

    /**
     * Marks the sync as successful. It sets isok, stops the spinner and the countdown, and clears
     * the global syncing flag.
     */
    public void finishLoad() {
        isok = true;
        timeOut = 6;
        swipeRefreshLayout.setRefreshing(false);
        // Only the runnable is removed. A SYNC_FAILED that is already queued is still delivered,
        // but with isok true the handler just stops the spinner.
        handler.removeCallbacks(syncRunnable);
        HealthApplication.isSyncing = false;
        // The completion alert is not shown while the app is in the background.
        if (!HealthApplication.isBackground)
            Tools.showAlert3(mActivity, mActivity.getString(R.string.synchronization_completed));
    }

    /**
     * Starts a device sync when a band is connected, and otherwise asks the user to connect one.
     */
    class UpdateListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            if (BleHandler.getInstance(mActivity).iscon) {
                //关闭刷新动画
                swipeRefreshLayout.setRefreshing(false);
                // No sync or countdown is started when the connected device's name contains "Dfu";
                // the spinner has already been stopped above.
                if (!BleHandler.getInstance(mActivity).myDevice.getName().contains("Dfu")) {
                    mActivity.loadMsg();
                    // Called after mActivity.loadMsg so the 30-second countdown runs while the
                    // activity loads data.
                    loadTimeOut();
                }

            } else {
                Tools.showAlert3(mActivity, mActivity.getString(R.string.please_connect_the_device));
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Passes the last live step, distance and calorie values so the detail screen opens with the
     * same numbers as the gauge.
     */
    public void goSportSec() {

        Intent intent = new Intent(mActivity, SportSecActivity.class);
        intent.putExtra("nowStep", nowStep);
        intent.putExtra("nowdesm", nowdesm);
        intent.putExtra("nowkcal", nowkcal);

        startActivity(intent);
    }

    public void goSleepSec() {
        Intent intent = new Intent(mActivity, SleepSecActivity.class);
        startActivity(intent);
    }

    public void goHearhSec() {
        Intent intent = new Intent(mActivity, HeartSecActivity.class);
        startActivity(intent);
    }

    public void goBloodSec() {
        Intent intent = new Intent(mActivity, BloodSecActivity.class);
        startActivity(intent);
    }

    public void goOxygenSec() {
        Intent intent = new Intent(mActivity, OxygenSecActivity.class);
        startActivity(intent);
    }

    public void goRespiratoryRateSec() {
        Intent intent = new Intent(mActivity, RespiratoryRateSecActivity.class);
        startActivity(intent);

    }

    /**
     * Switches the screen between its connected and disconnected states. When connected, it hides
     * the "no device" card and applies the product-specific card visibility. When disconnected, it
     * shows that card, sets the app's weather-refresh flag and closes the activity's loading
     * dialog if one exists.
     */
    public void hildCon(boolean has) {
        Log.i(TAG, " hildCon " + has + " isOk: " + isok + " isRef: " + swipeRefreshLayout.isRefreshing());
        if (has) {
            devView.setVisibility(View.GONE);
            showView(1);

        } else {
            HealthApplication.refreshWeather = true;
            devView.setVisibility(View.VISIBLE);
            if (mActivity.mLoading != null)
                mActivity.mLoading.dismiss();
        }
    }

    /**
     * With value 1, each optional card is shown or hidden from a ProductUtil flag for the current
     * product. Any other value hides the blood-pressure, ECG-button and waveform cards.
     * headLineBtn ends up hidden in every branch.
     */
    private void showView(int value) {
        if (value == 1) {
            boolean flag = ProductUtil.isShowBloodView(mActivity);
            Log.e("tlq", "OneFragment bloodFlag=" + flag);
            if (flag) {
                bloodview.setVisibility(View.VISIBLE);
            } else {
                bloodview.setVisibility(View.GONE);
            }
            boolean headFlag = ProductUtil.isShowelEctrocardiogramView(mActivity);
            Log.e("tlq", "OneFragment headFlag=" + headFlag);
            if (headFlag) {
                headLineBtn.setVisibility(View.GONE);
                ecg_layout.setVisibility(View.VISIBLE);
            } else {
                headLineBtn.setVisibility(View.GONE);
                ecg_layout.setVisibility(View.GONE);
            }
            if (ProductUtil.isShowSpo2View(mActivity)) {
                blood_oxygen_view.setVisibility(View.VISIBLE);
            } else {
                blood_oxygen_view.setVisibility(View.GONE);
            }
            if (ProductUtil.isShowResRateView(mActivity)) {
                respiratory_rate_view.setVisibility(View.VISIBLE);
            } else {
                respiratory_rate_view.setVisibility(View.GONE);
            }
        } else {
            bloodview.setVisibility(View.GONE);
            headLineBtn.setVisibility(View.GONE);
            ecg_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Same visibility rules as showView, but the blood-pressure and ECG flags come from OrderNo
     * instead of ProductUtil.
     */
    public void showOrderNo() {
        if (OrderNo.getInstance().ishadBoold(mActivity)) {
            bloodview.setVisibility(View.VISIBLE);
        } else {
            bloodview.setVisibility(View.GONE);
        }
        if (OrderNo.getInstance().ishadHeardD(context)) {
            headLineBtn.setVisibility(View.GONE);
            ecg_layout.setVisibility(View.VISIBLE);
        } else {
            headLineBtn.setVisibility(View.GONE);
            ecg_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Every loader gets the same menu value, so all cards show the same day.
     */
    public void showType(int type) {
        loadMsg1(type);
        loadMsg2(type);
        loadMsg3(type);
        loadMsg4(type);
        loadMsg5(type);
        loadMsg6(type);

    }

    /**
     * Marks tab menu (1 to 3) as selected and binds the click handler for each tab. The tabs are
     * found by string tags: "1000", "2000" and "3000" for the tab layouts, plus 1 for the label
     * and plus 2 for the underline inside each tab.
     */
    public void changeTab(int menu) {
        for (int i = 0; i < 3; i++) {
            int numm = i + 1;
            final LinearLayout inLayout = (LinearLayout) view.findViewWithTag((numm * 1000) + "");
            inLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tab's tag is turned back into its menu number, for example "2000" / 1000
                    // = 2, and showType(2) loads yesterday.
                    int number = Integer.parseInt(v.getTag().toString());
                    int type = number / 1000;
                    showType(type);
                }
            });
            TextView tv = (TextView) inLayout.findViewWithTag((numm * 1000 + 1) + "");
            RelativeLayout rl = (RelativeLayout) inLayout.findViewWithTag((numm * 1000 + 2) + "");
            if (numm == menu) {
                tv.setTextColor(Color.parseColor("#647cfd"));
                rl.setVisibility(View.VISIBLE);
            } else {
                tv.setTextColor(Color.parseColor("#000000"));
                // INVISIBLE instead of GONE keeps the underline's space, so the tab row does not
                // change size when the selection moves.
                rl.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Loads the sport rows for the chosen day. With menu 0 it also rebuilds allStep as the sum of
     * the rows' steps.
     */
    public void loadMsg1(int chnemu) {
        List<SportInfo> slist = new ArrayList<SportInfo>();
        Date d = new Date();
        if (chnemu == 2) {
            // The offsets are in milliseconds: 86,400,000 for one day and 172,800,000 for two.
            // Both fit in an int before being subtracted from the long time.
            long time = d.getTime() - 3600 * 1000 * 24;
            d = new Date(time);
        } else if (chnemu == 3) {
            long time = d.getTime() - 3600 * 1000 * 24 * 2;
            d = new Date(time);
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String stimeFormet = formatter.format(d);
        if (chnemu == 0) allStep = 0;
        // timeFormet is matched exactly against the yyyy-MM-dd string, so only rows stored with
        // that day's date are returned.
        Cursor cursor = DBHelper.getInstance(mActivity).rawQuery("select * from sport where timeFormet=? order by begindate asc", new String[]{stimeFormet});
        while (cursor.moveToNext()) {
            SportInfo si = new SportInfo();
            si.setCursor(cursor);
            slist.add(si);
            if (chnemu == 0) {
                allStep += si.step;
            }

        }

        if (cursor != null) cursor.close();


        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int wh = dm.widthPixels;
        int ls = Tools.dip2px(mActivity, 80);
        int ils = (wh - ls) / 24;
        List<Map<String, String>> mmlist = new ArrayList<Map<String, String>>();
        int maxheart = 200;
        for (int i = 0; i < 24; i++) {
            int istepnum = 0;
            for (SportInfo ai : slist) {
                if (i == ai.hour) {
                    istepnum += ai.step;
                }
            }
            if (maxheart < istepnum) {
                maxheart = istepnum;
            }
            Map<String, String> vmap = new HashMap<String, String>();
            vmap.put("x", (ils * i) + "");
            vmap.put("y", istepnum + "");
            mmlist.add(vmap);
        }
        for (int i = 0; i < slist.size(); i++) {
            int cakl = slist.get(i).cakl;
            int des = slist.get(i).des;
            int step = slist.get(i).step;

        }

        // The shared DBHelper is closed after each loader finishes its queries.
        DBHelper.getInstance(mActivity).close();
    }

    /**
     * Fills the sleep card. It reads the sleep sessions for the night that ends on the chosen day
     * and adds up their segment lengths into a total and two per-type totals.
     */
    public void loadMsg2(int chnemu) {
        List<SleepInfo> slist = new ArrayList<SleepInfo>();
        List<SleepInfo> slist2 = new ArrayList<SleepInfo>();
        List<SleepInfo> slist3 = new ArrayList<SleepInfo>();
        Date d = new Date();
        if (chnemu == 2) {
            long time = d.getTime() - 3600 * 1000 * 24;
            d = new Date(time);
        } else if (chnemu == 3) {
            long time = d.getTime() - 3600 * 1000 * 24 * 2;
            d = new Date(time);
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String stimeFormet = formatter.format(d);
        // The previous calendar day is the lower bound of the query, because a night's sleep can
        // start on the evening before.
        long nextTime = d.getTime() - 3600 * 1000 * 24;
        Date tod = new Date(nextTime);
        SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String ztimeFormet = formatter2.format(tod);
        slist = getSleepInfoFromSqlite(formatter2, d, tod);

        if (slist.size() >= 3) {
            Log.d("sleeplist", slist.get(0).timeFormet + "," + slist.get(0).beginFormet + ":" + slist.get(0).timeFormet + "," + slist.get(0).endFormet);
            Log.d("sleeplist", slist.get(1).timeFormet + "," + slist.get(1).beginFormet + ":" + slist.get(1).timeFormet + "," + slist.get(1).endFormet);
            Log.d("sleeplist", slist.get(2).timeFormet + "," + slist.get(2).beginFormet + ":" + slist.get(2).timeFormet + "," + slist.get(2).endFormet);
        }
        // Narrows the two-day query to sessions that begin between 20:00 on the previous day and
        // 08:00 on the chosen day.
        slist = GetFixedDataOfSleep(slist, stimeFormet);
        // A handled exception is sent to the Bugly crash reporter in both cases, carrying the date
        // and device model, and with the session list when it is not empty.
        if (slist.isEmpty() && slist.size() == 0) {
            CrashReport.postCatchedException(new Exception("首页睡眠数据为空," + stimeFormet + "," + Build.MODEL));
        } else {
            CrashReport.postCatchedException(new Exception("首页睡眠数据不为空," + stimeFormet + "," + "slist:" + slist.toString() + Build.MODEL));
        }
        // sleepnum adds up every segment, s1 adds up segments whose sleepType is 1, and s2 adds up
        // all other types. ffft formats each total as seconds.
        int sleepnum = 0;
        int s1 = 0;
        int s2 = 0;
        for (SleepInfo si : slist) {
            for (SleepMegInfo sm : si.mlist) {
                sleepnum += sm.sleepLong;
                if (sm.sleepType == 1) {
                    s1 += sm.sleepLong;
                } else {
                    s2 += sm.sleepLong;
                }
            }
        }

        tv_sleep_time.setText(ffft(sleepnum));
        if (slist.size() > 0) {
            SleepInfo myBean = slist.get(0);
            SleepInfo myBean2 = slist.get(slist.size() - 1);
            System.out.println("xxxx===" + myBean.beginTime);
            tv_sleep_begin_time.setText(myBean.beginFormet);
            tv_sleep_end_time.setText(myBean2.endFormet);

            CrashReport.postCatchedException(new Exception("首页睡眠数据不为空," + ffft(sleepnum) + stimeFormet + "," + Build.MODEL));

        } else {
            tv_sleep_begin_time.setText("00:00");
            tv_sleep_end_time.setText("00:00");
        }
        tv_sleep_begin_time.setText("开始时间：" + ffft(s1));
        tv_sleep_end_time.setText("结束时间：" + ffft(s2));
        // The goal comes from stored settings and is shown in whole hours.
        tv_sleep_percent.setText(mActivity.getString(R.string.target) + ":" + Tools.readSleep(mActivity) + "h");
        String startSJ = "0000";
        String endSJ = "0000";
        if (slist.size() > 0) {
            SleepInfo si1 = slist.get(0);
            SleepInfo si2 = slist.get(slist.size() - 1);
            startSJ = si1.beginFormet;
            endSJ = si2.endFormet;
        }
        long hourStartTime = 0;
        long hourEndTime = 0;
        if (slist.size() > 0) {
            SleepInfo si1 = slist.get(0);
            hourStartTime = si1.beginTime;
        }
        if (slist.size() > 0) {
            SleepInfo si1 = slist.get(slist.size() - 1);
            hourEndTime = si1.endTime;
        }

        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        int pwidth = wm.getDefaultDisplay().getWidth();
        int pheight = wm.getDefaultDisplay().getHeight();
        int apm2 = pwidth - Tools.dip2px(mActivity, 125);

        float xxpp = 0;
        long allTime = 0;
        long etim = 0;
        List<Map<String, String>> mlist = new ArrayList<Map<String, String>>();

        // allTime is the night's span in seconds: every segment length plus each gap between one
        // session's end and the next session's start. The times are in milliseconds, so gaps are
        // divided by 1000.
        for (int i = 0; i < slist.size(); i++) {
            SleepInfo sleep = slist.get(i);
            for (SleepMegInfo smi : sleep.mlist) {
                allTime += smi.sleepLong;
            }

            if (etim > 0 && sleep.endTime != etim) {
                long dad = sleep.beginTime - etim;
                allTime += (dad / 1000);
            }
            etim = sleep.endTime;

        }
        System.out.println("xxxx==" + allTime);
        long allHours = allTime / 3600;
        etim = 0;
        xxpp = 0;
        // Turns each gap and segment into a horizontal slice whose width is its share of allTime
        // over apm2 pixels. Gaps get y 0, type-1 segments get 100, and other segments get 50.
        for (int i = 0; i < slist.size(); i++) {
            SleepInfo si = slist.get(i);
            int ds = si.dsTimes;
            int qs = si.qsTimes;
            if (etim > 0) {
                long dad = (si.beginTime - etim) / 1000;
                if (dad > 0) {
                    Map<String, String> dmap = new HashMap<String, String>();
                    dmap.put("x", (xxpp) + "");
                    dmap.put("y", "0");
                    // Example: a 7,200 s segment in a 28,800 s night with apm2 = 900 px is 7200 /
                    // 28800 * 900 = 225 px wide. xxpp moves to the right edge of each slice.
                    float zzz = dad * 1f / allTime * apm2;
                    xxpp += zzz;
                    dmap.put("w", (zzz) + "");
                    mlist.add(dmap);
                }
            }
            for (SleepMegInfo smi : si.mlist) {
                int dprogress = smi.sleepLong;
                Map<String, String> dmap = new HashMap<String, String>();
                if (smi.sleepType == 1) {
                    dmap.put("y", 100 + "");
                } else {
                    dmap.put("y", 50 + "");
                }
                dmap.put("x", (xxpp) + "");
                float zzz = smi.sleepLong * 1f / allTime * apm2;
                xxpp += zzz;
                dmap.put("w", (zzz) + "");
                mlist.add(dmap);
            }
            etim = si.endTime;
        }
    }

    /**
     * Loads the chosen day's heart-rate rows in time order and shows the latest plausible reading,
     * or "-" if there is none.
     */
    public void loadMsg3(int chnemu) {
        List<HeartInfo> slist = new ArrayList<HeartInfo>();
        Date d = new Date();
        if (chnemu == 2) {
            long time = d.getTime() - 3600 * 1000 * 24;
            d = new Date(time);
        } else if (chnemu == 3) {
            long time = d.getTime() - 3600 * 1000 * 24 * 2;
            d = new Date(time);
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String stimeFormet = formatter.format(d);
        if (chnemu == 0) allStep = 0;
        Cursor cursor = DBHelper.getInstance(mActivity).rawQuery("select * from heart where rtimeFormat=? order by rtime asc", new String[]{stimeFormet});
        while (cursor.moveToNext()) {
            HeartInfo si = new HeartInfo();
            si.setCursor(cursor);
            slist.add(si);
        }

        if (cursor != null) cursor.close();

        // Readings outside 40 to 220 (inclusive) are dropped before the latest value is picked and
        // before the hourly averages are built.
        for (Iterator<HeartInfo> iter = slist.iterator(); iter.hasNext(); ) {
            HeartInfo hi = iter.next();
            if (!(hi.heartTimes >= 40 && hi.heartTimes <= 220)) {
                iter.remove();
            }
        }

        if (slist.size() != 0) {
            // The query sorts by rtime ascending, so the last remaining element is the most recent
            // reading.
            tv_heart_num.setText(slist.get(slist.size() - 1).heartTimes + "");
        } else {
            tv_heart_num.setText("-");
        }
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int wh = dm.widthPixels;
        int ls = Tools.dip2px(mActivity, 105);
        int ils = (wh - ls) / 24;
        List<Map<String, String>> mmlist = new ArrayList<Map<String, String>>();
        int maxheart = 150;
        for (int i = 0; i < 24; i++) {
            int ii = 0;
            int cc = 0;
            for (HeartInfo ai : slist) {
                if (i == ai.hour) {
                    cc += ai.heartTimes;
                    ii++;
                }
            }
            if (ii > 0) {
                cc = cc / ii;
            }
            if (maxheart < cc) {
                maxheart = cc;
            }
            Map<String, String> vmap = new HashMap<String, String>();
            vmap.put("x", (ils * i) + "");
            vmap.put("y", (10 + cc) + "");
            mmlist.add(vmap);
        }
        DBHelper.getInstance(mActivity).close();

    }

    /**
     * Loads the chosen day's blood-pressure rows in time order, keeps those that pass the range
     * check below, and shows the latest one as "DBP/SBP", or "-" if none are left.
     */
    public void loadMsg4(int chnemu) {
        List<BloodInfo> slist = new ArrayList<BloodInfo>();
        Date d = new Date();
        if (chnemu == 2) {
            long time = d.getTime() - 3600 * 1000 * 24;
            d = new Date(time);
        } else if (chnemu == 3) {
            long time = d.getTime() - 3600 * 1000 * 24 * 2;
            d = new Date(time);
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String stimeFormet = formatter.format(d);
        if (chnemu == 0) allStep = 0;
        // Uses the same exact-date match on rtimeFormat as the heart query.
        Cursor cursor = DBHelper.getInstance(mActivity).rawQuery("select * from blood where rtimeFormat=? order by rtime asc", new String[]{stimeFormet});
        while (cursor.moveToNext()) {
            BloodInfo si = new BloodInfo();
            si.setCursor(cursor);
            slist.add(si);
        }

        if (cursor != null) cursor.close();

        for (Iterator<BloodInfo> iter = slist.iterator(); iter.hasNext(); ) {
            BloodInfo hi = iter.next();
            if (!(hi.SBP >= 40 && hi.SBP <= 160 && hi.DBP >= 80 && hi.DBP <= 220 && hi.DBP - hi.SBP >= 20)) {
                iter.remove();
            }
        }

        if (slist.size() != 0) {
            tv_blood_num.setText(slist.get(slist.size() - 1).DBP + "/" + slist.get(slist.size() - 1).SBP);
        } else {
            tv_blood_num.setText("-");
        }

        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int wh = dm.widthPixels;
        int ls = Tools.dip2px(mActivity, 105);
        int ils = (wh - ls) / 24;
        List<Map<String, String>> mmlist = new ArrayList<Map<String, String>>();
        int maxheart = 150;
        int i = 0;
        for (BloodInfo ai : slist) {
            if (ai.SBP > maxheart) {
                maxheart = ai.SBP;
            }
            Map<String, String> vmap = new HashMap<String, String>();
            vmap.put("x", (ils * i) + "");
            vmap.put("y", ai.SBP + "");
            vmap.put("y2", ai.DBP + "");
            i++;
            mmlist.add(vmap);
        }
        DBHelper.getInstance(mActivity).close();
    }

    /**
     * Builds 24 hourly SpO2 points for the chosen day and passes them to tjMainView5. Each point
     * is the integer average of that hour's readings, and an hour with no readings gets y = 0.
     */
    public void loadMsg5(int chnemu) {
        List<Spo2Info> slist = new ArrayList<Spo2Info>();
        Date d = new Date();
        if (chnemu == 2) {
            long time = d.getTime() - 3600 * 1000 * 24;
            d = new Date(time);
        } else if (chnemu == 3) {
            long time = d.getTime() - 3600 * 1000 * 24 * 2;
            d = new Date(time);
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String stimeFormet = formatter.format(d);
        if (chnemu == 0) allStep = 0;
        Cursor cursor = DBHelper.getInstance(mActivity).rawQuery("select * from spo2 where stimeFormat=? order by stime asc", new String[]{stimeFormet});
        while (cursor.moveToNext()) {
            Spo2Info si = new Spo2Info();
            si.setCursor(cursor);
            slist.add(si);
        }
        cursor.close();

        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int wh = dm.widthPixels;
        int ls = Tools.dip2px(mActivity, 105);
        // Horizontal step between hours. For example, a 1080 px wide screen at density 3.0
        // reserves 315 px for 105 dp, and (1080 - 315) / 24 = 31 px per hour after integer
        // division.
        int ils = (wh - ls) / 24;
        List<Map<String, Object>> mmlist = new ArrayList<Map<String, Object>>();
        // The chart's top value starts at 100 and only goes up if some hourly average is higher.
        int maxheart = 100;
        for (int i = 0; i < 24; i++) {
            int ii = 0;
            int cc = 0;
            for (Spo2Info ai : slist) {
                if (i == ai.hour) {
                    cc += ai.SPo2;
                    ii++;
                }
            }
            // Integer average. For example, readings of 97, 98 and 96 in one hour give 291 / 3 =
            // 97. The check on ii avoids dividing by zero for empty hours.
            if (ii > 0) {
                cc = cc / ii;
            }
            if (maxheart < cc) {
                maxheart = cc;
            }
            Map<String, Object> vmap = new HashMap<String, Object>();
            vmap.put("x", (ils * i) + "");
            vmap.put("y", cc + "");
            mmlist.add(vmap);
        }

        // x and y go in as strings in Object-valued maps, together with the scale maximum.
        tjMainView5.refTTT(mmlist, maxheart);


    }

    /**
     * Same hourly averaging as loadMsg5, but on the breathPer column of the spo2 rows, drawn in
     * tjMainView6 with a scale floor of 30.
     */
    private void loadMsg6(int chnemu) {
        List<Spo2Info> slist = new ArrayList<Spo2Info>();
        Date d = new Date();
        if (chnemu == 2) {
            long time = d.getTime() - 3600 * 1000 * 24;
            d = new Date(time);
        } else if (chnemu == 3) {
            long time = d.getTime() - 3600 * 1000 * 24 * 2;
            d = new Date(time);
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String stimeFormet = formatter.format(d);
        if (chnemu == 0) allStep = 0;
        Cursor cursor = DBHelper.getInstance(mActivity).rawQuery("select * from spo2 where stimeFormat=? order by stime asc", new String[]{stimeFormet});
        while (cursor.moveToNext()) {
            Spo2Info si = new Spo2Info();
            si.setCursor(cursor);
            slist.add(si);
        }
        cursor.close();
        // The database is closed as soon as the rows are read; the rest of the method only uses
        // slist.
        DBHelper.getInstance(mActivity).close();

        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int wh = dm.widthPixels;
        int ls = Tools.dip2px(mActivity, 105);
        int ils = (wh - ls) / 24;
        List<Map<String, Object>> mmlist = new ArrayList<Map<String, Object>>();
        // Breathing rates above 30 raise the chart's top value; otherwise the scale stays at 30.
        int maxheart = 30;
        for (int i = 0; i < 24; i++) {
            int ii = 0;
            int cc = 0;
            for (Spo2Info ai : slist) {
                if (i == ai.hour) {
                    cc += ai.breathPer;
                    ii++;
                }
            }
            if (ii > 0) {
                cc = cc / ii;
            }
            if (maxheart < cc) {
                maxheart = cc;
            }
            Map<String, Object> vmap = new HashMap<String, Object>();
            vmap.put("x", (ils * i) + "");
            vmap.put("y", cc + "");
            mmlist.add(vmap);
        }

        for (int i = 0; i < mmlist.size(); i++) {
            Log.d("huang", mmlist.get(i) + "");
        }

        tjMainView6.refTTT(mmlist, maxheart);

    }


    //刷新包含实时步数
    public void refNowSetp(int nowStep, int nowdesm, int nowkcal) {
        // Stores the live values for goSportSec and redraws the step gauge and the three sport
        // labels.
        this.nowStep = nowStep;
        this.nowdesm = nowdesm;
        this.nowkcal = nowkcal;

        nowsetplal.setText(nowStep + "");

        // Progress is steps over goal, capped at 1 and mapped to 0 to 180 degrees. For example,
        // 6,000 of 8,000 gives 0.75 and 135 degrees. With a goal of 0, the float division gives
        // Infinity, which is capped to 180, or NaN for 0 steps, which casts to 0.
        float nowShu = nowStep * 1f / Tools.readStep(mActivity);
        nowShu = nowShu > 1 ? 1 : nowShu;
        int nowAngle = (int) (nowShu * (180));
        sportConView.startAngle = nowAngle;
        tv_sport_kcal.setText(nowkcal + mActivity.getString(R.string.kcal));
        // Distance is divided by 1000 and shown to two decimals, so 3456 becomes 3.46 in the
        // default locale's number format.
        tv_sport_mileage.setText(String.format("%.2f", nowdesm / 1000f) + mActivity.getString(R.string.km));
        tv_sport_step.setText(nowStep + mActivity.getString(R.string.step));

        // startAngle is a plain field, so the gauge has to be invalidated to redraw.
        sportConView.invalidate();
    }

    /**
     * Opens the ECG screen; both the waveform card and headLineBtn call this.
     */
    public void showHeartLine() {

        Intent intent = new Intent(mActivity, HeartLineActivity.class);

        startActivity(intent);
    }

    /**
     * Re-applies stored settings and the current live values, then switches the cards to match the
     * band's current connection state.
     */
    public void getValue() {
        mbstep.setText(mActivity.getString(R.string.target) + Tools.readStep(mActivity));

        refNowSetp(nowStep, nowdesm, nowkcal);
        if (BleHandler.getInstance(mActivity).iscon) {
            hildCon(true);
        } else {
            hildCon(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so events stop once the fragment is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Formats a number of seconds as hours and minutes, padding each to two digits. Example:
     * 27,150 drops its 30 leftover seconds to 27,120, minutes are 452 % 60 = 32, hours are (27120
     * - 1920) / 3600 = 7, giving "07h32m". Hours are not wrapped, so 100 hours gives "100h00m".
     */
    public String ffft(int ds) {
        int dd = ds - (ds % 60);
        int minlength = (dd / 60) % 60;

        int hourlength = ((dd - (minlength * 60)) / 3600);
        String minString = "";
        if (minlength < 10) {
            minString = "0" + minlength + "m";
        } else {
            minString = minlength + "m";
        }

        if (hourlength < 10) {
            return ("0" + hourlength + "h" + minString);
        } else {
            return (hourlength + "h" + minString);
        }
    }

    /**
     * Keeps only the sessions whose beginTime falls in the window, keeping their input order. The
     * window starts at midnight of timeDay minus 4 hours (inclusive) and ends at that midnight
     * plus 8 hours (exclusive).
     */
    public List<SleepInfo> GetFixedDataOfSleep(List<SleepInfo> Sleeps, String timeDay) {
        List<SleepInfo> LSleeps = new ArrayList<SleepInfo>();
        int tempSleep = Sleeps.size();
        long tempZero = getStringToDate(timeDay, "yyyy-MM-dd");
        // Midnight is found by parsing the date in the default time zone, so the window follows
        // the device's local clock.
        long tempDaySleepStart = tempZero - 4 * 60 * 60 * 1000;//前一天20:00开始
        long tempDaySleepStop = tempZero + 8 * 60 * 60 * 1000;//当天08:00结束

        for (int i = 0; i < tempSleep; i++) {
            // A session starting exactly at 08:00 is excluded, and one starting at 20:00 the
            // previous evening is included. Only the start is checked, so a session may end after
            // 08:00.
            if (Sleeps.get(i).beginTime >= tempDaySleepStart && Sleeps.get(i).beginTime < tempDaySleepStop) {
                LSleeps.add(Sleeps.get(i));
            }
        }
        return LSleeps;
    }

    /**
     * 将字符串转化为时间
     */
    public static long getStringToDate(String dateString, String pattern) {
        // Parses with the default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        // The Date starts as the current time, so an unparseable string returns now instead of
        // throwing.
        Date date = new Date();
        try {
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    /**
     * Reads every sleep row dated from tod to d (both inclusive), formatted with the caller's
     * pattern. Callers pass the chosen day and the day before.
     */
    public List<SleepInfo> getSleepInfoFromSqlite(SimpleDateFormat formatter, Date d, Date tod) {
        List<SleepInfo> sleepList = new ArrayList<SleepInfo>();
        // Locks on the host activity, so this read is serialized with any other code that
        // synchronizes on the same activity.
        synchronized (mActivity) {
            String stimeFormet = formatter.format(d);
            String ztimeFormet = formatter.format(tod);
            Cursor cursor = null;
            // Dates are compared as strings; this works because yyyy-MM-dd sorts in the same order
            // as the dates. The lower bound is the day before the selected day and the upper bound
            // is the selected day.
            // Rows are ordered by endTime.
            cursor = DBHelper.getInstance(mActivity).rawQuery("select * from sleep where timeFormet>=? and timeFormet<=? order by endTime asc", new String[]{ztimeFormet, stimeFormet});
            // Each row fills one SleepInfo, and the list keeps the endTime order from the query.
            while (cursor.moveToNext()) {
                SleepInfo si = new SleepInfo();
                si.setCursor(cursor);
                sleepList.add(si);
            }

            if (cursor != null) cursor.close();
            // Like the other loaders, it closes the shared helper after the read, inside the lock.
            DBHelper.getInstance(mActivity).close();
        }
        return sleepList;
    }

}
