/*
 * Runs the exercise screen: it either records a new session or shows a saved one, drawing the
 * route on a map and showing distance, speed, pace, calories, heart rate and elapsed time.
 * RunService is started here and feeds the screen through broadcasts: type 1 carries a location
 * fix and type 2 a timer tick. Heart values arrive both by broadcast and through the SubObserver
 * update callback. Start sends a command over BleHandler and waits up to two seconds for a 0x03
 * 0x0c reply before telling the service to run. Stop tells the service to stop, sends the close
 * command, saves runInfo and plist, then finishes.
 */
package com.zalderia.health.sport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.gyf.immersionbar.ImmersionBar;
import com.wevey.selector.dialog.MDAlertDialog;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.model.RunInfo;
import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.product.ProductUtil;
import com.zalderia.health.service.RunService;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.LocationUtils;
import com.zalderia.health.tools.ToastUtil;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 主要运动界面
 */
public class RunActivity extends BaseActivity implements LocationSource, Observer, SensorEventListener {
    /**
     * Route, live location and the running totals in runInfo are shared by the broadcast
     * receivers, the observer callback and makeLine/makeTime, all of which update the views
     * directly.
     */
    AMap aMap;
    TextView kmlal, sdlal, pslal, heardlal, gpslal, kcal, runtime;
    Button runBtn;
    /**
     * Last accepted location, used as the start of the next distance step and to drop repeated
     * fixes; null until the first non-zero fix arrives.
     */
    LatLng lastPoint;
    LocationSource.OnLocationChangedListener mListener;
    RunInfo runInfo;
    //开始运动两秒后设备仍未响应，则恢复为未开始状态
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message 1 is posted only by startRun and is cancelled in update when the device
            // replies, so this branch runs only when no reply came in time; returning false lets
            // default handling continue.
            if (msg.what == 1) {
                isRun = false;
                runBtn.setText(getString(R.string.start));
            }
            return false;
        }
    });
    /**
     * Reused for every command to RunService, with the extra "run" overwritten each time: 1 once
     * the device has confirmed a start, 2 on stop.
     */
    private Intent intentSend = new Intent("com.health.RunService.Send");
    MapView mMapView = null;
    boolean isRun = false;
    /**
     * Route points in order; makeLine draws them, saveAction stores them under runInfo.listUuid,
     * and a saved session reloads them from there.
     */
    List<LatLng> plist = new ArrayList<>();

    /**
     * Ring buffer of the last 100 acceleration magnitudes written by onSensorChanged;
     * Acc_Data_index keeps counting past 100 and is reduced modulo 100 on each access.
     */
    double[] Acc_Data = new double[100]; // 数据采样个数
    int Acc_Data_index = 0;
    /**
     * Set by onSensorChanged to true when the current magnitude differs from an older buffered one
     * by more than 0.2.
     */
    Boolean UpdataLocationEnable = false; // 定位刷新使能
    double m_Longitude;
    double m_Latitude;
    int m_loc_inited = 0;
    /**
     * Read from stored settings with default 1; when it is 1 and sportType is set, openALL and
     * closeALL send the four-byte sport frame instead of the empty command.
     */
    private int over44;
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_run);
        changeTitle(getString(R.string.map));
        showBack();
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        SubObserver.getInstance().addObs(this);
        //启动运动服务
        Intent intent = new Intent(this, RunService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(intent);
        mSensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // -1 when the caller passed no sport type, which makes openALL and closeALL fall back to
        // the empty command.
        sportType = getIntent().getIntExtra("sportType", -1);
        fromActivity = getIntent().getIntExtra("from", 0);
        // A passed point list shows that session with live location enabled; without it a saved
        // session reads its points from storage.
        ArrayList<LatLng> pl = getIntent().getParcelableArrayListExtra("plist");
        over44 = Tools.readInt("over44", this, 1);
        runBtn = findViewById(R.id.runBtn);
        runtime = findViewById(R.id.runtime);
        kmlal = findViewById(R.id.kmlal);
        heardlal = findViewById(R.id.heardlal);
        heardlal.setText(getString(R.string.heart) + ":0");
        sdlal = findViewById(R.id.sdlal);
        pslal = findViewById(R.id.pslal);
        kcal = findViewById(R.id.kcal);
        gpslal = findViewById(R.id.gpslal);
        pslal.setText("0'0\"");
        //促使地图可以显示
        mMapView = findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);
        aMap = mMapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        if (getString(R.string.lan).equals("")) {
            aMap.setMapLanguage("");
        } else {
            aMap.setMapLanguage("");
        }
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15f));
        runBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing starts or stops while Tools.checkPermiss returns false.
                if (!Tools.checkPermiss(RunActivity.this)) {
                    return;
                }
                if (isRun == false) {
                    startRun();
                } else {
                    showDialog();
                }
            }
        });
        // A null runInfo means a new session: the start button is shown and live location is
        // enabled. Otherwise a finished or passed-in session is only displayed, so the button and
        // GPS label are hidden.
        runInfo = (RunInfo) getIntent().getSerializableExtra("runInfo");
        if (runInfo == null) {
            runBtn.setVisibility(View.VISIBLE);
            runInfo = new RunInfo();
            runInfo.type = sportType;
            aMap.setLocationSource(this);//设置定位监听
            aMap.setMyLocationEnabled(true);// 显示定位层并可触发定位
        } else {
            runBtn.setVisibility(View.GONE);
            gpslal.setVisibility(View.GONE);
            if (pl != null) {
                plist.addAll(pl);
                aMap.setLocationSource(this);//设置定位监听
                aMap.setMyLocationEnabled(true);// 显示定位层并可触发定位
            } else {
                plist.addAll(Tools.readRunMsg(runInfo.listUuid, _context));
            }
            Log.d("rrrrr", plist.size() + "");
            makeLine();
            makeTime();
            // Saved routes get a start marker (type 0) and an end marker (type 1); a passed list
            // gets only the start marker, because the route may still be growing. An empty route
            // falls back to live location so the map has a position.
            if (plist.size() > 0) {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(plist.get(0), 15f));
                if (pl != null) {
                    makePoint(plist.get(0), 0);
                } else {
                    makePoint(plist.get(0), 0);
                    makePoint(plist.get(plist.size() - 1), 1);
                }
            } else {
                aMap.setLocationSource(this);//设置定位监听
                aMap.setMyLocationEnabled(true);// 显示定位层并可触发定位
            }
            heardlal.setText(getString(R.string.heart) + ":" + runInfo.heartTimes);
        }
        // Location and tick broadcasts are only handled once this receiver is registered, so
        // onCreate must reach this line before any map updates appear.
        runRev();
        //分享按钮
        bar.showShareButtonVisualable(true);
        bar.setRight2OnClickListener(new MyOnClickListener() {
            @Override
            public void onClick(View view) {
                Share();
            }
        });
        //定义接收广播的过滤器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("heart.intent.action");
        intentFilter.addAction("sports.close");
        //注册广播接收对象
        registerAppReceiver(receiver, intentFilter);
    }

    /**
     * On Android 13 and later the receiver is registered as not exported, so only broadcasts from
     * within the app reach it; older versions use the plain call.
     */
    private void registerAppReceiver(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }
    }
    /**
     * From the intent extra "from", default 0; when it is 1, update closes the screen once the
     * device is reported disconnected.
     */
    private int fromActivity;
    @Override
    public void update(Observable observable, Object data) {
        // Notifications from SubObserver are maps whose "key" is parsed as an int; key 1 carries
        // raw device bytes under the empty-string key.
        Map map = (Map) data;
        int key = Integer.parseInt(map.get("key").toString());
        if (key == 1) {
            byte[] msg = (byte[]) map.get("");
            if (msg[0] == (byte) 0x06 && msg[1] == (byte) 0x01) {
                // Byte 4 is read unsigned, so 0xB4 gives 180 rather than -76. The stored value is
                // a running average of the previous value and the new one with integer division:
                // from 81, a reading of 90 gives (81 + 90) / 2 = 85. Zero counts as no value yet,
                // so the first reading is taken as is.
                int heard = (msg[4] & 0xff);
                if (runInfo.heartTimes == 0) {
                    runInfo.heartTimes = heard;
                } else {
                    runInfo.heartTimes = (runInfo.heartTimes + heard) / 2;
                }
                heardlal.setText(getString(R.string.heart) + ":" + heard);
            } else if (msg[0] == (byte) 0x03 && msg[1] == (byte) 0x0c && isRun == true) {
                if(msg[4]==0X00){
                    // Cancelling message 1 keeps the two-second timer from reverting the button,
                    // then the service is told to begin.
                    handler.removeMessages(1);
                    intentSend.putExtra("run", 1);
                    sendBroadcast(intentSend);
                    if(!ProductUtil.isHasRealExerciseData(this)){
                        openHeard();
                    }else{
                        // Devices that report their own exercise data have their stored heart,
                        // steps, calories, distance and time reset to "0", so the type-2 tick and
                        // addPoint start this session from zero.
                        Tools.saveString("sportsHeart", "0", this);
                        Tools.saveString("sportsRealSteps", "0", this);
                        Tools.saveString("sportsRealCalories", "0", this);
                        Tools.saveString("sportsRealDistance", "0", this);
                        Tools.saveString("sportsrecordTime", "0", this);
                    }

                }else  if(msg[4]==0X01){
                    ToastUtil.getInstance(this).getToast(getString(R.string.clock_type_not_supported));
                }

            }
        } else if (key == 103 || key == 105) {
            // Only sessions opened with "from" set to 1 close on keys 103 or 105, and only while
            // BleHandler reports no connection.
            if (BleHandler.iscon == false  && fromActivity==1) {
               finish();
            }
        }
    }
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("heart.intent.action".equals(action)) {
                // Heart bytes from a broadcast get the same average as in update, after rejecting
                // null or arrays shorter than five bytes so that msg[4] exists.
                byte[] msg = intent.getByteArrayExtra("");
                if (msg == null || msg.length < 5) {
                    return;
                }
                if (msg[0] == (byte) 0x06 && msg[1] == (byte) 0x01) {
                    int heard = (msg[4] & 0xff);
                    if (runInfo.heartTimes == 0) {
                        runInfo.heartTimes = heard;
                    } else {
                        runInfo.heartTimes = (runInfo.heartTimes + heard) / 2;
                    }
                    heardlal.setText(getString(R.string.heart) + ":" + heard);
                }
            } else if ("sports.close".equals(action)) {
                // "sports.close" lets other parts of the app close this screen without the stop
                // dialog and without saving.
                finish();
            }
        }
    };

    public void Share() {
        try {
            // The previous share image is removed first, so at most one screenshot from this
            // screen stays in the media store.
            deleteFile();
            // Only a non-null screenshot is shared; exceptions from capture or sharing are printed
            // and the share is dropped.
            Bitmap b = Utils.myShot2(this);
            if (b != null) {
                shares(b);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    String sharePath = "";
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 with RESULT_OK is the screen-capture permission result. On Android 8.0
        // and later the capture goes through the ScreenRecorder service's media projection;
        // earlier versions build the bitmap from the result data directly.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (myBinder != null) {
                    Bitmap b = Utils.getBitmap(this, myBinder.getMediaProjection());
                    if (b != null) {
                        shares(b);
                    } else {
                        Toast.makeText(RunActivity.this, getString(R.string.share_failed), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // With no binder yet, the result code and data go to ScreenRecorder, and the
                    // capture happens in trackcon once the bind completes.
                    Intent intent = new Intent(RunActivity.this, ScreenRecorder.class);
                    intent.putExtra("code", resultCode);
                    intent.putExtra("data", data);
                    bindService(intent, trackcon, BIND_AUTO_CREATE);
                }
            } else {
                Bitmap b = Utils.getBitmap(this, resultCode, data);
                if (b != null) {
                    shares(b);
                } else {
                    Toast.makeText(RunActivity.this, getString(R.string.share_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private ScreenRecorder.MyBinder myBinder;

    private ServiceConnection trackcon = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iservice) {
            // Holding the binder lets later share results capture at once and tells onDestroy to
            // unbind.
            myBinder = (ScreenRecorder.MyBinder) iservice;
            Bitmap b = Utils.getBitmap(RunActivity.this, myBinder.getMediaProjection());
            if (b != null) {
                shares(b);
            } else {
                Toast.makeText(RunActivity.this, getString(R.string.share_failed), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };

    //检测GPS是否打开
    public static boolean isOpenGpsService(Context context) {
        // Returns false for a null context or missing LocationManager; otherwise true only if the
        // GPS provider is enabled.
        if (context != null) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // 是否开启GPS卫星定位
            boolean gps = locationManager != null ? locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) : false;
            return gps;
        }
        return false;
    }

    //提示打开GPS
    public void showLocation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(getString(R.string.gpsNotOpen));
        builder.setMessage(getString(R.string.gpsTip));
        builder.setPositiveButton(getString(R.string.goSetting),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.cancel();
                        Intent intent = new Intent(
                                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.cancel();
                        // Cancelling the GPS prompt closes the screen instead of tracking without
                        // GPS.
                        finish();
                    }
                });

        builder.create().show();
    }

    @Override
    public void backAction() {
        // A running session needs confirmation through showDialog before stopping; otherwise the
        // screen just closes.
        if (isRun == true) {
            showDialog();
        } else {
            finish();
        }

    }

    private void startRun() {
        isRun = true;
        runBtn.setText(getString(R.string.end));
        // Any earlier timeout is cleared before a fresh two-second one is posted, so repeated
        // starts keep just one pending revert.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 2000);
        openALL();
    }

    public void stopRun() {
        isRun = false;
        runBtn.setText(getString(R.string.start));
        // Order matters: the service is told to stop, the device gets the close command, runInfo
        // and the route are saved, and only then does the screen finish.
        intentSend.putExtra("run", 2);
        sendBroadcast(intentSend);
        closeALL();
        saveAction();
        finish();
    }

    public void saveAction() {

        // The session record and its points are stored separately and linked through
        // runInfo.listUuid, which the saved-session path in onCreate uses to reload the route.
        Tools.addRun(runInfo, _context);
        Tools.addRunMsg(plist, runInfo.listUuid, _context);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers are unregistered, the share binding is released if it was made, and the
        // sensor, map, observer and share image are all cleaned up so nothing calls back into the
        // destroyed screen.
        if (null != broadcastReceiver) {
            unregisterReceiver(broadcastReceiver);
        }
        if (myBinder != null) {
            unbindService(trackcon);
        }
        if (null != receiver) {
            unregisterReceiver(receiver);
        }
        mMapView.onDestroy();
        mSensorManager.unregisterListener(this);
        SubObserver.getInstance().delObs(this);
        deleteFile();
    }

    private void deleteFile() {
        // An empty sharePath means no image is pending; otherwise the media store row whose DATA
        // column matches the path is deleted, then the file, and the path is cleared so a second
        // call does nothing.
        if (!sharePath.equals("")) {
            String path = sharePath;
            String where = MediaStore.Images.Media.DATA + "=?";
            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, new String[]{path});
            Utils.deleteFile(sharePath);
            sharePath = "";
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The accelerometer listener is registered on each resume at game rate, and GPS is checked
        // each time so the prompt reappears after returning from settings with it still off.
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
        boolean su = isOpenGpsService(getApplicationContext());
        if (su == false) {
            showLocation();
        }
    }

    //定位部分
    @Override
    public void activate(OnLocationChangedListener mListener) {
        // The map hands over its listener here; the location receiver forwards each fix to it so
        // the blue location dot follows the service's positions.
        this.mListener = mListener;
    }

    @Override
    public void deactivate() {
        mListener = null;
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // Type 1 is a location fix and type 2 a timer tick; any other type is ignored.
            int type = intent.getIntExtra("type", 0);
            if (type == 1) {
                // pointx is used as latitude and pointy as longitude. Every fix moves the location
                // dot, but only fixes reported with accuracy under 300 join the route.
                double pointx = intent.getDoubleExtra("pointx", 0);
                double pointy = intent.getDoubleExtra("pointy", 0);
                float acc = intent.getFloatExtra("accuracy", 0);
                AMapLocation amapLocation = (AMapLocation) intent.getParcelableExtra("amapLocation");
                m_Latitude = pointx;
                m_Longitude = pointy;
                mListener.onLocationChanged(amapLocation);
                if (acc < 300) {
                    LatLng latLng = new LatLng(pointx, pointy);
                    addPoint(latLng);
                }
                changeGPS(acc);
            } else if (type == 2) {
                try {
                    // Devices with their own exercise data supply time and heart as stored
                    // strings. Otherwise each tick adds 1 to runTime, which makeTime formats as
                    // seconds. A parse failure is printed and leaves the old values.
                    if (ProductUtil.isHasRealExerciseData(RunActivity.this)) {
                        runInfo.runTime = Integer.parseInt(Tools.readString("sportsrecordTime", RunActivity.this, "0"));
                        runInfo.heartTimes = Integer.parseInt(Tools.readString("sportsHeart", RunActivity.this, "0"));
                        heardlal.setText(getString(R.string.heart) + ":" + runInfo.heartTimes);
                    } else {
                        runInfo.runTime = runInfo.runTime + 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                makeTime();
            }
        }
    };

    public void runRev() {
        //定义接收广播的过滤器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.health.RunService.Rev");
        //注册广播接收对象
        registerAppReceiver(broadcastReceiver, intentFilter);
    }

    public void changeGPS(float acc) {
        // Accuracy at or below 0 shows the no-GPS text; values of 300 or more show the poor text,
        // and positive values under 300 show the good text.
        if (acc > 0) {
            if (acc >= 800) {
                gpslal.setText(getString(R.string.gps_bad));
            } else if (acc >= 300 && acc < 800) {
                gpslal.setText(getString(R.string.gps_bad));
            } else {
                gpslal.setText(getString(R.string.gps_good));
            }
        } else {
            gpslal.setText(getString(R.string.gps_none));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to backAction so a running session asks before closing; returning false
        // does not consume the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backAction();
        }
        return false;
    }

    public void makeTime() {
        // runTime is in seconds. For 3725: ms = 5, mf = 3720 / 60 % 60 = 2, mh = (3725 - 5 - 120)
        // / 3600 = 1, giving "01:02:05". Hours over 99 print in full.
        int ms = runInfo.runTime % 60;
        int mf = (runInfo.runTime - ms) / 60 % 60;
        int mh = (runInfo.runTime - ms - mf * 60) / 3600;
        String sms = "";
        String smf = "";
        String smh = "";
        sms = ms < 10 ? ":0" + ms : ":" + ms;
        smf = mf < 10 ? ":0" + mf + sms : ":" + mf + sms;
        smh = mh < 10 ? "0" + mh + smf : mh + smf;
        runtime.setText(smh);
    }

    public void addPoint(LatLng latLng) {
        // A (0, 0) fix is treated as no position and dropped. The first real fix only sets
        // lastPoint, and later fixes join plist only when they differ from lastPoint.
        if (latLng.latitude == 0 && latLng.longitude == 0) {
            return;
        }
        if (lastPoint == null) {
            lastPoint = new LatLng(latLng.latitude, latLng.longitude);
        } else {
            if (lastPoint.latitude != latLng.latitude || lastPoint.longitude != latLng.longitude) {
                plist.add(latLng);
            }
        }
        try {
            if (ProductUtil.isHasRealExerciseData(RunActivity.this)) {
                // With device data, distance and calories are read as stored strings. Otherwise
                // the LocationUtils.getDistance step divided by 1000 is added to desSize, and kcal
                // = desSize * 60 / 1.036; for 2.5 km that is about 144.79, shown as 144kcal.
                runInfo.desSize = (float) Double.parseDouble(Tools.readString("sportsRealDistance", this, "0"));
                runInfo.kcal = (float) Double.parseDouble(Tools.readString("sportsRealCalories", this, "0"));
            } else {
                runInfo.desSize += (float) LocationUtils.getDistance(latLng.latitude, latLng.longitude, lastPoint.latitude, lastPoint.longitude) / 1000f;
                runInfo.kcal = runInfo.desSize * 60f / 1.036f;
                // lastPoint moves only here, after the step is counted, so the next step is
                // measured from this fix.
                lastPoint = new LatLng(latLng.latitude, latLng.longitude);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        makeLine();
    }

    public void makeLine() {
        DecimalFormat df = new DecimalFormat("0.00");
        // Unit setting 1 converts kilometres to miles by dividing by 1.609344: 5 km shows as
        // "3.11" plus the mile label.
        if (Tools.readUnit(1, this) == 1) {
            kmlal.setText(df.format(runInfo.desSize / 1.609344f) + getString(R.string.mile));
        } else {
            kmlal.setText(df.format(runInfo.desSize) + getString(R.string.km));
        }
        // makeKmh runs before runInfo.kmh and runInfo.ps are read, so speed and pace reflect the
        // current distance and time.
        runInfo.makeKmh();
        if (Tools.readUnit(1, this) == 1) {
            sdlal.setText(df.format(runInfo.kmh / 1.609344f) + "mile/h");
        } else {
            sdlal.setText(df.format(runInfo.kmh) + "");
        }
        pslal.setText(runInfo.ps);
        kcal.setText((int) runInfo.kcal + "kcal");
        // A line needs two points, so the whole route is drawn as one red polyline of width 15
        // only from the second point on.
        if (plist.size() > 1) {
            PolylineOptions po = new PolylineOptions();
            po.addAll(plist);
            po.width(15);
            po.color(Color.RED);
            aMap.addPolyline(po);
        }
    }

    public void makePoint(LatLng latLng, int type) {
        // Type 0 places the start icon and any other type the end icon; both markers are
        // draggable.
        if (type == 0) {
            aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory
                    .fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.run_icon4)))
                    .draggable(true));
        } else {
            aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory
                    .fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.run_icon3)))
                    .draggable(true));
        }
    }

    private SensorManager mSensorManager;
    private Sensor mSensor;
    private int sportType = -1;

    public void openALL() {
        Log.d("uuuuu", over44 + "--" + sportType);
        // The third byte is 0x01 to open and 0x00 in closeALL, and the fourth is the sport type;
        // Tools.makeSend builds the frame sent through BleHandler.
        if (over44 == 1 && sportType != -1) {
            byte[] data = new byte[]{0x03, 0x0c, 0x01, (byte) sportType};
            byte[] photobyte = Tools.makeSend(data);
            BleHandler.getInstance(getApplication()).sendMsg(photobyte);
        } else {
            byte[] in = new byte[]{};
            byte[] photobyte = Tools.makeSend(in);
            BleHandler.getInstance(getApplication()).sendMsg(photobyte);
        }
    }

    public void closeALL() {
        if (over44 == 1 && sportType != -1) {
            byte[] data = new byte[]{0x03, 0x0c, 0x00, (byte) sportType};
            byte[] photobyte = Tools.makeSend(data);
            BleHandler.getInstance(getApplication()).sendMsg(photobyte);
        } else {
            byte[] in = new byte[]{};
            byte[] photobyte = Tools.makeSend(in);
            BleHandler.getInstance(getApplication()).sendMsg(photobyte);
        }
    }

    public void openHeard() {
        byte[] in = new byte[]{};
        byte[] photobyte = Tools.makeSend(in);
        BleHandler.getInstance(getApplication()).sendMsg(photobyte);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The magnitude of the three axes: a device at rest reading (0, 0, 9.81) gives 9.81.
        double value = Math.sqrt((double) (event.values[0] * event.values[0]
                + event.values[1] * event.values[1]
                + event.values[2] * event.values[2]));
        Acc_Data[Acc_Data_index % 100] = value;
        Acc_Data_index++;
        // Comparison starts only after 100 samples fill the buffer. The 101st sample goes to slot
        // 0, the index becomes 101, and it is compared with slot 102 % 100 = 2.
        if (Acc_Data_index > 100) {
            if (Math.abs(value - Acc_Data[(Acc_Data_index + 1) % 100]) > 0.2f) {
                UpdataLocationEnable = true;
            } else {
                UpdataLocationEnable = false;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    private void shares(Bitmap bitmap) {
        try {
            ContentResolver cr = getApplicationContext().getContentResolver();
            // The bitmap is inserted into the media store, and its file path is kept in sharePath
            // so deleteFile can remove it on the next share or in onDestroy. Failures are printed
            // and nothing is shared.
            Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(cr, bitmap, getString(R.string.app_name), getString(R.string.map)));
            sharePath = Utils.getRealPathFromURI(getApplicationContext(), uri);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("image/*");
            startActivity(Intent.createChooser(shareIntent, getTitle()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDialog() {
        MDAlertDialog dialog = new MDAlertDialog.Builder(this)
                .setHeight(0.21f)
                .setWidth(0.7f)
                .setTitleVisible(true)
                .setTitleText(getString(R.string.prompt))
                .setTitleTextColor(R.color.black_light)
                .setContentText(getString(runInfo.runTime < 20 ?  R.string.dialog_run_test_too_short : R.string.is_stop))
                .setContentTextColor(R.color.black_light)
                .setLeftButtonText(getString(R.string.cancel))
                .setLeftButtonTextColor(R.color.gray)
                .setRightButtonText(getString(R.string.stop))
                .setRightButtonTextColor(R.color.black_light)
                .setTitleTextSize(16)
                .setContentTextSize(14)
                .setButtonTextSize(14)
                .setOnclickListener(new com.wevey.selector.dialog.DialogInterface.OnLeftAndRightClickListener<MDAlertDialog>() {
                    @Override
                    public void clickLeftButton(MDAlertDialog dialog, View view) {
                        dialog.dismiss();
                    }

                    @Override
                    public void clickRightButton(MDAlertDialog dialog, View view) {
                        // Stop saves and finishes the screen before the dialog is dismissed.
                        stopRun();
                        dialog.dismiss();
                    }
                })
                .build();
        // A finishing activity skips the dialog, since showing it then would have no window to
        // attach to.
        if (!isFinishing()) {
            dialog.show();
        }
    }
}
