package com.zalderia.health.one;

import android.content.Context;
import androidx.fragment.app.Fragment;

import com.zalderia.health.R;
import com.zalderia.health.ui.TjMainView;

/**
 * Dashboard that charts one day of steps, sleep, heart rate, blood, SpO2 and breathing from the
 * local database, and runs a pull-to-refresh sync that times out after about 40 seconds.
 */
public class OneFragment extends Fragment{
    /**
     * Handles pull-to-refresh. It is created in onCreateView and also called directly by
     * onRefreshData.
     */
    com.zalderia.health.one.OneFragment.UpdateListener updateListener;
    private static final String TAG;
    public Context context;
    android.view.View view;
    public int nowStep;
    public int nowdesm;
    public int nowkcal;
    int allStep;
    android.widget.TextView nowsetplal;
    android.widget.TextView sleepTimelal;
    android.widget.TextView xylal;
    android.widget.TextView xltime;
    android.widget.TextView xytime;
    android.widget.TextView xllal;
    android.widget.LinearLayout bloodview;
    android.widget.TextView mbstep;
    com.zalderia.health.ui.TjMainView tjMainView;
    com.zalderia.health.ui.TjMainView tjMainView2;
    com.zalderia.health.ui.TjMainView tjMainView3;
    com.zalderia.health.ui.TjMainView tjMainView4;
    com.zalderia.health.ui.TjMainView tjMainView5;
    private TjMainView tjMainView6;
    com.zalderia.health.ui.TjMainView tjbsView5;
    com.zalderia.health.view.SportConView sportConView;
    private android.widget.LinearLayout blood_oxygen_view;
    private android.widget.LinearLayout respiratory_rate_view;
    android.widget.LinearLayout headLineBtn;
    android.widget.LinearLayout devView;
    public int timeOut;
    final int SYNC_OK;
    final int SYNC_FAILED;
    Runnable syncRunnable;
    android.os.Handler handler;
    androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefreshLayout;
    /**
     * False while a sync is awaited. Once true, the timeout's failure alert is suppressed.
     */
    boolean isok;
    
    static{
        TAG="OneFragment";
    }
    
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
                    OneFragment.this.timeOut+=1;
                    if (com.zalderia.health.HealthApplication.isSyncing) {
                        OneFragment.this.handler.postDelayed(this, 1000);
                    }
                } else if (com.zalderia.health.HealthApplication.isSyncing) {
                    // 11 is SYNC_FAILED; the handler below reacts only to this value.
                    OneFragment.this.handler.sendEmptyMessage(11);
                }
            }
        };
        this.handler=new android.os.Handler() {
            @Override
            public void dispatchMessage(android.os.Message message) {
                super.dispatchMessage(message);
                if (message.what == 11) {
                    OneFragment.this.swipeRefreshLayout.setRefreshing(false);
                    // isok is set by finishLoad and by hildCon on disconnect, so a failure message
                    // that was already queued still arrives but shows no alert once the sync has
                    // ended by another route.
                    if (!OneFragment.this.isok && com.zalderia.health.HealthApplication.isSyncing) {
                        com.zalderia.health.tools.Tools.showAlert3(OneFragment.this.getContext(), OneFragment.this.getString(R.string.synchronization_failed));
                        com.zalderia.health.HealthApplication.isSyncing=false;
                    }
                }
            }
        };
    }
    
    @Override
    public void onCreate(android.os.Bundle bundle){
        super.onCreate(bundle);
        // Paired with unregister in onDestroy, so SyncData events arrive for the whole life of the
        // fragment, not just while its view exists.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        return;
    }
    
    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup group, android.os.Bundle bundle){
        this.view=inflater.inflate(R.layout.fragment_one, group, false);
        ((com.zalderia.health.ui.NavigationBar) this.view.findViewById(R.id.navigationbar)).setTitle(this.getString(R.string.data_panel));
        this.mbstep=((android.widget.TextView) this.view.findViewById(R.id.mbstep));
        this.mbstep.setText(new StringBuilder().append(this.getString(R.string.target)).append(com.zalderia.health.tools.Tools.readStep(this.getContext())).toString());
        this.nowsetplal=((android.widget.TextView) this.view.findViewById(R.id.nowsetplal));
        this.sleepTimelal=((android.widget.TextView) this.view.findViewById(R.id.sleepTimelal));
        this.sleepTimelal.setText("0h");
        this.xylal=((android.widget.TextView) this.view.findViewById(R.id.xylal));
        this.xytime=((android.widget.TextView) this.view.findViewById(R.id.xytime));
        this.xylal.setText("0/0");
        this.xytime.setText("00:00");
        this.xllal=((android.widget.TextView) this.view.findViewById(R.id.xllal));
        this.xltime=((android.widget.TextView) this.view.findViewById(R.id.xltime));
        this.xllal.setText("0bpm");
        this.xltime.setText("00:00");
        this.sportConView=((com.zalderia.health.view.SportConView) this.view.findViewById(R.id.sportConView));
        this.sportConView.startAngle=0;
        this.sportConView.type=1;
        this.sportConView.invalidate();
        this.tjMainView=((com.zalderia.health.ui.TjMainView) this.view.findViewById(R.id.tjbsView));
        this.tjMainView.loadView(2);
        this.tjMainView2=((com.zalderia.health.ui.TjMainView) this.view.findViewById(R.id.tjbsView2));
        this.tjMainView2.loadView(4);
        this.tjMainView3=((com.zalderia.health.ui.TjMainView) this.view.findViewById(R.id.tjbsView3));
        this.tjMainView3.loadView(1);
        this.tjMainView4=((com.zalderia.health.ui.TjMainView) this.view.findViewById(R.id.tjbsView4));
        this.tjMainView4.loadView(3);
        this.tjMainView5=((com.zalderia.health.ui.TjMainView) this.view.findViewById(R.id.tjbsView5));
        this.tjMainView5.loadView(5);
        this.tjMainView6=((com.zalderia.health.ui.TjMainView) this.view.findViewById(R.id.tjbsView6));
        this.tjMainView6.loadView(6);
        ((android.widget.LinearLayout) this.view.findViewById(R.id.sportview)).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                OneFragment.this.goSportSec();
            }
        });
        ((android.widget.LinearLayout) this.view.findViewById(R.id.heartview)).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                OneFragment.this.goHearhSec();
            }
        });
        ((android.widget.LinearLayout) this.view.findViewById(R.id.sleepview)).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                OneFragment.this.goSleepSec();
            }
        });
        this.bloodview=((android.widget.LinearLayout) this.view.findViewById(R.id.bloodview));
        this.bloodview.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                OneFragment.this.goBloodSec();
            }
        });
        this.devView=((android.widget.LinearLayout) this.view.findViewById(R.id.devView));
        this.devView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                android.content.Intent intent = new android.content.Intent(OneFragment.this.getContext(), com.zalderia.health.one.DevListActivity.class);
                OneFragment.this.startActivity(intent);
            }
        });
        this.blood_oxygen_view=((android.widget.LinearLayout) this.view.findViewById(R.id.blood_oxygen_view));
        this.blood_oxygen_view.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                OneFragment.this.goOxygenSec();
            }
        });
        this.respiratory_rate_view=((android.widget.LinearLayout) this.view.findViewById(R.id.respiratory_rate_view));
        this.respiratory_rate_view.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                OneFragment.this.goRespiratoryRateSec();
            }
        });
        this.updateListener=new com.zalderia.health.one.OneFragment.UpdateListener();
        this.swipeRefreshLayout=((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) this.view.findViewById(R.id.swiperefreshlayout));
        this.swipeRefreshLayout.setOnRefreshListener(this.updateListener);
        this.headLineBtn=((android.widget.LinearLayout) this.view.findViewById(R.id.headLineBtn));
        this.headLineBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                OneFragment.this.showHeartLine();
            }
        });
        // Show today's data once the layout has settled
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                // The fragment may have detached during the one-second wait, in which case
                // getActivity() is null and nothing is shown.
                if (OneFragment.this.getActivity() != null) {
                    OneFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            OneFragment.this.showType(1);
                        }
                    });
                }
            }
        }).start();
        this.nowsetplal.setText("0");
        return this.view;
    }
    
    @org.greenrobot.eventbus.Subscribe
    public void onRefreshData(com.zalderia.health.event.SyncData data){
        android.util.Log.i(com.zalderia.health.one.OneFragment.TAG, "onRefreshData....");
        // Three cases: connected and idle starts a refresh; connected and already refreshing only
        // reports that a sync is running; not connected always asks for the device and stops the
        // spinner.
        if (!com.zalderia.health.tools.BleHandler.getInstance(this.getContext()).iscon || this.swipeRefreshLayout.isRefreshing()) {
            if (!com.zalderia.health.tools.BleHandler.getInstance(this.getContext()).iscon || !this.swipeRefreshLayout.isRefreshing()) {
                com.zalderia.health.tools.Tools.showAlert3(this.getContext(), this.getString(R.string.please_connect_the_device));
                this.swipeRefreshLayout.setRefreshing(false);
            } else {
                com.zalderia.health.tools.Tools.showAlert3(this.getContext(), this.getString(R.string.syncing));
            }
        } else {
            this.swipeRefreshLayout.setRefreshing(true);
            this.updateListener.onRefresh();
        }
        return;
    }
    
    /**
     * Starts the sync countdown. Call it after the sync request has been sent; finishLoad ends it.
     */
    public void loadTimeOut(){
        this.timeOut=0;
        this.isok=false;
        // Clears any pending tick and any queued failure message from an earlier sync, so only one
        // countdown runs at a time.
        this.handler.removeCallbacksAndMessages(null);
        this.handler.post(this.syncRunnable);
        return;
    }
    
    /**
     * Called when a sync completes. The completion alert is skipped while the app is in the
     * background.
     */
    public void finishLoad(){
        this.isok=true;
        // isok=true is what silences any pending failure alert. The tick itself is stopped by the
        // removeCallbacks below.
        this.timeOut=6;
        this.swipeRefreshLayout.setRefreshing(false);
        // Only the tick is removed. A failure message posted earlier stays in the queue, and
        // isok=true keeps it silent.
        this.handler.removeCallbacks(this.syncRunnable);
        com.zalderia.health.HealthApplication.isSyncing=false;
        if (!com.zalderia.health.HealthApplication.isBackground) {
            com.zalderia.health.tools.Tools.showAlert3(this.getContext(), this.getString(R.string.synchronization_completed));
        }
        return;
    }
    
    public void goSportSec(){
        android.content.Intent intent = new android.content.Intent(this.getContext(), com.zalderia.health.one.SportSecActivity.class);
        intent.putExtra("nowStep", this.nowStep);
        intent.putExtra("nowdesm", this.nowdesm);
        intent.putExtra("nowkcal", this.nowkcal);
        this.startActivity(intent);
        return;
    }
    
    public void goSleepSec(){
        this.startActivity(new android.content.Intent(this.getContext(), com.zalderia.health.one.SleepSecActivity.class));
        return;
    }
    
    public void goHearhSec(){
        this.startActivity(new android.content.Intent(this.getContext(), com.zalderia.health.one.HeartSecActivity.class));
        return;
    }
    
    public void goBloodSec(){
        this.startActivity(new android.content.Intent(this.getContext(), com.zalderia.health.one.BloodSecActivity.class));
        return;
    }
    
    public void goOxygenSec(){
        this.startActivity(new android.content.Intent(this.getContext(), com.zalderia.health.one.OxygenSecActivity.class));
        return;
    }
    
    public void goRespiratoryRateSec(){
        this.startActivity(new android.content.Intent(this.getContext(), com.zalderia.health.one.RespiratoryRateSecActivity.class));
        return;
    }
    
    /**
     * Disconnected: hides the device-dependent panels, shows the device entry, ends any refresh
     * and stops the weather TimerService when the product shows weather. Connected: hides the
     * device entry and shows the panels the product supports.
     */
    public void hildCon(boolean connected){
        android.util.Log.i(com.zalderia.health.one.OneFragment.TAG, new StringBuilder().append(" hildCon ").append(connected).append(" isOk: ").append(this.isok).append(" isRef: ").append(this.swipeRefreshLayout.isRefreshing()).toString());
        if (!connected) {
            this.showView(0);
            this.devView.setVisibility(0);
            if (this.swipeRefreshLayout.isRefreshing()) {
                this.swipeRefreshLayout.setRefreshing(false);
                // Marks the sync as ended so a later timeout does not report a failure after the
                // connection dropped.
                this.isok=true;
            }
            if (com.zalderia.health.product.ProductUtil.isShowWeather(this.getActivity())) {
                // The service is stopped through both TimerService.stop and stopService.
                com.zalderia.health.weathers.TimerService.stop(this.getActivity());
                android.content.Intent intent = new android.content.Intent(this.getActivity(), com.zalderia.health.weathers.TimerService.class);
                this.getActivity().stopService(intent);
            }
        } else {
            // 8 is GONE and 0 is VISIBLE; these raw visibility values are used throughout this
            // class.
            this.devView.setVisibility(8);
            this.showView(1);
        }
        return;
    }
    
    /**
     * Any type other than 1 hides only the blood and headLine panels. The SpO2 and respiratory
     * panels keep whatever visibility they had.
     */
    private void showView(int type){
        if (type != 1) {
            this.bloodview.setVisibility(8);
            this.headLineBtn.setVisibility(8);
        } else {
            boolean flag = com.zalderia.health.product.ProductUtil.isShowBloodView(this.getContext());
            android.util.Log.e("ksv", new StringBuilder().append("OneFragment bloodFlag=").append(flag).toString());
            if (!flag) {
                this.bloodview.setVisibility(8);
            } else {
                this.bloodview.setVisibility(0);
            }
            flag = com.zalderia.health.product.ProductUtil.isShowelEctrocardiogramView(this.getContext());
            android.util.Log.e("ksv", new StringBuilder().append("OneFragment headFlag=").append(flag).toString());
            if (!flag) {
                this.headLineBtn.setVisibility(8);
            } else {
                this.headLineBtn.setVisibility(0);
            }
            if (com.zalderia.health.product.ProductUtil.isShowSpo2View(this.getContext())) {
                this.blood_oxygen_view.setVisibility(0);
                this.respiratory_rate_view.setVisibility(0);
            } else {
                this.blood_oxygen_view.setVisibility(8);
                this.respiratory_rate_view.setVisibility(8);
            }
        }
        return;
    }
    
    public void showOrderNo(){
        if (!com.zalderia.health.tools.OrderNo.getInstance().ishadBoold(this.context)) {
            // Reads this.context, which must be set before this is called.
            this.bloodview.setVisibility(8);
        } else {
            this.bloodview.setVisibility(0);
        }
        if (!com.zalderia.health.tools.OrderNo.getInstance().ishadHeardD(this.context)) {
            this.headLineBtn.setVisibility(8);
        } else {
            this.headLineBtn.setVisibility(0);
        }
        return;
    }
    
    /**
     * 1 is today, 2 is yesterday and 3 is the day before; any other value loads today but
     * highlights no tab.
     */
    public void showType(int type){
        this.changeTab(type);
        this.loadMsg1(type);
        this.loadMsg2(type);
        this.loadMsg3(type);
        this.loadMsg4(type);
        this.loadMsg5(type);
        this.loadMsg6(type);
        return;
    }
    
    // Tabs are tagged 1000/2000/3000; their label is tag+1 and their indicator tag+2
    public void changeTab(int type){
        int tab=0;
        while (tab < 3) {
            tab+=1;
            int tag=(tab * 1000);
            android.widget.LinearLayout layout=((android.widget.LinearLayout) this.view.findViewWithTag(new StringBuilder().append("").append(tag).toString()));
            // Listeners are set again on every call; each call replaces the previous one, so only
            // one listener per tab is active.
            layout.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    // Tags "1000", "2000" and "3000" map to types 1, 2 and 3, the same numbers
                    // showType passes back to changeTab.
                    int clicked=Integer.parseInt(v.getTag().toString()) / 1000;
                    OneFragment.this.showType(clicked);
                }
            });
            android.widget.TextView label=((android.widget.TextView) layout.findViewWithTag(new StringBuilder().append("").append((tag + 1)).toString()));
            android.widget.RelativeLayout indicator=((android.widget.RelativeLayout) layout.findViewWithTag(new StringBuilder().append("").append((tag + 2)).toString()));
            if (tab != type) {
                // -16777216 is opaque black (0xFF000000), used for the unselected tabs. 4 is
                // INVISIBLE, so the indicator keeps its space.
                label.setTextColor(-16777216);
                indicator.setVisibility(4);
            } else {
                label.setTextColor(android.graphics.Color.parseColor("#647cfd"));
                indicator.setVisibility(0);
            }
        }
        return;
    }
    
    public void loadMsg1(int type){
        java.util.List infos=new java.util.ArrayList();
        java.util.Date date=new java.util.Date();
        // type 2 shows yesterday, type 3 the day before
        if (type != 2) {
            if (type == 3) {
                // 172800000 ms is 48 hours and 86400000 ms is 24 hours. The day string is then
                // formatted in the device's default time zone.
                date=new java.util.Date((date.getTime() - 172800000));
            }
        } else {
            date=new java.util.Date((date.getTime() - 86400000));
        }
        String day=new java.text.SimpleDateFormat("yyyy-MM-dd").format(date);
        // allStep is reset and totalled only when type is 0; the tabs pass 1 to 3.
        if (type == 0) {
            this.allStep=0;
        }
        android.database.Cursor cursor=com.zalderia.health.tools.DBHelper.getInstance(this.getContext()).rawQuery("select * from sport where timeFormet=? order by begindate asc", new String[]{day});
        while (cursor.moveToNext()) {
            com.zalderia.health.model.SportInfo info=new com.zalderia.health.model.SportInfo();
            info.setCursor(cursor);
            infos.add(info);
            if (type == 0) {
                this.allStep+=info.step;
            }
        }
        cursor.close();
        android.util.DisplayMetrics metrics=new android.util.DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Pixels per hour across 24 hourly buckets after an 80dp margin. Example: a 1080 px wide
        // screen where 80dp is 240 px gives 840 / 24 = 35 px.
        int xStep=((metrics.widthPixels - com.zalderia.health.tools.Tools.dip2px(this.getContext(), 80)) / 24);
        java.util.List points=new java.util.ArrayList();
        // The scale never drops below 200 steps, so quiet days are not stretched to fill the chart
        // height. It grows to the busiest hour.
        int maxValue=200;
        int hour=0;
        while (hour < 24) {
            int hourSteps=0;
            java.util.Iterator iterator=infos.iterator();
            while (iterator.hasNext()) {
                com.zalderia.health.model.SportInfo info = ((com.zalderia.health.model.SportInfo)iterator.next());
                if (hour != info.hour) {
                    continue;
                }
                hourSteps+=info.step;
            }
            if (maxValue < hourSteps) {
                maxValue=hourSteps;
            }
            java.util.Map point=new java.util.HashMap();
            point.put("x", new StringBuilder().append("").append((xStep * hour)).toString());
            point.put("y", new StringBuilder().append("").append(hourSteps).toString());
            points.add(point);
            hour+=1;
        }
        this.tjMainView.refTTT(points, maxValue);
        return;
    }
    
    public void loadMsg2(int type){
        java.util.List infos=new java.util.ArrayList();
        java.util.Date date=new java.util.Date();
        if (type != 2) {
            if (type == 3) {
                date=new java.util.Date((date.getTime() - 172800000));
            }
        } else {
            date=new java.util.Date((date.getTime() - 86400000));
        }
        String day=new java.text.SimpleDateFormat("yyyy-MM-dd").format(date);
        android.database.Cursor cursor=com.zalderia.health.tools.DBHelper.getInstance(this.getContext()).rawQuery("select * from sleep where timeFormet=? order by endTime asc", new String[]{day});
        while (cursor.moveToNext()) {
            com.zalderia.health.model.SleepInfo info=new com.zalderia.health.model.SleepInfo();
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
                    // The inner index runs from the end down to i, so removing entry j never
                    // shifts an entry that is still to be compared; the first record for each
                    // start time is kept and later ones with the same beginFormet are dropped.
                    if (((com.zalderia.health.model.SleepInfo) infos.get(i)).beginFormet.equals(((com.zalderia.health.model.SleepInfo) infos.get(j)).beginFormet)) {
                        infos.remove(j);
                    }
                    j--;
                }
                i++;
            }
        }
        // With no records for the day, both times show "00:00".
        String beginStr="00:00";
        String endStr="00:00";
        if (infos.size() > 0) {
            com.zalderia.health.model.SleepInfo first=((com.zalderia.health.model.SleepInfo) infos.get(0));
            com.zalderia.health.model.SleepInfo last=((com.zalderia.health.model.SleepInfo) infos.get((infos.size() - 1)));
            beginStr=first.beginFormet;
            // Rows are ordered by endTime, so the first record's start and the last record's end
            // span the night.
            endStr=last.endFormet;
        }
        this.tjMainView2.bTime=beginStr;
        this.tjMainView2.eTime=endStr;
        if (infos.size() > 0) {
            long beginTime=((com.zalderia.health.model.SleepInfo) infos.get(0)).beginTime;
            long endTime=((com.zalderia.health.model.SleepInfo) infos.get((infos.size() - 1))).endTime;
        }
        android.view.WindowManager windowManager=((android.view.WindowManager) this.getContext().getSystemService("window"));
        int width=windowManager.getDefaultDisplay().getWidth();
        windowManager.getDefaultDisplay().getHeight();
        float chartWidth=(((float) (width - com.zalderia.health.tools.Tools.dip2px(this.getContext(), 125.0f))));
        java.util.List points=new java.util.ArrayList();
        // total sleep in seconds, including the gaps between records
        long totalSleep=0;
        long lastEnd=0;
        int index=0;
        while (index < infos.size()) {
            com.zalderia.health.model.SleepInfo info=((com.zalderia.health.model.SleepInfo) infos.get(index));
            java.util.Iterator iterator=info.mlist.iterator();
            while (iterator.hasNext()) {
                com.zalderia.health.model.SleepMegInfo meg = ((com.zalderia.health.model.SleepMegInfo)iterator.next());
                totalSleep+=(long) meg.sleepLong;
            }
            // beginTime and endTime are milliseconds, so the gap from the previous record's end to
            // this record's start is divided by 1000 to match sleepLong in seconds. The first
            // record adds no gap because lastEnd is still 0.
            if (lastEnd > 0 && info.beginTime > lastEnd) {
                totalSleep+=(info.beginTime - lastEnd) / 1000;
            }
            lastEnd=info.endTime;
            index+=1;
        }
        System.out.println(new StringBuilder().append("xxxx==").append(totalSleep).toString());
        double hours=totalSleep / 3600.0;
        this.sleepTimelal.setText(new StringBuilder().append(String.format("%.1f", hours)).append("h").toString());
        long prevEnd=0;
        float offset=0;
        index=0;
        while (index < infos.size()) {
            com.zalderia.health.model.SleepInfo info=((com.zalderia.health.model.SleepInfo) infos.get(index));
            int dsTimes=info.dsTimes;
            int qsTimes=info.qsTimes;
            if (prevEnd > 0) {
                long gap=((info.beginTime - prevEnd) / 1000);
                if (gap > 0) {
                    java.util.Map gapPoint=new java.util.HashMap();
                    gapPoint.put("x", new StringBuilder().append("").append(offset).toString());
                    gapPoint.put("y", "0");
                    // Gaps and sleep segments share the chart width in proportion to totalSleep.
                    // Example: a 1800 s gap out of 28800 s total on a 600 px chart is 37.5 px.
                    // totalSleep is only zero here if there are no records, in which case this
                    // loop does not run.
                    float gapWidth=(gap * 1.0f / totalSleep * chartWidth);
                    offset+=gapWidth;
                    gapPoint.put("w", new StringBuilder().append("").append(gapWidth).toString());
                    points.add(gapPoint);
                }
            }
            java.util.Iterator iterator=info.mlist.iterator();
            while (iterator.hasNext()) {
                com.zalderia.health.model.SleepMegInfo meg = ((com.zalderia.health.model.SleepMegInfo)iterator.next());
                int sleepLong=meg.sleepLong;
                java.util.Map point=new java.util.HashMap();
                // Type 1 segments are drawn at height 100 and all others at 50, against the fixed
                // maximum of 150 passed below.
                if (meg.sleepType != 1) {
                    point.put("y", "50");
                } else {
                    point.put("y", "100");
                }
                point.put("x", new StringBuilder().append("").append(offset).toString());
                float segmentWidth=(meg.sleepLong * 1.0f / totalSleep * chartWidth);
                offset+=segmentWidth;
                point.put("w", new StringBuilder().append("").append(segmentWidth).toString());
                points.add(point);
            }
            prevEnd=info.endTime;
            index+=1;
        }
        this.tjMainView2.refTTT(points, 150);
        return;
    }
    
    public void loadMsg3(int type){
        java.util.List infos=new java.util.ArrayList();
        java.util.Date date=new java.util.Date();
        if (type != 2) {
            if (type == 3) {
                date=new java.util.Date((date.getTime() - 172800000));
            }
        } else {
            date=new java.util.Date((date.getTime() - 86400000));
        }
        String day=new java.text.SimpleDateFormat("yyyy-MM-dd").format(date);
        if (type == 0) {
            this.allStep=0;
        }
        android.database.Cursor cursor=com.zalderia.health.tools.DBHelper.getInstance(this.getContext()).rawQuery("select * from heart where rtimeFormat=? order by rtime asc", new String[]{day});
        while (cursor.moveToNext()) {
            com.zalderia.health.model.HeartInfo info=new com.zalderia.health.model.HeartInfo();
            info.setCursor(cursor);
            infos.add(info);
            // Rows come in rtime order, so the label ends up showing the day's last reading. This
            // happens before duplicates are removed.
            this.xllal.setText(new StringBuilder().append(info.heartTimes).append("bpm").toString());
            this.xltime.setText(info.timeStr);
        }
        cursor.close();
        if (!infos.isEmpty()) {
            int i=0;
            while (i < infos.size()) {
                int j=(infos.size() - 1);
                while (j > i) {
                    if (((com.zalderia.health.model.HeartInfo) infos.get(i)).timeStr.equals(((com.zalderia.health.model.HeartInfo) infos.get(j)).timeStr)) {
                        infos.remove(j);
                    }
                    j--;
                }
                i++;
            }
        }
        android.util.DisplayMetrics metrics=new android.util.DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int xStep=((metrics.widthPixels - com.zalderia.health.tools.Tools.dip2px(this.getContext(), 105)) / 24);
        java.util.List points=new java.util.ArrayList();
        int maxValue=150;
        int hour=0;
        while (hour < 24) {
            int count=0;
            int average=0;
            java.util.Iterator iterator=infos.iterator();
            while (iterator.hasNext()) {
                com.zalderia.health.model.HeartInfo info = ((com.zalderia.health.model.HeartInfo)iterator.next());
                if (hour != info.hour) {
                    continue;
                }
                average+=info.heartTimes;
                count+=1;
            }
            if (count > 0) {
                // This is integer division, so the average is truncated. Example: readings of 70
                // and 73 give 71.
                average/=count;
            }
            if (maxValue < average) {
                maxValue=average;
            }
            java.util.Map point=new java.util.HashMap();
            point.put("x", new StringBuilder().append("").append((xStep * hour)).toString());
            // Hours without readings plot at 10 rather than 0, and hours with readings are raised
            // by the same amount.
            point.put("y", new StringBuilder().append("").append((10 + average)).toString());
            points.add(point);
            hour+=1;
        }
        this.tjMainView3.refTTT(points, maxValue);
        return;
    }
    
    public void loadMsg4(int type){
        java.util.List infos=new java.util.ArrayList();
        java.util.Date date=new java.util.Date();
        if (type != 2) {
            if (type == 3) {
                date=new java.util.Date((date.getTime() - 172800000));
            }
        } else {
            date=new java.util.Date((date.getTime() - 86400000));
        }
        String day=new java.text.SimpleDateFormat("yyyy-MM-dd").format(date);
        if (type == 0) {
            this.allStep=0;
        }
        android.database.Cursor cursor=com.zalderia.health.tools.DBHelper.getInstance(this.getContext()).rawQuery("select * from blood where rtimeFormat=? order by rtime asc", new String[]{day});
        while (cursor.moveToNext()) {
            com.zalderia.health.model.BloodInfo info=new com.zalderia.health.model.BloodInfo();
            info.setCursor(cursor);
            infos.add(info);
        }
        cursor.close();
        if (!infos.isEmpty()) {
            int i=0;
            while (i < infos.size()) {
                int j=(infos.size() - 1);
                while (j > i) {
                    if (((com.zalderia.health.model.BloodInfo) infos.get(i)).timeStr.equals(((com.zalderia.health.model.BloodInfo) infos.get(j)).timeStr)) {
                        infos.remove(j);
                    }
                    j--;
                }
                i++;
            }
        }
        android.util.DisplayMetrics metrics=new android.util.DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int xStep=((metrics.widthPixels - com.zalderia.health.tools.Tools.dip2px(this.getContext(), 105)) / 24);
        java.util.List points=new java.util.ArrayList();
        int maxValue=150;
        int position=0;
        java.util.Iterator iterator=infos.iterator();
        while (iterator.hasNext()) {
            com.zalderia.health.model.BloodInfo info = ((com.zalderia.health.model.BloodInfo)iterator.next());
            if (info.SBP > maxValue) {
                maxValue=info.SBP;
            }
            java.util.Map point=new java.util.HashMap();
            // Blood readings are placed by their order in the day, not by hour, one xStep apart.
            point.put("x", new StringBuilder().append("").append((xStep * position)).toString());
            point.put("y", new StringBuilder().append("").append(info.SBP).toString());
            point.put("y2", new StringBuilder().append("").append(info.DBP).toString());
            position+=1;
            // The label ends on the last reading of the day, written as DBP/SBP.
            this.xylal.setText(new StringBuilder().append(info.DBP).append("/").append(info.SBP).toString());
            this.xytime.setText(info.timeStr);
            points.add(point);
        }
        this.tjMainView4.refTTT(points, maxValue);
        return;
    }
    
    public void loadMsg5(int type){
        java.util.List infos=new java.util.ArrayList();
        java.util.Date date=new java.util.Date();
        if (type != 2) {
            if (type == 3) {
                date=new java.util.Date((date.getTime() - 172800000));
            }
        } else {
            date=new java.util.Date((date.getTime() - 86400000));
        }
        String day=new java.text.SimpleDateFormat("yyyy-MM-dd").format(date);
        if (type == 0) {
            this.allStep=0;
        }
        android.database.Cursor cursor=com.zalderia.health.tools.DBHelper.getInstance(this.getContext()).rawQuery("select * from spo2 where stimeFormat=? order by stime asc", new String[]{day});
        while (cursor.moveToNext()) {
            com.zalderia.health.model.Spo2Info info=new com.zalderia.health.model.Spo2Info();
            info.setCursor(cursor);
            infos.add(info);
        }
        cursor.close();
        android.util.DisplayMetrics metrics=new android.util.DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int xStep=((metrics.widthPixels - com.zalderia.health.tools.Tools.dip2px(this.getContext(), 105)) / 24);
        java.util.List points=new java.util.ArrayList();
        // The scale floor is 100. It rises only if an hourly average exceeds it.
        int maxValue=100;
        int hour=0;
        while (hour < 24) {
            int count=0;
            int average=0;
            java.util.Iterator iterator=infos.iterator();
            while (iterator.hasNext()) {
                com.zalderia.health.model.Spo2Info info = ((com.zalderia.health.model.Spo2Info)iterator.next());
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
            java.util.Map point=new java.util.HashMap();
            point.put("x", new StringBuilder().append("").append((xStep * hour)).toString());
            point.put("y", new StringBuilder().append("").append(average).toString());
            points.add(point);
            hour+=1;
        }
        int i=0;
        while (i < points.size()) {
            android.util.Log.d("zeno", new StringBuilder().append("").append(points.get(i)).toString());
            i+=1;
        }
        this.tjMainView5.refTTT(points, maxValue);
        return;
    }
    
    private void loadMsg6(int type){
        java.util.List infos=new java.util.ArrayList();
        java.util.Date date=new java.util.Date();
        if (type != 2) {
            if (type == 3) {
                date=new java.util.Date((date.getTime() - 172800000));
            }
        } else {
            date=new java.util.Date((date.getTime() - 86400000));
        }
        String day=new java.text.SimpleDateFormat("yyyy-MM-dd").format(date);
        if (type == 0) {
            this.allStep=0;
        }
        // The same spo2 rows are read again, this time for breathPer. The scale floor here is 30.
        android.database.Cursor cursor=com.zalderia.health.tools.DBHelper.getInstance(this.getContext()).rawQuery("select * from spo2 where stimeFormat=? order by stime asc", new String[]{day});
        while (cursor.moveToNext()) {
            com.zalderia.health.model.Spo2Info info=new com.zalderia.health.model.Spo2Info();
            info.setCursor(cursor);
            infos.add(info);
        }
        cursor.close();
        android.util.DisplayMetrics metrics=new android.util.DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int xStep=((metrics.widthPixels - com.zalderia.health.tools.Tools.dip2px(this.getContext(), 105)) / 24);
        java.util.List points=new java.util.ArrayList();
        int maxValue=30;
        int hour=0;
        while (hour < 24) {
            int count=0;
            int average=0;
            java.util.Iterator iterator=infos.iterator();
            while (iterator.hasNext()) {
                com.zalderia.health.model.Spo2Info info = ((com.zalderia.health.model.Spo2Info)iterator.next());
                if (hour != info.hour) {
                    continue;
                }
                average+=info.breathPer;
                count+=1;
            }
            if (count > 0) {
                average/=count;
            }
            if (maxValue < average) {
                maxValue=average;
            }
            java.util.Map point=new java.util.HashMap();
            point.put("x", new StringBuilder().append("").append((xStep * hour)).toString());
            point.put("y", new StringBuilder().append("").append(average).toString());
            points.add(point);
            hour+=1;
        }
        int i=0;
        while (i < points.size()) {
            android.util.Log.d("zeno", new StringBuilder().append("").append(points.get(i)).toString());
            i+=1;
        }
        this.tjMainView6.refTTT(points, maxValue);
        return;
    }
    
    /**
     * Stores the values so goSportSec can pass them on, then redraws the progress ring.
     */
    public void refNowSetp(int nowStep, int nowdesm, int nowkcal){
        this.nowStep=nowStep;
        this.nowdesm=nowdesm;
        this.nowkcal=nowkcal;
        this.nowsetplal.setText(new StringBuilder().append("").append(nowStep).toString());
        // The ratio of steps to the target is clamped to 1, and the ring spans 180 degrees.
        // Example: 6000 of 10000 gives 0.6, which is 108 degrees. A target of 0 gives Infinity,
        // which clamps to 1, or NaN when nowStep is also 0, which casts to an angle of 0.
        float ratio=((nowStep * 1.0f) / com.zalderia.health.tools.Tools.readStep(this.getContext()));
        if (ratio > 1.0f) {
            ratio=1.0f;
        }
        this.sportConView.startAngle=((int) (180.0f * ratio));
        this.sportConView.invalidate();
        return;
    }
    
    public void showHeartLine(){
        this.startActivity(new android.content.Intent(this.getContext(), com.zalderia.health.one.HeartLineActivity.class));
        return;
    }
    
    /**
     * Re-reads the step target and reapplies the current values and connection state, for example
     * after settings change.
     */
    public void getValue(){
        this.mbstep.setText(new StringBuilder().append(this.getString(R.string.target)).append(com.zalderia.health.tools.Tools.readStep(this.getContext())).toString());
        this.refNowSetp(this.nowStep, this.nowdesm, this.nowkcal);
        if (!com.zalderia.health.tools.BleHandler.getInstance(this.getContext()).iscon) {
            this.hildCon(false);
        } else {
            this.hildCon(true);
        }
        return;
    }
    
    @Override
    public void onDestroy(){
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        return;
    }
    
    class UpdateListener implements androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            if (com.zalderia.health.tools.BleHandler.getInstance(OneFragment.this.getContext()).iscon) {
                ((com.zalderia.health.MainActivity) OneFragment.this.context).loadMsg();
                OneFragment.this.loadTimeOut();
            } else {
                com.zalderia.health.tools.Tools.showAlert3(OneFragment.this.getContext(), OneFragment.this.getString(R.string.please_connect_the_device));
                OneFragment.this.swipeRefreshLayout.setRefreshing(false);
            }
        }
    }
}
