/*
 * Drives a live workout screen: it sends a start command for the chosen sport type over Bluetooth,
 * then builds the run's time, distance, calories and heart figures into one RunInfo. Data arrives
 * three ways: device frames through the observer callback and a heart-rate broadcast, and location
 * points and once-a-second ticks through a second receiver. If the device does not confirm within
 * two seconds, the screen drops back to the not-running state. Stopping sends a stop command,
 * saves the run only when it lasted at least 20 seconds, and closes the screen. onCreate registers
 * the observer, the sensor listener and both receivers, and onDestroy undoes each of them.
 */
package com.zalderia.health.sport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.model.LatLng;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.gyf.immersionbar.ImmersionBar;
import com.wevey.selector.dialog.DialogInterface;
import com.wevey.selector.dialog.MDAlertDialog;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.model.RunInfo;
import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.product.ProductUtil;
import com.zalderia.health.service.RunService;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.CircularAnimUtil;
import com.zalderia.health.tools.LocationUtils;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.ToastUtil;
import com.zalderia.health.tools.Tools;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class RunningStudyActivity extends BaseActivity implements
        LocationSource, AMapLocationListener, Observer, SensorEventListener {
    private TextView tv_heart, tv_distance, tv_runtime;
    private Button runBtn;
    private ImageView img_map;
    /**
     * True from a Start press until stop, or until the two-second confirmation timer fires first;
     * it chooses what the button and the back key do.
     */
    private boolean isRun = false;
    /**
     * Built in onCreate with the sport type, then filled in by the receivers and addPoint; it is
     * passed to the map screens and saved in saveAction.
     */
    RunInfo runInfo;

    private LocationSource.OnLocationChangedListener mListener;

    /**
     * A single Intent that is reused each time, so its "run" extra is overwritten: 1 once the
     * device confirms a start, 2 on stop.
     */
    private Intent intentSend = new Intent("com.health.RunService.Send");

    private int sportType;
    /**
     * Read with a default of 1; only when it is 1 and sportType is not -1 do openALL and closeALL
     * send the four-byte command that carries the sport type.
     */
    private int over44;

    /**
     * Handles the "heart.intent.action" broadcast, which carries a device frame as a byte array
     * under an empty-string key.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("heart.intent.action".equals(intent.getAction())) {
                byte buf[] = intent.getByteArrayExtra("");
                // Fewer than five bytes cannot hold the value read from index 4, so such frames
                // are dropped.
                if (buf == null || buf.length < 5) {
                    return;
                }
                if (buf[0] == 0x06 && buf[1] == 0x01) {
                    int heart = buf[4] & 0xFF;
                    // The first reading is taken as is; after that each new reading counts half,
                    // with integer division, e.g. 80 then 100 gives 90, then 70 gives 80.
                    if (runInfo.heartTimes == 0) {
                        runInfo.heartTimes = heart;
                    } else {
                        runInfo.heartTimes = (runInfo.heartTimes + heart) / 2;
                    }
                    tv_heart.setText("" + heart);
                }
            }
        }
    };

    /**
     * Observer callback. Key 1 carries a device frame, and keys 103 and 105 lead to a check of the
     * Bluetooth link; other keys are ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        Map map = (Map) data;
        int keyType = Integer.parseInt(map.get("key").toString());
        switch (keyType) {
            case 1:
                byte buf[] = (byte[]) map.get("");
                // This path needs at least six bytes, one more than the broadcast receiver asks
                // for, even though only bytes 0 to 4 are read.
                if (buf == null || buf.length < 6) {
                    return;
                }

                if (buf[0] == 0x06 && buf[1] == 0x01) {
                    // 实时数据
                    int heart = buf[4] & 0xFF;
                    if (runInfo.heartTimes == 0) {
                        runInfo.heartTimes = heart;
                    } else {
                        runInfo.heartTimes = (int) (runInfo.heartTimes + heart) / 2;
                    }
                    tv_heart.setText(heart + "");
                } else if (buf[0] == 3 && buf[1] == 12) {
                    // The reply to the command openALL sends; it is acted on only while a run is
                    // in progress.
                    if (isRun) {
                        if (buf[4] == 0) {
                            // A zero in byte 4 confirms the start: the pending two-second reset is
                            // cancelled, so isRun stays true, and the "run" extra is set to 1.
                            handler.removeMessages(1);
                            intentSend.putExtra("run", 1);
                            sendBroadcast(intentSend);
                            System.out.println("chong----------isHasRealExerciseData=="+ProductUtil.isHasRealExerciseData(RunningStudyActivity.this));
                            // If real exercise data is not available, openHeard sends a further
                            // command; otherwise the stored figures are reset to "0" so the tick
                            // and location handlers start from zero.
                            if(!ProductUtil.isHasRealExerciseData(RunningStudyActivity.this)){
                                openHeard();
                            }else {
                                Tools.saveString("sportsHeart","0",RunningStudyActivity.this);
                                Tools.saveString("sportsRealSteps","0",RunningStudyActivity.this);
                                Tools.saveString("sportsRealCalories","0",RunningStudyActivity.this);
                                Tools.saveString("sportsRealDistance","0",RunningStudyActivity.this);
                                Tools.saveString("sportsrecordTime","0",RunningStudyActivity.this);

                            }

                        } else if (buf[4] == 1) {
                            // A one in byte 4 only shows a toast; the reset timer is left running,
                            // so the screen goes back to the not-running state after two seconds.
                            ToastUtil.getInstance(RunningStudyActivity.this).getToast(getString(R.string.clock_type_not_supported));
                        }
                    }
                }

                break;
            // Both keys end a running session through stopRun once BleHandler.iscon reads false.
            case 103:
            case 105:
                System.out.println("chong-------------103");
                if (BleHandler.iscon == false) {
                    if (isRun) {
                        stopRun();
                    }
                }
                break;
        }
    }

    /**
     * Order matters here: runInfo must exist before either receiver is registered, because both
     * write to it as soon as a broadcast arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_running_study);
        // Paired with delObs in onDestroy; without that call the singleton would keep calling
        // update on a closed activity.
        SubObserver.getInstance().addObs(this);

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        //注册传感器，注册监听器
        mSensorManager.registerListener(this,mSensor,SensorManager.SENSOR_DELAY_GAME);

        Intent intent = getIntent();
        sportType = intent.getIntExtra("sportType", 0);

        String typeName = intent.getStringExtra("type_name") == null ? "" : intent.getStringExtra("type_name");
        changeTitle(typeName);
        runInfo = new RunInfo();
        runInfo.type = sportType;
        // over44 is read once at creation, so a change to the setting only takes effect the next
        // time the screen opens.
        over44 = Tools.readInt("over44", this, 1);

        bar.setBackgroundColor1("");
        bar.setTitleColor(getResources().getColor(R.color.white));
        bar.setLeftBtnImage(R.drawable.backbtn);
        showBack();
        ImmersionBar.with(this).init();
        initViews();
        // Starts RunService; runRev then listens for the "com.health.RunService.Rev" broadcasts
        // that carry location and tick data.
        Intent GPSIntent = new Intent(RunningStudyActivity.this, RunService.class);
        GPSIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(GPSIntent);

        runRev();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("heart.intent.action");
        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Last raw coordinates, set either from the first successful map fix or from every location
     * broadcast, including ones rejected for poor accuracy.
     */
    double m_Latitude;
    double m_Longitude;

    int m_loc_inited = 0;
    /**
     * Route points kept by addPoint; they go to the map screens and are saved under
     * runInfo.listUuid.
     */
    List<LatLng> plist = new ArrayList<>();

    private void initViews() {
        runBtn = (Button) findViewById(R.id.runBtn);
        img_map = (ImageView) findViewById(R.id.img_map);
        tv_heart = (TextView) findViewById(R.id.tv_heart);
        tv_distance = (TextView) findViewById(R.id.tv_distance);
        tv_runtime = (TextView) findViewById(R.id.tv_runtime);


        runBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Both buttons do nothing until Tools.checkPermiss passes.
                if (!Tools.checkPermiss(RunningStudyActivity.this)) {
                    return;
                }
                if (!isRun) {
                    startRun();
                } else {
                    showDialog();
                }
            }
        });

        img_map.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!Tools.checkPermiss(RunningStudyActivity.this)) {
                    return;
                }
                int isPlayer = GooglePlayServicesUtil.isGooglePlayServicesAvailable(RunningStudyActivity.this);
                String country = (String) SPUtils.get(RunningStudyActivity.this, "country", "");
                if ((country != null && !"".equals(country)) || getString(R.string.lan).equals("")
                        || GooglePlayServicesUtil.isGooglePlayServicesAvailable(RunningStudyActivity.this) != 0
                        || isPlayer == 0) {
                    // An empty country, or one whose lowercase form contains "china", opens
                    // RunActivity; any other value opens RunGoogleActivity. Every branch passes
                    // runInfo, from=1 and plist.
                    if (country == null || "".equals(country) || "".equals(country) || "".equals(country) || country.toLowerCase().contains("china")) {
                        Intent intent = new Intent(RunningStudyActivity.this, RunActivity.class);
                        intent.putExtra("runInfo", runInfo);
                        intent.putExtra("from", 1);
                        intent.putParcelableArrayListExtra("plist", (ArrayList<? extends Parcelable>) plist);
                        CircularAnimUtil.startActivity(RunningStudyActivity.this, intent, img_map, R.color.white);
                    } else {
                        Intent intent = new Intent(RunningStudyActivity.this, RunGoogleActivity.class);
                        intent.putExtra("runInfo", runInfo);
                        intent.putExtra("from", 1);
                        intent.putParcelableArrayListExtra("plist", (ArrayList<? extends Parcelable>) plist);
                        CircularAnimUtil.startActivity(RunningStudyActivity.this, intent, img_map, R.color.white);
                    }
                } else {
                    Intent intent = new Intent(RunningStudyActivity.this, RunGoogleActivity.class);
                    intent.putExtra("runInfo", runInfo);
                    intent.putExtra("from", 1);
                    intent.putParcelableArrayListExtra("plist", (ArrayList<? extends Parcelable>) plist);
                    CircularAnimUtil.startActivity(RunningStudyActivity.this, intent, img_map, R.color.white);
                }
            }
        });
    }

    /**
     * Message 1 is the confirmation timeout: if it is not cancelled first, it clears isRun and
     * sets the button back to Start.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                isRun = false;
                runBtn.setText(getString(R.string.start));
            }
            return false;
        }
    });

    /**
     * Sets the running state first, then arms a single two-second timeout (any earlier one is
     * removed) before sending the start command.
     */
    private void startRun() {
        isRun = true;
        runBtn.setText(getString(R.string.end));
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 2000);
        openALL();
    }

    /**
     * Calls finish in every case, so a run shorter than 20 seconds is dropped without being saved.
     */
    public void stopRun() {
        isRun = false;
        runBtn.setText(getString(R.string.start));
        intentSend.putExtra("run", 2);
        sendBroadcast(intentSend);
        closeALL();
        if (runInfo.runTime >= 20) {
            saveAction();
        }
        finish();
    }

    /**
     * Saves the run summary and the route points; plist holds every accepted point except the
     * first, which only set the starting reference.
     */
    public void saveAction() {
        Tools.addRun(runInfo, _context);
        Tools.addRunMsg(plist, runInfo.listUuid, _context);

    }

    public void runRev() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.health.RunService.Rev");
        intentFilter.addAction("sports.close");
        ContextCompat.registerReceiver(this, broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Closes with a fade animation and, unlike backAction, asks no question even while a run is in
     * progress.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * "sports.close" stops the run. Otherwise the "type" extra chooses the case: 1 is a location
     * point, 2 is a one-second tick, and any other value is ignored.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if ("sports.close".equals(intent.getAction())) {
                stopRun();
                return;
            }

            int runType = intent.getIntExtra("type", 0);
            if (runType == 1) {
                double pointx = intent.getDoubleExtra("pointx", 0);
                double pointy = intent.getDoubleExtra("pointy", 0);
                float Accuracy = intent.getFloatExtra("accuracy", 0);

                m_Latitude = pointx;
                m_Longitude = pointy;
                // A fix with accuracy of 300 or more still updates the stored coordinates, but it
                // is kept off the route and out of the distance.
                if (Accuracy >= 300)
                    return;

                LatLng latLng = new LatLng(pointx, pointy);
                addPoint(latLng);
            } else if (runType == 2) {
                try {
                    // With real data, the time and heart figures are read from the stored strings;
                    // otherwise the run time simply goes up by one per tick. A value that cannot
                    // be parsed is logged, and the field keeps its old value.
                    if(ProductUtil.isHasRealExerciseData(RunningStudyActivity.this)){
                        //如果可以获取真实有效数据
                        runInfo.runTime = Integer.parseInt(Tools.readString("sportsrecordTime", RunningStudyActivity.this, "0"));
                        runInfo.heartTimes= Integer.parseInt(Tools.readString("sportsHeart", RunningStudyActivity.this, "0"));
                        tv_heart.setText(runInfo.heartTimes + "");
                    }else {
                        runInfo.runTime++;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                makeTime();

            }
        }
    };

    /**
     * The typed command carries 1 in its third byte to start; closeALL sends the same bytes with 0
     * there to stop.
     */
    public void openALL() {
        if (over44 == 1 && sportType != -1) {
            byte[] data = {3, 0x0C, 1, (byte) sportType};
            byte[] buf = Tools.makeSend(data);
            BleHandler.getInstance(getApplication()).sendMsg(buf);
        } else {
            byte[] data = {};
            byte[] buf = Tools.makeSend(data);
            BleHandler.getInstance(getApplication()).sendMsg(buf);
        }

    }

    public void closeALL() {
        if (over44 == 1 && sportType != -1) {
            byte[] data = {3, 12, 0, (byte) (sportType)};
            byte[] buf = Tools.makeSend(data);
            BleHandler.getInstance(getApplication()).sendMsg(buf);
        } else {
            byte[] data = {};
            byte[] buf = Tools.makeSend(data);
            BleHandler.getInstance(getApplication()).sendMsg(buf);

        }
    }

    /**
     * Sends a command built from an empty payload; it is called only when a start is confirmed
     * without real exercise data.
     */
    public void openHeard() {

        byte[] data = {};
        byte[] buf = Tools.makeSend(data);
        BleHandler.getInstance(getApplication()).sendMsg(buf);

    }

    /**
     * Undoes the registrations made in onCreate and runRev.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SubObserver.getInstance().delObs(this);
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        if(receiver!=null){
            unregisterReceiver(receiver);
        }

        mSensorManager.unregisterListener(this);
    }

    /**
     * The first successful fix stores its coordinates; on later fixes the location object is
     * overwritten with those stored coordinates, and an error code is only logged.
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location != null) {
            if (location != null && location.getErrorCode() == 0) {
                if (m_loc_inited == 0) {
                    m_Latitude = location.getLatitude();
                    m_Longitude = location.getLongitude();
                    m_loc_inited = 1;
                } else {
                    location.getLatitude();
                    location.getLongitude();
                    location.setLatitude(m_Latitude);
                    location.setLongitude(m_Longitude);
                }
                Log.e("AmapErr222", "" + m_Latitude + "---" + m_Longitude);

            } else {
                Log.e("AmapErr", "" + location.getErrorCode() + ": " + location.getErrorInfo());
            }
        }

    }

    /**
     * Keeps the map's listener, and deactivate clears it; neither call starts or stops location
     * updates.
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void deactivate() {
        mListener = null;
    }

    /**
     * The previous accepted point: it is the start for each distance step and the reference for
     * skipping repeats.
     */
    LatLng last;

    public void addPoint(LatLng latLng) {
        // A point at exactly (0, 0) is treated as no fix and ignored entirely.
        if (latLng.latitude == 0 && latLng.longitude == 0)
            return;
        if (last == null) {
            last = new LatLng(latLng.latitude, latLng.longitude);
        } else {
            // The first point only seeds last, and a point equal to last is not added to the
            // route; in both cases the distance step below is zero.
            if (last.latitude == latLng.latitude && last.longitude == latLng.longitude) {

            } else {
                plist.add(latLng);

            }
        }

        try {
            if(ProductUtil.isHasRealExerciseData(RunningStudyActivity.this)){
                runInfo.desSize = (float)Double.parseDouble(Tools.readString("sportsRealDistance", RunningStudyActivity.this, "0"));
                runInfo.kcal = (float)Double.parseDouble(Tools.readString("sportsRealCalories", RunningStudyActivity.this, "0"));
            }else {
                // Adds the step to the running total divided by 1000, and calories follow from the
                // total, e.g. 2.0 gives 2.0 * 60 / 1.036 ≈ 115.83.
                runInfo.desSize += (float) LocationUtils.getDistance(latLng.latitude, latLng.longitude,
                        last.latitude, last.longitude) / 1000f;
                runInfo.kcal = (runInfo.desSize * 60 / 1.036f);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        DecimalFormat myformat = new DecimalFormat("0.00");

        // A unit setting of 1 shows the figure divided by 1.609344, the kilometres-to-miles
        // factor, so 3.22 km shows as 2.00; otherwise it is shown unchanged, with two decimals in
        // both cases.
        if (Tools.readUnit(1, this) == 1) {
            tv_distance.setText(myformat.format((runInfo.desSize / 1.609344f)) + "");
        } else {
            tv_distance.setText(myformat.format(runInfo.desSize) + "");
        }

        // Updated after the distance step, so the next call measures from this point.
        last = new LatLng(latLng.latitude, latLng.longitude);
    }

    /**
     * Formats the elapsed seconds as hh:mm:ss. For example, 3725 gives second 5, minute (3720 /
     * 60) % 60 = 2, and hour (3725 - 5 - 120) / 3600 = 1, which shows "01:02:05"; hours are not
     * wrapped and are zero-padded only below 10.
     */
    public void makeTime() {
        int second = (runInfo.runTime) % 60;

        int minute = ((runInfo.runTime - second) / 60) % 60;

        int hour = (runInfo.runTime - second - minute * 60) / 3600;
        String time = "";
        if (second < 10) {
            time = ":0" + second;
        } else {
            time = ":" + second;
        }

        if (minute < 10) {
            time = ":0" + minute + time;
        } else {
            time = ":" + minute + time;
        }

        if (hour < 10) {
            time = "0" + hour + time;
        } else {
            time = hour + time;
        }

        tv_runtime.setText(time);
    }
    private Sensor mSensor;//加速度传感器
    private SensorManager mSensorManager;//传感器管理者
    /**
     * Stores the size of each acceleration vector in a 100-slot ring. Once more than 100 samples
     * have arrived, it compares the new value with the one stored 98 writes earlier.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        double val = Math.sqrt(event.values[0] * event.values[0] + event.values[1] * event.values[1] + event.values[2] * event.values[2]);
        Acc_Data[Acc_Data_index % 100] = val;
        Acc_Data_index++;
        if (Acc_Data_index > 100) {
            // A change greater than 0.2 sets the flag to true; anything else sets it to false.
            if (Math.abs(val - Acc_Data[(Acc_Data_index  + 1) % 100]) > 0.2f) {
                UpdataLocationEnable = true;
            } else {
                UpdataLocationEnable = false;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * A ring buffer written at Acc_Data_index % 100; the index itself keeps counting up.
     */
    double[] Acc_Data = new double[100];
    int     Acc_Data_index = 0 ;
    Boolean UpdataLocationEnable = false;

    /**
     * While running, back asks for confirmation through the dialog; otherwise it closes right
     * away.
     */
    @Override
    public void backAction() {
        if (isRun) {
            showDialog();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backAction();
        }
        return false;
    }

    private void showDialog() {
        // The text warns when the run is shorter than 20 seconds, the limit below which stopRun
        // saves nothing. Stop calls stopRun before dismissing, and Cancel only dismisses.
        MDAlertDialog dialog = new MDAlertDialog
                .Builder(this)
                .setHeight(0.21f)
                .setWidth(0.7f)
                .setTitleVisible(true)
                .setTitleText(getString(R.string.prompt))
                .setTitleTextColor(R.color.black_light)
                .setContentText(runInfo.runTime < 20 ? getString(R.string.dialog_run_test_too_short) : getString(R.string.is_stop))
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
                    public void clickLeftButton(MDAlertDialog alertDialog, View view) {
                        alertDialog.dismiss();
                    }

                    @Override
                    public void clickRightButton(MDAlertDialog alertDialog, View view) {
                        RunningStudyActivity.this.stopRun();
                        alertDialog.dismiss();
                    }
                })
                .build();
        // Skips showing the dialog while the activity is already finishing.
        if (!RunningStudyActivity.this.isFinishing()) {
            dialog.show();
        }
    }
}
