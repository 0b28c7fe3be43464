/*
 * Shows one night of sleep for a day picked by stepping back from today. loadMsg reads the sleep
 * table for the picked day and the day before, keeps records whose hours fall in an
 * evening-to-morning window, and merges them through GetFixedDataOfSleep and
 * Tools.removeRealTimeSleepDuplicate into slist. refView, the line chart, tjMainView's segment bar
 * and refStart's icon rating are all then built from slist. indexTime holds the day offset shared
 * by the arrow buttons and loadMsg. sharePath remembers the last shared image so that a new share,
 * onResume or onDestroy can delete it.
 */
package com.zalderia.health.one;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.adapter.SleepAdapter;
import com.zalderia.health.model.SleepInfo;
import com.zalderia.health.model.SleepMegInfo;
import com.zalderia.health.seekbar.BubbleSeekBar;
import com.zalderia.health.tools.DBHelper;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.Utils;
import com.zalderia.health.ui.MyListView;
import com.zalderia.health.ui.TjMainView;
import com.zalderia.health.view.chart.CharUtil;
import com.zalderia.health.view.chart.charts.LineChart;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SleepSecActivity extends BaseActivity {
    /**
     * Day offset from today used by loadMsg: 0 is today and each left tap subtracts one; the right
     * button stops at 0, so it never goes positive.
     */
    long indexTime = 0;
    MyListView lvSleep;
    SleepAdapter sleepAdapter;
    TjMainView tjMainView;
    TextView timelal;
    /**
     * Records of the shown night, rebuilt by every loadMsg; refView, the chart code and the rating
     * all read it, so it must be filled before they run.
     */
    List<SleepInfo> slist = new ArrayList<SleepInfo>();
    private LineChart mLineChart;
    private BubbleSeekBar seekBar;
    /**
     * Path returned by the last share, or empty when there is nothing to delete.
     */
    String sharePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_sec);
        changeTitle(getString(R.string.sleep));
        showBack();
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        bar.setBackgroundColor(this.getColor(R.color.home_mode_title_bg));
        bar.setTitleColor(this.getResources().getColor(R.color.home_mode_title_color, null));
        bar.setLeftBtnImage(R.mipmap.backbtn2);
        timelal = findViewById(R.id.timelal);
        lvSleep = findViewById(R.id.lv_sleep);
        ImageView letf = findViewById(R.id.letfBtn);
        ImageView right = findViewById(R.id.rightBtn);
        ScrollView scrollView = findViewById(R.id.sleep_scroll_view);

        mLineChart = findViewById(R.id.line_chart);
        // 解决嵌套布局的时候，上下滑动冲突
        mLineChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Down and move events keep the scroll view from taking the gesture, and only up
                // gives it back; returning false still lets the chart handle every event.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        break;
                    case MotionEvent.ACTION_DOWN:
                    default:
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        break;
                }
                return false;
            }
        });
        seekBar = findViewById(R.id.seekbar);
        // Consumes every touch so the bar cannot be dragged; its position is set only by refView
        // from the total sleep hours.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        letf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps one day back; from here a forward step is always possible again, so the
                // right arrow gets its enabled image.
                indexTime -= 1;
                right.setImageResource(R.mipmap.icon_home_sleep_secright);
                loadMsg();
            }
        });
        right.setImageResource(R.mipmap.dis_secright);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At today a forward tap does nothing; on reaching today again the arrow switches
                // back to its disabled image.
                if (indexTime == 0) return;
                indexTime += 1;
                if (indexTime == 0) {
                    right.setImageResource(R.mipmap.dis_secright);
                }
                loadMsg();
            }
        });
        tjMainView = findViewById(R.id.tjbsView);
        tjMainView.loadView(4);
        loadMsg();

        bar.showShareButtonVisualable(true);
        // The second right button of the title bar starts a share of the current screen.
        bar.setRight2OnClickListener(new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                Share();
            }
        });
    }

    /**
     * 修改反的数据
     */
    public List<SleepInfo> GetFixedDataOfSleep(List<SleepInfo> yesterlist, List<SleepInfo> todaylist, String strTomJsonData) {
        // Records are joined yesterday first, so the overlap check below compares against the
        // previous item of this joined order, whether or not that item was kept.
        List<SleepInfo> alLifixedList = new ArrayList<SleepInfo>();
        List<SleepInfo> alLilist = new ArrayList<SleepInfo>();
        alLilist.addAll(yesterlist);
        alLilist.addAll(todaylist);
        int n10 = alLilist.size();
        // The date is parsed as local midnight M, so the window is M minus 4 h (20:00 the day
        // before) up to but not including M plus 8 h; a record beginning at 23:30 the night before
        // is kept, one beginning at 09:00 is not.
        long StartDayTime = getStringToDate(strTomJsonData, "yyyy-MM-dd");
        long d20hs = StartDayTime - 1000 * 60 * 60 * 4;//开始时间 前一天20时
        long d20he = StartDayTime + 1000 * 60 * 60 * 8;//结束时间 8时
        for (int ii = 0; ii < n10; ii++) {
            if (alLilist.get(ii).beginTime >= d20hs && alLilist.get(ii).beginTime < d20he) {//开始结束时间
                // The first item is kept if it is in the window; later ones only if they begin
                // strictly after the previous item ends, so a record beginning at 01:00 after one
                // ending at 02:00 is dropped.
                if ((ii > 0 && alLilist.get(ii).beginTime > alLilist.get(ii - 1).endTime) || ii == 0) {
                    alLifixedList.add(alLilist.get(ii));
                }
            }
        }
        return alLifixedList;
    }

    /**
     * The earlier shared image is removed first so that only one file is kept, and the new path is
     * stored for later cleanup.
     */
    public void Share() {
        deleteShareImage();
        sharePath = Utils.share(SleepSecActivity.this, this.getString(R.string.sleep));
    }

    private void deleteShareImage() {
        Utils.deleteShare(SleepSecActivity.this, sharePath);
        sharePath = "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        deleteShareImage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On returning from the share screen, the image's media store row is deleted by its data
        // path and then the file itself, and the path is cleared.
        if(sharePath!=null&& !sharePath.equals("")){
            String where = MediaStore.Images.Media.DATA + "=?";
            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, new String[]{sharePath});
            Utils.deleteFile(sharePath);
            sharePath = "";
        }
    }


    /**
     * Reloads everything for the day at indexTime: queries records, builds slist, then fills the
     * labels, list, chart, segment bar and rating.
     */
    public void loadMsg() {
        slist.clear();
//上一夜
        //当前所选择日期
        long daytime = System.currentTimeMillis() + indexTime * 3600 * 24 * 1000l;
        List<SleepInfo> clist = new ArrayList<SleepInfo>();
        List<SleepInfo> ylist = new ArrayList<SleepInfo>();
        Date date = new Date(daytime);
        String dstr = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(daytime));
        timelal.setText(dstr);
        String time = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
        DBHelper dbh = DBHelper.getInstance(_context);
        // Rows are matched by their stored date text in yyyy-MM-dd form and sorted by endTime.
        Cursor cursor = dbh.rawQuery(
                "select * from sleep where timeFormet=? order by endTime asc", new String[]{time});

        while (cursor.moveToNext()) {
            SleepInfo sleepInfo = new SleepInfo();
            sleepInfo.setCursor(cursor);
            // The hour before ':' must be 20 or later, or 8 or earlier, for the start, and 20 or
            // later, or 12 or earlier, for the end; "22:15" to "06:40" passes, while a start of
            // "14:00" is skipped.
            int sb = Integer.parseInt(sleepInfo.beginFormet.split(":")[0]);
            int se = Integer.parseInt(sleepInfo.endFormet.split(":")[0]);
            //20点到第二天12
            if (!((sb >= 20 || sb <= 8) && (se >= 20 || se <= 12))) continue;
            clist.add(sleepInfo);

        }
        if (!cursor.isClosed()) cursor.close();
        // The same query and hour filter for the day before, whose late-evening records may belong
        // to the shown night.
        long daytime1 = System.currentTimeMillis() + (indexTime - 1) * 3600 * 24 * 1000l;
        Date date1 = new Date(daytime1);
        String time1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date1);
        DBHelper dbh1 = DBHelper.getInstance(_context);
        Cursor cursor1 = dbh1.rawQuery(
                "select * from sleep where timeFormet=? order by endTime asc", new String[]{time1});
        while (cursor1.moveToNext()) {
            SleepInfo sleepInfo = new SleepInfo();
            sleepInfo.setCursor(cursor1);
            int sb = Integer.parseInt(sleepInfo.beginFormet.split(":")[0]);
            int se = Integer.parseInt(sleepInfo.endFormet.split(":")[0]);
            //20点到第二天12
            if ((sb >= 20 || sb <= 8) && (se >= 20 || se <= 12)) {
                ylist.add(sleepInfo);
            }
            System.out.println("chong---info==" + sleepInfo.toString());

        }
        if (!cursor1.isClosed()) cursor1.close();
         // Both lists are cut to the window around the selected day, and the result goes through
         // Tools.removeRealTimeSleepDuplicate before refView reads slist.
         slist.addAll(GetFixedDataOfSleep(ylist, clist, time));
        //去除睡眠重复

        slist = Tools.removeRealTimeSleepDuplicate(slist);
        //统计
        refView();

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Bar segments share the screen width minus 90 dp in proportion to their length in
        // seconds.
        float width = wm.getDefaultDisplay().getWidth() - Tools.dip2px(_context, 90);
        long allTime = 0;
        List<Map<String, Object>> m_list = new ArrayList<Map<String, Object>>();
        String btime = "00:00";
        String etime = "00:00";
        if (slist.size() > 0) {
            btime = slist.get(0).beginFormet;
            etime = slist.get(slist.size() - 1).endFormet;
        }
        tjMainView.bTime = btime;
        tjMainView.eTime = etime;
        long lasttime = 0;
        // allTime is the seconds of every segment plus each gap from the previous record's end to
        // this record's begin, except when this record ends at the same time as the previous one;
        // it is the denominator of every segment width.
        for (int a = 0; a < slist.size(); a++) {
            SleepInfo sleepInfo = slist.get(a);
            for (SleepMegInfo sleepMegInfo : sleepInfo.mlist) {
                allTime += sleepMegInfo.sleepLong;
            }
            if (lasttime > 0 && sleepInfo.endTime != lasttime) {
                long pTime = (sleepInfo.beginTime - lasttime) / 1000;
                allTime += pTime;
            }
            lasttime = sleepInfo.endTime;

        }
        System.out.println("allTime=" + allTime);
        float x = 0;//记录x坐标
        // This local slist hides the field and holds chart points, so the loop below reads the
        // records through this.slist.
        List<com.zalderia.health.view.chart.sleep.SleepInfo> slist = new ArrayList<>();

        long lasttime1 = 0;//上次醒
        int zs = 0;
        for (int a = 0; a < this.slist.size(); a++) {
            SleepInfo sleepInfo = this.slist.get(a);
            int ds = sleepInfo.dsTimes;
            int qs = sleepInfo.qsTimes;
            // A positive gap between records becomes a bar piece with y "0" and a width
            // proportional to the gap.
            if (lasttime1 > 0) {
                long pTime = (sleepInfo.beginTime - lasttime1) / 1000;
                if (pTime > 0) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("x", "" + x);
                    map.put("y", "0");
                    float aa = 1.0f * pTime / allTime;
                    float w = width * aa;
                    System.out.println("aa===" + aa);
                    x += w;
                    map.put("w", "" + w);
                    m_list.add(map);
                }
            }
            for (SleepMegInfo sleepMegInfo : sleepInfo.mlist) {
                //  图表
                com.zalderia.health.view.chart.sleep.SleepInfo chartSleep = new com.zalderia.health.view.chart.sleep.SleepInfo();
                chartSleep.beginTimes = transferLongToDate("HH:mm", sleepMegInfo.stime);
                chartSleep.endTimes = transferLongToDate("HH:mm", sleepMegInfo.stime + sleepMegInfo.sleepLong * 1000l);
                String[] beginTimesA = chartSleep.beginTimes.split(":");
                String[] endTimesA = chartSleep.endTimes.split(":");
                // Chart times are minutes after midnight, so "23:45" becomes 23 * 60 + 45 = 1425.
                chartSleep.beginTime = Integer.parseInt(beginTimesA[0]) * 60 + Integer.parseInt(beginTimesA[1]);
                chartSleep.endTime = Integer.parseInt(endTimesA[0]) * 60 + Integer.parseInt(endTimesA[1]);

                int sleepTime = sleepMegInfo.sleepLong;
                Map<String, Object> map = new HashMap<String, Object>();
                // Type 1 segments get height "100" and add to zs; all other types get "50".
                if (sleepMegInfo.sleepType == 1) {
                    chartSleep.type = 1;
                    slist.add(chartSleep);

                    map.put("y", "100");
                    zs += sleepMegInfo.sleepLong;
                } else {
                    chartSleep.type = 0;
                    slist.add(chartSleep);

                    map.put("y", "50");
                }
                map.put("x", "" + x);


                // With allTime 28800 s and a width of 900 px, a 3600 s segment gives aa 0.125 and
                // w 112.5 px; x then moves to the right edge of this piece.
                float aa = 1.0f * sleepMegInfo.sleepLong / allTime;
                float w = width * aa;
                System.out.println("aa===" + aa);
                x += w;
                map.put("w", "" + w);

                m_list.add(map);
            }
            lasttime1 = sleepInfo.endTime;
        }
        CharUtil.getInstance().initSleepChart(this, mLineChart, slist);
        tjMainView.refTTT(m_list, 150);
        // z is the total seconds of all segments, without gaps, and zs holds the type 1 seconds;
        // both are compared in hours below.
        int z = 0;
        for (SleepInfo sleepInfo : this.slist) {
            for (SleepMegInfo sleepMegInfo : sleepInfo.mlist) {
                z += sleepMegInfo.sleepLong;
            }
        }

        // Stays -1 when there are no records; otherwise the first matching branch sets 1 to 5
        // icons.
        int lever = -1;
        if (this.slist.size() > 0) {
            // For z = 27000 s (7.5 h) and zs = 1800 s (0.5 h), neither strict test on 0.5 holds,
            // so the branch for more than 6 h with 0.5 to 2 h of zs sets 4.
            if (z / 3600.0 > 7 && zs / 3600.0 > 0.5) {
                lever = 5;
            } else if (z / 3600.0 > 7 && zs / 3600.0 < 0.5) {
                lever = 4;
            } else if (z / 3600.0 > 6 && zs / 3600.0 < 0.5) {
                lever = 3;
            } else if (z / 3600.0 > 6 && zs / 3600.0 >= 0.5 && zs / 3600.0 < 2) {
                lever = 4;
            } else if (z / 3600.0 > 6 && zs / 3600.0 >= 2) {
                lever = 5;
            } else if (z / 3600.0 > 5 && zs / 3600.0 < 0.5) {
                lever = 3;
            } else if (z / 3600.0 > 5 && zs / 3600.0 >= 0.5) {
                lever = 4;
            } else if (z / 3600.0 > 3 && zs / 3600.0 < 0.5) {
                lever = 2;
            } else if (z / 3600.0 > 3 && zs / 3600.0 >= 0.5) {
                lever = 3;
            } else if (z / 3600.0 > 2 && zs / 3600.0 < 0.5) {
                lever = 1;
            } else if (z / 3600.0 > 2 && zs / 3600.0 >= 0.5) {
                lever = 2;
            } else {
                lever = 1;
            }
        }
        refStart(lever);
    }

    /**
     * 将时间戳转为时间字符串
     */
    public String transferLongToDate(String dateFormat, Long millSec) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        Date date = new Date(millSec);
        String dateaa = sdf.format(date);
        return dateaa;
    }

    TextView startlal;

    /**
     * Picks the quality text by level and lights the first level icons; -1 is shown as none and
     * lights no icon.
     */
    public void refStart(int level) {
        startlal = findViewById(R.id.startlal);
        if (level == -1) {
            startlal.setText(getString(R.string.sleep_quality_none));
            level = 0;
        } else if (level == 5) {
            startlal.setText(getString(R.string.sleep_quality_good));
        } else if (level >= 3 && level < 5) {
            startlal.setText(getString(R.string.sleep_quality_ok));
        } else {
            startlal.setText(getString(R.string.sleep_quality_poor));
        }
        LinearLayout ll_menu = findViewById(R.id.toolHead);
        // The five icons are found by the tags "200" to "204"; level 3 lights the tags 200, 201
        // and 202.
        for (int x = 0; x < 5; x++) {
            ImageView iview = (ImageView) ll_menu.findViewWithTag("" + (200 + x));
            if (x < level) iview.setImageResource(R.mipmap.sleep_icon01);
            else iview.setImageResource(R.mipmap.sleep_icon00);
        }

    }

    //统计数据
    public void refView() {
        TextView lal1 = findViewById(R.id.lal1);
        TextView lal2 = findViewById(R.id.lal2);
        TextView lal3 = findViewById(R.id.lal3);
        TextView lal4 = findViewById(R.id.lal4);
        TextView lal5 = findViewById(R.id.lal5);
        TextView lal6 = findViewById(R.id.lal6);
        // all, ds and qs are in seconds, and all stays equal to ds + qs in both branches below.
        int all = 0;
        int ds = 0;
        int qs = 0;
        // A record with both dsTimes and qsTimes at 0 is summed from its segments, type 1 into ds
        // and the rest into qs; otherwise its stored totals are used.
        for (SleepInfo sleepInfo : slist) {
            if (sleepInfo.dsTimes == 0 && sleepInfo.qsTimes == 0) {
                for (SleepMegInfo sleepMegInfo : sleepInfo.mlist) {
                    all += sleepMegInfo.sleepLong;
                    if (sleepMegInfo.sleepType == 1) {
                        ds += sleepMegInfo.sleepLong;
                    } else {
                        qs += sleepMegInfo.sleepLong;
                    }
                }
            } else {
                ds += sleepInfo.dsTimes;
                qs += sleepInfo.qsTimes;
                all = ds + qs;
            }
            System.out.println("chong--------all==" + ds + "--ds==" + ds + "--qs==" + qs);
        }
        lal1.setText(ffft(all));
        // Rounded down to whole minutes: for 27125 s, all becomes 27120, hour_one is 32 and
        // hour_two is 7, and 7 is the bar position.
        all = all-all%60;
        int hour_one=all/60%60;
        int hour_two=(all-hour_one*60)/3600;
        seekBar.setProgress(hour_two);
        // Count of records, then the first record's begin and the last record's end in slist
        // order, or "00:00" when there are none.
        lal2.setText(String.format("%d", slist.size()));
        if (slist.size() > 0) {
            SleepInfo sleepInfo0 = slist.get(0);
            SleepInfo sleepInfo1 = slist.get(slist.size() - 1);
            System.out.println("xxxx===" + sleepInfo0.beginTime);
            lal3.setText(sleepInfo0.beginFormet);
            lal4.setText(sleepInfo1.endFormet);
        } else {
            lal3.setText("00:00");
            lal4.setText("00:00");
        }
        lal5.setText(ffft(ds));
        lal6.setText(ffft(qs));
        // A new adapter is made on every load, so the list always shows the current slist.
        sleepAdapter = new SleepAdapter(this, slist);
        lvSleep.setAdapter(sleepAdapter);
    }

    /**
     * Formats seconds as hours and minutes, dropping leftover seconds; 27125 gives "07h32m", and
     * 10 hours or more gives, for example, "10h05m", without the leading zero.
     */
    public String ffft(int all) {
        all = all-all%60;
        int aa = all/60%60;
        int bb = (all-aa*60)/3600;
        String astr="";
        if(aa<10) astr += "0";
        astr +=aa+"m";
        String bstr="0"+bb+"h";
        if(bb<10) return bstr+astr;
        return bb+"h"+astr;
    }

    /**
     * Sets the list height to the sum of every item measured with an unspecified size plus one
     * divider between each pair of items, so the list shows all items at once inside a scrolling
     * parent.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        //listView.getDividerHeight()获取子项间分隔符占用的高度
        //params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * Parses in the default time zone; on a ParseException the stack trace is printed and the
     * current time is returned.
     */
    public static long getStringToDate(String dates, String formatStr) {
        SimpleDateFormat format = new SimpleDateFormat(formatStr);
        Date date = new Date();
        try {
            date = format.parse(dates);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long aa = date.getTime();
        return aa;
    }
}
