/*
 * Loads one day of stored SpO2 records and shows their CVRR values three ways: a line chart by
 * minute of day, a 24-slot hourly average view, and a newest-first list. indexTime is a day offset
 * from today, and the arrow buttons change it. Each change calls loadMsg, which queries the spo2
 * table for that date, removes duplicates, and redraws all three views. sharePath keeps the last
 * shared image so it can be deleted before the next share and when the screen is destroyed.
 */
package com.zalderia.health.one;

import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.adapter.SpoCVRRAdapter;
import com.zalderia.health.model.Spo2Info;
import com.zalderia.health.tools.DBHelper;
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

public class CVRRSecActivity extends BaseActivity {
    private LineChart mLineChart;
    private TjMainView tjMainView7;
    private TextView timelal;
    /**
     * slist holds the day's records in ascending stime order. slist_2 holds the same records
     * reversed. The adapter was built on slist_2, so loadMsg clears and refills that list in place
     * rather than replacing it.
     */
    List<Spo2Info> slist = new ArrayList<>();
    List<Spo2Info> slist_2 = new ArrayList<>();
    /**
     * Day offset from today: 0 is today and -1 is yesterday. It never goes above 0 because the
     * right button refuses to step past today.
     */
    long indexTime = 0;
    private SpoCVRRAdapter adapter;
    String sharePath = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cvrr_sec);
        changeTitle("CVRR");
        showBack();
        findViews();
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        bar.setBackgroundColor(getColor(R.color.home_mode_title_bg));
        bar.setTitleColor(getResources().getColor(R.color.home_mode_title_color, null));
        bar.setLeftBtnImage(R.mipmap.backbtn2);
    }

    private void findViews(){
        ListView listview=findViewById(R.id.listview);
        adapter=new SpoCVRRAdapter(_context,slist_2);
        listview.setAdapter(adapter);
        View headview=getLayoutInflater().inflate(R.layout.head_cvrr_sec, null);
        listview.addHeaderView(headview);
        mLineChart = headview.findViewById(R.id.line_chart);
        // While a finger is down or moving on the chart, the list is told not to intercept
        // touches, so horizontal drags reach the chart. ACTION_UP hands control back to the list.
        // Returning false lets the chart still handle the event itself.
        mLineChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                    listview.requestDisallowInterceptTouchEvent(false);
                }else{
                    listview.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        tjMainView7=headview.findViewById(R.id.tjbsView);
        tjMainView7.loadView(7);


        timelal = findViewById(R.id.timelal);
        ImageView letfBtn = findViewById(R.id.letfBtn);
        ImageView rightBtn = findViewById(R.id.rightBtn);
        letfBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stepping back a day leaves indexTime below 0, so the forward arrow is switched
                // to its active image.
                indexTime--;
                rightBtn.setImageResource(R.mipmap.icon_home_cvrr_secleft);
                loadMsg();
            }
        });
        rightBtn.setImageResource(R.mipmap.dis_secright);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Already on today, so nothing happens. Otherwise, after the step, reaching 0
                // greys the arrow again.
                if(indexTime == 0){
                    return;
                }
                indexTime++;
                if(indexTime == 0){
                    rightBtn.setImageResource(R.mipmap.dis_secright);
                }
                loadMsg();
            }
        });
        // The first load (today) must come after the views are found, because loadMsg writes to
        // timelal, mLineChart and tjMainView7.
        loadMsg();
        bar.showShareButtonVisualable(true);
        bar.setRight2OnClickListener(new MyOnClickListener() {
            @Override
            public void onClick(View view) {
                Share();
            }
        });
    }
    public void Share() {
        // The previous share image is removed first so that at most one share file is kept.
        deleteShareImage();
        sharePath= Utils.share(this, "CVRR");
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

    private void loadMsg(){
        slist.clear();
        slist_2.clear();

        long ttt = System.currentTimeMillis();
        // The offset is applied in whole days. For example, indexTime -2 subtracts 172,800,000 ms.
        // The date formatted from that time is the key matched against stimeFormat.
        ttt = ttt + indexTime*24L *60*60*1000;

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式

        Date currentDate = new Date(ttt);
        String format = df.format(currentDate);
        timelal.setText(format);
        Cursor cursor = DBHelper.getInstance(this).rawQuery("select * from spo2 where stimeFormat=? order by stime asc",new String[]{format});
        while (cursor.moveToNext()) {
            Spo2Info info=new Spo2Info();
            info.setCursor(cursor);
            slist.add(info);
        }
        cursor.close();
        // slist is reassigned to the de-duplicated list. slist_2 is filled from this result
        // further down.
        slist=Tools.removeRealTimeBloodOxygenDuplicate(slist);
        //折现图
        List<TemperBean> temperatureList = new ArrayList<>();
        // maxT and minT start at the opposite extremes, so the first non-zero reading sets both
        // bounds.
        int maxT=0,minT=200;
        for(Spo2Info info:slist){
                // Zero readings are left out of the chart and the axis range.
                if(info.cvrr!=0){
                    // The axis padding is 20% of the value, with a minimum of 10. For cvrr 80 the
                    // padding is 16, giving a band of 64..96. For cvrr 30, 6 is below 10, so the
                    // padding is 10, giving 20..40. minT is clamped at 0.
                    float cc=10;
                    if(!(info.cvrr*0.2f<10)){
                        cc=info.cvrr*0.2f;
                    }
                    if((info.cvrr+cc)>maxT){
                        maxT=(int)(info.cvrr+cc);
                    }
                    if((info.cvrr-cc)<minT){
                        minT=(int)(info.cvrr-cc<0?0:info.cvrr-cc);
                    }
                    String[] arr=info.timeStr.split(":");
                    // X is minutes since midnight, taken from the first two colon fields of
                    // timeStr. For example, "13:45" gives 825.
                    temperatureList.add(new TemperBean(info.cvrr,Integer.parseInt(arr[0])*60+Integer.parseInt(arr[1])));
                }
        }
        // With no points, two -1 placeholders at minute 0 and minute 1440 make the chart span the
        // whole day on a fixed 0..100 axis.
        if(temperatureList.size()==0){
            temperatureList.add(new TemperBean(-1,0));
            temperatureList.add(new TemperBean(-1,1440));
            maxT = 100;
            minT = 0;
        }
        CharUtil.getInstance().initTempLineChart(this,mLineChart, maxT, minT, temperatureList, 6);

        //列表
        for(int i=slist.size()-1;i>=0;i--){
            slist_2.add(slist.get(i));
        }

        //按小时求平均
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Pixel width of one hour slot: the screen width less 105dp, divided by 24 with integer
        // division. At 1080 px and density 3, (1080 - 315) / 24 = 31.
        int sw=(dm.widthPixels- Tools.dip2px(this,105))/24;
        List<Map<String, Object>> coordinateStrList = new ArrayList<>();
        int maxValue=10;
        for(int i=0;i<24;i++){
            // cc is the sum, then the integer average of the hour's readings. Hours with no
            // records get 0. maxValue never drops below 10.
            int cc=0,bb=0;
           for(Spo2Info info:slist_2){
               if(i == info.hour){
                   cc=cc+info.cvrr;
                   bb++;
               }
           }
           if(bb>0){
               cc=cc/bb;
           }
           if(maxValue<cc){
               maxValue=cc;
           }
           Map<String, Object> map = new HashMap<>();
           map.put("x",(sw*i)+"");
           map.put("y",cc+"");
           coordinateStrList.add(map);
        }
        tjMainView7.refTTT(coordinateStrList,maxValue);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void getBar() {
        // The navigation bar is looked up only once. changeTitle calls this first, which is why
        // onCreate calls changeTitle before showBack and the other bar calls.
        if (bar == null)
            bar = (NavigationBar) findViewById(R.id.navigationbar);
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
    public void showRightText(String title, MyOnClickListener onClick) {
        bar.setRightText(title);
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
