/*
 * Shows one day of health readings from the local database as six charts, with swipe or event
 * driven syncing from a connected device. Tabs 1 to 3 call showType, which highlights the tab and
 * has each loadMsg method query one table for the chosen day and pass points to its TjMainView. A
 * refresh asks MainActivity to load data and starts a one-second ticker on handler. finishLoad
 * ends the sync, or SYNC_FAILED ends it after about 40 ticks, and both read and clear the shared
 * HealthApplication.isSyncing flag. hildCon and getValue change which panels are visible as the
 * connection state changes.
 */
package com.zalderia.health.one;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalderia.health.HealthApplication;
import com.zalderia.health.MainActivity;
import com.zalderia.health.R;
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
import com.zalderia.health.ui.NavigationBar;
import com.zalderia.health.ui.TjMainView;
import com.zalderia.health.view.SportConView;
import com.zalderia.health.weathers.TimerService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OneFragment extends Fragment{
    /**
     * Built once in onCreateView and shared by the swipe gesture and onRefreshData, so both start
     * a refresh the same way.
     */
    UpdateListener updateListener;
    private static final String TAG = "OneFragment";
    /**
     * Never assigned in this class, yet showOrderNo reads it and UpdateListener casts it to
     * MainActivity, so the owner must set it before either runs.
     */
    public Context context;
    View view;
    /**
     * Latest totals stored by refNowSetp; goSportSec passes all three on as intent extras.
     */
    public int nowStep;
    public int nowdesm;
    public int nowkcal;
    /**
     * Changed only when a caller passes type 0; the tab clicks and the first load here pass 1 to
     * 3, so on those paths it keeps its value.
     */
    int allStep;
    TextView nowsetplal;
    TextView sleepTimelal;
    TextView xylal;
    TextView xltime;
    TextView xytime;
    TextView xllal;
    LinearLayout bloodview;
    TextView mbstep;
    TjMainView tjMainView;
    TjMainView tjMainView2;
    TjMainView tjMainView3;
    TjMainView tjMainView4;
    TjMainView tjMainView5;
    private TjMainView tjMainView6;
    TjMainView tjbsView5;
    SportConView sportConView;
    private LinearLayout blood_oxygen_view;
    private LinearLayout respiratory_rate_view;
    LinearLayout headLineBtn;
    LinearLayout devView;
    /**
     * Number of ticks syncRunnable has counted: loadTimeOut resets it to 0 and finishLoad sets it
     * to 6.
     */
    public int timeOut;
    /**
     * Message codes for handler, assigned in the constructor because the fields are final instance
     * fields with no initializer.
     */
    final int SYNC_OK;
    final int SYNC_FAILED;
    Runnable syncRunnable;
    /**
     * Created with the no-argument Handler constructor, which binds to the looper of the
     * constructing thread, so the fragment must be created on the main thread for the UI calls
     * inside to be allowed.
     */
    Handler handler;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set true by finishLoad, or by hildCon when a disconnect cancels a refresh; while true, a
     * late SYNC_FAILED message shows no failure alert.
     */
    boolean isok;
    
    /**
     * Builds the timeout ticker and its handler here so both can refer to the fragment through
     * OneFragment.this.
     */
    public OneFragment (){
        this.SYNC_OK=10;
        this.SYNC_FAILED=11;
        // Ticks once a second while syncing; after 40 ticks the sync is reported as failed
        this.syncRunnable=new Runnable() {
            @Override
            public void run() {
                // Each tick is 1000 ms, so a sync gets about 40 seconds. Ticking stops without an
                // alert as soon as HealthApplication.isSyncing goes false.
                if (OneFragment.this.timeOut < 40) {
                    // Trace: loadTimeOut posts the first tick at once (0 to 1), and ticks then
                    // come 1 s apart; the tick that moves 39 to 40 reposts once more, and that
                    // last run, about 40 s after the start, takes the else branch.
                    OneFragment.this.timeOut+=1;
                    if (HealthApplication.isSyncing) {
                        // Reposting only while syncing keeps the ticker from running on after
                        // another part of the app clears the flag.
                        OneFragment.this.handler.postDelayed(this, 1000);
                    }
                } else if (HealthApplication.isSyncing) {
                    // the handler below reacts only to SYNC_FAILED
                    OneFragment.this.handler.sendEmptyMessage(SYNC_FAILED);
                }
            }
        };
        // dispatchMessage is overridden instead of handleMessage, and it calls super first, so any
        // other message is still dispatched the default way before this check.
        this.handler=new Handler() {
            @Override
            public void dispatchMessage(Message message) {
                super.dispatchMessage(message);
                if (message.what == SYNC_FAILED) {
                    OneFragment.this.swipeRefreshLayout.setRefreshing(false);
                    // Clearing isSyncing after the alert makes a second SYNC_FAILED message find
                    // the flag false and stay silent, so the alert appears once per sync.
                    if (!OneFragment.this.isok && HealthApplication.isSyncing) {
                        Tools.showAlert3(OneFragment.this.getContext(), OneFragment.this.getString(R.string.synchronization_failed));
                        HealthApplication.isSyncing=false;
                    }
                }
            }
        };
    }
    
    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);
        // Registration spans onCreate to onDestroy, wider than the view's life, so an event can
        // arrive while the views are not yet inflated.
        EventBus.getDefault().register(this);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle){
        this.view=inflater.inflate(R.layout.fragment_one, group, false);
        ((NavigationBar) this.view.findViewById(R.id.navigationbar)).setTitle(this.getString(R.string.data_panel));
        this.mbstep=this.view.findViewById(R.id.mbstep);
        // The target label reads Tools.readStep; getValue repeats this line so a changed target
        // shows up later.
        this.mbstep.setText(this.getString(R.string.target) + Tools.readStep(this.getContext()));
        this.nowsetplal=this.view.findViewById(R.id.nowsetplal);
        this.sleepTimelal=this.view.findViewById(R.id.sleepTimelal);
        // Placeholders shown until the charts and labels are filled by the first showType run.
        this.sleepTimelal.setText("0h");
        this.xylal=this.view.findViewById(R.id.xylal);
        this.xytime=this.view.findViewById(R.id.xytime);
        this.xylal.setText("0/0");
        this.xytime.setText("00:00");
        this.xllal=this.view.findViewById(R.id.xllal);
        this.xltime=this.view.findViewById(R.id.xltime);
        this.xllal.setText("0bpm");
        this.xltime.setText("00:00");
        this.sportConView=this.view.findViewById(R.id.sportConView);
        // startAngle 0 draws an empty progress arc; refNowSetp later sets it from 0 to 180.
        this.sportConView.startAngle=0;
        this.sportConView.type=1;
        this.sportConView.invalidate();
        // Each chart gets its own code through loadView; the matching loadMsg method later fills
        // it with refTTT.
        this.tjMainView=this.view.findViewById(R.id.tjbsView);
        this.tjMainView.loadView(2);
        this.tjMainView2=this.view.findViewById(R.id.tjbsView2);
        this.tjMainView2.loadView(4);
        this.tjMainView3=this.view.findViewById(R.id.tjbsView3);
        this.tjMainView3.loadView(1);
        this.tjMainView4=this.view.findViewById(R.id.tjbsView4);
        this.tjMainView4.loadView(3);
        this.tjMainView5=this.view.findViewById(R.id.tjbsView5);
        this.tjMainView5.loadView(5);
        this.tjMainView6=this.view.findViewById(R.id.tjbsView6);
        this.tjMainView6.loadView(6);
        this.view.findViewById(R.id.sportview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneFragment.this.goSportSec();
            }
        });
        this.view.findViewById(R.id.heartview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneFragment.this.goHearhSec();
            }
        });
        this.view.findViewById(R.id.sleepview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneFragment.this.goSleepSec();
            }
        });
        this.bloodview=this.view.findViewById(R.id.bloodview);
        this.bloodview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneFragment.this.goBloodSec();
            }
        });
        this.devView=this.view.findViewById(R.id.devView);
        this.devView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OneFragment.this.getContext(), DevListActivity.class);
                OneFragment.this.startActivity(intent);
            }
        });
        this.blood_oxygen_view=this.view.findViewById(R.id.blood_oxygen_view);
        this.blood_oxygen_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneFragment.this.goOxygenSec();
            }
        });
        this.respiratory_rate_view=this.view.findViewById(R.id.respiratory_rate_view);
        this.respiratory_rate_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneFragment.this.goRespiratoryRateSec();
            }
        });
        // The same instance is used by the swipe gesture and by onRefreshData, which calls
        // onRefresh directly.
        this.updateListener=new UpdateListener();
        this.swipeRefreshLayout=this.view.findViewById(R.id.swiperefreshlayout);
        this.swipeRefreshLayout.setOnRefreshListener(this.updateListener);
        this.headLineBtn=this.view.findViewById(R.id.headLineBtn);
        this.headLineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneFragment.this.showHeartLine();
            }
        });
        // Show today's data once the layout has settled
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupt only cuts the wait short; the load still goes ahead.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                // The fragment may have been detached during the wait, and getActivity then
                // returns null, so the load is skipped rather than posted.
                if (OneFragment.this.getActivity() != null) {
                    OneFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Tab 1 is the first shown; this also binds the click listeners on all
                            // three tabs through changeTab.
                            OneFragment.this.showType(1);
                        }
                    });
                }
            }
        }).start();
        // Set after the thread starts, but the thread waits a second, so this "0" is shown until
        // refNowSetp writes the real count.
        this.nowsetplal.setText("0");
        return this.view;
    }
    
    @Subscribe
    public void onRefreshData(SyncData data){
        Log.i(TAG, "onRefreshData....");
        if (!BleHandler.getInstance(this.getContext()).iscon || this.swipeRefreshLayout.isRefreshing()) {
            if (!BleHandler.getInstance(this.getContext()).iscon || !this.swipeRefreshLayout.isRefreshing()) {
                Tools.showAlert3(this.getContext(), this.getString(R.string.please_connect_the_device));
                this.swipeRefreshLayout.setRefreshing(false);
            } else {
                Tools.showAlert3(this.getContext(), this.getString(R.string.syncing));
            }
        } else {
            // setRefreshing(true) set in code does not call the refresh listener, so onRefresh is
            // called by hand right after it.
            this.swipeRefreshLayout.setRefreshing(true);
            this.updateListener.onRefresh();
        }
    }
    
    /**
     * Starts a fresh timeout window: isok goes false so a failure can be reported again.
     */
    public void loadTimeOut(){
        this.timeOut=0;
        this.isok=false;
        // Drops any pending tick or queued SYNC_FAILED from an earlier sync, so only one ticker
        // runs at a time.
        this.handler.removeCallbacksAndMessages(null);
        // post runs the first tick at once, and it counts as tick 1 of 40.
        this.handler.post(this.syncRunnable);
    }
    
    /**
     * Ends a sync as successful; outer code must call it on the main thread because it changes the
     * spinner.
     */
    public void finishLoad(){
        this.isok=true;
        this.timeOut=6;
        this.swipeRefreshLayout.setRefreshing(false);
        // Only the ticker is removed; a SYNC_FAILED already queued still arrives, but isok is true
        // and isSyncing is false by then, so it just stops the spinner.
        this.handler.removeCallbacks(this.syncRunnable);
        HealthApplication.isSyncing=false;
        // The completion alert is skipped while the app is in the background, though the sync
        // state is still reset.
        if (!HealthApplication.isBackground) {
            Tools.showAlert3(this.getContext(), this.getString(R.string.synchronization_completed));
        }
    }
    
    public void goSportSec(){
        // The sport screen gets the cached totals from the last refNowSetp call, or 0 if it has
        // not run.
        Intent intent = new Intent(this.getContext(), SportSecActivity.class);
        intent.putExtra("nowStep", this.nowStep);
        intent.putExtra("nowdesm", this.nowdesm);
        intent.putExtra("nowkcal", this.nowkcal);
        this.startActivity(intent);
    }
    
    public void goSleepSec(){
        this.startActivity(new Intent(this.getContext(), SleepSecActivity.class));
    }
    
    public void goHearhSec(){
        this.startActivity(new Intent(this.getContext(), HeartSecActivity.class));
    }
    
    public void goBloodSec(){
        this.startActivity(new Intent(this.getContext(), BloodSecActivity.class));
    }
    
    public void goOxygenSec(){
        this.startActivity(new Intent(this.getContext(), OxygenSecActivity.class));
    }
    
    public void goRespiratoryRateSec(){
        this.startActivity(new Intent(this.getContext(), RespiratoryRateSecActivity.class));
    }
    
    /**
     * On disconnect, a refresh in progress is cancelled and isok set true so the timeout shows no
     * failure alert. On connect, the device prompt is hidden and the per-product panels are shown
     * again.
     */
    public void hildCon(boolean connected){
        Log.i(TAG, " hildCon " + connected + " isOk: " + this.isok + " isRef: " + this.swipeRefreshLayout.isRefreshing());
        if (!connected) {
            this.showView(0);
            this.devView.setVisibility(View.VISIBLE);
            if (this.swipeRefreshLayout.isRefreshing()) {
                this.swipeRefreshLayout.setRefreshing(false);
                this.isok=true;
            }
            // The weather timer is stopped twice, through TimerService.stop and through
            // stopService, and only for products where isShowWeather is true.
            if (ProductUtil.isShowWeather(this.getActivity())) {
                TimerService.stop(this.getActivity());
                Intent intent = new Intent(this.getActivity(), TimerService.class);
                this.getActivity().stopService(intent);
            }
        } else {
            this.devView.setVisibility(View.GONE);
            this.showView(1);
        }
    }
    
    /**
     * Type 1 sets each optional panel from a ProductUtil flag; any other type hides the blood
     * panel and ECG button but leaves the SpO2 and breathing panels as they were.
     */
    private void showView(int type){
        if (type != 1) {
            this.bloodview.setVisibility(View.GONE);
            this.headLineBtn.setVisibility(View.GONE);
        } else {
            boolean flag = ProductUtil.isShowBloodView(this.getContext());
            Log.e("ksv", "OneFragment bloodFlag=" + flag);
            if (!flag) {
                this.bloodview.setVisibility(View.GONE);
            } else {
                this.bloodview.setVisibility(View.VISIBLE);
            }
            flag = ProductUtil.isShowelEctrocardiogramView(this.getContext());
            Log.e("ksv", "OneFragment headFlag=" + flag);
            if (!flag) {
                this.headLineBtn.setVisibility(View.GONE);
            } else {
                this.headLineBtn.setVisibility(View.VISIBLE);
            }
            // One flag controls both the SpO2 and breathing panels, since loadMsg5 and loadMsg6
            // both read the spo2 table.
            if (ProductUtil.isShowSpo2View(this.getContext())) {
                this.blood_oxygen_view.setVisibility(View.VISIBLE);
                this.respiratory_rate_view.setVisibility(View.VISIBLE);
            } else {
                this.blood_oxygen_view.setVisibility(View.GONE);
                this.respiratory_rate_view.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Sets the same two views as showView but from OrderNo; whichever of the two runs last decides
     * what is visible.
     */
    public void showOrderNo(){
        if (!OrderNo.getInstance().ishadBoold(this.context)) {
            this.bloodview.setVisibility(View.GONE);
        } else {
            this.bloodview.setVisibility(View.VISIBLE);
        }
        if (!OrderNo.getInstance().ishadHeardD(this.context)) {
            this.headLineBtn.setVisibility(View.GONE);
        } else {
            this.headLineBtn.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * changeTab runs first so the tab listeners exist; each loadMsg then runs its own query, so
     * one day's data is read six times on the main thread.
     */
    public void showType(int type){
        this.changeTab(type);
        this.loadMsg1(type);
        this.loadMsg2(type);
        this.loadMsg3(type);
        this.loadMsg4(type);
        this.loadMsg5(type);
        this.loadMsg6(type);
    }
    
    // Tabs are tagged 1000/2000/3000; their label is tag+1 and their indicator tag+2
    public void changeTab(int type){
        // For tab 2 the container tag is "2000", the label "2001" and the indicator "2002". A
        // click on "2000" gives 2000 / 1000 = 2 and calls showType(2). findViewWithTag compares
        // with equals, so the layout tags must be strings.
        int tab=0;
        while (tab < 3) {
            tab+=1;
            int tag=(tab * 1000);
            LinearLayout layout=((LinearLayout) this.view.findViewWithTag("" + tag));
            // A new listener is set on every call; it replaces the one from the previous call.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int clicked=Integer.parseInt(v.getTag().toString()) / 1000;
                    OneFragment.this.showType(clicked);
                }
            });
            TextView label=((TextView) layout.findViewWithTag("" + (tag + 1)));
            RelativeLayout indicator=((RelativeLayout) layout.findViewWithTag("" + (tag + 2)));
            if (tab != type) {
                // Unselected tabs are black; INVISIBLE keeps the indicator's space.
                label.setTextColor(Color.BLACK);
                indicator.setVisibility(View.INVISIBLE);
            } else {
                // The selected tab gets the highlight colour and a visible indicator; all others
                // take the branch above.
                label.setTextColor(Color.parseColor("#647cfd"));
                indicator.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Builds 24 hourly step totals for the chosen day. Any type other than 2 or 3, including 0,
     * uses today.
     */
    public void loadMsg1(int type){
        List infos=new ArrayList();
        Date date=new Date();
        // type 2 shows yesterday, type 3 the day before
        if (type != 2) {
            if (type == 3) {
                date=new Date((date.getTime() - 172800000));
            }
        } else {
            // 86400000 ms is 24 hours, so this moves the clock back one day before formatting the
            // date.
            date=new Date((date.getTime() - 86400000));
        }
        // The formatted day must match how timeFormet is stored; SimpleDateFormat uses the
        // device's default time zone.
        String day=new SimpleDateFormat("yyyy-MM-dd").format(date);
        if (type == 0) {
            this.allStep=0;
        }
        Cursor cursor=DBHelper.getInstance(this.getContext()).rawQuery("select * from sport where timeFormet=? order by begindate asc", new String[]{day});
        while (cursor.moveToNext()) {
            SportInfo info=new SportInfo();
            info.setCursor(cursor);
            infos.add(info);
            if (type == 0) {
                this.allStep+=info.step;
            }
        }
        cursor.close();
        DisplayMetrics metrics=new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Example: 1080 px wide at density 3 gives 80 dp = 240 px, so (1080 - 240) / 24 = 35 px
        // per hour, and hour 5 sits at x = 175.
        int xStep=((metrics.widthPixels - Tools.dip2px(this.getContext(), 80)) / 24);
        List points=new ArrayList();
        // 200 is the lowest scale: a peak hour of 150 steps still scales to 200, while 1200 raises
        // it to 1200.
        int maxValue=200;
        int hour=0;
        while (hour < 24) {
            int hourSteps=0;
            Iterator iterator=infos.iterator();
            while (iterator.hasNext()) {
                SportInfo info = ((SportInfo)iterator.next());
                // Rows are matched by their hour field, so each bar sums every record in that
                // hour; an hour with no rows gives y = 0.
                if (hour != info.hour) {
                    continue;
                }
                hourSteps+=info.step;
            }
            if (maxValue < hourSteps) {
                maxValue=hourSteps;
            }
            Map point=new HashMap();
            // Points are maps of strings; refTTT gets x in pixels and y in raw steps and does the
            // scaling with maxValue.
            point.put("x", "" + (xStep * hour));
            point.put("y", "" + hourSteps);
            points.add(point);
            hour+=1;
        }
        this.tjMainView.refTTT(points, maxValue);
    }
    
    /**
     * Builds the sleep bar chart and total sleep label for the chosen day, using the same day
     * selection as loadMsg1.
     */
    public void loadMsg2(int type){
        List infos=new ArrayList();
        Date date=new Date();
        if (type != 2) {
            if (type == 3) {
                date=new Date((date.getTime() - 172800000));
            }
        } else {
            date=new Date((date.getTime() - 86400000));
        }
        String day=new SimpleDateFormat("yyyy-MM-dd").format(date);
        Cursor cursor=DBHelper.getInstance(this.getContext()).rawQuery("select * from sleep where timeFormet=? order by endTime asc", new String[]{day});
        while (cursor.moveToNext()) {
            SleepInfo info=new SleepInfo();
            info.setCursor(cursor);
            infos.add(info);
        }
        cursor.close();
        // drop records with the same start time
        if (!infos.isEmpty()) {
            int i=0;
            while (i < infos.size()) {
                int j=(infos.size() - 1);
                while (j > i) {
                    // j counts down from the end, so removing index j never moves an entry that is
                    // still to be checked; the first record with a given start time is the one
                    // kept.
                    if (((SleepInfo) infos.get(i)).beginFormet.equals(((SleepInfo) infos.get(j)).beginFormet)) {
                        infos.remove(j);
                    }
                    j--;
                }
                i++;
            }
        }
        // With no records both labels stay "00:00"; otherwise they use the first record's start
        // and the last record's end in endTime order.
        String beginStr="00:00";
        String endStr="00:00";
        if (infos.size() > 0) {
            SleepInfo first=((SleepInfo) infos.get(0));
            SleepInfo last=((SleepInfo) infos.get((infos.size() - 1)));
            beginStr=first.beginFormet;
            endStr=last.endFormet;
        }
        this.tjMainView2.bTime=beginStr;
        this.tjMainView2.eTime=endStr;
        WindowManager windowManager=((WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE));
        // getWidth gives raw pixels; 125 dp is taken off to leave the chart's drawing width.
        int width=windowManager.getDefaultDisplay().getWidth();
        float chartWidth=width - Tools.dip2px(this.getContext(), 125.0f);
        List points=new ArrayList();
        // total sleep in seconds, including the gaps between records
        long totalSleep=0;
        long lastEnd=0;
        int index=0;
        while (index < infos.size()) {
            SleepInfo info=((SleepInfo) infos.get(index));
            Iterator iterator=info.mlist.iterator();
            while (iterator.hasNext()) {
                SleepMegInfo meg = ((SleepMegInfo)iterator.next());
                totalSleep+=meg.sleepLong;
            }
            // beginTime and endTime are divided by 1000, so gaps are added in the same unit as
            // sleepLong. Example: a record ending at 23:30 followed by one starting at 23:45 adds
            // 900. The first record and any overlapping record add no gap.
            if (lastEnd > 0 && info.beginTime > lastEnd) {
                totalSleep+=(info.beginTime - lastEnd) / 1000;
            }
            lastEnd=info.endTime;
            index+=1;
        }
        System.out.println("xxxx==" + totalSleep);
        // Example: 27000 in total gives 7.5 and the label "7.5h".
        double hours=totalSleep / 3600.0;
        this.sleepTimelal.setText(String.format("%.1f", hours) + "h");
        // Second pass: each bar's x is the running offset and its width is its share of totalSleep
        // across chartWidth. Example: with 28800 in total and 700 px, a 3600 segment is 87.5 px
        // wide. Gaps become y "0" bars so later segments keep their time position.
        long prevEnd=0;
        float offset=0;
        index=0;
        while (index < infos.size()) {
            SleepInfo info=((SleepInfo) infos.get(index));
            int dsTimes=info.dsTimes;
            int qsTimes=info.qsTimes;
            if (prevEnd > 0) {
                long gap=((info.beginTime - prevEnd) / 1000);
                if (gap > 0) {
                    Map gapPoint=new HashMap();
                    gapPoint.put("x", "" + offset);
                    gapPoint.put("y", "0");
                    float gapWidth=(gap * 1.0f / totalSleep * chartWidth);
                    offset+=gapWidth;
                    gapPoint.put("w", "" + gapWidth);
                    points.add(gapPoint);
                }
            }
            Iterator iterator=info.mlist.iterator();
            while (iterator.hasNext()) {
                SleepMegInfo meg = ((SleepMegInfo)iterator.next());
                int sleepLong=meg.sleepLong;
                Map point=new HashMap();
                // Type 1 segments are drawn at height 100 and all other types at 50, against the
                // fixed scale of 150 passed below.
                if (meg.sleepType != 1) {
                    point.put("y", "50");
                } else {
                    point.put("y", "100");
                }
                point.put("x", "" + offset);
                float segmentWidth=(meg.sleepLong * 1.0f / totalSleep * chartWidth);
                offset+=segmentWidth;
                point.put("w", "" + segmentWidth);
                points.add(point);
            }
            prevEnd=info.endTime;
            index+=1;
        }
        this.tjMainView2.refTTT(points, 150);
    }
    
    /**
     * Builds 24 hourly average heart-rate points for the chosen day and puts the latest reading in
     * the labels.
     */
    public void loadMsg3(int type){
        List infos=new ArrayList();
        Date date=new Date();
        if (type != 2) {
            if (type == 3) {
                date=new Date((date.getTime() - 172800000));
            }
        } else {
            date=new Date((date.getTime() - 86400000));
        }
        String day=new SimpleDateFormat("yyyy-MM-dd").format(date);
        if (type == 0) {
            this.allStep=0;
        }
        Cursor cursor=DBHelper.getInstance(this.getContext()).rawQuery("select * from heart where rtimeFormat=? order by rtime asc", new String[]{day});
        while (cursor.moveToNext()) {
            HeartInfo info=new HeartInfo();
            info.setCursor(cursor);
            infos.add(info);
            // The labels are rewritten for each row, so after the loop they show the last row in
            // rtime order; with no rows they keep the "0bpm" placeholder.
            this.xllal.setText(info.heartTimes + "bpm");
            this.xltime.setText(info.timeStr);
        }
        cursor.close();
        if (!infos.isEmpty()) {
            int i=0;
            while (i < infos.size()) {
                int j=(infos.size() - 1);
                while (j > i) {
                    // Rows with the same timeStr are merged as in loadMsg2, keeping the first.
                    if (((HeartInfo) infos.get(i)).timeStr.equals(((HeartInfo) infos.get(j)).timeStr)) {
                        infos.remove(j);
                    }
                    j--;
                }
                i++;
            }
        }
        DisplayMetrics metrics=new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int xStep=((metrics.widthPixels - Tools.dip2px(this.getContext(), 105)) / 24);
        List points=new ArrayList();
        // 150 is the lowest scale, raised only by an hourly average above it.
        int maxValue=150;
        int hour=0;
        while (hour < 24) {
            int count=0;
            int average=0;
            Iterator iterator=infos.iterator();
            while (iterator.hasNext()) {
                HeartInfo info = ((HeartInfo)iterator.next());
                if (hour != info.hour) {
                    continue;
                }
                average+=info.heartTimes;
                count+=1;
            }
            if (count > 0) {
                // Integer division truncates: readings of 72 and 75 give 147 / 2 = 73. An hour
                // with no readings stays 0.
                average/=count;
            }
            if (maxValue < average) {
                maxValue=average;
            }
            Map point=new HashMap();
            point.put("x", "" + (xStep * hour));
            // Every point is lifted by 10, so empty hours plot at 10; maxValue is compared without
            // that offset.
            point.put("y", "" + (10 + average));
            points.add(point);
            hour+=1;
        }
        this.tjMainView3.refTTT(points, maxValue);
    }
    
    /**
     * Blood pressure is plotted one point per stored reading, not per hour: x is the reading's
     * position times xStep, so the 24th reading reaches the last slot.
     */
    public void loadMsg4(int type){
        List infos=new ArrayList();
        Date date=new Date();
        if (type != 2) {
            if (type == 3) {
                date=new Date((date.getTime() - 172800000));
            }
        } else {
            date=new Date((date.getTime() - 86400000));
        }
        String day=new SimpleDateFormat("yyyy-MM-dd").format(date);
        if (type == 0) {
            this.allStep=0;
        }
        Cursor cursor=DBHelper.getInstance(this.getContext()).rawQuery("select * from blood where rtimeFormat=? order by rtime asc", new String[]{day});
        while (cursor.moveToNext()) {
            BloodInfo info=new BloodInfo();
            info.setCursor(cursor);
            infos.add(info);
        }
        cursor.close();
        if (!infos.isEmpty()) {
            int i=0;
            while (i < infos.size()) {
                int j=(infos.size() - 1);
                while (j > i) {
                    if (((BloodInfo) infos.get(i)).timeStr.equals(((BloodInfo) infos.get(j)).timeStr)) {
                        infos.remove(j);
                    }
                    j--;
                }
                i++;
            }
        }
        DisplayMetrics metrics=new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int xStep=((metrics.widthPixels - Tools.dip2px(this.getContext(), 105)) / 24);
        List points=new ArrayList();
        int maxValue=150;
        int position=0;
        Iterator iterator=infos.iterator();
        while (iterator.hasNext()) {
            BloodInfo info = ((BloodInfo)iterator.next());
            // The scale is the highest systolic value, with 150 as the lowest.
            if (info.SBP > maxValue) {
                maxValue=info.SBP;
            }
            Map point=new HashMap();
            point.put("x", "" + (xStep * position));
            point.put("y", "" + info.SBP);
            // The diastolic value goes under y2 in the same point map, so refTTT gets both values
            // for each reading.
            point.put("y2", "" + info.DBP);
            position+=1;
            // Example: SBP 120 and DBP 80 give "80/120". The last reading wins; with none, "0/0"
            // and "00:00" stay.
            this.xylal.setText(info.DBP + "/" + info.SBP);
            this.xytime.setText(info.timeStr);
            points.add(point);
        }
        this.tjMainView4.refTTT(points, maxValue);
    }
    
    /**
     * Hourly average SpO2 for the chosen day, with 100 as the lowest scale; unlike the heart and
     * blood charts, rows are not de-duplicated.
     */
    public void loadMsg5(int type){
        List infos=new ArrayList();
        Date date=new Date();
        if (type != 2) {
            if (type == 3) {
                date=new Date((date.getTime() - 172800000));
            }
        } else {
            date=new Date((date.getTime() - 86400000));
        }
        String day=new SimpleDateFormat("yyyy-MM-dd").format(date);
        if (type == 0) {
            this.allStep=0;
        }
        Cursor cursor=DBHelper.getInstance(this.getContext()).rawQuery("select * from spo2 where stimeFormat=? order by stime asc", new String[]{day});
        while (cursor.moveToNext()) {
            Spo2Info info=new Spo2Info();
            info.setCursor(cursor);
            infos.add(info);
        }
        cursor.close();
        DisplayMetrics metrics=new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int xStep=((metrics.widthPixels - Tools.dip2px(this.getContext(), 105)) / 24);
        List points=new ArrayList();
        int maxValue=100;
        int hour=0;
        while (hour < 24) {
            int count=0;
            int average=0;
            Iterator iterator=infos.iterator();
            while (iterator.hasNext()) {
                Spo2Info info = ((Spo2Info)iterator.next());
                if (hour != info.hour) {
                    continue;
                }
                average+=info.SPo2;
                count+=1;
            }
            if (count > 0) {
                average/=count;
            }
            if (maxValue < average) {
                maxValue=average;
            }
            Map point=new HashMap();
            point.put("x", "" + (xStep * hour));
            point.put("y", "" + average);
            points.add(point);
            hour+=1;
        }
        int i=0;
        while (i < points.size()) {
            // Logs each hourly point as its map string.
            Log.d("zeno", "" + points.get(i));
            i+=1;
        }
        this.tjMainView5.refTTT(points, maxValue);
    }
    
    /**
     * Reads the same spo2 rows as loadMsg5 but averages breathPer per hour, with 30 as the lowest
     * scale.
     */
    private void loadMsg6(int type){
        List infos=new ArrayList();
        Date date=new Date();
        if (type != 2) {
            if (type == 3) {
                date=new Date((date.getTime() - 172800000));
            }
        } else {
            date=new Date((date.getTime() - 86400000));
        }
        String day=new SimpleDateFormat("yyyy-MM-dd").format(date);
        if (type == 0) {
            this.allStep=0;
        }
        Cursor cursor=DBHelper.getInstance(this.getContext()).rawQuery("select * from spo2 where stimeFormat=? order by stime asc", new String[]{day});
        while (cursor.moveToNext()) {
            Spo2Info info=new Spo2Info();
            info.setCursor(cursor);
            infos.add(info);
        }
        cursor.close();
        DisplayMetrics metrics=new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int xStep=((metrics.widthPixels - Tools.dip2px(this.getContext(), 105)) / 24);
        List points=new ArrayList();
        int maxValue=30;
        int hour=0;
        while (hour < 24) {
            int count=0;
            int average=0;
            Iterator iterator=infos.iterator();
            while (iterator.hasNext()) {
                Spo2Info info = ((Spo2Info)iterator.next());
                if (hour != info.hour) {
                    continue;
                }
                average+=info.breathPer;
                count+=1;
            }
            // Truncating average as in loadMsg3; hours with no rows plot at 0 with no offset.
            if (count > 0) {
                average/=count;
            }
            if (maxValue < average) {
                maxValue=average;
            }
            Map point=new HashMap();
            point.put("x", "" + (xStep * hour));
            point.put("y", "" + average);
            points.add(point);
            hour+=1;
        }
        int i=0;
        while (i < points.size()) {
            Log.d("zeno", "" + points.get(i));
            i+=1;
        }
        this.tjMainView6.refTTT(points, maxValue);
    }
    
    /**
     * Stores the totals for goSportSec and maps progress onto a 0 to 180 degree arc.
     */
    public void refNowSetp(int nowStep, int nowdesm, int nowkcal){
        this.nowStep=nowStep;
        this.nowdesm=nowdesm;
        this.nowkcal=nowkcal;
        this.nowsetplal.setText("" + nowStep);
        // Example: 4000 steps with a target of 8000 gives 0.5 and startAngle 90. This is float
        // division, so a target of 0 gives Infinity (clamped to 180) or, with 0 steps, NaN, which
        // casts to 0.
        float ratio=((nowStep * 1.0f) / Tools.readStep(this.getContext()));
        // Capping at 1 keeps the arc at 180 degrees once the target is passed.
        if (ratio > 1.0f) {
            ratio=1.0f;
        }
        this.sportConView.startAngle=((int) (180.0f * ratio));
        this.sportConView.invalidate();
    }
    
    public void showHeartLine(){
        this.startActivity(new Intent(this.getContext(), HeartLineActivity.class));
    }
    
    /**
     * Re-reads the target, redraws the arc with the stored totals, and reapplies the panels for
     * the current connection state.
     */
    public void getValue(){
        this.mbstep.setText(this.getString(R.string.target) + Tools.readStep(this.getContext()));
        this.refNowSetp(this.nowStep, this.nowdesm, this.nowkcal);
        if (!BleHandler.getInstance(this.getContext()).iscon) {
            this.hildCon(false);
        } else {
            this.hildCon(true);
        }
    }
    
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Matches the register call in onCreate so the bus holds no reference to a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
    }
    
    /**
     * Starts a sync only when BleHandler reports a connection: MainActivity.loadMsg starts the
     * load, then loadTimeOut starts the 40-tick window.
     */
    class UpdateListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            if (BleHandler.getInstance(OneFragment.this.getContext()).iscon) {
                ((MainActivity) OneFragment.this.context).loadMsg();
                OneFragment.this.loadTimeOut();
            } else {
                // Without a connection the spinner that the swipe just showed is stopped, so no
                // timeout is started.
                Tools.showAlert3(OneFragment.this.getContext(), OneFragment.this.getString(R.string.please_connect_the_device));
                OneFragment.this.swipeRefreshLayout.setRefreshing(false);
            }
        }
    }
}
