/*
 * Shows one day of stored blood pressure readings as a candle chart, a trend view, a list and
 * min/max labels, and exchanges command frames with a connected Bluetooth device for live
 * measurement and calibration. loadMsg queries the blood table for the day picked by indexTime,
 * filters and ranks the readings, then feeds every view from the shared slist. Device replies
 * reach update only while the activity is registered with SubObserver between onStart and onStop.
 * update and the switch post to the main-looper handler, which sends the matching frame. A
 * calibration pair picked in the wheel dialog is sent to the device and saved only when the device
 * reports success.
 */
package com.zalderia.health.one;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.wevey.selector.dialog.DialogInterface;
import com.wevey.selector.dialog.MDAlertDialog;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.HealthApplication;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.action.OnChangeListener;
import com.zalderia.health.adapter.BloodSecAdapter;
import com.zalderia.health.model.BloodInfo;
import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.product.ProductUtil;
import com.zalderia.health.setting.uploadnativedata.StepInstructionsActivity;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.DBHelper;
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
import java.util.Observable;
import java.util.Observer;

import jsc.kit.wheel.base.WheelItem;
import jsc.kit.wheel.dialog.ColumnWheelDialog;

public class BloodSecActivity extends BaseActivity   implements Observer{
    ListView listview;
    BloodSecAdapter adapter;
    TjMainView tjMainView4;
    private CandleStickChart mChart;
    /**
     * Day offset from today: 0 is today and negative values are past days; the right arrow never
     * moves it above 0.
     */
    long indexTime=0;
    TextView timelal;
    /**
     * Readings for the shown day, cleared and rebuilt on every loadMsg.
     */
    List<BloodInfo> slist = new ArrayList<BloodInfo>();
    /**
     * Highest reading of the day, ranked by DBP and then by SBP; null when no reading survives the
     * filter.
     */
    BloodInfo maxinfo;
    /**
     * Lowest reading of the day, ranked the same way; null when the day is empty.
     */
    BloodInfo mininfo;
    private TextView tv_bloodlal;

    /**
     * 血压校准的高压和低压值
     */
    private int dbp = 115, sbp = 90;

    /**
     * Called by SubObserver with a map whose "key" entry selects the message type; only key 1,
     * which carries a raw device frame, is handled. Its first two bytes select the reply: 0x03
     * 0x02 triggers the measurement command through the handler, 0x06 0x03 puts bytes 4 and 5 into
     * the reading label, and 0x03 0x03 is a calibration result whose byte 4 is a status code.
     */
    @Override
    public void update(Observable o, Object o2) {
        Map<String, Object> map = (Map<String, Object>)o2;

        // A non-numeric key throws NumberFormatException, and a missing key fails on toString.
        int key = Integer.parseInt(map.get("key").toString());
        if (key == 1) {
            byte[] data = (byte[]) map.get("");
            for (int i = 0; i < data.length; i++) {
                Log.d("ming", "" + data[i]);
            }
            if (data[0] == (byte) 0x03 && data[1] == (byte) 0x02) {
                this.handler.sendEmptyMessage(S_START_C);
            } else if (data[0] == (byte) 0x06 && data[1] == (byte) 0x03) {
                tv_bloodlal.setText(String.format(
                        "", getString(R.string.blood_pressure),
                        data[4], data[5]));
            } else if (data[0] == (byte) 0x03 && data[1] == (byte) 0x03) {
                // A calibration reply shorter than four bytes is dropped here.
                if (data.length < 4) {
                    return;
                }
                // Status 0 saves the pair just sent, so the next onCreate preselects it. Statuses
                // 1 and 2 show a failure toast, and any other status is ignored.
                switch (data[4]) {
                    case 0:
                        Toast.makeText(BloodSecActivity.this, getString(R.string.calibration_success), Toast.LENGTH_SHORT).show();
                        Tools.saveInt("", dbp, HealthApplication.getInstance());
                        Tools.saveInt("", sbp, HealthApplication.getInstance());
                        break;
                    case 1:
                        Toast.makeText(BloodSecActivity.this, getString(R.string.calibration_failed_params_error), Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        Toast.makeText(BloodSecActivity.this, getString(R.string.calibration_failed_no_test_value), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }

    private static final int S_OPEN_C = 1;
    private static final int S_CLOSE_C = 2;
    private static final int S_START_C = 3;
    /**
     * The handler runs on the main looper, so commands posted from the observer callback and from
     * the switch are sent on the UI thread in the order they were posted.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case S_OPEN_C:
                    sendMsgOpen();
                    break;
                case S_CLOSE_C:
                    sendMsgClose();
                    break;
                case S_START_C:
                    sendBloodMsg();
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_sec);
        changeTitle(getString(R.string.blood_pressure));
        showBack();
        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.2f)
                .navigationBarDarkIcon(true, 0.2f)
                .init();
        bar.setBackgroundColor(getColor(R.color.home_mode_title_bg));
        bar.setTitleColor(getResources().getColor(R.color.home_mode_title_color,null));
        bar.setLeftBtnImage(R.mipmap.backbtn2);

        listview = (ListView) findViewById(R.id.listview);
        adapter = new BloodSecAdapter(_context,slist);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(adapter);
        // The header holds the chart, the trend view and the calibration link, so those views are
        // looked up on headerView and not on the activity.
        View headerView = getLayoutInflater().inflate(R.layout.head_blood_sec, null);
        listview.addHeaderView(headerView);
        mChart = (CandleStickChart) headerView.findViewById(R.id.chart);
        // While a finger is down on the chart, the ListView is told not to intercept touches, so
        // chart drags are not taken as list scrolls. ACTION_UP hands scrolling back to the list.
        // Returning false lets the chart still handle the event.
        mChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
                    listview.requestDisallowInterceptTouchEvent(false);
                } else {
                    listview.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        // Restores the last confirmed calibration pair, defaulting to 115 and 90; showDialog uses
        // it as the wheel preselection.
        dbp = Tools.readInt("", HealthApplication.getInstance(), 115);
        sbp = Tools.readInt("", HealthApplication.getInstance(), 90);
        // The calibration link appears only on products that support calibration or inflation.
        if (ProductUtil.isShowBloodPressureCalibration(this) || ProductUtil.isHasInflated(this)) {
            headerView.findViewById(R.id.blood_calibration_tv).setVisibility(View.VISIBLE);
            setListener(headerView.findViewById(R.id.blood_calibration_tv));

            System.out.println("chong--------" + ProductUtil.isHasUploadInflateBlood(this) + "--" + ProductUtil.isHasInflated(this));
            if (ProductUtil.isHasInflated(this)) {
                ((TextView) headerView.findViewById(R.id.blood_calibration_tv)).setText(R.string.photoelectric_blood_pressure_calibration);
                // The doubt link also needs a login, a matching language string, a connected
                // device with a name, and upload support.
                if (Tools.readLogin(this) && "".equals(getString(R.string.lan))) {
                    if (BleHandler.iscon && BleHandler.getInstance(this).myDevice != null
                            && BleHandler.getInstance(this).myDevice.getName() != null
                            && ProductUtil.isHasUploadInflateBlood(this)) {
                        findViewById(R.id.result_has_doubt).setVisibility(View.VISIBLE);
                        findViewById(R.id.result_has_doubt).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showQuestionsDialog();
                            }
                        });
                    }
                }
            }
        }
        ((SwitchButton) findViewById(R.id.blood_switch)).setOnChangeListener(new OnChangeListener() {
            @Override
            public void onChange(SwitchButton sb, boolean state) {
                if (state) {
                    handler.sendEmptyMessage(S_OPEN_C);
                } else {
                    handler.sendEmptyMessage(S_CLOSE_C);
                }
            }
        });
        tv_bloodlal = (TextView) findViewById(R.id.bloodlal);
        timelal = (TextView) findViewById(R.id.timelal);
        ImageView letfBtn = (ImageView) findViewById(R.id.letfBtn);
        ImageView rightBtn = (ImageView) findViewById(R.id.rightBtn);
        // Moves one day back and restores the enabled right-arrow image, since a past day can
        // always move forward.
        letfBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                indexTime = indexTime - 1;
                rightBtn.setImageResource(R.mipmap.icon_home_bool_secright);
                loadMsg();
            }
        });
        // The right arrow starts greyed out because the screen opens on today.
        rightBtn.setImageResource(R.mipmap.dis_secright);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On today the right arrow does nothing. Otherwise it moves one day forward and
                // greys out on reaching today, for example when indexTime goes from -1 to 0.
                if (indexTime == 0) {
                    return;
                }
                indexTime = indexTime + 1;
                if (indexTime == 0) {
                    rightBtn.setImageResource(R.mipmap.dis_secright);
                    loadMsg();
                } else {
                    loadMsg();
                }
            }
        });
        tjMainView4 = (TjMainView) headerView.findViewById(R.id.tjbsView);
        tjMainView4.loadView(3);
        //刷新数据
        loadMsg();
        bar.showShareButtonVisualable(true);
        bar.setRight2OnClickListener(new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                Share();
            }
        });
    }

    private void setListener(View calibrationView) {
        calibrationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });
    }

    /**
     * Builds a five-column wheel dialog in which only the first two columns are real: left is 85
     * to 220 for dbp and middle is 45 to 150 for sbp. The other three columns hold the single item
     * 0. The preselected index is the value minus the column start: 115 gives index 30 and 90
     * gives index 45.
     */
    private ColumnWheelDialog showDialog() {
        ColumnWheelDialog dialog = new ColumnWheelDialog(this);
        dialog.show();
        dialog.setTextSize(getResources().getDisplayMetrics().density * 16F);
        dialog.setItemVerticalSpace((int) (getResources().getDisplayMetrics().density * 25F));
        dialog.setTitle(getString(R.string.pls_select));
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.setUnit(getString(R.string.systolic_pressure), getString(R.string.diastolic_pressure), "",
                "", "");
        dialog.setOKButton(getString(R.string.ok), new ColumnWheelDialog.OnClickCallBack<WheelItem, WheelItem,
                WheelItem, WheelItem, WheelItem>() {
            @Override
            public boolean callBack(View v, WheelItem leftItem, WheelItem midItem1, WheelItem midItem2,
                                    WheelItem midItem3, WheelItem rightItem) {
                dbp = Integer.parseInt(leftItem.getShowText());
                sbp = Integer.parseInt(midItem1.getShowText());
                // Only pairs whose difference is 10 to 80 are sent. For example, 120 and 80 differ
                // by 40 and are sent, while 100 and 95 differ by 5 and get an error toast. Nothing
                // is saved here; update saves the pair after the device confirms it.
                if (dbp - sbp >= 10 && dbp - sbp <= 80) {
                    sendBloodPressureCalibration();
                } else {
                    Toast.makeText(BloodSecActivity.this, getString(R.string.blood_calibration_error1), Toast.LENGTH_LONG).show();
                }
                return false;
            }
        });
        dialog.setItems(initItems(85, 220), initItems(45, 150), initItems(0, 0), initItems(0, 0),
                initItems(0, 0));
        dialog.setSelected(dbp - 85, sbp - 45, 0, 0, 0);
        return dialog;
    }

    /**
     * Makes one item per integer from m to n inclusive, so the array has n - m + 1 items. For
     * example, initItems(85, 220) gives 136 items and initItems(0, 0) gives the single item "0".
     */
    private WheelItem[] initItems(int m, int n) {
        WheelItem[] items = new WheelItem[n - m + 1];
        for (int i = m; i <= n; i++) {
            items[i - m] = new WheelItem("" + i);
        }
        return items;
    }

    /**
     * Path of the last shared image. It is deleted before each new share and in onDestroy.
     */
    String sharePath = "";

    public void Share() {
        this.deleteShareImage();
        sharePath = Utils.share(this, getString(R.string.blood_pressure));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void deleteShareImage() {
        Utils.deleteShare(this, sharePath);
        sharePath = "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.deleteShareImage();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is tied to visibility, so device frames are not handled while the screen is
        // stopped.
        SubObserver.getInstance().addObs(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SubObserver.getInstance().delObs(this);
    }

    private void sendBloodMsg() {
        // The frame is built by Tools.makeSend from the given payload and sent through the shared
        // BleHandler.
        byte[] send = Tools.makeSend(new byte[]{});
        BleHandler.getInstance(this.getApplication()).sendMsg(send);
    }

    public void sendMsgOpen() {
        byte[] send = Tools.makeSend(new byte[]{});
        BleHandler.getInstance(this.getApplication()).sendMsg(send);
    }

    public void sendMsgClose() {
        byte[] send = Tools.makeSend(new byte[]{});
        BleHandler.getInstance(this.getApplication()).sendMsg(send);
    }

    private void sendBloodPressureCalibration() {
        // Uses the same 0x03 0x03 opcode that update matches for the calibration reply. The
        // int-to-byte cast keeps the low 8 bits, so 220 is stored as the byte 0xDC.
        byte[] send = Tools.makeSend(new byte[]{0x03, 0x03, (byte) dbp, (byte) sbp});
        BleHandler.getInstance(this.getApplication()).sendMsg(send);
    }


    /**
     * Reloads the shown day from the database and fills the shared fields (slist, maxinfo,
     * mininfo) that refHead and the adapter read, then redraws the chart and the trend view.
     */
    public void loadMsg() {
        slist.clear();
        maxinfo = null;
        mininfo = null;
        long rrrtime = System.currentTimeMillis();
        // Converts the day offset to milliseconds in long arithmetic; -1 subtracts 86,400,000 ms.
        rrrtime += indexTime * 24 * 60 * 60 * 1000;
        Date date = new Date(rrrtime);
        // The yyyy-MM-dd string is both the date label and the value matched against the
        // rtimeFormat column.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String formatStr = simpleDateFormat.format(date);
        timelal.setText(formatStr);
        Cursor c = DBHelper.getInstance(this.getApplication()).rawQuery("select * from blood where " +
                "rtimeFormat=? order by rtime asc", new String[]{formatStr});
        while (c.moveToNext()) {
            BloodInfo info = new BloodInfo();
            info.setCursor(c);
            slist.add(info);
        }
        c.close();
        slist = Tools.removeRealTimeBloodDuplicate(slist);
        slist = Tools.sortListRTBlood(slist);
        Log.d("bloodsec", "" + slist.size());
        Iterator<BloodInfo> iterator = slist.iterator();
        // Keeps only readings with SBP 40 to 160, DBP 70 to 250 and a DBP - SBP difference of 10
        // to 80. For example, 120/80 is kept and 120/115 is dropped.
        while (iterator.hasNext()) {
            BloodInfo next = iterator.next();
            if (next.SBP >= 40 && next.SBP <= 160 &&
                    next.DBP >= 70 && next.DBP <= 250 && next.DBP - next.SBP >= 10 && next.DBP - next.SBP <= 80) {
            } else {
                iterator.remove();
            }
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Horizontal spacing per reading in the trend view: screen width minus Tools.dip2px(80),
        // split into 24 slots. For a 1080 px screen with the subtracted width at 240 px, that is
        // 35 px.
        int h = (dm.widthPixels-Tools.dip2px(getApplication(),80))/24;
        List<Map> maps = new ArrayList<Map>();
        List tlist = new ArrayList();
        ArrayList<BloodPressureBean> lst = new ArrayList<BloodPressureBean>();
        // Minute of day of the last reading added to the chart, updated only when a candle is
        // added.
        int min=-11;
        int index = 0;
        // Upper bound of the chart, at least 150 and raised to the highest DBP + 15; a DBP of 170
        // gives 185.
        int max = 150;
        for (int i = 0; i < slist.size(); i++) {
            BloodInfo info = slist.get(i);
            if(info.DBP+15>max){
                max = info.DBP+15;
            }
            if (maxinfo == null) {
                maxinfo = info;
            } else {
                if (info.DBP > maxinfo.DBP) {
                    maxinfo = info;
                } else if (info.DBP == maxinfo.DBP && info.SBP > maxinfo.SBP) {
                    maxinfo = info;
                }
            }
            if (mininfo == null) {
                mininfo = info;
            } else {
                if (info.DBP < mininfo.DBP) {
                    mininfo = info;
                } else if (info.DBP == mininfo.DBP && info.SBP < mininfo.SBP) {
                    mininfo = info;
                }
            }
            Map<String, Object> data = new HashMap<String, Object>();
            // Every kept reading goes to the trend view at x = h * index, even when the chart
            // skips it.
            data.put("", h*index+"");
            data.put("", info.SBP+"");
            data.put("", info.DBP+"");
            index++;
            maps.add(data);
            String[] sts = info.timeStr.split(":");
            // Minute of day taken from the hour and minute of timeStr, so "08:30" gives 510.
            int tt=Integer.parseInt(sts[0])*60+Integer.parseInt(sts[1]);
            // The first reading always becomes a candle. After that, a candle is added only when
            // min - tt is at least 10.
            if(i>0) {
                if(min-tt<10){
                    continue;
                }
                lst.add(new BloodPressureBean(tt,0, 0, info.DBP, info.SBP, info.DBP, info.SBP));
            }else{
                lst.add(new BloodPressureBean(tt,0, 0, info.DBP, info.SBP, info.DBP, info.SBP));
            }
            min=tt;
        }
        // An empty day gets two placeholder candles with -1 values at minutes 0 and 1440, so the
        // chart still spans a full day with the default bound of 150.
        if(lst.size()==0){
            lst.add(new BloodPressureBean((0),0, 0, -1, -1, -1, -1));
            lst.add(new BloodPressureBean((1440),0, 0, -1, -1, -1, -1));
            max = 150;
        }
        CharUtil.getInstance().initBloodChart(this, mChart, max,0,lst);
        refHead();
        // Copies the maps into the untyped list that refTTT takes.
        for (int i = 0; i < maps.size(); i++) {
            tlist.add(maps.get(i));
        }
        tjMainView4.refTTT(tlist, max);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows DBP/SBP and the time of the lowest and highest readings, or "0/0" with a bare time
     * label when the day has no reading.
     */
    public void refHead() {
        TextView minblood = (TextView) findViewById(R.id.minblood);
        TextView minblood2 = (TextView) findViewById(R.id.mintime);
        TextView maxblood = (TextView) findViewById(R.id.maxblood);
        TextView maxblood2 = (TextView) findViewById(R.id.maxtime);
        if (mininfo == null) {
            minblood.setText("0/0");
            minblood2.setText(String.format(
                    "", getString(R.string.time)));
        } else {
            minblood.setText(String.format("", mininfo.DBP, mininfo.SBP));
            minblood2.setText(String.format(
                    "", getString(R.string.time), mininfo.timeStr));
        }
        if (maxinfo == null) {
            maxblood.setText("0/0");
            maxblood2.setText(String.format(
                    "", getString(R.string.time)));
        } else {
            maxblood.setText(String.format("", maxinfo.DBP, maxinfo.SBP));
            maxblood2.setText(String.format(
                    "", getString(R.string.time), maxinfo.timeStr));
        }

    }

    /**
     * 显示有疑问对话框
     */
    private void showQuestionsDialog() {
        // Cancel only dismisses the dialog; confirm dismisses it and opens
        // StepInstructionsActivity.
        new MDAlertDialog.Builder(this)
                .setHeight(0.21f)
                .setWidth(0.7f)
                .setTitleVisible(true)
                .setTitleText(getString(R.string.prompt))
                .setTitleTextColor(R.color.black_light)
                .setContentText(getString(R.string.upload_server_content))
                .setContentTextColor(R.color.black_light)
                .setLeftButtonText(getString(R.string.cancel))
                .setLeftButtonTextColor(R.color.gray)
                .setRightButtonText(getString(R.string.confirm))
                .setRightButtonTextColor(R.color.black_light)
                .setTitleTextSize(16)
                .setContentTextSize(14)
                .setButtonTextSize(14)
                .setOnclickListener(new DialogInterface.OnLeftAndRightClickListener<MDAlertDialog>() {
                    @Override
                    public void clickLeftButton(MDAlertDialog dialog, View view) {
                        dialog.dismiss();
                    }

                    @Override
                    public void clickRightButton(MDAlertDialog dialog, View view) {
                        dialog.dismiss();
                        goMesureActivity();
                    }
                })
                .build()
                .show();
    }

    private void goMesureActivity() {
        startActivity(new Intent(this, StepInstructionsActivity.class));
    }
}
