/*
 * Runs a one-minute ECG measurement from a Bluetooth device. It observes device packets, decodes
 * 24-bit samples, passes each one to the AI analyser and to the heart-rate helper, and keeps a
 * smoothed, thinned trace in blist. A drawing thread posts message 4 to the main-thread handler
 * about 75 times a second, and each message moves one blist point into the CardiographView. A
 * second thread ticks once per second to advance progress and to spot stalled data. After 60 ticks
 * the session stops, a row goes into the local hrv table, and, with network and device present and
 * enough points, the data is uploaded before a result screen opens.
 */
package com.zalderia.health.one;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.jni.ecganaly.AIData;
import com.jni.ecganaly.AIDataBean;
import com.wevey.selector.dialog.DialogInterface;
import com.wevey.selector.dialog.MDAlertDialog;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.HealthApplication;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.aidiagnosis.AIDiagnosisActivity;
import com.zalderia.health.aidiagnosis.AIDiagnosisResultBean;
import com.zalderia.health.aidiagnosis.AIFeildActivity;
import com.zalderia.health.aidiagnosis.ECGRealDataBean;
import com.zalderia.health.bean.HeartInfos;
import com.zalderia.health.event.ECGData;
import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.product.ProductUtil;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.DBHelper;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.UserUdid;
import com.zalderia.health.ui.CardiographView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements Observer so SubObserver can push device packets into update; the activity registers
 * in onStart and is removed only in onDestroy.
 */
public class HeartLineActivity extends BaseActivity implements Observer {
    RelativeLayout notview;
    ImageView bcionBtn, beginBtn;
    TextView tv_hrv, beginGo;
    private TextView tv_calibration;
    static CardiographView cardiographView;
    private static int dp, sp;
    /**
     * Heart rate to be saved: taken from byte 6 of a 06 03 packet, or, if still 0 at save time,
     * from the median of rri.
     */
    int hhhh;
    private String hrv;
    private String heart;
    private Date currentTime;
    private String dateString;
    /**
     * Systolic and diastolic values from the latest 06 03 packet, copied in update and read by
     * saveData, aicheck and goAIDiagnosisActivity.
     */
    int maxb = 0, minb = 0;

    private static HeartLineActivity heartLineActivity;

    private static MediaPlayer mp;
    /**
     * Smoothed trace shared with the drawing thread: one point per three decoded samples, clamped
     * to ±1000, with leading points stored as 0.
     */
    static List<Integer> blist = new ArrayList<Integer>();
    /**
     * Raw sign-extended 24-bit samples, in arrival order; aicheck saves them to a file and
     * serialises them to JSON for upload.
     */
    static List<Integer> nativeList = new ArrayList<Integer>();

    /**
     * Per-beat heart rates in beats per minute, 60000 divided by each non-zero RR interval; e.g.
     * an interval of 800 gives 75.
     */
    List<Integer> rri = new ArrayList<Integer>();

    /**
     * Counts every decoded sample across packets; blist gets a point only when the count is a
     * multiple of 3.
     */
    private static int ecg_dataCnt = 0;
    private boolean isFirstSendBlood = true;

    /**
     * Main-thread dispatcher, so the worker threads and hrv_evt_handle can change views by posting
     * a message code here.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                sendMsgOpen1();
            } else if (msg.what == 2) {
                sendMsgOpen3();
            } else if (msg.what == 3) {
                sendMsgOpen2();
            } else if (msg.what == 4) {
                // index is the next blist point to draw; if drawing outpaces decoding, index
                // reaches blist.size() and the message does nothing until more points arrive.
                if (index < blist.size()) {
                    // Keeps the plot a sliding window: once plist holds more than WidthDots
                    // points, the oldest is removed before the new one is appended.
                    if (cardiographView.plist.size() > cardiographView.WidthDots) {
                        cardiographView.plist.remove(0);
                    }
                    Integer integer = blist.get(index);
                    cardiographView.plist.add(integer);
                    index++;
                    cardiographView.invalidate();
                    LastUpdataCnt = blist.size();
                }
            } else if (msg.what == 5) {
                sendBloodCalibration(sp, dp);
            } else if (msg.what == 10010) {
                if (null != progressDialog) progressDialog.dismiss();
                goAIDiagnosisActivity();
            } else if (msg.what == 21) {
                // msg.obj is the Float that hrv_evt_handle autoboxed; values above 150 are capped,
                // 0 shows a dash, and a device-supplied HRV keeps the label unchanged.
                tags = (float) msg.obj;
                if (tags != 0) {
                    if (tags > 150) tags = 150;
                    if (!hrv_is_from_device) tv_hrv.setText(String.format("", tags));
                } else tv_hrv.setText("-");
            } else if (msg.what == 22) {
                // Plays the beep only while measuring and once blist has more than 250 points,
                // which at the start are the zero-filled lead-in.
                if (isSatrt && null != mp && blist.size() > 250) mp.start();
            } else if (msg.what == 145653) {
                try {
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    TextView xylal, xllal;
    NumberProgressBar jdlal;

    private Map<String, Object> map = null;

    @Override
    public void update(Observable o, Object arg) {
        // arg must be a map holding key, charIndex and a byte array; parseInt throws if key or
        // charIndex is missing or not numeric, and only key 1 is handled.
        Map<String, Object> map = (Map<String, Object>) arg;
        int val = Integer.parseInt(map.get("key").toString());
        int action = Integer.parseInt(map.get("charIndex").toString());
        if (val == 1) {
            byte[] data = (byte[]) map.get("");
            // Packets are routed by their first two bytes: 06 05 carries ECG samples, 06 03 blood
            // pressure and heart rate, and 03 09 and 03 02 trigger commands through the handler.
            if (data[0] == 6 && data[1] == 5) {
                perGcdMsg(data);
            } else if (data[0] == 6 && data[1] == 3 && isSatrt) { //采集完收到的数据
                int maxb = (data[4] & 0xff);//收缩压
                int minb = (data[5] & 0xff);//舒张压
                xylal.setText(maxb + "/" + minb);
                int xlal = (data[6] & 0xff);//心率
                xllal.setText(xlal + "");
                // The HRV byte is read only when the packet has at least 10 bytes and is accepted
                // only within 1..150; once accepted, the computed HRV no longer overwrites the
                // label.
                if (data.length >= 10) {
                    if ((data[7] & 0xff) > 0 && (data[7] & 0xff) <= 150) {//心率变异率
                        tv_hrv.setText((data[7] & 0xff) + "");
                        hrv_is_from_device = true;
                    }
                }
                hhhh = xlal;
                this.maxb = maxb;
                this.minb = minb;
                // Calibration is tried once per activity instance, since isFirstSendBlood is
                // cleared here and startAAA does not set it back.
                if (isFirstSendBlood) {
                    isFirstSendBlood = false;
                    if (HeartLineActivity.sp != 0 && HeartLineActivity.dp != 0) {//首次收到血压反馈时开始校准
                        handler.sendEmptyMessage(5);
                    }
                }
            } else if (data[0] == 3 && data[1] == 9) {
                handler.sendEmptyMessage(3);
            } else if (data[0] == 3 && data[1] == 2) {
                // A 03 02 packet triggers message 2 only when its byte 4 is 2.
                if (data[4] == 2) {
                    handler.sendEmptyMessage(2);
                }
            } else if (data[0] == 3) {
                int type = (data[1] & 0xff);
            }
        }
    }

    static List<Integer> testlist = new ArrayList<Integer>();
    static List<HeartInfos> heartList = new ArrayList<HeartInfos>();
    static int LastUpdataCnt = 0;

    /**
     * Decodes one 06 05 packet. Bytes 2 and 3 hold a little-endian total length, which must equal
     * the array length. Samples are 3 bytes each, start at offset 4 and fill length minus 6 bytes,
     * leaving two trailing bytes unread. E.g. a 36-byte packet declaring 36 has 30 payload bytes,
     * which gives 10 samples. A packet with a mismatched length or a payload that is not a
     * multiple of 3 is dropped whole.
     */
    public void perGcdMsg(byte[] data) {
        int zdlength = (data[2] & 0xff) + ((data[3] & 0xff) << 8);
        zdlength -= 6;
        if (zdlength != (data.length - 6)) {
            return;
        }
        if (zdlength % 3 != 0) {
            return;
        }
        zdlength = zdlength / 3;
        int index = 4;
        for (int i = 0; i < zdlength; i++) {
            // 三字节小端有符号采样值
            int dat = (data[index] & 0xff);
            dat += ((data[index + 1] & 0xff) << 8);
            dat += ((data[index + 2] & 0xff) << 16);
            // Sign-extends bit 23: e.g. bytes 00 00 80 give 0x800000, which becomes 0xff800000, or
            // -8388608.
            if ((data[index + 2] & 0x80) != 0) {
                dat |= 0xff000000;
            }
            nativeList.add(dat);
            // The raw sample goes to the AI analyser and the heart-rate helper before the division
            // by 40 below, so both receive the undivided value.
            AIData.getInstance().parsonAIData(dat);
            int ecgData = HealthApplication.getInstance().makeHeartVal(dat);

            // Integer division truncates toward zero, e.g. -79 becomes -1.
            ecgData = ecgData / 40;

            int rri = (int) HealthApplication.getInstance().getRri();//这里强转int数据可能不精准
            // A zero interval is skipped, which also avoids a division by zero.
            if (rri != 0) this.rri.add(60 * 1000 / rri);

            if (!hrv_is_from_device) {
                float hrv = HealthApplication.getInstance().getHrv();
                if (hrv != 0) {
                    if (hrv > 150) hrv = 150;
                    tv_hrv.setText(String.format("", hrv));
                }
            }

            System.out.println("chong-----ecgData==" + ecgData);
            index += 3;

            // On every third sample the value is averaged with predata and pre_predata and clamped
            // to ±1000; e.g. 90 with 60 and 30 gives 60.
            if ((ecg_dataCnt % 3) == 0) {
                ecgData = (int) (((ecgData + pre_predata + predata) / 3.0f));
                if (ecgData > 1000) ecgData = 1000;
                if (ecgData < -1000) ecgData = -1000;

                // The first point appended starts the once-per-second timer, so the progress clock
                // begins only when data first arrives.
                if (blist.size() == 0) {
                    sratrAction();
                }
                System.out.println("chong-----ecgData2==" + ecgData);
                // Until blist reaches dangerDataSize+250 points, 0 is stored instead: the first
                // 250 points of a session are zeros, and after a stall the next 250 are too.
                if (blist.size() < dangerDataSize+250) blist.add(0);
                else blist.add(ecgData);
            }
            // On averaging samples predata takes the averaged value, so each average also feeds
            // into the next window.
            pre_predata = predata;
            predata = ecgData;
            ecg_dataCnt++;
        }
    }

    static float predata = 0;
    static float pre_predata = 0;
    /**
     * Next blist position to draw, shared by the handler and reset in startAAA and stopHeart.
     */
    static int index = 0;
    private boolean hrv_is_from_device = false;

    @Override
    protected void onStart() {
        super.onStart();
        // addObs runs on every onStart, while delObs runs only in onDestroy, so packets still
        // arrive while the activity is stopped.
        SubObserver.getInstance().addObs(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SubObserver.getInstance().delObs(this);
        // Ends a running session so the device stream stops when the screen is destroyed.
        if (isSatrt) stopHeart();
        if (null != mp) {
            mp.release();
        }
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends a session: it clears the global ECG flag and the running flag that both worker threads
     * poll, rewinds the draw counters, sends the close command and releases the beep player.
     * Callers set the button image and decide whether to save.
     */
    public void stopHeart() {
        HealthApplication.isStartECG = false;
        isSatrt = false;
        index = 0;
        LastUpdataCnt = 0;
        closeAction();
        if (null != mp)
            mp.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Cancels any pending delayed release, so the lock stays held after a short pause.
            handler.removeMessages(145653);
            if (wakeLock == null) {//获取电源锁,测量期间保持屏幕常亮
                wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
            }
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeMessages(145653);
        // Delays the release by 10 s, so a brief pause keeps the screen-on lock.
        handler.sendEmptyMessageDelayed(145653, 10000);
    }

    /**
     * Returns the instance most recently assigned in onCreate.
     */
    public static HeartLineActivity getInstance() {
        return heartLineActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_line);
        heartLineActivity = this;
        powerManager = (PowerManager) this.getSystemService(this.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        DBHelper.getInstance(this);
        changeTitle(getString(R.string.ecg_detection));
        showBack();
        if (NetTools.isMecare()) {
            ImmersionBar.with(this)
                    .statusBarDarkFont(true, 0.2f)
                    .navigationBarDarkIcon(true, 0.2f)
                    .init();
        } else {
            Tools.setBarColor(this, findViewById(R.id.view));
        }
        showRightImage(R.drawable.ico_history, new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_context, HeartListActivity.class);
                startActivity(intent);
            }
        });

        xylal = (TextView) findViewById(R.id.tv_blood);
        xllal = (TextView) findViewById(R.id.tv_heart);
        jdlal = (NumberProgressBar) findViewById(R.id.numberbar);
        tv_hrv = (TextView) findViewById(R.id.tv_hrv);
        beginGo = (TextView) findViewById(R.id.beginGo);
        // A stored electrode setting of 1 selects pic_01; any other value, including the default
        // 0, selects pic_02.
        if (Tools.readInt("ecg_electrode", HeartLineActivity.this, 0) == 1) {
            ((ImageView) findViewById(R.id.img_gesture)).setImageResource(R.drawable.pic_01);
        } else {
            ((ImageView) findViewById(R.id.img_gesture)).setImageResource(R.drawable.pic_02);
        }

        notview = (RelativeLayout) findViewById(R.id.notview);
        notview.setVisibility(View.GONE);
        cardiographView = (CardiographView) findViewById(R.id.cardiographView);
        bcionBtn = (ImageView) findViewById(R.id.bcionBtn);

        beginBtn = (ImageView) findViewById(R.id.beginBtn);
        beginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When idle the button only shows the instruction overlay; the measurement itself
                // starts from beginGo.
                if (!isSatrt) {
                    notview.setVisibility(View.VISIBLE);
                } else {
                    HealthApplication.isStartECG = false;
                    // Stopping after 30 or more seconds goes through backAction to confirm and
                    // save; earlier it stops at once without saving and shows the too-short
                    // notice.
                    if (makeTime >= 30) {
                        backAction();
                    } else {
                        isSatrt = false;
                        stopHeart();
                        bcionBtn.setImageResource(R.mipmap.hrtesticon5);
                        popupWindow();
                    }
                }
            }
        });
        beginGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notview.setVisibility(View.GONE);
                // Both analysers are reset before any data arrives, so no state from an earlier
                // session carries over.
                AIData.getInstance().initAIData();
                HealthApplication.getInstance().initHeart(250, false);
                xllal.setText("--");
                xylal.setText("--/--");
                tv_hrv.setText("--");

                BleHandler.getInstance(HeartLineActivity.this);
                // Without a connection no session starts and only an alert is shown.
                if (BleHandler.iscon) {
                    HealthApplication.isStartECG = true;
                    mp = MediaPlayer.create(HeartLineActivity.this, R.raw.vidio);
                    startAAA();
                } else {
                    Tools.showAlert3(HeartLineActivity.this, getString(R.string.please_connect_the_device));
                }
            }
        });

        xylal.setText("--/--");
        xllal.setText("--");
        tv_hrv.setText("--");
    }

    PowerManager.WakeLock wakeLock = null;//电源锁
    PowerManager powerManager = null;

    //开始测量心电
    public void startAAA() {
        // Every per-session value is reset here, including the static lists and counters shared
        // with the drawing thread, and makeStart is called last.
        dangerDataSize = 0;
        rri.clear();
        isSatrt = true;
        bcionBtn.setImageResource(R.mipmap.hrtesticon6);
        makeTime = 0;
        index = 0;
        hhhh = 0;
        hrv_is_from_device = false;
        LastUpdataCnt = 0;
        blist.clear();
        nativeList.clear();
        ecg_dataCnt = 0;
        testlist.clear();
        cardiographView.initList();
        cardiographView.invalidate();
        jdlal.setProgress(0);
        makeStart();
    }

    /**
     * Seconds elapsed, advanced by upTime; reaching 60 ends the session, and 30 is the threshold
     * for saving on a manual stop.
     */
    int makeTime = 0;//进度条的判断
    /**
     * Loop condition for both worker threads; clearing it makes them exit after their current
     * sleep.
     */
    boolean isSatrt = false; //数据曲线开始状态的判断
    /**
     * blist size seen at the previous tick, used to detect a stall.
     */
    private int dataSize = 0;
    /**
     * blist size when the last stall was seen; perGcdMsg stores zeros until 250 more points exist.
     */
    private int dangerDataSize = 0;

    //用于展示进度条的开启 1s 走动一个进度
    public void sratrAction() {
        // The thread sleeps first, so the first tick comes one second after the first point; each
        // tick runs upTime on the UI thread.
        new Thread(new Runnable() {
            public void run() {
                while (isSatrt) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.getStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            upTime();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Runs once per second. If blist did not grow since the last tick, the heart helper is reset,
     * the warning layout is shown and the next 250 points become zeros. Then progress moves one
     * step of 60; e.g. tick 45 gives 45/60*100 = 75. At tick 60 the session stops and saveData
     * runs.
     */
    public void upTime() {
        if (dataSize == blist.size()) {
            dangerDataSize=blist.size();
            HealthApplication.getInstance().initHeart(250,false);
            findViewById(R.id.lay_danger).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.lay_danger).setVisibility(View.GONE);
        }
        dataSize = blist.size();

        if (!isSatrt) return;

        Float val = (++makeTime) / 60f;
        int progress = (int) (val * 100);
        jdlal.setProgress(progress);

        if (makeTime >= 60) {
            isSatrt = false;
            stopHeart();
            bcionBtn.setImageResource(R.mipmap.hrtesticon5);
            saveData();
        }
    }

    private AIDataBean aiDataBean;

    /**
     * Builds and stores the result row, then calls aicheck only when the network is available,
     * BleHandler.iscon is set and a device is known.
     */
    private void saveData() {
        currentTime = new Date();
        dateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(currentTime);

        String bp = xylal.getText().toString();
        // An empty label falls back to -/-; when no pressure packet arrived, the label still reads
        // --/-- and is stored as it is.
        if (TextUtils.isEmpty(bp))
            bp = "-/-";
        // Without a device heart rate, the median of the per-beat rates is used, clamped to
        // 30..200; e.g. sorted [70, 72, 75, 80] picks index 2, which is 75. With no beats hhhh
        // stays 0.
        if (hhhh == 0) {
            Collections.sort(rri);
            if (rri.size() > 0) {
                hhhh = rri.get(rri.size() / 2);
                if (hhhh < 30) hhhh = 30;
                if (hhhh > 200) hhhh = 200;
            }
        }
        heart = hhhh + "";
        hrv = "-";
        // HRV is taken from the label unless it is empty or a single dash; a double dash is kept
        // here and filtered out in aicheck.
        if (!TextUtils.isEmpty(tv_hrv.getText().toString())) {
            if (!"-".equals(tv_hrv.getText().toString())) {
                hrv = tv_hrv.getText().toString();
            }
        }
        int maxb = this.maxb;
        int minb = this.minb;
        try {
            aiDataBean = AIData.getInstance().getAIResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
        BluetoothDevice bluetoothDevice = BleHandler.getInstance(HeartLineActivity.this).myDevice;
        if (bluetoothDevice != null && bluetoothDevice.getName() != null) {
            if (!ProductUtil.isEcgTestMode(HeartLineActivity.this) || bluetoothDevice.getName().toUpperCase().contains("") || bluetoothDevice.getName().toUpperCase().contains("") || bluetoothDevice.getName().toUpperCase().contains("")) {
                // When the outer device check passes, any QRS type other than 1, 5 or 9 without
                // atrial fibrillation is replaced by 1.
                if (aiDataBean.qrstype != 1 && aiDataBean.qrstype != 5 && aiDataBean.qrstype != 9 && !aiDataBean.is_atrial_fibrillation) {
                    aiDataBean.qrstype = 1;//识别不出其他类型 就默认为正常
                }
            }
        }
        boolean is_atrial_fibrillation = aiDataBean.is_atrial_fibrillation;
        String sql = "INSERT INTO hrv (stimeFormat,heart,bp,hrv,maxBP,minBP, afflag, qrstype, age, sex) VALUES ('" +
                dateString + "','" + heart + "','" + bp + "','" + hrv
                + "','" + maxb + "','" + minb + "','" + (is_atrial_fibrillation ? 1 : 0) + "','" + aiDataBean.qrstype + "','" + Tools.readAge(this) + "','" + Tools.readSex(this) + "')";
        DBHelper.getInstance(HeartLineActivity.this).execSQL(sql);


        // The row is already stored at this point, so a local record exists even when the upload
        // step is skipped.
        if ((Tools.isNetworkAvailable(this))) {
            if (BleHandler.iscon) {
                if(BleHandler.getInstance(this).myDevice!=null){
                    aicheck();
                }else{
                    Tools.showAlert3(HeartLineActivity.this, getString(R.string.please_connect_the_device));
                }
            }else{
                Tools.showAlert3(HeartLineActivity.this, getString(R.string.please_connect_the_device));
            }
        } else {
            Tools.showAlert3(HeartLineActivity.this,
                    getString(R.string.The_current_network_is_not_available));
        }
    }

    /**
     * Stops the session before asking, so cancelling leaves the measurement ended without a saved
     * row.
     */
    public void saveAction() {
        isSatrt = false;
        stopHeart();
        bcionBtn.setImageResource(R.mipmap.hrtesticon5);
        new MDAlertDialog.Builder(this)
                .setHeight(0.21f)
                .setWidth(0.7f)
                .setTitleVisible(true)
                .setTitleText(getString(R.string.prompt))
                .setTitleTextColor(R.color.black_light)
                .setContentText(getString(R.string.savex))
                .setContentTextColor(R.color.black_light)
                .setLeftButtonText(getString(R.string.cancel))
                .setLeftButtonTextColor(R.color.gray)
                .setRightButtonText(getString(R.string.save))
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
                        saveData();
                        dialog.dismiss();
                    }
                }).build().show();
    }

    /**
     * Back while measuring asks before stopping, and confirming goes on to saveAction, which
     * offers to save; when idle it just closes the screen.
     */
    @Override
    public void backAction() {
        if (isSatrt) {

            new MDAlertDialog.Builder(this)
                    .setHeight(0.21f)
                    .setWidth(0.7f)
                    .setTitleVisible(true)
                    .setTitleText(getString(R.string.prompt))
                    .setTitleTextColor(R.color.black_light)
                    .setContentText(getString(R.string.is_stop))
                    .setContentTextColor(R.color.black_light)
                    .setLeftButtonText(getString(R.string.cancel))
                    .setLeftButtonTextColor(R.color.gray)
                    .setRightButtonText(getString(R.string.stop))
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
                            saveAction();
                            dialog.dismiss();
                        }
                    }).build().show();
        } else {
            finish();
        }
    }

    /**
     * Both buttons only dismiss, so the dialog serves as a notice.
     */
    public void popupWindow() {
        new MDAlertDialog.Builder(this)
                .setHeight(0.21f)
                .setWidth(0.7f)
                .setTitleVisible(true)
                .setTitleText(getString(R.string.reminder))
                .setTitleTextColor(R.color.black_light)
                .setContentText(getString(R.string.your_current_test_time_is_too_short_please_retest))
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
                    }
                }).build().show();
    }

    /**
     * Sends the first command through message 1, then starts the drawing thread. It posts message
     * 4 every 13 ms (1000/75 in integer math), or every 6 ms while plist holds more than
     * WidthDots+23 points. It returns to the slow rate only below WidthDots+3, so the gap between
     * the two thresholds stops it switching back and forth.
     */
    public void makeStart() {
        handler.sendEmptyMessage(1);
        new Thread(new Runnable() {
            public void run() {
                while (isSatrt) {
                    try {
                        if (cardiographView.plist.size() > cardiographView.WidthDots + 23) {
                            IsSpeeded = true;
                        } else if (cardiographView.plist.size() < cardiographView.WidthDots + 3) {
                            IsSpeeded = false;
                        }

                        if (IsSpeeded)
                            Thread.sleep(6);
                        else
                            Thread.sleep(1000 / 75);

                    } catch (InterruptedException e) {
                        e.getStackTrace();
                    }
                    handler.sendEmptyMessage(4);
                }
            }
        }).start();
    }

    /**
     * Fast-draw flag, set and cleared only by the drawing thread.
     */
    static boolean IsSpeeded = false;

    /**
     * Wraps the command bytes with Tools.makeSend and writes the frame through the BLE handler;
     * runs for handler message 3, after a 03 09 packet.
     */
    public static void sendMsgOpen2() {
        byte[] bs = new byte[]{};
        byte[] datas = Tools.makeSend(bs);
        BleHandler.getInstance(HealthApplication.getInstance()).sendMsg(datas);
    }

    /**
     * Same sending path, run for handler message 2, after a 03 02 packet whose byte 4 is 2.
     */
    public static void sendMsgOpen3() {
        byte[] bs = new byte[]{};
        byte[] datas = Tools.makeSend(bs);
        BleHandler.getInstance(HealthApplication.getInstance()).sendMsg(datas);
    }

    /**
     * Same sending path, run for handler message 1, which makeStart posts when a session begins.
     */
    public static void sendMsgOpen1() {
        byte[] bs = new byte[]{};
        byte[] datas = Tools.makeSend(bs);
        BleHandler.getInstance(HealthApplication.getInstance()).sendMsg(datas);
    }

    /**
     * Called from stopHeart; passes the activity's application object to BleHandler.getInstance.
     */
    public void closeAction() {
        byte[] bs = new byte[]{};
        byte[] datas = Tools.makeSend(bs);
        BleHandler.getInstance(getApplication()).sendMsg(datas);
    }

    /**
     * The payload is 03 03 followed by the two values, each cast to byte, so a value of 300 would
     * be sent as 44.
     */
    public static void sendBloodCalibration(int sp, int dp) {
        byte[] bs = new byte[]{3, 3, (byte) sp, (byte) dp};
        byte[] datas = Tools.makeSend(bs);
        BleHandler.getInstance(HealthApplication.getInstance()).sendMsg(datas);
    }

    /**
     * Upload step after saving. Fewer than 2800 trace points shows a too-short dialog and returns,
     * although the database row already exists. Otherwise the raw samples go to a file and to one
     * or two JSON uploads, an ECGData event is posted, and a progress dialog stays up until
     * message 10010, one second later, opens the result screen.
     */
    public void aicheck() {
            if(blist.size()<2800){
                //数据点不足 无法保存
                new MDAlertDialog.Builder(this)
                    .setHeight(0.21f)
                    .setWidth(0.7f)
                    .setTitleVisible(true)
                    .setTitleText(getString(R.string.prompt))
                    .setTitleTextColor(R.color.black_light)
                    .setContentText(getString(R.string.dialog_test_too_short))
                    .setContentTextColor(R.color.black_light)
                    .setLeftButtonText(getString(R.string.update_version_cancle))
                    .setLeftButtonTextColor(R.color.gray)
                    .setRightButtonText(getString(R.string.update_version_ok))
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
                        }
                    }).build().show();
            return;
        }

        List<Integer> dwblist = new ArrayList<Integer>();
        for (int i = 250; i < blist.size(); i++) dwblist.add(blist.get(i));

        //保存点位数据到文件
        Tools.saveHrList(nativeList, dateString, _context);

        int rate = 0;
        // A failed parse leaves rate at 0.
        if (!"-".equals(hrv) && !"--".equals(hrv)) {
            try {
                rate = Integer.parseInt(hrv);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        AIDiagnosisResultBean aiDiagnosisResultBean = new AIDiagnosisResultBean();
        aiDiagnosisResultBean.userId = UserUdid.getudid(this);
        aiDiagnosisResultBean.time = currentTime.getTime();
        aiDiagnosisResultBean.hrHz = rate;
        aiDiagnosisResultBean.hhhh = hhhh;
        aiDiagnosisResultBean.maxb = maxb;
        aiDiagnosisResultBean.minb = minb;
        aiDiagnosisResultBean.data = new Gson().toJson(nativeList);
        aiDiagnosisResultBean.age = Tools.readAge(_context);
        aiDiagnosisResultBean.sex = Tools.readSex(_context);
        // Reads the aiDataBean that saveData fetched, so aicheck has to run after saveData.
        aiDiagnosisResultBean.medicalResult.afflag = aiDataBean.is_atrial_fibrillation ? 1 : 0;
        aiDiagnosisResultBean.medicalResult.qrstype = aiDataBean.qrstype;

        List<AIDiagnosisResultBean> aiDiagnosisResultBeans = new ArrayList<AIDiagnosisResultBean>();
        aiDiagnosisResultBeans.add(aiDiagnosisResultBean);

        EventBus.getDefault().post(new ECGData());
        uploadLocalService(new Gson().toJson(aiDiagnosisResultBeans).toString());
        List<ECGRealDataBean> realDataBeans = new ArrayList<ECGRealDataBean>();
        ECGRealDataBean realDataBean = new ECGRealDataBean();
        // myDevice is used directly here because saveData checked it for null before calling.
        realDataBean.bangleMac = BleHandler.getInstance(HeartLineActivity.this).myDevice.getAddress();
        realDataBean.bangleName = BleHandler.getInstance(HeartLineActivity.this).myDevice.getName();
        realDataBean.time = currentTime.getTime();
        realDataBean.userId = UserUdid.getudid(this);
        realDataBean.ecgOriginal = new Gson().toJson(nativeList);
        realDataBeans.add(realDataBean);
        // The raw-data upload is opt-in: it runs only when the stored ECGUPLOADENABLE string is
        // exactly true.
        if ("true".equals(Tools.readString("ECGUPLOADENABLE", this, "false"))) {
            uploadNativeLocalService(new Gson().toJson(realDataBeans));
        }

        // The dialog is created once and then reused; it cannot be cancelled and is dismissed by
        // message 10010.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(HeartLineActivity.this, getString(R.string.prompt), getString(R.string.Being_tested), true, false);
        } else {
            progressDialog.show();
        }
        handler.sendEmptyMessageDelayed(10010, 1000);
    }

    ProgressDialog progressDialog;

    /**
     * Posts asynchronously; the callback only prints the response.
     */
    private void uploadLocalService(String str_param) {
        HttpUtils.getInstance().postJsonMsgAsynHttp(this,
                "https://api.example/app/upheartline", str_param, new HttpUtils.HttpCallback() {

                    public void onSuccess(String data) {
                        try {
                            System.out.println("chong---------response2==" + data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    private void uploadNativeLocalService(String str_param) {
        HttpUtils.getInstance().postJsonMsgAsynHttp(this,
                "https://api.example/app/upheartEcgOriginalData", str_param, new HttpUtils.HttpCallback() {

                    public void onSuccess(String data) {
                        try {
                            System.out.println("chong---------response2==" + data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Results with QRS type 1, 5 or 9, or with atrial fibrillation, open AIDiagnosisActivity with
     * the session values; any other result opens AIFeildActivity.
     */
    private void goAIDiagnosisActivity() {

        final String bpresult = maxb + ("/") + minb;
        if(BleHandler.getInstance(this)==null)return;
        if(aiDataBean.qrstype == 1 || aiDataBean.qrstype == 5 || aiDataBean.qrstype == 9 || aiDataBean.is_atrial_fibrillation){
            Intent intent = new Intent(this, AIDiagnosisActivity.class);
            intent.putExtra("timeStr", dateString);
            intent.putExtra("data", aiDataBean);
            intent.putExtra("", bpresult);
            intent.putExtra("heart", heart);
            intent.putExtra("", hrv);
            intent.putExtra("age", Tools.readAge(this));
            intent.putExtra("", Tools.readSex(this));
            startActivity(intent);
        }else {
            startActivity(new Intent(this, AIFeildActivity.class));
        }
    }

    /**
     * Forwards analyser events to the handler: flag 3 posts message 22 for the beep, and flag 4
     * posts a non-zero HRV as message 21; other flags are ignored. The float is autoboxed into
     * msg.obj, which handleMessage casts back.
     */
    public void hrv_evt_handle(int hrv_hrv_flags, float result) {
        if (hrv_hrv_flags == 3) {
            Message msg = new Message();
            msg.what = 22;
            msg.obj = result;
            handler.sendMessage(msg);
        } else if (hrv_hrv_flags == 4) {
            if (result != 0) {
                Message msg = new Message();
                msg.what = 21;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Last HRV value from a flag-4 event, capped at 150 by the handler.
     */
    static float tags = 0f;
}
