/*
 * Drives a home dashboard for a Bluetooth device: it reads today's rows from the local sleep,
 * heart, blood, spo2 and hrv tables, fills each card with latest, minimum and maximum values, and
 * slides a marker along each colored scale once the scale widths are measured. EventBus events
 * deliver live steps and sync milestones, and view updates go through runOnUiThread or the
 * main-looper handler. Pull-to-refresh calls freash, whose one-second watchdog posts SYNC_FAILED
 * after about 30 ticks unless HealthApplication.isSyncing is cleared first. Card visibility
 * follows ProductUtil checks once BleHandler reports the device connected and read. After a sync
 * it reports upgrade status and uploads history on a background executor.
 */
package com.zalderia.health.one;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalderia.health.HealthApplication;
import com.zalderia.health.MainActivity;
import com.zalderia.health.R;
import com.zalderia.health.event.CloseRealStep;
import com.zalderia.health.event.ECGData;
import com.zalderia.health.event.HistoryBloodData;
import com.zalderia.health.event.HistoryHeartData;
import com.zalderia.health.event.HistorySleepData;
import com.zalderia.health.event.HistorySportData;
import com.zalderia.health.event.OpenRealStep;
import com.zalderia.health.event.RealTimeBloodData;
import com.zalderia.health.event.RealTimeSportData;
import com.zalderia.health.event.SyncData;
import com.zalderia.health.instruct.InstructTools;
import com.zalderia.health.model.BloodInfo;
import com.zalderia.health.model.HeartInfo;
import com.zalderia.health.model.SleepInfo;
import com.zalderia.health.model.SleepMegInfo;
import com.zalderia.health.model.Spo2Info;
import com.zalderia.health.product.ProductUtil;
import com.zalderia.health.service.ClientManager;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.setting.RecoveryActivity;
import com.zalderia.health.setting.SetActivity;
import com.zalderia.health.setting.bean.UpgradeBean;
import com.zalderia.health.tools.ApkAmdUploadHelper;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.DBHelper;
import com.zalderia.health.tools.DBUploadHelper;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.view.Cardiograph2View;
import com.zalderia.health.ui.CircleProgress;
import com.zalderia.health.ui.NavigationBar;
import com.zalderia.health.ui.SimpleRoundProgress;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainFragment extends MainBaseFragment {

    private static final String TAG = "MainFragment";

    private View view;
    private TextView nowsetplal, mbstep;
    private ImageView img_select; //选择框
    private ImageView mainfragment_bt_state;
    /**
     * Working buffers for showCarView, which clears all three before each redraw: msglist holds
     * the stored ECG record keys, blist the samples of the first record, and blist_change the part
     * of those samples that is actually drawn.
     */
    private List<String> msglist = new ArrayList<>();
    private List<Integer> blist = new ArrayList<Integer>();
    private List<Integer> blist_change = new ArrayList<Integer>();
    private LinearLayout ecg_layout, hrv_view, cvrr_view, bloodview, respiratory_rate_view, heartview, sleepview, devView, temp_view, blood_sugar_view, blood_oxygen_view;
    private RelativeLayout car_relativelayout, conview, select_relativelayout, select_relativelayout_1, select_relativelayout_2, select_relativelayout_3, select_relativelayout_4;
    private TextView tv_hrv, tv_heart_max, tv_heart_min, tv_heart_latest, tv_hrv_latest, tv_hrv_max, tv_hrv_min, tv_oxygen_latest, tv_oxygen_max,
            tv_oxygen_min, tv_temp_latest, tv_temp_max, tv_temp_min, tv_blood_sugar_latest,tv_blood_sugar_min,tv_blood_sugar_max, tv_cvrr_min, tv_cvrr_max, tv_cvrr_latest, tv_recently_blood, tv_max_blood, tv_min_blood, tv_recently_respiratory_rate, tv_min_respiratory, tv_max_respiratory, tv_pm;
    private TextView tv_temp_latest_unit, tv_temp_max_unit, tv_temp_min_unit;
    private MainActivity mActivity;
    private SimpleRoundProgress sportStroke;
    private CircleProgress mecareProgress;
    private TextView tv_sport_kcal, tv_sport_mileage, tv_sport_step, tv_deep_sleep_hour, tv_deep_sleep_min, tv_light_sleep_hour, tv_light_sleep_min;
    /**
     * Goal percentage from 0 to 100, shared by the REALSPORT branch and getValue; any nonzero
     * amount below 1% is raised to 1.
     */
    int progress;
    /**
     * Same source as nowStep, but the progress code caps it at the step target, so after a large
     * day it can be lower than nowStep; nowStep keeps the raw count passed to the sport detail
     * screen.
     */
    private int step;
    public int nowStep, nowkcal, nowdesm;
    /**
     * Message codes for the main-looper handler; SYNC_FAILED (11) is declared further down and
     * must stay distinct from these, and from 0, which every posted Runnable carries.
     */
    private static final int REALSPORT = 1;
    private static final int ISNOREAD = 101;

    /**
     * A single worker thread, so uploadHistoryData runs queued upload jobs one after another
     * instead of in parallel.
     */
    private ExecutorService uploadThread = Executors.newSingleThreadExecutor();

    private TextView tv_sleep_hour, tv_sleep_minute;
    private TextView tv_target_hour, tv_begin_sleep_time, tv_end_sleep_time;

    /**
     * Distance unit in effect when the mileage text was last written; onResume compares it with
     * the stored setting and converts the text in place when the two differ.
     */
    private boolean isKm;
    private boolean isok;

    private SmartRefreshLayout smartRefreshLayout;

    private ImageView ecgPosition;
    private ImageView heartPosition;
    private ImageView bpPosition;
    private ImageView o2Position;
    private ImageView respiratoryRatePosition;
    private ImageView tempPosition;

    private ImageView ecgLine;
    private ImageView heartLine;
    private ImageView bpLine;
    private ImageView o2Line;
    private ImageView respiratoryRateLine;
    private ImageView tempLine;

    private TextView ecgNoData;
    private TextView heartNoData;
    private TextView bpNoData;
    private TextView o2NoData;
    private TextView respiratoryRateNoData;
    private TextView tempNoData;

    /**
     * Pixel widths of the six scale images; they stay 0 until getWidth's pre-draw listener
     * measures them, and the loaders skip marker placement while a width is still 0.
     */
    private int ecgLineWidth;
    private int heartLineWidth;
    private int bpLineWidth;
    private int o2LineWidth;
    private int respiratoryRateLineWidth;
    private int tempLineWidth;

    /**
     * Latest readings shared between the loaders and the set*Data marker methods; a value of 0
     * hides the matching marker.
     */
    private int HRV;
    private int HEART;
    private int SBP;
    private int DBP;
    private int O2;
    private float TEMP;
    private int BLOODSUGAR;
    private int RESPIRATORYRATE;

    private TextView sportTime;
    private TextView ecgTime;
    private TextView heartTime;
    private TextView bpTime;
    private TextView sleepTime;
    private TextView tempTime;
    private TextView oxygenTime;
    private TextView respiratoryTime;

    /**
     * mActivity is assigned only here, which is why nearly every method starts by returning when
     * it is null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (MainActivity) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered with RECEIVER_NOT_EXPORTED, so only broadcasts sent from inside the app reach
        // the receiver; onDestroyView removes it, matching each registration with one removal.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent.checked.info");
        if (mActivity != null) ContextCompat.registerReceiver(mActivity, broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering is skipped when onAttach never ran, because registration in
        // onActivityCreated was skipped in the same case.
        if (mActivity == null || broadcastReceiver == null) return;
        mActivity.unregisterReceiver(broadcastReceiver);
    }

    /**
     * Any "intent.checked.info" broadcast only re-evaluates which cards are visible; the intent's
     * contents are not read.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showView();
        }
    };

    /**
     * 同步超时：关闭实时步数
     */
    Runnable realDataRunnable = new Runnable() {
        // Fallback scheduled 1.5 s after freash sends the close-real-time-step command;
        // onCloseRealStep cancels it when the device answers. When it fires it clears queued
        // requests and the cache for the current device address, then queues the close command
        // again.
        @Override
        public void run() {
            if (mActivity == null) return;
            Log.d("sisi", "我超时了");
            BluetoothDevice myDevice = BleHandler.getInstance(mActivity).myDevice;
            if (myDevice != null && myDevice.getAddress() != null) {
                ClientManager.getClient().clearRequest(myDevice.getAddress(), 0);
                ClientManager.getClient().refreshCache(myDevice.getAddress());
                MyBleService.getInstance().pushRealDataQueue(InstructTools.closeRealTimeStep(), 1);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lives from onCreate to onDestroy, a longer span than the view's, so
        // handlers that touch views can run while no view exists.
        EventBus.getDefault().register(this);
        // Tools.readUnit(1, ...) returning 1 selects miles, as the inline note says; every other
        // value is treated as kilometres.
        if (mActivity != null && Tools.readUnit(1, mActivity) == 1) {//mile
            isKm = false;
        } else {
            isKm = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Three layouts are possible; only the first and third contain a navigation bar that gets
        // a title here. The same field set is bound from each, so views missing from a layout come
        // back null.
        if (NetTools.isMecare()) {
            view = inflater.inflate(R.layout.fragment_one_bak_mecare, container, false);
            NavigationBar navigationBar = view.findViewById(R.id.navigationbar);
            navigationBar.setTitle(mActivity.getString(R.string.data_panel));
        }  else if (NetTools.isAltecThrive()) {
            view = inflater.inflate(R.layout.fragment_one_bak_altec_thrive_o2, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_one_bak, container, false);
            NavigationBar navigationBar = view.findViewById(R.id.navigationbar);
            navigationBar.setTitle(mActivity.getString(R.string.today));
        }

        // Order matters: init binds the views that initData, setListener and showType use, so none
        // of those can run before it.
        init(view);
        initData();
        setListener();
        showType(1);
        return view;
    }

    /**
     * Looks up every view once per created view. Fields that later code null-checks (sportStroke,
     * mecareProgress, the time labels, the marker images, tv_deep_sleep_hour and others) may be
     * absent from a layout; fields used without a check, such as conview or tv_pm, must exist in
     * every layout or a NullPointerException follows.
     */
    private void init(View view) {
        mbstep = (TextView) view.findViewById(R.id.mbstep);
        nowsetplal = (TextView) view.findViewById(R.id.nowsetplal);
        sportStroke = (SimpleRoundProgress) view.findViewById(R.id.srp_stroke);
        mecareProgress = (CircleProgress) view.findViewById(R.id.mecare_progress);
        tv_sport_kcal = (TextView) view.findViewById(R.id.tv_sport_kcal);
        tv_sport_mileage = (TextView) view.findViewById(R.id.tv_sport_mileage);
        tv_sport_step = (TextView) view.findViewById(R.id.tv_sport_step);
        conview = (RelativeLayout) view.findViewById(R.id.conview);
        ecg_layout = (LinearLayout) view.findViewById(R.id.ecg_layout);
        tv_hrv = (TextView) view.findViewById(R.id.tv_hrv);
        hrv_view = (LinearLayout) view.findViewById(R.id.hrv_view);
        cvrr_view = view.findViewById(R.id.cvrr_view);

        //模拟展示心率值
        select_relativelayout = (RelativeLayout) view.findViewById(R.id.select_relativelayout);
        select_relativelayout_1 = (RelativeLayout) view.findViewById(R.id.select_1);
        select_relativelayout_2 = (RelativeLayout) view.findViewById(R.id.select_2);
        select_relativelayout_3 = (RelativeLayout) view.findViewById(R.id.select_3);
        select_relativelayout_4 = (RelativeLayout) view.findViewById(R.id.select_4);

        tv_heart_max = (TextView) view.findViewById(R.id.tv_heart_max);
        tv_heart_min = (TextView) view.findViewById(R.id.tv_heart_min);
        tv_heart_latest = (TextView) view.findViewById(R.id.tv_heart_latest);
        img_select = (ImageView) view.findViewById(R.id.img_select);

        tv_hrv_latest = (TextView) view.findViewById(R.id.tv_hrv_latest);
        tv_hrv_max = (TextView) view.findViewById(R.id.tv_hrv_max);
        tv_hrv_min = (TextView) view.findViewById(R.id.tv_hrv_min);

        tv_cvrr_latest = (TextView) view.findViewById(R.id.tv_cvrr_latest);
        tv_cvrr_max = (TextView) view.findViewById(R.id.tv_cvrr_max);
        tv_cvrr_min = (TextView) view.findViewById(R.id.tv_cvrr_min);

        tv_oxygen_latest = (TextView) view.findViewById(R.id.tv_oxygen_latest);
        tv_oxygen_max = (TextView) view.findViewById(R.id.tv_oxygen_max);
        tv_oxygen_min = (TextView) view.findViewById(R.id.tv_oxygen_min);

        tv_temp_latest = (TextView) view.findViewById(R.id.tv_temp_latest);
        tv_temp_max = (TextView) view.findViewById(R.id.tv_temp_max);
        tv_temp_min = (TextView) view.findViewById(R.id.tv_temp_min);
        tv_temp_latest_unit = (TextView) view.findViewById(R.id.tv_temp_latest_unit);
        tv_temp_max_unit = (TextView) view.findViewById(R.id.tv_temp_max_unit);
        tv_temp_min_unit = (TextView) view.findViewById(R.id.tv_temp_min_unit);

        tv_blood_sugar_latest = (TextView) view.findViewById(R.id.tv_blood_sugar_latest);
        tv_blood_sugar_max = (TextView) view.findViewById(R.id.tv_blood_sugar_max);
        tv_blood_sugar_min = (TextView) view.findViewById(R.id.tv_blood_sugar_min);
        tv_recently_blood = (TextView) view.findViewById(R.id.tv_recently_blood);
        tv_max_blood = (TextView) view.findViewById(R.id.tv_max_blood_data);
        tv_min_blood = (TextView) view.findViewById(R.id.tv_min_blood_data);

        respiratory_rate_view = view.findViewById(R.id.respiratory_rate_view);
        tv_recently_respiratory_rate = view.findViewById(R.id.tv_recently_respiratory_rate);
        tv_max_respiratory = view.findViewById(R.id.tv_max_respiratory);
        tv_min_respiratory = view.findViewById(R.id.tv_min_respiratory);

        tv_pm = view.findViewById(R.id.tv_pm);
        car_relativelayout = (RelativeLayout) view.findViewById(R.id.car_relativelayout);
        heartview = (LinearLayout) view.findViewById(R.id.heartview);
        sleepview = (LinearLayout) view.findViewById(R.id.sleepview);
        bloodview = (LinearLayout) view.findViewById(R.id.bloodview);
        devView = (LinearLayout) view.findViewById(R.id.devView);

        mainfragment_bt_state = (ImageView) view.findViewById(R.id.mainfragment_bt_state);

        temp_view = view.findViewById(R.id.temp_view);
        blood_sugar_view = view.findViewById(R.id.blood_sugar_view);
        blood_oxygen_view = view.findViewById(R.id.blood_oxygen_view);

        tv_target_hour = (TextView) view.findViewById(R.id.tv_target_hour);
        tv_sleep_hour = (TextView) view.findViewById(R.id.tv_sleep_hour);
        tv_sleep_minute = (TextView) view.findViewById(R.id.tv_sleep_minute);
        tv_begin_sleep_time = (TextView) view.findViewById(R.id.tv_begin_sleep_time);
        tv_end_sleep_time = (TextView) view.findViewById(R.id.tv_end_sleep_time);

        tv_deep_sleep_hour = view.findViewById(R.id.tv_deep_sleep_hour);
        tv_deep_sleep_min = view.findViewById(R.id.tv_deep_sleep_min);
        tv_light_sleep_hour = view.findViewById(R.id.tv_light_sleep_hour);
        tv_light_sleep_min = view.findViewById(R.id.tv_light_sleep_min);

        sportTime = view.findViewById(R.id.home_step_time);
        ecgTime = view.findViewById(R.id.home_ecg_time);
        bpTime = view.findViewById(R.id.home_bp_time);
        heartTime = view.findViewById(R.id.home_heart_time);
        sleepTime = view.findViewById(R.id.home_sleep_time);
        tempTime = view.findViewById(R.id.home_temp_time);
        oxygenTime = view.findViewById(R.id.home_oxygen_time);
        respiratoryTime = view.findViewById(R.id.home_respiratory_time);

        ecgPosition = view.findViewById(R.id.home_ecg_position);
        heartPosition = view.findViewById(R.id.home_heart_position);
        bpPosition = view.findViewById(R.id.home_bp_position);
        o2Position = view.findViewById(R.id.home_o2_position);
        respiratoryRatePosition = view.findViewById(R.id.home_respiratory_rate_position);
        tempPosition = view.findViewById(R.id.home_temp_position);

        ecgLine = view.findViewById(R.id.home_ecg_line);
        heartLine = view.findViewById(R.id.home_heart_line);
        bpLine = view.findViewById(R.id.home_bp_line);
        o2Line = view.findViewById(R.id.home_o2_line);
        respiratoryRateLine = view.findViewById(R.id.home_respiratory_rate_line);
        tempLine = view.findViewById(R.id.home_temp_line);

        ecgNoData = view.findViewById(R.id.home_ecg_no_data);
        heartNoData = view.findViewById(R.id.home_heart_no_data);
        bpNoData = view.findViewById(R.id.home_bp_no_data);
        o2NoData = view.findViewById(R.id.home_o2_no_data);
        respiratoryRateNoData = view.findViewById(R.id.home_respiratory_rate_no_data);
        tempNoData = view.findViewById(R.id.home_temp_no_data);
    }

    private void initData() {
        if (mActivity == null) return;
        nowsetplal.setText("0");
        mbstep.setText(mActivity.getString(R.string.target) + ":" + Tools.readStep(mActivity));
        // Registers the one-shot width listener before showCarView, so the ECG marker gets placed
        // even though ecgLineWidth is still 0 at this point.
        getWidth();
        showCarView();
        // Pads the sleep goal to two digits: a goal of 8 shows "08", 12 shows "12".
        if (Tools.readSleep(mActivity) < 10) {
            tv_target_hour.setText("0" + Tools.readSleep(mActivity));
        } else {
            tv_target_hour.setText("" + Tools.readSleep(mActivity));
        }

        // The breathing image gets its animation drawable here and starts immediately; the cast
        // assumes breathe_anim is an animation-list drawable.
        ImageView imgBreathe = view.findViewById(R.id.img_breathe);
        imgBreathe.setImageResource(R.drawable.breathe_anim);
        AnimationDrawable drawable = (AnimationDrawable) imgBreathe.getDrawable();
        drawable.start();

        smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout);
        // These are static fields of the refresh library's header and footer classes, so the
        // localized texts apply to every such header or footer created afterwards in the process.
        ClassicsHeader.REFRESH_HEADER_PULLDOWN = getString(R.string.Pull_down_can_refresh);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.Refreshing);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.Release_immediate_update);
        ClassicsHeader.REFRESH_HEADER_FINISH = getString(R.string.Refresh_completed);
        ClassicsHeader.REFRESH_HEADER_LASTTIME = getString(R.string.Last_updated);
        ClassicsFooter.REFRESH_FOOTER_LOADING = getString(R.string.loading_more);
        ClassicsFooter.REFRESH_FOOTER_FINISH = getString(R.string.load_more_end);
        // Only pull-down refresh is used; pulling up to load more is turned off.
        smartRefreshLayout.setEnableLoadmore(false);
    }

    /**
     * One listener instance serves every card; it picks the target screen by view id.
     */
    private void setListener() {
        OnClickListenerImpl onClickListener = new OnClickListenerImpl();
        conview.setOnClickListener(onClickListener);
        ecg_layout.setOnClickListener(onClickListener);
        hrv_view.setOnClickListener(onClickListener);
        cvrr_view.setOnClickListener(onClickListener);
        respiratory_rate_view.setOnClickListener(onClickListener);
        heartview.setOnClickListener(onClickListener);
        sleepview.setOnClickListener(onClickListener);
        bloodview.setOnClickListener(onClickListener);
        devView.setOnClickListener(onClickListener);
        // The Bluetooth state icon is not present in every layout, so it alone is null-checked
        // here.
        if (mainfragment_bt_state != null) mainfragment_bt_state.setOnClickListener(onClickListener);
        blood_oxygen_view.setOnClickListener(onClickListener);
        temp_view.setOnClickListener(onClickListener);
        blood_sugar_view.setOnClickListener(onClickListener);
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListenerImpl());
    }

    /**
     * A pull gesture ends in freash; the spinner stays until finishRefresh is called from a sync
     * result, a timeout or a failure path.
     */
    private class OnRefreshListenerImpl implements OnRefreshListener {

        @Override
        public void onRefresh(RefreshLayout refreshlayout) {
            freash();
        }
    }

    /**
     * Starts a sync from pull-to-refresh or from onRefreshData. A closed activity aborts at once.
     */
    private void freash() {
        if (mActivity == null || mActivity.isFinishing()) return;
        // Without a connection or a known device the refresh is ended immediately, so the spinner
        // never hangs waiting for data.
        if (!BleHandler.iscon || BleHandler.getInstance(mActivity).myDevice == null) {
            Tools.showAlert3(mActivity, mActivity.getString(R.string.please_connect_the_device));
            smartRefreshLayout.finishRefresh();
            if (!mActivity.isFinishing() && mActivity.mLoading != null && mActivity.mLoading.isShowing()) mActivity.mLoading.dismiss();
            return;
        }
        // The loading dialog is shown before loadTimeOut, and loadTimeOut clears every pending
        // handler message, including an earlier realDataRunnable or ISNOREAD.
        if (!mActivity.isFinishing() && mActivity.mLoading != null && !mActivity.mLoading.isShowing()) mActivity.mLoading.show();
        loadTimeOut();
        // While HealthApplication.isInit is set nothing is sent to the device; onRefreshData
        // clears that flag before calling back in, and only then does the sync proceed.
        if (HealthApplication.isInit) {
            if (!mActivity.isFinishing() && mActivity.mLoading != null && mActivity.mLoading.isShowing()) mActivity.mLoading.dismiss();
            return;
        }
        // isSyncing is set after loadTimeOut has posted the watchdog; since this runs on the main
        // thread, the watchdog's first tick runs later and already sees the flag as true.
        HealthApplication.isSyncing = true;
        MyBleService.getInstance().pushRealDataQueue(InstructTools.closeRealTimeStep(), 1);
        handler.postDelayed(realDataRunnable, 1500L);
    }

    /**
     * 设置心电数据
     */
    private void showCarView() {
        // Draws the ECG strip for the first stored ECG record key and shows its HRV.
        // Tools.readHrList is called up to three times, each a fresh read.
        msglist.clear();
        blist.clear();
        blist_change.clear();
        // With no stored records nothing changes: the previous strip, HRV text and HRV value stay
        // as they were.
        if (Tools.readHrList(mActivity) != null && Tools.readHrList(mActivity).size() > 0) {
            msglist.addAll(Tools.readHrList(mActivity));

            String time = msglist.get(0);
            blist.addAll(Tools.readHrListMsg(time, mActivity));
            // Only samples from index 280 on are drawn: 1000 stored samples give 720 drawn, while
            // 280 or fewer are drawn in full.
            if (blist.size() > 280) {
                for (int i = 280; i < blist.size(); i++) {
                    blist_change.add(blist.get(i));
                }
            } else {
                blist_change.addAll(blist);
            }

            // A new strip view is built on every call; the loop below removes earlier strips
            // first, so repeated ECGData events do not stack views.
            Cardiograph2View c2v = new Cardiograph2View(mActivity);
            c2v.setDatas(blist_change, true);
            float density = getResources().getDisplayMetrics().density;
            // Width is one density-independent pixel per sample: 720 samples on a density-2.0
            // screen give 1440 px. This width goes to both the layout params and make.
            int sized = (int) (c2v.getDatas().size() * density);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(sized, ViewGroup.LayoutParams.MATCH_PARENT);
            // Iterates backwards because removeViewAt shifts later children down; a forward loop
            // would skip the child after each removed one.
            for (int i = car_relativelayout.getChildCount() - 1; i >= 0; i--) {
                if (car_relativelayout.getChildAt(i) instanceof Cardiograph2View) car_relativelayout.removeViewAt(i);
            }
            car_relativelayout.addView(c2v, param);
            c2v.make(sized);
            c2v.invalidate();

            // Reset before the query so that, when no hrv row matches the record key, later marker
            // placement sees 0 and hides the ECG marker.
            HRV = 0;
            Cursor cursor = DBHelper.getInstance(mActivity).rawQuery("select * from hrv where stimeFormat=? order by stimeFormat asc",
                    new String[]{time});
            // Each matching row overwrites the HRV text, so the last row returned wins. A
            // non-numeric hrv value is logged and leaves HRV at the previous row's value, or 0.
            while (cursor.moveToNext()) {
                String hrv = cursor.getString(cursor.getColumnIndex("hrv"));
                tv_hrv.setText(hrv);
                if (ecgTime != null) ecgTime.setText(getReminingTime(time, "yyyy-MM-dd HH:mm:ss"));

                try {
                    HRV = Integer.parseInt(hrv);
                    if (ecgLineWidth != 0) setEcgData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
    }

    /**
     * 刷新数据
     * @param syncData
     */
    @Subscribe
    public void onRefreshData(SyncData syncData) {
        if (mActivity == null) return;
        // Four outcomes: a pending first sync (isInit) clears the flag and starts syncing, either
        // directly or through autoRefresh; a connected idle state triggers autoRefresh, which
        // leads to freash through the refresh listener; a sync already in progress only shows a
        // notice; no connection shows a notice and stops the spinner.
        if (BleHandler.iscon && HealthApplication.isInit) {
            HealthApplication.isInit = false;
            if (smartRefreshLayout.isRefreshing()) {
                freash();
            } else {
                smartRefreshLayout.autoRefresh();
            }
        } else if (BleHandler.iscon && !smartRefreshLayout.isRefreshing()) {
            smartRefreshLayout.autoRefresh();
        } else if (BleHandler.iscon && smartRefreshLayout.isRefreshing()) {
            Tools.showAlert3(mActivity, mActivity.getString(R.string.syncing));
        } else {
            Tools.showAlert3(mActivity, mActivity.getString(R.string.please_connect_the_device));
            smartRefreshLayout.finishRefresh();
        }
    }

    /**
     * Treated as the end of a successful sync. With no thread mode given, EventBus calls this on
     * the posting thread, and the method touches views directly.
     */
    @Subscribe
    public void onOpenRealStep(OpenRealStep openRealStep) {
        if (mActivity == null) return;
        Log.e(TAG, "onOpenRealStep 打开实时步数开关");
        Tools.showAlert3(mActivity, mActivity.getString(R.string.synchronization_completed));
        // Records the completed sync: a status value of 10 and the sync time in whole seconds
        // since the epoch.
        SPUtils.put(mActivity, "isUpLoadUpgrade", 10);
        SPUtils.put(mActivity, "isSyncTime", System.currentTimeMillis() / 1000);
        showType(1);
        if (!mActivity.isFinishing() && mActivity.mLoading != null) mActivity.mLoading.dismiss();
        smartRefreshLayout.finishRefresh();
        // Clearing isSyncing makes syncRunnable stop at its next tick without sending SYNC_FAILED.
        HealthApplication.isSend = false;
        HealthApplication.isSyncing = false;

        // The device address saved after the last upgrade report; upgradeUpload writes it once the
        // server call succeeds.
        String old_mac = (String) SPUtils.get(mActivity, "old_mac", "");//上一次的设备mac地址
        BluetoothDevice bluetoothDevice = BleHandler.getInstance(context).myDevice;

        if (bluetoothDevice != null && bluetoothDevice.getAddress() != null) {
            // Asks the server for upgrade status on the first sync of this fragment instance, or
            // whenever the device address differs from the saved one. Either condition alone is
            // enough.
            if (isFirstSync || !bluetoothDevice.getAddress().equals(old_mac)) {
                upgradeDownload(mActivity, bluetoothDevice.getAddress());
            }
        }

        mActivity.checkUpDeviceName();

        // History upload comes last, after the sync flags are reset and the upgrade query is
        // queued.
        uploadHistoryData();
    }

    /**
     * Can arrive on a non-UI thread, so the card reload goes through runOnUiThread and the step
     * data through the main-looper handler.
     */
    @Subscribe
    public void onRealTimeSportData(RealTimeSportData realTimeSportData) {
        if (mActivity == null) return;
        if (mActivity != null) mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showType(1);
            }
        });
        // A new Message is created instead of a pooled one; the event object travels in obj and is
        // cast back in the REALSPORT branch.
        Message message = new Message();
        message.what = REALSPORT;
        message.obj = realTimeSportData;
        handler.sendMessage(message);
    }

    /**
     * The device answered the close command, so the 1.5 s fallback in realDataRunnable is no
     * longer needed.
     */
    @Subscribe
    public void onCloseRealStep(CloseRealStep closeRealStep) {
        handler.removeCallbacks(realDataRunnable);
    }

    /**
     * A new ECG record redraws the strip and HRV only; the other cards keep their contents.
     */
    @Subscribe
    public void onECGData(ECGData event) {
        showCarView();
    }

    /**
     * 实例化handler
     *
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        // dispatchMessage is overridden and super runs first, so posted Runnables also pass
        // through here. Their what is 0, which matches none of the branches below, so they do
        // nothing extra.
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (mActivity == null) return;
            // Watchdog expiry: every sync flag is reset (including isInit) so the next pull starts
            // from scratch, and real-time steps are switched back on.
            if (msg.what == SYNC_FAILED) {
                smartRefreshLayout.finishRefresh();
                HealthApplication.isSyncing = false;
                HealthApplication.isSend = false;
                HealthApplication.isInit = false;
                if (mActivity != null && !mActivity.isFinishing()) {
                    Tools.showAlert3(mActivity, mActivity.getString(R.string.synchronization_failed));
                    showType(1);
                    if (mActivity.mLoading != null) {
                        if (mActivity.mLoading.isShowing()) mActivity.mLoading.dismiss();
                    }
                }
                MyBleService.getInstance().pushRealDataQueue(InstructTools.openRealTimeStep(), 0); //同步失败后重新打开实时步数
            } else if (msg.what == REALSPORT) {
                // Updates the sport card from a live sample; distance arrives in metres.
                if (msg.obj != null) {
                    RealTimeSportData realTimeSportData = (RealTimeSportData) msg.obj;
                    step = realTimeSportData.getSteps();
                    nowStep = realTimeSportData.getSteps();
                    nowkcal = realTimeSportData.getCalorie();
                    nowdesm = realTimeSportData.getDistance();

                    nowsetplal.setText(realTimeSportData.getSteps() + "");
                    if (mActivity != null && sportTime != null) sportTime.setText(getNowReminingTime());
                    tv_sport_kcal.setText(realTimeSportData.getCalorie() + mActivity.getString(R.string.kcal));
                    // Metres are divided by 1609.344 for miles or 1000 for km and shown with three
                    // decimals: 5000 m gives "3.107" miles or "5.000" km. String.format uses the
                    // default locale, so the decimal separator may be a comma, which onResume
                    // accounts for.
                    if (Tools.readUnit(1, mActivity) == 1) {//mile
                        tv_sport_mileage.setText(String.format("%.3f", realTimeSportData.getDistance() / 1609.344f) + mActivity.getString(R.string.mile));
                    } else {//km
                        tv_sport_mileage.setText(String.format("%.3f", realTimeSportData.getDistance() / 1000.0f) + mActivity.getString(R.string.km));
                    }
                    if (NetTools.isMecare()) tv_sport_step.setText(realTimeSportData.getSteps() + mActivity.getString(R.string.step)); //Mecare 步数

                    // Stride length in metres comes from the stored height in cm: multiplied by
                    // 0.00415 when readSex returns 0, else by 0.00413.
                    int sex_spaceLong = Tools.readSex(mActivity);
                    int cm_spaceLong = Tools.readCm(mActivity);
                    double spaceLong_real = 0;
                    if (sex_spaceLong == 0) {
                        spaceLong_real = cm_spaceLong * 0.00415;
                    } else {
                        spaceLong_real = cm_spaceLong * 0.00413;
                    }
                    double spaceLong = 0;
                    if (sex_spaceLong == 0) {
                        spaceLong = cm_spaceLong * 0.00415;
                    } else {
                        spaceLong = cm_spaceLong * 0.00413;
                    }
                    // The brisk stride is 1.5 times the normal one. time_ready solves for how many
                    // steps must have been brisk to cover the reported distance: (distance - steps
                    // × stride) / (brisk stride - stride).
                    double light_spaceLong = (spaceLong * 1.5);//轻快步距
                    double ac_distance = realTimeSportData.getDistance();// 真实距离 行走的总距离
                    double ac_step = realTimeSportData.getSteps();//真实步数
                    // 轻快运动的步数
                    double time_ready = (ac_distance - ac_step * spaceLong_real) / (light_spaceLong - spaceLong_real);
                    // Worked case: height 170, sex 0, 1000 steps, 800 m. Stride 0.7055, brisk
                    // 1.05825, time_ready = 94.5 / 0.35275 ≈ 267.9; minutes = (1000 - 267.9) / 100
                    // + 267.9 / 140 ≈ 7.32 + 1.91, truncated to 9.
                    int all_time = (int) ((ac_step - time_ready) / 100.0 + time_ready / 140.0);

                    //非Mecare 锻炼时间
                    if (!NetTools.isMecare()) tv_sport_step.setText(all_time + mActivity.getString(R.string.minz));

                    //计算进度
                    float ratio = realTimeSportData.getSteps() * 1f / Tools.readStep(mActivity);
                    // Clamps the step ratio at 100%: target 8000 with 4000 steps gives 50, with
                    // 9000 gives 100. A target of 0 makes the ratio Infinity, clamped to 100, or
                    // NaN for 0 steps, which casts to 0.
                    float percent = (ratio > 1f ? 1f : ratio) * 100f;
                    // Nonzero progress below 1% shows as 1, so 40 of 8000 steps (0.5%) still moves
                    // the ring.
                    if (percent < 1f && percent != 0f) {
                        progress = 1;
                    } else {
                        progress = (int) percent;
                    }

                    if (sportStroke != null) sportStroke.setProgress(progress);

                    // 设置完成的进度条
                    if (mecareProgress != null) {
                        mecareProgress.setTargetStep(Tools.readStep(mActivity));
                        // Caps the step field at the target; the field stays capped until the next
                        // sample, and getValue reads this capped value.
                        if (step >= Tools.readStep(mActivity)) {
                            step = Tools.readStep(mActivity);
                        }
                        mecareProgress.setValue(step);

                    }

                    // A live sample also ends any visible loading state, since the device is
                    // evidently responding.
                    if (mActivity.mLoading != null) mActivity.mLoading.dismiss();
                    smartRefreshLayout.finishRefresh();
                }

            } else if (msg.what == ISNOREAD) {
                // Sent by showView 6 s after a connection that has not yet been read; if no read
                // arrives by then, a reconnect is started.
                BleHandler.getInstance(mActivity).reconnectionBle();
            }
        }
    };

    /**
     * Instance constant used by the watchdog and the handler; its value only needs to differ from
     * the other codes and from 0.
     */
    final int SYNC_FAILED = 11;

    /**
     * Arms the sync watchdog. removeCallbacksAndMessages(null) drops everything pending on this
     * handler, including realDataRunnable, ISNOREAD and unprocessed REALSPORT messages.
     */
    public void loadTimeOut() {
        timeOut = 0;
        isok = false;
        handler.removeCallbacksAndMessages(null);
        handler.post(syncRunnable);
    }

    /**
     * Ends a sync from outside: stops the watchdog and clears isSyncing. mLoading is dismissed
     * without a null check, so the activity must have created it.
     */
    @Override
    public void finishLoad() {
        isok = true;
        timeOut = 6;
        smartRefreshLayout.finishRefresh();
        if (mActivity != null && !mActivity.isFinishing()) mActivity.mLoading.dismiss();
        handler.removeCallbacks(syncRunnable);
        HealthApplication.isSyncing = false;
    }

    /**
     * Ticks once a second while HealthApplication.isSyncing stays true. From timeOut 0, the 30th
     * tick raises it to 30 at about 29 s; the next tick, about a second later, takes the else
     * branch and reports failure.
     */
    Runnable syncRunnable = new Runnable() {
        @Override
        public void run() {
            // If isSyncing is false on any tick, the chain stops quietly: nothing is rescheduled
            // and no failure is reported.
            if (timeOut < 30) {
                timeOut++;
                if (HealthApplication.isSyncing) {
                    handler.postDelayed(this, 1000);
                }
            } else {
                // The flag is checked again at expiry, so a sync finished during the last second
                // is not reported as failed.
                if (HealthApplication.isSyncing) {
                    handler.sendEmptyMessage(SYNC_FAILED);
                }
            }
        }
    };

    /**
     * 跳转运动
     *
     *
     */
    public void goSportSec() {
        // The sport screen gets the most recent step, distance and calorie values as extras; these
        // are 0 until a live sample or refNowSetp sets them.
        if (mActivity == null) return;
        Intent intent = new Intent(mActivity, SportSecActivity.class);
        intent.putExtra("nowStep", nowStep);
        intent.putExtra("nowdesm", nowdesm);
        intent.putExtra("nowkcal", nowkcal);
        startActivity(intent);
    }

    public void goSleepSec() {
        if (mActivity == null) return;
        Intent intent = new Intent(mActivity, SleepSecActivity.class);
        startActivity(intent);
    }

    public void goHearhSec() {
        if (mActivity == null) return;
        Intent intent = new Intent(mActivity, HeartSecActivity.class);
        startActivity(intent);
    }

    public void goBloodSec() {
        if (mActivity == null) return;
        Intent intent = new Intent(mActivity, BloodSecActivity.class);
        startActivity(intent);
    }

    /**
     * 血氧实际层
     *
     *
     */
    public void goOxygenSec() {
        if (mActivity == null) return;
        Intent intent = new Intent(mActivity, OxygenSecActivity.class);
        startActivity(intent);
    }

    /**
     * 呼吸率实际层
     *
     *
     */
    public void goRespiratoryRateSec() {
        if (mActivity == null) return;
        Intent intent = new Intent(mActivity, RespiratoryRateSecActivity.class);
        startActivity(intent);
    }

    /**
     * 连接状态
     * @param state
     */
    @Override
    public void hildCon(boolean state) {
        if (mActivity == null) return;
        System.out.println("chong------mac===" + Tools.readBleAddress(mActivity) + "--" + state);
        // Called on every connection change; card visibility is refreshed first, then the
        // connection-specific views.
        showView();
        if (state) {
            devView.setVisibility(View.GONE);
            if (mainfragment_bt_state != null) mainfragment_bt_state.setImageResource(R.mipmap.icon_bt_connect);
            BluetoothDevice bluetoothDevice = BleHandler.getInstance(mActivity).myDevice;
            // Opens the recovery screen only when automatic upgrade is enabled, the device name
            // contains "dfu" in any letter case, no upgrade is running, and a stored firmware file
            // path points to an existing file.
            if (MyBleService.is_auto_upgrade && bluetoothDevice != null) {
                if (bluetoothDevice.getName() != null && bluetoothDevice.getName().toLowerCase().contains("dfu") && !HealthApplication.isUpgradeing) {
                    String path = Tools.getFilePath(mActivity);//文件路径pathURI
                    System.out.println("chong---------path==" + path);
                    if (path != null && new File(path).exists()) { //如果路径存在那么就开始升级
                        Intent intent = new Intent(mActivity, RecoveryActivity.class);
                        mActivity.startActivity(intent);
                    }
                }
            }
        } else {
            // Clearing isRead means the next connection runs showView's not-yet-read branch until
            // a read occurs.
            BleHandler.isRead = false;
            HealthApplication.refreshWeather = true;
            devView.setVisibility(View.VISIBLE);
            if (mainfragment_bt_state != null) mainfragment_bt_state.setImageResource(R.mipmap.icon_bt_disconnect);
            if (!mActivity.isFinishing() && mActivity.mLoading != null) mActivity.mLoading.dismiss();
        }
    }

    /**
     * Three states. Connected and read: cards follow the device's capabilities. Connected but not
     * read: a reconnect check is scheduled. Disconnected: a fixed default set of cards is shown.
     */
    private void showView() {
        if (BleHandler.iscon && BleHandler.isRead) {
            System.out.println("chong--==-----------血糖==" + ProductUtil.isHasBloodSugar(mActivity));
            getWidth();
            // A read has happened, so any pending 6 s reconnect check is cancelled.
            handler.removeMessages(ISNOREAD);
            if (mActivity == null) return;
            // When all nine display checks are false, the device info is taken to be missing and a
            // reconnect is requested, as the inline note says. Blood sugar is not among these nine
            // checks.
            if (!ProductUtil.isShowECG(mActivity) && !ProductUtil.isShowBlood(mActivity)
            && !ProductUtil.isShowHeartRate(mActivity) && !ProductUtil.isShowSleep(mActivity)
            && !ProductUtil.isShowHRV(mActivity) && !ProductUtil.isShowCVRR(mActivity)
            && !ProductUtil.isShowBloodOxygen(mActivity) && !ProductUtil.isShowRespiratoryRate(mActivity)
            && !ProductUtil.isShowTemp(mActivity)) {
                System.out.println("chong--==-----------chonglian");
                BleHandler.getInstance(mActivity).reconnectionBle();//检测是否漏监听，重新连接
            }
            if (ProductUtil.isShowECG(mActivity)) {
                ecg_layout.setVisibility(View.VISIBLE);
            } else {
                ecg_layout.setVisibility(View.GONE);
            }
            if (ProductUtil.isShowBlood(mActivity)) {
                bloodview.setVisibility(View.VISIBLE);
            } else {
                bloodview.setVisibility(View.GONE);
            }
            if (ProductUtil.isShowHeartRate(mActivity)) {
                heartview.setVisibility(View.VISIBLE);
            } else {
                heartview.setVisibility(View.GONE);
            }
            if (ProductUtil.isShowSleep(mActivity)) {
                sleepview.setVisibility(View.VISIBLE);
            } else {
                sleepview.setVisibility(View.GONE);
            }
            // HRV is hidden for a device named "X1" even when the capability check allows it.
            if (ProductUtil.isShowHRV(mActivity) && !"X1".equals(ProductUtil.getDeviceName(mActivity))) {
                hrv_view.setVisibility(View.VISIBLE);
            } else {
                hrv_view.setVisibility(View.GONE);
            }
            if (ProductUtil.isShowCVRR(mActivity)) {
                cvrr_view.setVisibility(View.VISIBLE);
            } else {
                cvrr_view.setVisibility(View.GONE);
            }

            if (ProductUtil.isShowBloodOxygen(mActivity)) {
                blood_oxygen_view.setVisibility(View.VISIBLE);
            } else {
                blood_oxygen_view.setVisibility(View.GONE);
            }
            if (ProductUtil.isShowRespiratoryRate(mActivity)) {
                respiratory_rate_view.setVisibility(View.VISIBLE);
            } else {
                respiratory_rate_view.setVisibility(View.GONE);
            }
            if (ProductUtil.isShowTemp(mActivity)) {
                temp_view.setVisibility(View.VISIBLE);
            } else {
                temp_view.setVisibility(View.GONE);
            }
            // Blood sugar uses ProductUtil.isHasBloodSugar instead of an isShow check like the
            // other cards.
            if (ProductUtil.isHasBloodSugar(mActivity)) {
                blood_sugar_view.setVisibility(View.VISIBLE);
            } else {
                blood_sugar_view.setVisibility(View.GONE);
            }
        } else if (BleHandler.iscon) {
            System.out.println("chong---------iscon==" + BleHandler.iscon);
            // Removes any earlier check before sending a new one, so repeated calls push the 6 s
            // deadline back instead of queuing several reconnects.
            handler.removeMessages(ISNOREAD);
            handler.sendEmptyMessageDelayed(ISNOREAD, 6000);
        } else {
            // Disconnected default: ECG, blood, heart and sleep cards stay visible, showing stored
            // data, while the other cards are hidden.
            ecg_layout.setVisibility(View.VISIBLE);
            bloodview.setVisibility(View.VISIBLE);
            heartview.setVisibility(View.VISIBLE);
            sleepview.setVisibility(View.VISIBLE);

            cvrr_view.setVisibility(View.GONE);
            hrv_view.setVisibility(View.GONE);
            blood_oxygen_view.setVisibility(View.GONE);
            respiratory_rate_view.setVisibility(View.GONE);
            temp_view.setVisibility(View.GONE);
            blood_sugar_view.setVisibility(View.GONE);
        }
    }

    /**
     * The type argument is not read; every call reloads all nine cards from the database on the
     * calling thread.
     */
    @Override
    public void showType(int type) {
        loadMsg2();
        loadMsg3();
        loadMsg4();
        loadMsg5();
        loadMsg6();
        loadMsg7();
        loadMsg8();
        loadMsg9();
        loadMsg10();
    }

    /**
     * Uploads only for a logged-in user, and only when DBUploadHelper is idle or its last upload
     * has finished.
     */
    private void uploadHistoryData() {
        if (Tools.readLogin(HealthApplication.getInstance())) {
            System.out.println("chong-------upload--" + (!DBUploadHelper.isUploading) + "--" + DBUploadHelper.isUploadingOver);
            // Passes when no upload is running, or when one is flagged as running but also flagged
            // as over.
            if (!DBUploadHelper.isUploading || DBUploadHelper.isUploadingOver) {
                DBUploadHelper.getInstance(mActivity);
                // The job goes to the single-thread executor, so jobs queued by back-to-back syncs
                // run one after another: sport data first, then ApkAmdUploadHelper's data.
                uploadThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        DBUploadHelper.getInstance(mActivity).uploadLocalSportData();
                        ApkAmdUploadHelper.getInstance().uploadData(mActivity);
                    }
                });
            }
        }
    }

    /**
     * Tab containers are tagged "1000", "2000" and "3000"; inside each, tag+1 is the title text
     * and tag+2 the underline. The argument is 1-based: types 2 highlights the "2000" tab. Every
     * call installs new click listeners, and a missing tagged view throws.
     */
    public void changeTab(int types) {

        for (int i = 0; i < 3; i++) {
            int tag = 1000 + 1000 * i;
            final LinearLayout linearLayout = view.findViewWithTag(tag + "");
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is turned back into a 1-based index: "3000" / 1000 gives 3.
                    int type = Integer.parseInt(v.getTag().toString()) / 1000;
                    showType(type);
                }
            });
            TextView textView = linearLayout.findViewWithTag(tag + 1 + "");
            RelativeLayout relativeLayout = linearLayout.findViewWithTag(tag + 2 + "");
            // 标签序号从1开始
            if (i + 1 == types) {
                textView.setTextColor(Color.parseColor("#647cfd"));
                relativeLayout.setVisibility(View.VISIBLE);
            } else {
                textView.setTextColor(Color.parseColor("#000000"));
                relativeLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * /*睡眠*
     */
    public void loadMsg2() {
        // Sleep card: combines today's and yesterday's sleep rows into last night's sleep, then
        // shows the total, deep and light durations, the start and end times, and an AM/PM label.
        if (mActivity == null) return;
        List<SleepInfo> mlist = new ArrayList<SleepInfo>();
        List<SleepInfo> mlist2 = new ArrayList<SleepInfo>();
        List<SleepInfo> mSleepAllInfo = new ArrayList<SleepInfo>();

        Date date = new Date();
        SimpleDateFormat ds_day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String day = ds_day.format(date);
        // Rows are grouped by their day string timeFormet and sorted by end time, so a night
        // appears across two days' rows.
        Cursor cursor = DBHelper.getInstance(mActivity).rawQuery("select * from sleep where timeFormet=? order by endTime asc", new String[]{day});
        while (cursor.moveToNext()) {
            SleepInfo sleepInfo = new SleepInfo();
            sleepInfo.setCursor(cursor);
            int beginH = Integer.parseInt(sleepInfo.beginFormet.split(":")[0]);
            int endH = Integer.parseInt(sleepInfo.endFormet.split(":")[0]);
            // Keeps sessions starting at 20:00 to 08:59 and ending at 20:00 to 12:59, by hour
            // only: 22:30 to 06:45 stays, 14:00 to 15:00 is dropped.
            if ((beginH >= 20 || beginH <= 8) && (endH >= 20 || endH <= 12)) {
                mlist.add(sleepInfo);
            }
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        // Yesterday is taken as exactly 24 hours before now.
        long beforeTime = System.currentTimeMillis() - 86400000;
        Date beforeDate = new Date(beforeTime);
        SimpleDateFormat beforeDs_day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String beforeDay = beforeDs_day.format(beforeDate);
        cursor = DBHelper.getInstance(mActivity).rawQuery("select * from sleep where timeFormet=? order by endTime asc", new String[]{beforeDay});
        while (cursor.moveToNext()) {
            SleepInfo sleepInfo = new SleepInfo();
            sleepInfo.setCursor(cursor);
            int beginH = Integer.parseInt(sleepInfo.beginFormet.split(":")[0]);
            int endH = Integer.parseInt(sleepInfo.endFormet.split(":")[0]);
            if ((beginH >= 20 || beginH <= 8) && (endH >= 20 || endH <= 12)) {
                mlist2.add(sleepInfo);
            }
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
        // Yesterday's rows are passed first, so the combined list runs in time order across
        // midnight for the overlap check in GetFixedDataOfSleep.
        mSleepAllInfo.addAll(GetFixedDataOfSleep(mlist2, mlist, day));
        // Removes duplicates among the kept sessions; the totals and times below use only this
        // result.
        List<SleepInfo> fixedList = Tools.removeRealTimeSleepDuplicate(mSleepAllInfo);

        int sleepTime = 0, deepTime = 0, lightTime = 0;
        for (SleepInfo info : fixedList) {
            // Records without stage totals (both 0) are summed from their segments, where
            // sleepType 1 counts as deep and any other type as light. Both branches keep sleepTime
            // equal to deepTime + lightTime.
            if (info.dsTimes == 0 && info.qsTimes == 0) {
                for (SleepMegInfo l : info.mlist) {
                    sleepTime += l.sleepLong;
                    if (l.sleepType == 1) {
                        deepTime += l.sleepLong;
                    } else {
                        lightTime += l.sleepLong;
                    }
                }
            } else {
                // Records that carry stage totals add them directly. The totals are passed to
                // parseHour and parseMinute, which treat them as seconds.
                deepTime += info.dsTimes;
                lightTime += info.qsTimes;
                sleepTime = deepTime + lightTime;
            }
        }

        // 27000 s of sleep shows "07" hours and "30" minutes.
        tv_sleep_hour.setText(parseHour(sleepTime));
        tv_sleep_minute.setText(parseMinute(sleepTime));
        if (tv_deep_sleep_hour != null) {
            tv_deep_sleep_hour.setText(parseHour(deepTime));
            tv_deep_sleep_min.setText(parseMinute(deepTime));
            tv_light_sleep_hour.setText(parseHour(lightTime));
            tv_light_sleep_min.setText(parseMinute(lightTime));
        }

        String time = "--";
        if (fixedList.size() > 0) {
            time = getReminingTime(fixedList.get(0).timeFormet + " " + fixedList.get(0).beginFormet, "yyyy-MM-dd HH:mm");
            SleepInfo startInfo = fixedList.get(0);
            SleepInfo endInfo = fixedList.get(fixedList.size() - 1);

            tv_begin_sleep_time.setText(startInfo.beginFormet);
            tv_end_sleep_time.setText(endInfo.endFormet);

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            formatter.setTimeZone(TimeZone.getDefault());
            String sime = formatter.format(new Date(startInfo.beginTime));
            // AM is shown when the first kept session began on a date other than today, and PM
            // when it began today.
            if (!sime.equals(day)) {
                tv_pm.setText("AM");
            } else {
                tv_pm.setText("PM");
            }

        } else {
            tv_begin_sleep_time.setText("00:00");
            tv_end_sleep_time.setText("00:00");
        }
        // this. is required because the local int sleepTime shadows the label field of the same
        // name.
        if (this.sleepTime != null) this.sleepTime.setText(time);
    }

    /**
     * /*体温*
     */
    public void goTempSec() {
        Intent intent = new Intent(mActivity, TemperatureSecActivity.class);
        startActivity(intent);
    }

    /**
     * 血糖实际层
     */
    public void goBloodSugarSec() {
        Intent intent = new Intent(mActivity, BloodSugarSecActivity.class);
        startActivity(intent);
    }

    /**
     * /*心率*
     */
    public void loadMsg3() {
        // Heart card: today's readings in rtime order; the last one kept is the latest, and it
        // also picks which of the five range indicators is shown.
        if (mActivity == null) return;
        List<HeartInfo> mlist = new ArrayList<HeartInfo>();

        Date date = new Date();
        SimpleDateFormat ds_day = new SimpleDateFormat("yyyy-MM-dd");
        String day = ds_day.format(date);
        Cursor cursor = DBHelper.getInstance(mActivity).rawQuery("select * from heart where rtimeFormat=? order by rtime asc", new String[]{day});
        // The starting values lie outside the accepted 40 to 200 range, so if they are still 39
        // and 221 after the loop, no reading was kept and "--" is shown.
        int min = 221, max = 39;
        if (cursor != null && !cursor.isClosed()) {
            while (cursor.moveToNext()) {
                HeartInfo heartInfo = new HeartInfo();
                heartInfo.setCursor(cursor);
                if (heartInfo.heartTimes >= 40 && heartInfo.heartTimes <= 200) {
                    if (heartInfo.heartTimes > max) {
                        max = heartInfo.heartTimes;
                    }

                    if (heartInfo.heartTimes < min) {
                        min = heartInfo.heartTimes;
                    }
                    mlist.add(heartInfo);
                }
            }
            cursor.close();
        }
        if (max != 39) {
            tv_heart_max.setText(max + "");
        } else {
            tv_heart_max.setText("--");
        }

        if (min != 221) {
            tv_heart_min.setText(min + "");
        } else {
            tv_heart_min.setText("--");
        }

        HEART = 0;
        String time = "--";
        if (mlist.size() > 0) {
            // The label shows the latest kept reading's time in 12-hour form.
            time = getReminingTime(mlist.get(mlist.size() - 1).rtimeFormat + " " + mlist.get(mlist.size() - 1).timeStr, "yyyy-MM-dd HH:mm");

            HEART = mlist.get(mlist.size() - 1).heartTimes;
            if (heartLineWidth != 0) setHeartData();
            tv_heart_latest.setText(String.format("%d", HEART));
            int heartTimes = mlist.get(mlist.size() - 1).heartTimes;
            // Indicator by latest rate: below 60, 60 to 89, 90 to 119, 120 to 149, and 150 or
            // more; for example 95 selects select_relativelayout_2. The > 0 test always holds,
            // since kept readings are at least 40.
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
        } else {
            tv_heart_latest.setText("--");
        }

        if (heartTime != null) heartTime.setText(time);
    }

    /**
     * /*血压*
     */
    public void loadMsg4() {
        // Blood pressure card: today's rows newest first, so index 0 is the latest kept reading.
        // Every pair is displayed as DBP/SBP.
        if (mActivity == null) return;
        List<BloodInfo> mlist = new ArrayList<BloodInfo>();

        Date date = new Date();
        SimpleDateFormat ds_day = new SimpleDateFormat("yyyy-MM-dd");
        String day = ds_day.format(date);
        // Descending order makes mlist.get(0) the newest kept reading, unlike the other loaders,
        // which sort ascending and take the last entry.
        Cursor cursor = DBHelper.getInstance(mActivity).rawQuery("select * from blood where rtimeFormat=? order by rtime desc",
                new String[]{day});

        if (cursor != null && !cursor.isClosed()) {
            while (cursor.moveToNext()) {
                BloodInfo bloodInfo = new BloodInfo();
                bloodInfo.setCursor(cursor);
                // Keeps rows whose SBP field is 40 to 160 and DBP field 70 to 250, with DBP
                // exceeding SBP by 10 to 80: 120/80 passes (difference 40), 120/115 does not.
                if (bloodInfo.SBP >= 40 && bloodInfo.SBP <= 160 && bloodInfo.DBP >= 70 && bloodInfo.DBP <= 250) {
                    if ((bloodInfo.DBP - bloodInfo.SBP) >= 10 && (bloodInfo.DBP - bloodInfo.SBP) <= 80) {
                        mlist.add(bloodInfo);
                    }
                }
            }
            cursor.close();
        }

        BloodInfo maxSbpInfo = null, maxDbpInfo = null;
        int maxSbp = 150;
        for (BloodInfo info : mlist) {
            if (info.SBP > maxSbp) {
                maxSbp = info.SBP;
            }
            // maxDbpInfo holds the reading with the largest DBP, with ties going to the larger
            // SBP; it fills the maximum label.
            if (maxDbpInfo == null || (info.DBP > maxDbpInfo.DBP || (info.DBP == maxDbpInfo.DBP && info.SBP > maxDbpInfo.SBP))) {
                maxDbpInfo = info;
            }
            // maxSbpInfo holds the reading with the smallest DBP, with ties going to the smaller
            // SBP; it fills the minimum label. With 120/80 and 135/85 the maximum shows 135/85 and
            // the minimum 120/80.
            if (maxSbpInfo == null || (info.DBP < maxSbpInfo.DBP || (info.DBP == maxSbpInfo.DBP && info.SBP < maxSbpInfo.SBP))) {
                maxSbpInfo = info;
            }
        }
        if (maxSbpInfo != null) tv_min_blood.setText(String.format("%d/%d", maxSbpInfo.DBP, maxSbpInfo.SBP));
        if (maxDbpInfo != null) tv_max_blood.setText(String.format("%d/%d", maxDbpInfo.DBP, maxDbpInfo.SBP));

        SBP = 0;
        DBP = 0;
        String time = "--/--";
        if (mlist.size() != 0) {
            // The newest kept reading feeds both the text and the scale marker.
            DBP = mlist.get(0).DBP;
            SBP = mlist.get(0).SBP;
            if (bpLineWidth != 0) setBpData();
            tv_recently_blood.setText(DBP + "/" + SBP);
            time = getReminingTime(mlist.get(0).rtimeFormat + " " + mlist.get(0).timeStr, "yyyy-MM-dd HH:mm");
        } else {
            tv_recently_blood.setText("--/--");
            tv_max_blood.setText("--/--");
            tv_min_blood.setText("--/--");
        }
        if (bpTime != null) bpTime.setText(time);
    }

    /**
     * 血氧
     */
    public void loadMsg5() {
        // Blood oxygen card: keeps readings of 70 to 100 from today's spo2 rows in time order; the
        // last one kept is the latest.
        if (mActivity == null) return;
        List<Spo2Info> mlist = new ArrayList<Spo2Info>();

        Date date = new Date();
        SimpleDateFormat ds_day = new SimpleDateFormat("yyyy-MM-dd");
        String day = ds_day.format(date);
        Cursor cursor = DBHelper.getInstance(mActivity).rawQuery("select * from spo2 where stimeFormat=? order by stime asc",
                new String[]{day});
        // The starting values 101 and 0 cannot come from kept readings, so if they survive the
        // loop, "--" is shown.
        int minO2 = 101, maxO2 = 0;
        while (cursor.moveToNext()) {
            Spo2Info spo2Info = new Spo2Info();
            spo2Info.setCursor(cursor);
            if (spo2Info.SPo2 >= 70 && spo2Info.SPo2 <= 100) {
                if (spo2Info.SPo2 > maxO2) {
                    maxO2 = spo2Info.SPo2;
                }

                if (spo2Info.SPo2 < minO2) {
                    minO2 = spo2Info.SPo2;
                }
                mlist.add(spo2Info);
            }
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        String time = "--";
        O2 = 0;
        if (mlist.size() > 0) {
            // The marker is placed only once the scale width is known; otherwise getWidth's
            // listener places it later.
            O2 = mlist.get(mlist.size() - 1).SPo2;
            if (o2LineWidth != 0) setO2Data();
            tv_oxygen_latest.setText(String.format("%d", O2));
            time = getReminingTime(mlist.get(mlist.size() - 1).stimeFormat + " " + mlist.get(mlist.size() - 1).timeStr, "yyyy-MM-dd HH:mm");
        } else {
            tv_oxygen_latest.setText("--");
        }

        if (maxO2 != 0) {
            tv_oxygen_max.setText(String.format("%d", maxO2));
        } else {
            tv_oxygen_max.setText("--");
        }

        if (minO2 != 101) {
            tv_oxygen_min.setText(String.format("%d", minO2));
        } else {
            tv_oxygen_min.setText("--");
        }

        if (oxygenTime != null) oxygenTime.setText(time);
    }

    /**
     * 血糖层
     */
    public void loadMsg10() {
        // Blood sugar card, read from the same spo2 rows; the stored value is in tenths, and only
        // values of 20 to 120 (2.0 to 12.0) are kept.
        if (mActivity == null) return;
        List<Spo2Info> mlist = new ArrayList<Spo2Info>();

        Date date = new Date();
        SimpleDateFormat ds_day = new SimpleDateFormat("yyyy-MM-dd");
        String day = ds_day.format(date);
        Cursor cursor = DBHelper.getInstance(mActivity).rawQuery("select * from spo2 where stimeFormat=? order by stime asc",
                new String[]{day});
        int minO2 = 121, maxO2 = 0;
        while (cursor.moveToNext()) {
            Spo2Info spo2Info = new Spo2Info();
            spo2Info.setCursor(cursor);
            // A row counts only when its bloodSugar field is in range, regardless of the other
            // columns in that row.
            if (spo2Info.bloodSugar >= 20 && spo2Info.bloodSugar <= 120) {
                if (spo2Info.bloodSugar > maxO2) {
                    maxO2 = spo2Info.bloodSugar;
                }

                if (spo2Info.bloodSugar < minO2) {
                    minO2 = spo2Info.bloodSugar;
                }
                mlist.add(spo2Info);
            }
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        String time = "--";
        BLOODSUGAR = 0;
        if (mlist.size() > 0) {
            BLOODSUGAR = mlist.get(mlist.size() - 1).bloodSugar;
            // Tenths are split into whole and decimal digits: 56 shows "5.6", and 105 shows
            // "10.5".
            tv_blood_sugar_latest.setText(String.format("%d", BLOODSUGAR / 10) + "." + String.format("%d", BLOODSUGAR % 10));
            time = getReminingTime(mlist.get(mlist.size() - 1).stimeFormat + " " + mlist.get(mlist.size() - 1).timeStr, "yyyy-MM-dd HH:mm");
        } else {
            tv_blood_sugar_latest.setText("--");
        }

        if (maxO2 != 0) {
            tv_blood_sugar_max.setText(String.format("%d", maxO2 / 10) + "." + String.format("%d", maxO2 % 10));
        } else {
            tv_blood_sugar_max.setText("--");
        }

        if (minO2 != 121) {
            tv_blood_sugar_min.setText(String.format("%d", minO2 / 10) + "." + String.format("%d", minO2 % 10));
        } else {
            tv_blood_sugar_min.setText("--");
        }
    }

    /*呼吸率 */
    private void loadMsg6() {
        // Respiratory rate card: keeps breath rates of 6 to 50 from today's spo2 rows in time
        // order; the last kept row is the latest.
        if (mActivity == null) return;
        List<Spo2Info> mlist = new ArrayList<Spo2Info>();

        Date date = new Date();
        SimpleDateFormat ds_day = new SimpleDateFormat("yyyy-MM-dd");
        String day = ds_day.format(date);

        Cursor cursor = DBHelper.getInstance(mActivity).rawQuery("select * from spo2 where stimeFormat=? order by stime asc",
                new String[]{day});
        if (cursor != null && !cursor.isClosed()) {
            while (cursor.moveToNext()) {
                Spo2Info spo2Info = new Spo2Info();
                spo2Info.setCursor(cursor);
                // Values outside 6 to 50 are skipped, so rows that only carry other measurements
                // do not count.
                if (spo2Info.breathPer >= 6 && spo2Info.breathPer <= 50) {
                    mlist.add(spo2Info);
                }
            }
            cursor.close();
        }

        String time = "--";
        RESPIRATORYRATE = 0;
        if (mlist.size() > 0) {
            RESPIRATORYRATE = mlist.get(mlist.size() - 1).breathPer;
            if (respiratoryRateLineWidth != 0) setRespiratoryRateData();
            tv_recently_respiratory_rate.setText(RESPIRATORYRATE + "");
            time = getReminingTime(mlist.get(mlist.size() - 1).stimeFormat + " " + mlist.get(mlist.size() - 1).timeStr, "yyyy-MM-dd HH:mm");

            // Minimum and maximum start from the first kept value, so no sentinel is needed; this
            // runs only when at least one value was kept.
            int max = mlist.get(0).breathPer;
            int min = mlist.get(0).breathPer;
            for (int i = 0; i < mlist.size(); i++) {
                if (min > mlist.get(i).breathPer) {
                    min = mlist.get(i).breathPer;
                }
                if (max < mlist.get(i).breathPer) {
                    max = mlist.get(i).breathPer;
                }
            }

            tv_min_respiratory.setText(min + "");
            tv_max_respiratory.setText(max + "");
        } else {
            tv_recently_respiratory_rate.setText("--");
            tv_min_respiratory.setText("--");
            tv_max_respiratory.setText("--");
        }
        if (respiratoryTime != null) respiratoryTime.setText(time);
    }

    //刷新数据
    @Override
    public void refNowSetp(int nowStep, int nowdesm, int nowkcal) {
        // Stores the step, distance and calorie values and redraws the sport labels; unlike the
        // live-sample path, it does not change progress or step.
        if (mActivity == null) return;
        this.nowStep = nowStep;
        this.nowdesm = nowdesm;
        this.nowkcal = nowkcal;
        nowsetplal.setText(nowStep + "");
        if (sportTime != null) sportTime.setText(getNowReminingTime());
        Tools.readStep(mActivity);
        tv_sport_kcal.setText(nowkcal + mActivity.getString(R.string.kcal));
        // Same conversion as for live samples: metres divided by 1609.344 for miles or 1000 for
        // km, with three decimals.
        if (Tools.readUnit(1, mActivity) == 1) {//mile
            tv_sport_mileage.setText(String.format("%.3f", nowdesm / 1609.344f) + mActivity.getString(R.string.mile));
        } else {//km
            tv_sport_mileage.setText(String.format("%.3f", nowdesm / 1000.0f) + mActivity.getString(R.string.km));
        }
        if (NetTools.isMecare()) tv_sport_step.setText(nowStep + mActivity.getString(R.string.step)); //Mecare 步数
    }

    public void showHeartLine() {
        if (mActivity == null) return;
        Intent intent = new Intent(mActivity, HeartLineActivity.class);
        startActivity(intent);
    }

    /**
     * 填充数据
     */
    @Override
    public void getValue() {
        // Refreshes the goal labels and sport texts, recomputes the goal ring from step, and
        // re-applies the connection state through hildCon.
        if (mActivity == null) return;
        String bushu = Tools.readStep(mActivity) + "";//步数目标
        mbstep.setText(mActivity.getString(R.string.target) + ":" + bushu);
        if (Tools.readSleep(context) < 10) {
            tv_target_hour.setText("0" + Tools.readSleep(context));
        } else {
            tv_target_hour.setText(Tools.readSleep(context) + "");
        }
        refNowSetp(nowStep, nowdesm, nowkcal);//步数
        // 计算进度
        float ratio = step * 1f / Tools.readStep(mActivity);
        // Same clamping as the live path: 0.5% shows as 1 and anything past the goal shows as 100.
        float percent = (ratio > 1f ? 1f : ratio) * 100f;
        if (percent < 1f && percent != 0f) {
            progress = 1;
        } else {
            progress = (int) percent;
        }

        if (sportStroke != null) sportStroke.setProgress(progress);

        // 设置完成的进度条
        if (mecareProgress != null) {
            mecareProgress.setTargetStep(Tools.readStep(mActivity));
            if (step >= Tools.readStep(mActivity)) {
                step = Tools.readStep(mActivity);
            }
            mecareProgress.setValue(step);
        }
        // Re-applying the connection state also re-runs showView and the firmware recovery check
        // in hildCon.
        if (BleHandler.iscon) {
            hildCon(true);
        } else {
            hildCon(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mActivity == null) return;
        // Temperature is reloaded on every resume, so a unit change made on another screen shows
        // up here.
        loadMsg9();
        // The unit check is skipped while the mileage text is exactly "-".
        if (!"-".equals(tv_sport_mileage.getText().toString())) {
            if (Tools.readUnit(1, mActivity) == 1 && isKm) {//公里变英里
                isKm = false;
                // Strips the unit suffix by its length, swaps a locale comma for a dot, and
                // converts: "5.000" km becomes 5.000 / 1.609344 ≈ 3.107 miles.
                String str = tv_sport_mileage.getText().toString().substring(0, tv_sport_mileage.getText().toString().length() - mActivity.getString(R.string.km).length());
                double stepM = Double.parseDouble(str.replaceAll(",", "."));
                // The factor is a float literal widened to double, so the result can differ
                // slightly in its last digits from an exact double factor.
                stepM = stepM / 1.609344f;
                tv_sport_mileage.setText(String.format("%.3f", stepM) + mActivity.getString(R.string.mile));
            } else if (Tools.readUnit(1, mActivity) == 0 && !isKm) {//英里变公里
                isKm = true;
                String str = tv_sport_mileage.getText().toString().substring(0, tv_sport_mileage.getText().toString().length() - mActivity.getString(R.string.mile).length());
                double stepM = Double.parseDouble(str.replaceAll(",", "."));
                stepM = stepM * 1.609344f;
                tv_sport_mileage.setText(String.format("%.3f", stepM) + mActivity.getString(R.string.km));
            }
        }
    }

    /**
     * 体温
     */
    private void loadMsg9() {
        // Temperature card: whole degrees and the decimal part are stored separately and joined as
        // text; only readings of 33 to 42 whole degrees whose decimal field is not 15 are kept.
        if (mActivity == null) return;
        List<Spo2Info> mlist = new ArrayList<Spo2Info>();

        Date date = new Date();
        SimpleDateFormat ds_day = new SimpleDateFormat("yyyy-MM-dd");
        String day = ds_day.format(date);

        Cursor cursor = DBHelper.getInstance(mActivity).rawQuery("select * from spo2 where stimeFormat=? order by stime asc",
                new String[]{day});
        float myid = -2000, minid = 2000;
        while (cursor.moveToNext()) {
            Spo2Info spo2Info = new Spo2Info();
            spo2Info.setCursor(cursor);
            // Rows with decimal field 15 are skipped outright, and so are whole degrees outside 33
            // to 42.
            if (spo2Info.tempDouble != 15 && spo2Info.tempInteger >= 33 && spo2Info.tempInteger <= 42) {
                // The value is built as text: 36 and 5 give 36.5, while 36 and 12 give 36.12, not
                // 37.2.
                float tem = Float.parseFloat(spo2Info.tempInteger + "." + spo2Info.tempDouble);
                if (tem > myid) {
                    myid = tem;
                }

                if (tem < minid) {
                    minid = tem;
                }

                mlist.add(spo2Info);
            }
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        // context falls back to the application instance so the unit lookups below still work.
        if (context == null) {
            context = HealthApplication.getInstance();
        }
        String time = "--";
        TEMP = 0;
        if (mlist.size() > 0) {
            try {
                time = getReminingTime(mlist.get(mlist.size() - 1).stimeFormat + " " + mlist.get(mlist.size() - 1).timeStr, "yyyy-MM-dd HH:mm");
                TEMP = Float.parseFloat(mlist.get(mlist.size() - 1).tempInteger + "." + mlist.get(mlist.size() - 1).tempDouble);
                if (tempLineWidth != 0) setTempData();
                // When readUnit(4) returns 1, Celsius is converted with C × 1.8 + 32: 36.5 shows
                // 97.7.
                if (Tools.readUnit(4, context) == 1) {//华氏度
                    tv_temp_latest.setText(String.format("%.1f", (TEMP * 1.8f + 32)));
                    tv_temp_latest_unit.setText("°F");
                    tv_temp_max_unit.setText("°F");
                    tv_temp_min_unit.setText("°F");
                } else {
                    tv_temp_latest.setText(String.format("%.1f", TEMP * 1.0f));
                    tv_temp_latest_unit.setText("°C");
                    tv_temp_max_unit.setText("°C");
                    tv_temp_min_unit.setText("°C");
                }
            } catch (Exception e) {
                e.printStackTrace();
                tv_temp_latest.setText("--");
            }
        } else {
            tv_temp_latest.setText("--");
        }
        // The extremes are converted to Fahrenheit the same way; if the starting values -2000 and
        // 2000 survive, nothing was kept and "--" is shown.
        if (myid != -2000) {
            if (Tools.readUnit(4, context) == 1) {//华氏度
                myid = myid * 1.8f + 32;
            }
            tv_temp_max.setText(String.format("%.1f", myid));
        } else {
            tv_temp_max.setText("--");
        }
        if (minid != 2000) {
            if (Tools.readUnit(4, context) == 1) {//华氏度
                minid = minid * 1.8f + 32;
            }
            tv_temp_min.setText(String.format("%.1f", minid));
        } else {
            tv_temp_min.setText("--");
        }

        if (tempTime != null) tempTime.setText(time);
    }

    /**
     * cvrr
     */
    public void goCVRRSec() {
        if (mActivity == null) return;
        Intent intent = new Intent(mActivity, CVRRSecActivity.class);
        startActivity(intent);
    }

    /**
     * hrv
     */
    public void goHRVSec() {
        if (mActivity == null) return;
        Intent intent = new Intent(mActivity, HRVSecActivity.class);
        startActivity(intent);
    }

    @Subscribe
    public void onHistorySportData(HistorySportData event) {

    }

    @Subscribe
    public void onHistoryHeart(HistoryHeartData event) {

    }

    @Subscribe
    public void onHistorySleep(HistorySleepData event) {

    }

    @Subscribe
    public void onHistoryBlood(HistoryBloodData event) {

    }

    @Subscribe
    public void onRealTimeBloodData(RealTimeBloodData event) {

    }

    /**
     * cvrr
     *
     */
    private void loadMsg7() {
        // CVRR card: nonzero cvrr values from today's spo2 rows in time order; the last one kept
        // is shown as the latest.
        if (mActivity == null) return;
        List<Spo2Info> mlist = new ArrayList<Spo2Info>();

        Date date = new Date();
        SimpleDateFormat ds_day = new SimpleDateFormat("yyyy-MM-dd");
        String day = ds_day.format(date);
        Cursor cursor = DBHelper.getInstance(mActivity).rawQuery("select * from spo2 where stimeFormat=? order by stime asc",
                new String[]{day});
        // The minimum starts at 200, so if every kept value is 200 or more, the minimum shows
        // "--".
        int min = 200, max = 0;
        while (cursor.moveToNext()) {
            Spo2Info spo2Info = new Spo2Info();
            spo2Info.setCursor(cursor);
            if (spo2Info.cvrr != 0) {
                if (spo2Info.cvrr > max) {
                    max = spo2Info.cvrr;
                }

                if (spo2Info.cvrr < min) {
                    min = spo2Info.cvrr;
                }
                mlist.add(spo2Info);
            }
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        if (mlist.size() > 0) {
            tv_cvrr_latest.setText(String.format("%d", mlist.get(mlist.size() - 1).cvrr));
        } else {
            tv_cvrr_latest.setText("--");
        }

        if (max != 0) {
            tv_cvrr_max.setText(String.format("%d", max));
        } else {
            tv_cvrr_max.setText("--");
        }

        if (min != 200) {
            tv_cvrr_min.setText(String.format("%d", min));
        } else {
            tv_cvrr_min.setText("--");
        }

    }

    /**
     * HRV card: today's spo2 rows newest first, so the first nonzero hrv is the latest. The
     * maximum is capped at 150, and the minimum ignores zeros.
     */
    private void loadMsg8() {
        if (mActivity == null) return;
        List<Spo2Info> mlist = new ArrayList<Spo2Info>();

        Date date = new Date();
        SimpleDateFormat ds_day = new SimpleDateFormat("yyyy-MM-dd");
        String day = ds_day.format(date);
        Cursor cursor = DBHelper.getInstance(mActivity).rawQuery("select * from spo2 where stimeFormat=? order by stime desc",
                new String[]{day});
        int minHRV = 151, maxHRV = 0;
        int newHrv = 0;//最近的hrv
        while (cursor.moveToNext()) {
            Spo2Info spo2Info = new Spo2Info();
            spo2Info.setCursor(cursor);
            mlist.add(spo2Info);
            // A value above 150 is stored as 150: 180 shows 150. Because the comparison uses the
            // capped value, a later 160 also ends as 150.
            if (spo2Info.hrv > maxHRV) {
                maxHRV = spo2Info.hrv;
                if (maxHRV > 150) {
                    maxHRV = 150;
                }
            }

            if (spo2Info.hrv != 0 && spo2Info.hrv < minHRV) {
                minHRV = spo2Info.hrv;
            }

            // Only the first nonzero value in descending time order is kept as the latest.
            if (newHrv == 0 && spo2Info.hrv != 0) {
                newHrv = spo2Info.hrv;
            }
        }
        cursor.close();

        if (newHrv != 0) {
            tv_hrv_latest.setText(newHrv + "");
        } else {
            tv_hrv_latest.setText("--");
        }

        if (maxHRV != 0) {
            tv_hrv_max.setText(maxHRV + "");
        } else {
            tv_hrv_max.setText("--");
        }

        if (minHRV != 151) {
            tv_hrv_min.setText(minHRV + "");
        } else {
            tv_hrv_min.setText("--");
        }
    }

    /**
     * Formats seconds as "hhHmmM"-style text with lowercase units, dropping leftover seconds: 3725
     * s gives "01h02m".
     */
    public String parseTime(int second) {
        int t = second - second % 60;
        int m = (t / 60) % 60;
        int h = (t - m * 60) / 3600;
        String time;
        if (m < 10) {
            time = 0 + "" + m + "m";
        } else {
            time = m + "" + "m";
        }

        if (h < 10) {
            time = 0 + "" + h + "h" + time;
        } else {
            time = h + "" + "h" + time;
        }
        return time;
    }

    /**
     * Hours part of a seconds count, zero-padded: 27000 s gives "07", and 3725 s gives "01".
     */
    public String parseHour(int second) {
        int t = second - second % 60;
        int m = (t / 60) % 60;
        int h = (t - m * 60) / 3600;
        String time;
        if (h >= 10) {
            time = h + "";
        } else {
            time = 0 + "" + h;
        }
        return time;
    }

    /**
     * Minutes within the hour, zero-padded: 27000 s gives "30", and 3725 s gives "02".
     */
    public String parseMinute(int second) {
        int t = second - second % 60;
        int m = (t / 60) % 60;
        String time;
        if (m >= 10) {
            time = m + "";
        } else {
            time = 0 + "" + m;
        }

        return time;
    }

    /**
     * 睡眠补充前一天和第二天的数据
     *
     * @param qList
     *            //昨天晚上的睡眠记录
     * @param tList
     *            //今天晚上的睡眠记录
     */
    public List<SleepInfo> GetFixedDataOfSleep(List<SleepInfo> qList, List<SleepInfo> tList, String today) {
        // Keeps sessions that begin between 20:00 the day before and 08:00 of today, as set by the
        // four-hour and eight-hour offsets from today's midnight below.
        List<SleepInfo> fixedList = new ArrayList<SleepInfo>();
        List<SleepInfo> mainList = new ArrayList<SleepInfo>();
        mainList.addAll(qList);
        mainList.addAll(tList);
        int count = mainList.size();
        // today is parsed as local midnight; if parsing fails, the current time is used instead,
        // which moves the whole window.
        long todayTimestamp = getStringToDate(today, "yyyy-MM-dd");
        long startSleepTime = todayTimestamp - 4 * 1000 * 60 * 60;
        long endSleepTime = todayTimestamp + 8 * 1000 * 60 * 60;
        for (int i = 0; i < count; i++) {
            if (mainList.get(i).beginTime >= startSleepTime && mainList.get(i).beginTime < endSleepTime) {
                // A session is kept only if it begins after the previous entry in the combined
                // list has ended; that previous entry is compared even if it was itself left out.
                if ((i > 0 && mainList.get(i).beginTime > mainList.get(i - 1).endTime) || i == 0) {
                    fixedList.add(mainList.get(i));
                }
            }
        }
        return fixedList;
    }

    /**
     * 根据指定的格式将字符串转换成时间戳
     *
     * @param source
     * @param dateFormatStr
     * @return 毫秒时间戳，解析失败时为当前时间
     */
    public static long getStringToDate(String source, String dateFormatStr) {
        // Parses with the default locale and time zone; on a parse error the stack trace is logged
        // and the current time is returned.
        SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatStr);
        Date date = new Date();
        try {
            date = dateFormat.parse(source);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    /**
     * Unregisters from EventBus, matching the registration in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        Log.d("onDestroy", "onDestroy");
    }

    /**
     * Maps each card's view id to its detail screen; ids not listed are ignored.
     */
    private class OnClickListenerImpl implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (mActivity == null) return;
            switch (v.getId()) {
                case R.id.ecg_layout:  //查看心电数据
                    showHeartLine();
                    break;
                case R.id.conview:
                    goSportSec();
                    break;
                case R.id.hrv_view:
                    goHRVSec();
                    break;
                case R.id.cvrr_view:
                    goCVRRSec();
                    break;
                case R.id.respiratory_rate_view:
                    goRespiratoryRateSec();
                    break;
                case R.id.heartview:
                    goHearhSec();
                    break;
                case R.id.sleepview:
                    goSleepSec();
                    break;
                case R.id.bloodview:
                    goBloodSec();
                    break;
                case R.id.devView: {
                    Intent intent = new Intent(mActivity, DeviceListActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.mainfragment_bt_state: {
                    // The Bluetooth icon opens settings while connected and the device list
                    // otherwise.
                    Intent intent = BleHandler.iscon ? new Intent(mActivity, SetActivity.class) : new Intent(mActivity, DeviceListActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.blood_oxygen_view:
                    goOxygenSec();
                    break;
                case R.id.temp_view:
                    goTempSec();
                    break;
                case R.id.blood_sugar_view:
                    goBloodSugarSec();
                    break;
            }
        }
    }

    /**
     * Waits for the next pre-draw pass, when the scale images have their laid-out widths, then
     * stores each width and places all six markers from the current readings. The listener removes
     * itself, so each call measures once.
     */
    private void getWidth() {
        //获取ViewTree
        getActivity().getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (ecgLine != null) {
                    ecgLineWidth = ecgLine.getWidth();
                    setEcgData();
                }
                if (heartLine != null) {
                    heartLineWidth = heartLine.getWidth();
                    setHeartData();
                }
                if (bpLine != null) {
                    bpLineWidth = bpLine.getWidth();
                    setBpData();
                }
                if (o2Line != null) {
                    o2LineWidth = o2Line.getWidth();
                    setO2Data();
                }
                if (respiratoryRateLine != null) {
                    respiratoryRateLineWidth = respiratoryRateLine.getWidth();
                    setRespiratoryRateData();
                }
                if (tempLine != null) {
                    tempLineWidth = tempLine.getWidth();
                    setTempData();
                }
                //移除监听
                getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);
                // Returning false cancels this draw pass, so the frame is drawn again with the
                // markers in their new places.
                return false;
            }
        });
    }

    /**
     * Stays true until a server reply settles the upgrade status; while true, every successful
     * sync queries the server again.
     */
    private boolean isFirstSync = true;

    /**
     * 查询设备升级状态
     *
     * @param context
     * @param mac 新设备的mac地址
     */
    private void upgradeDownload(final Context context, final String mac) {
        // Sends the device address to the server. An empty reply is reported back as status "0"; a
        // reply whose upStatus is "20" is answered with status "10".
        Map<String, String> params = new HashMap<String, String>();
        params.put("mac", mac);
        HttpUtils.getInstance().postMsgAsynHttp(context, "https://web-api.example/smartam/selectmac", params, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                try {
                    // An empty reply means the server has no record; status "0" is sent and no
                    // further query is made for this fragment.
                    if (msg == null || "".equals(msg.trim())) {
                        isFirstSync = false;
                        upgradeUpload(context, "0", mac);
                        return;
                    }
                    UpgradeBean upgradeBean = new Gson().fromJson(msg, UpgradeBean.class);
                    // A reply without data leaves isFirstSync true, so the next successful sync
                    // queries again.
                    if (upgradeBean == null || upgradeBean.data == null) return;
                    // For any upStatus other than "20", nothing is sent back and querying stops.
                    if ("20".equals(upgradeBean.data.upStatus)) { //如果项目状态是20 那么上报一次
                        upgradeUpload(context, "10", mac);
                    } else {
                        isFirstSync = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isFirstSync = false;
                }
            }
        });
    }

    /**
     * 更新上一次的mac地址
     *
     * @param context
     * @param upStatus 同步状态
     * @param mac mac地址
     */
    private void upgradeUpload(final Context context, String upStatus, final String mac) {
        // Reports device details with the given status. watchType lists capabilities: "1" for ECG,
        // "2" when isHasInflated is true, "1,2" for both, and an empty string for neither.
        Map<String, String> params = new HashMap<String, String>();
        params.put("mac", mac);
        params.put("version", Tools.readString("device_version", context, ""));
        params.put("upStatus", upStatus);
        params.put("deviceType", "2--" + getAppInfo(context));
        params.put("deviceName", (String) SPUtils.get(mActivity, "deviceType", ""));
        params.put("appName", "MeCareGooglePlay");

        // Each code is appended with a trailing comma, which is cut off afterwards: "1,2," becomes
        // "1,2".
        String modeJoinStr = "";
        if (ProductUtil.isShowECG(mActivity)) {
            modeJoinStr = modeJoinStr + "1,";
        }

        if (ProductUtil.isHasInflated(mActivity)) {
            modeJoinStr = modeJoinStr + "2,";
        }

        if (modeJoinStr.length() > 0) {
            modeJoinStr = modeJoinStr.substring(0, modeJoinStr.length() - 1);
        }
        params.put("watchType", modeJoinStr);
        HttpUtils.getInstance().postMsgAsynHttp(getActivity(), "https://web-api.example/smartam/upmac", params, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                try {
                    // The address is saved even for a null reply, so later syncs with the same
                    // device skip the query unless isFirstSync is still true.
                    SPUtils.put(mActivity, "old_mac", mac);
                    if (msg == null) return;
                    isFirstSync = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取app版本号和手机型号、系统版本
     *
     * @param context
     * @return
     */
    private String getAppInfo(Context context) {
        // Returns "versionName--model--release", or an empty string if the package info lookup
        // throws.
        try {
            String pkName = context.getPackageName();
            String versionName = context.getPackageManager().getPackageInfo(pkName, 0).versionName;
            return versionName + "--" + Build.MODEL + "--" + Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reparses a stored timestamp and formats it in 12-hour form with an am/pm marker, so 14:05
     * becomes 02:05 PM. If parsing fails, "--" is returned.
     */
    private String getReminingTime(String start, String startFormat) {
        String hour = "--";
        try {
            Date goal = new SimpleDateFormat(startFormat).parse(start);
            hour = (String) DateFormat.format("yyyy-MM-dd hh:mm aaa", goal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hour;
    }

    /**
     * Uses the same format as getReminingTime, but for the current time; this marks when live step
     * data last arrived.
     */
    private String getNowReminingTime() {
        String hour = "--";
        try {
            Date goal = new Date();
            hour = (String) DateFormat.format("yyyy-MM-dd hh:mm aaa", goal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hour;
    }

    /**
     * The scale is split into thirds: up to 15, 16 to 100, and above 100. width / 3 is integer
     * division, so sizes not divisible by 3 lose up to 2 px.
     */
    private void setEcgData() {
        if (ecgPosition != null) {
            int x;
            // With width 300: HRV 58 gives 100 + 100 × 42 / 84 = 150; HRV 125 gives 200 + 100 × 25
            // / 50 = 250. Values above 150 go past the end of the scale.
            if (HRV > 100) {
                x = (int) (ecgLineWidth * 1f * 2 / 3 + ecgLineWidth / 3 * (HRV - 100) / 50);
            } else if (HRV > 15) {
                x = (int) (ecgLineWidth * 1f / 3 + ecgLineWidth / 3 * (HRV - 16) / 84);
            } else {
                x = (int) (ecgLineWidth * 1f / 3 * HRV / 16);
            }

            // HRV 0 means no reading, so the marker is hidden rather than drawn at the left edge.
            if (HRV == 0) {
                ecgPosition.setVisibility(View.GONE);
            } else {
                ecgPosition.setVisibility(View.VISIBLE);
                setPosition(x, ecgPosition);
            }
        }
    }

    // 心率设置
    private void setHeartData() {
        // Thirds for heart rate: 40 to 50, 50 to 100, and 100 to 220. With width 300, 45 gives 50,
        // 75 gives 150, and 160 gives 250.
        if (heartPosition != null) {
            int x;
            if (HEART > 100) {
                x = (int) (heartLineWidth * 1f * 2 / 3 + heartLineWidth / 3 * (HEART - 100) / 120);
            } else if (HEART > 50) {
                x = (int) (heartLineWidth * 1f / 3 + heartLineWidth / 3 * (HEART - 50) / 50);
            } else {
                x = (int) (heartLineWidth * 1f / 3 * (HEART - 40) / 10);
            }

            if (HEART == 0) {
                heartPosition.setVisibility(View.GONE);
            } else {
                heartPosition.setVisibility(View.VISIBLE);
                setPosition(x, heartPosition);
            }
        }
    }

    private void setBpData() {
        // Checks run in order, and the first match decides the third and the value used. With
        // width 300, DBP 120 and SBP 80 fall through to the middle band: 100 + 100 × 30 / 50 =
        // 160.
        if (bpPosition != null) {
            int x;
            // A DBP above 140 places the marker in the right third over the 140 to 250 span: DBP
            // 150 gives 200 + 1000 / 110 = 209, using integer division.
            if (DBP > 140) {
                x = (int) (bpLineWidth * 1f * 2 / 3 + bpLineWidth / 3 * (DBP - 140) / 110);
            } else if (SBP > 90) {
                x = (int) (bpLineWidth * 1f * 2 / 3 + bpLineWidth / 3 * (SBP - 90) / 70);
            } else if (DBP >= 90 && SBP >= 60) {
                x = (int) (bpLineWidth * 1f / 3 + bpLineWidth / 3 * (DBP - 90) / 50);
            } else if (DBP >= 90) {
                x = (int) (bpLineWidth * 1f / 3 * (SBP - 40) / 20);
            } else {
                x = (int) (bpLineWidth * 1f / 3 * (DBP - 70) / 20);
            }

            if (DBP == 0 || SBP == 0) {
                bpPosition.setVisibility(View.GONE);
            } else {
                bpPosition.setVisibility(View.VISIBLE);
                setPosition(x, bpPosition);
            }
        }
    }

    /**
     * Linear over the full width for 70 to 100: with width 300, 97 gives 300 × 27 / 30 = 270.
     */
    private void setO2Data() {
        if (o2Position != null) {
            if (O2 == 0) {
                o2Position.setVisibility(View.GONE);
            } else {
                o2Position.setVisibility(View.VISIBLE);
                setPosition((int) (o2LineWidth * (O2 - 70) * 1f / 30), o2Position);
            }
        }
    }

    /**
     * Thirds for breath rate: 6 to 10, 10 to 30, and 30 to 50. With width 300, a rate of 16 gives
     * 100 + 100 × 6 / 20 = 130.
     */
    private void setRespiratoryRateData() {
        if (respiratoryRatePosition != null) {
            int x;
            if (RESPIRATORYRATE > 30) {
                x = (int) (respiratoryRateLineWidth * 1f * 2 / 3 + respiratoryRateLineWidth / 3 * (RESPIRATORYRATE - 30) / 20);
            } else if (RESPIRATORYRATE > 10) {
                x = (int) (respiratoryRateLineWidth * 1f / 3 + respiratoryRateLineWidth / 3 * (RESPIRATORYRATE - 10) / 20);
            } else {
                x = (int) (respiratoryRateLineWidth * 1f / 3 * (RESPIRATORYRATE - 6)/ 4);
            }

            if (RESPIRATORYRATE == 0) {
                respiratoryRatePosition.setVisibility(View.GONE);
            } else {
                respiratoryRatePosition.setVisibility(View.VISIBLE);
                setPosition(x, respiratoryRatePosition);
            }
        }
    }

    /**
     * Thirds for temperature in °C: 33 to 36, 36 to 37.3, and 37.3 to 42, using the Celsius value
     * whatever unit is displayed. With width 300, 36.5 gives 100 + 50 / 1.3 ≈ 138.
     */
    private void setTempData() {
        if (tempPosition != null) {
            int x;
            if (TEMP > 37.3) {//红色
                x = (int) (tempLineWidth * 2 / 3 + tempLineWidth / 3 * (TEMP - 37.3) / (42 - 37.3));
            } else if (TEMP > 36) {//黄色
                x = (int) (tempLineWidth / 3 + tempLineWidth / 3 * (TEMP - 36) / (37.3 - 36));
            } else {
                x = (int) (tempLineWidth / 3 * (TEMP - 33) / (36 - 33));
            }

            if (TEMP == 0) {
                tempPosition.setVisibility(View.GONE);
            } else {
                tempPosition.setVisibility(View.VISIBLE);
                setPosition(x, tempPosition);
            }
        }
    }

    /**
     * Moves a marker horizontally by setting its left margin inside the RelativeLayout scale.
     */
    private void setPosition(int x, View view) {
        if (view == null) {
            return;
        }
        // Fresh params replace the view's old ones, so the marker keeps only this left margin;
        // rules set in XML on that view are not carried over.
        RelativeLayout.LayoutParams sportLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        sportLayoutParams.setMargins(x, 0, 0, 0);
        view.setLayoutParams(sportLayoutParams);
    }
}
