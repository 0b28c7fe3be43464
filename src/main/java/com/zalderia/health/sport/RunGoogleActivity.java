/*
 * Records a run live, or replays a saved one, on two maps at once: an AMap view and a Google map
 * fragment. onCreate starts RunService and loads the Google map; onMapReady then picks replay mode
 * when the intent carries a RunInfo, and live mode otherwise. In live mode, the start button sends
 * a start command over Bluetooth and waits for the device to acknowledge it in update. RunService
 * broadcasts are then handled by broadcastReceiver: position fixes go through
 * addPoint/addPointGoogle to makeLine, and time ticks go to makeTime. Accelerometer readings gate
 * which fixes are kept, and stopRun saves runInfo and both point lists under runInfo.listUuid for
 * later replay.
 */
package com.zalderia.health.sport;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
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
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolylineOptions;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;
import com.wevey.selector.dialog.MDAlertDialog;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.HealthApplication;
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

public class RunGoogleActivity extends BaseActivity implements LocationSource, AMapLocationListener, Observer, SensorEventListener, OnMapReadyCallback {

    /**
     * Message 1 is posted by startRun with a 2000 ms delay and removed by update when the device
     * acknowledges the start. If no acknowledgement arrives within 2 s, this resets the button and
     * isRun, so the run never really begins.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 1) {
                isRun = false;
                runBtn.setText(getString(R.string.start));
            }
            return false;
        }
    });
    /**
     * Reused for every message to RunService; the "run" extra is overwritten each time, with 1
     * after the device acknowledges a start and 2 on stop or destroy.
     */
    private Intent intentSend = new Intent("com.health.RunService.Send");
    Button runBtn;
    TextView runtime;
    TextView kmlal;
    TextView gpslal;
    TextView heardlal;
    TextView sdlal;
    TextView pslal;
    TextView kllal;
    private GoogleMap mGoogleMap;
    private int fromActivity;
    AMap aMap;
    MapView mMapView = null;
    boolean isRun = false;
    /**
     * AMap track points; plist and googlePlist are filled in step from the same fixes and saved
     * and loaded under the same listUuid.
     */
    List<LatLng> plist = new ArrayList<>();
    List<com.google.android.gms.maps.model.LatLng> googlePlist = new ArrayList<>();
    /**
     * Stays null until onMapReady passes the permission check; update and the heart receiver guard
     * against that null.
     */
    RunInfo runInfo;

    LocationSource.OnLocationChangedListener mListener;
    AMapLocationClient mlocationClient;
    AMapLocationClientOption mLocationOption;

    LatLng lastPoint;
    com.google.android.gms.maps.model.LatLng lastPointGoogle;
    private SensorManager mSensorManager;
    private Sensor mSensor;

    /**
     * Ring buffer of the last 100 accelerometer values; Acc_Data_index counts every sample and is
     * reduced modulo 100 only when indexing.
     */
    double[] Acc_Data =new double[100];
    int Acc_Data_index=0;
    /**
     * Set by onSensorChanged; while false, broadcastReceiver still updates the shown position but
     * adds no track points.
     */
    Boolean UpdataLocationEnable=false;

    double m_Latitude;
    double m_Longitude;
    /**
     * 0 until the first AMap fix after activate, then 1; activate resets it so the next fix
     * re-centres the Google map.
     */
    int m_loc_inited=0;

    /**
     * Read with default 1; only when it is 1 and a sportType was passed do openALL/closeALL send
     * the sport-type command.
     */
    private int over44;

    @Override
    public void update(Observable observable, Object o) {
        // Messages from SubObserver carry a map whose "key" selects the kind; key 1 holds a byte
        // packet from the device.
        Map<String, Object> map = (Map<String, Object>) o;
        int key = Integer.parseInt(map.get("key").toString());
        if (key == 1) {
            byte[] data = (byte[]) map.get("");
            if (data[0] == 6 && data[1] == 1) {
                // Byte 4 is read as unsigned, so 0..255. The kept value is a running average where
                // 0 means none yet: 80 then 90 gives 85, then 100 gives 92 by integer division.
                int heard = data[4] & 0xff;
                if (runInfo != null) {
                    if (runInfo.heartTimes == 0) {
                        runInfo.heartTimes = heard;
                    } else {
                        runInfo.heartTimes = (runInfo.heartTimes + heard) / 2;
                    }
                }
                heardlal.setText(getString(R.string.heart)+":" + heard);
            } else if (data[0] == 3 && data[1] == 12) {
                // Only a reply to a start sent by startRun matters; byte 4 equal to 0 is taken as
                // the device accepting the run.
                if (isRun) {
                    if (data[4] == 0) {
                        // Cancelling message 1 keeps the run going; RunService is then told to
                        // start.
                        handler.removeMessages(1);
                        intentSend.putExtra("run", 1);
                        sendBroadcast(intentSend);
                        if (ProductUtil.isHasRealExerciseData(this)) {
                            // When the device supplies real exercise data, the stored totals are
                            // reset so the later reads in broadcastReceiver and addPoint start
                            // from zero for this run.
                            Tools.saveString("sportsHeart","0",this);
                            Tools.saveString("sportsRealSteps","0",this);
                            Tools.saveString("sportsRealCalories","0",this);
                            Tools.saveString("sportsRealDistance","0",this);
                            Tools.saveString("sportsrecordTime","0",this);
                        } else {
                            openHeard();
                        }
                    } else if (data[4] == 1) {
                        // The delayed message 1 is left in place here, so the button reverts to
                        // start 2 s after startRun.
                        ToastUtil.getInstance(this).getToast(getString(R.string.clock_type_not_supported));
                    }
                }
            }
        } else if (key == 103 || key == 105) {
            // Keys 103 and 105 are connection events; the screen closes on a lost connection only
            // when it was opened with from == 1.
            if (!BleHandler.iscon) {
                if (fromActivity == 1) {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private int sportType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The runBtn click listener and runInfo are set up later in onMapReady, not here, because
        // both depend on the Google map being ready.
        setContentView(R.layout.activity_run_google);
        changeTitle(getString(R.string.map));
        showBack();
        SubObserver.getInstance().addObs(this);
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        sportType = getIntent().getIntExtra("sportType", -1);
        fromActivity = getIntent().getIntExtra("from", 0);
        over44 = Tools.readInt("over44", this, 1);
        runBtn = (Button) findViewById(R.id.runBtn);
        runtime = (TextView) findViewById(R.id.runtime);
        kmlal = (TextView) findViewById(R.id.kmlal);
        heardlal = (TextView) findViewById(R.id.heardlal);

        heardlal.setText(getString(R.string.heart) + ":0");
        sdlal = (TextView) findViewById(R.id.sdlal);
        pslal = (TextView) findViewById(R.id.pslal);
        kllal = (TextView) findViewById(R.id.kcal);
        gpslal = (TextView) findViewById(R.id.gpslal);
        pslal.setText("0'0\"");
        Intent intentService = new Intent(this, RunService.class);
        intentService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // RunService is started on every create; it produces the fixes and ticks handled by
        // broadcastReceiver after runRev registers it.
        startService(intentService);

        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.google_map);
        mapFragment.getMapAsync(this);

        mMapView = (MapView) findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);// 此方法必须重写
        aMap = mMapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // Both branches set the same language, so the resource check does not change the result.
        if (getString(R.string.lan).equals("")) {
            aMap.setMapLanguage("");
        } else {
            aMap.setMapLanguage("");
        }

        aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
        bar.showShareButtonVisualable(true);
        bar.setRight2OnClickListener(new MyOnClickListener() {
            @Override
            public void onClick(View view) {
                Share();
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction("heart.intent.action");
        filter.addAction("sports.close");
        // Registered here and unregistered in onDestroy; broadcastReceiver is registered
        // separately, and only by runRev.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // With neither location permission granted, the method returns early. The button then gets
        // no listener, runInfo stays null and runRev never registers broadcastReceiver.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        runBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tools.checkPermiss is checked again on each tap; while running, a tap asks for
                // confirmation instead of stopping at once.
                if (!Tools.checkPermiss(RunGoogleActivity.this)) {
                    return;
                }
                if (!isRun) {
                    startRun();
                } else {
                    showDialog();
                }
            }
        });
        runInfo = (RunInfo) getIntent().getSerializableExtra("runInfo");
        // No RunInfo extra means live recording. A new RunInfo takes the sport type, and the AMap
        // location layer is enabled so that activate and onLocationChanged receive fixes.
        if (runInfo == null) {
            runBtn.setVisibility(View.VISIBLE);
            runInfo = new RunInfo();
            runInfo.type = sportType;
            aMap.setLocationSource(this);// 设置定位监听
            aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        } else {
            // Replay mode: the saved track is loaded by listUuid and drawn once. The first and
            // last points get start and end markers, and the button and GPS label are hidden.
            runBtn.setVisibility(View.GONE);
            gpslal.setVisibility(View.GONE);
            plist.addAll(Tools.readRunMsg(runInfo.listUuid, this));
            googlePlist.addAll(Tools.readRunMsgGoolge(runInfo.listUuid, this));
            makeLine();
            makeTime();
            if (plist.size() > 0) {
                aMap.moveCamera(CameraUpdateFactory
                        .newLatLngZoom(plist.get(0), 17));
                makePoint(plist.get(0), 0);
                makePoint(plist.get(plist.size() - 1), 1);
            } else {
                aMap.setLocationSource(this);// 设置定位监听
                aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
            }
            if (googlePlist.size() > 0) {
                mGoogleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory
                        .newLatLngZoom(googlePlist.get(0), 17));
                makePointGoogle(googlePlist.get(0), 0);
                makePointGoogle(googlePlist.get(googlePlist.size() - 1), 1);
            }
            try {
                mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
                aMap.getUiSettings().setZoomControlsEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            heardlal.setText(getString(R.string.heart) + ":" + runInfo.heartTimes);
        }
        // Registered in both modes; in replay mode RunService broadcasts still reach
        // broadcastReceiver.
        runRev();
    }

    public void Share() {
        Bitmap bitmap = null;
        try {
            // Removes the image from any earlier share before taking a new screenshot, so at most
            // one shared image is kept in the gallery.
            deleteFile();
            bitmap = Utils.myShot2(this);
            if (bitmap != null) {
                shares(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. On API 26 and later the screenshot needs the media projection
        // from the bound ScreenRecorder service; the first time, binding is started and trackcon
        // takes the shot once connected.
        if (requestCode == 1 && resultCode == -1) {
            if (Build.VERSION.SDK_INT >= 26) {
                if (myBinder != null) {
                    Bitmap bitmap = null;
                    bitmap = Utils.getBitmap(this, myBinder.getMediaProjection());
                    if (bitmap != null) {
                        shares(bitmap);
                    } else {
                        Toast.makeText(this, getString(R.string.share_failed), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Intent intent = new Intent(this, ScreenRecorder.class);
                    intent.putExtra("code", resultCode);
                    intent.putExtra("data", data);
                    bindService(intent, trackcon, BIND_AUTO_CREATE);
                }
            } else {
                Bitmap bitmap = Utils.getBitmap(this, resultCode, data);
                if (bitmap != null) {
                    shares(bitmap);
                } else {
                    Toast.makeText(this, getString(R.string.share_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * True only when the GPS provider is enabled; a null context or a missing LocationManager
     * gives false. Network-only location counts as off.
     */
    public static boolean isOpenGpsService(final Context context) {
        if (context != null) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean gps = false;
            if (locationManager != null) {
                gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
            if (gps) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Shown from onResume while GPS is off. The settings button leaves this screen open, so it is
     * checked again on return; cancel closes the screen.
     */
    public void showLocation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(getString(R.string.gpsNotOpen));
        builder.setMessage(getString(R.string.gpsTip));
        builder.setPositiveButton(getString(R.string.goSetting),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        final int id) {
                        dialog.cancel();
                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        dialog.cancel();
                        finish();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void backAction() {
        // While a run is active, back asks for confirmation through showDialog instead of closing.
        if (isRun) {
            showDialog();
        } else {
            finish();
        }
    }

    private void startRun() {
        isRun = true;
        runBtn.setText(getString(R.string.end));
        // Any earlier pending timeout is removed first, so only one 2 s acknowledgement window is
        // open at a time.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 2000);
        // isRun is set before the command goes out, so update accepts the device's reply.
        openALL();
    }

    /**
     * Order: tell RunService to stop, send the stop command to the device, save, then close. The
     * device replies handled in update are ignored once isRun is false.
     */
    public void stopRun() {
        isRun = false;
        runBtn.setText(getString(R.string.start));
        intentSend.putExtra("run", 2);
        sendBroadcast(intentSend);
        closeALL();
        saveAction();
        finish();
    }

    public void saveAction() {
        // Stores the summary and both point lists under runInfo.listUuid; onMapReady reads them
        // back by the same id in replay mode.
        Tools.addRun(runInfo, this);
        Tools.addRunMsg(plist, runInfo.listUuid, this);
        Tools.addRunMsgGoogle(googlePlist, runInfo.listUuid, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // myBinder is set only in trackcon.onServiceConnected, so the service is unbound only if a
        // bind completed.
        if (myBinder != null) {
            unbindService(trackcon);
        }
        // Stop is sent again here, so leaving the screen without stopRun also stops RunService and
        // the device session.
        intentSend.putExtra("run", 2);
        sendBroadcast(intentSend);
        // isRegister is true only after runRev, which onMapReady skips when location permission is
        // missing.
        if (isRegister)
            unregisterReceiver(broadcastReceiver);
        if (receiver != null)
            unregisterReceiver(receiver);
        closeALL();
        mMapView.onDestroy();
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
        }
        mSensorManager.unregisterListener(this);
        SubObserver.getInstance().delObs(this);
        // Removes any image left from the last share when the screen goes away.
        deleteFile();
    }

    private void deleteFile() {
        // Runs only when shares recorded a path; both the MediaStore row matching that path and
        // the file itself are removed, then the path is cleared.
        if (!sharePath.equals("")) {
            String sql = MediaStore.Images.Media.DATA + "=?";
            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, sql, new String[]{sharePath});
            Utils.deleteFile(sharePath);
            sharePath = "";
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes are ignored after deactivate has cleared mListener.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                // The first good fix only centres the Google map at zoom 17 with a 25° tilt and
                // marks the spot. Track points come from RunService broadcasts, not from these
                // fixes.
                if (m_loc_inited == 0) {
                    //定位初始化完成，记录当前的足迹点
                    m_Latitude = amapLocation.getLatitude();
                    m_Longitude = amapLocation.getLongitude();
                    m_loc_inited = 1;

                    com.google.android.gms.maps.model.LatLng sfsd = new com.google.android.gms.maps.model.LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                    CameraPosition cameraPostion = new CameraPosition.Builder()//构建地图状态类
                            .target(sfsd)
                            .zoom(17)
                            .bearing(0)
                            .tilt(25)
                            .build();
                    com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                    mGoogleMap.addMarker(new MarkerOptions()
                            .position(latLng)
                            .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                                    R.mipmap.run_icon4))));
                    mGoogleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory
                            .newCameraPosition(cameraPostion));

                } else {
                    amapLocation.getLatitude();
                    amapLocation.getLongitude();
                    // show the last point received from the run service instead of the raw fix
                    amapLocation.setLatitude(m_Latitude);//设置纬度
                    amapLocation.setLongitude(m_Longitude);//设置经度
                }
                // The accuracy passed on is always this fix's own, even after its position was
                // replaced.
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                changeGPS(amapLocation.getAccuracy());
            } else {
                String errText = "" + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SENSOR_DELAY_GAME gives a fast sample rate for onSensorChanged; the listener is removed
        // only in onDestroy.
        mSensorManager.registerListener(this, mSensor,
                SensorManager.SENSOR_DELAY_GAME);
        if (isOpenGpsService(getApplicationContext()) == false) {
            showLocation();
        }
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        // The client is built once per activation; deactivate destroys it and sets it to null, so
        // a later activate builds a new one.
        if (mlocationClient == null) {
            try {
                mlocationClient = new AMapLocationClient(HealthApplication.getInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the constructor throws, the error is only printed and no fixes will arrive.
            if (null == mlocationClient) {
                return;
            }
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();  // 启动定位
            // Resetting the stored position and m_loc_inited makes the next fix re-centre the
            // Google map.
            m_Latitude=0.0f;
            m_Longitude=0.0f;
            m_loc_inited=0;
        }
    }

    @Override
    public void deactivate() {
        // Clearing the listener makes onLocationChanged ignore any fix still in flight.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    private boolean isRegister = false;
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Type 1 is a position fix and type 2 a time tick; other values are ignored.
            int run = intent.getIntExtra("type", 0);
            if (run == 1) {
                double pointx = intent.getDoubleExtra("pointx", 0.0);
                double pointy = intent.getDoubleExtra("pointy", 0.0);
                float accuracy = intent.getFloatExtra("accuracy", 0.0f);
                // The shown position follows every fix, so onLocationChanged keeps moving the blue
                // dot even when the point is not recorded.
                m_Latitude=pointx;
                m_Longitude=pointy;
                // A point is kept only while the accelerometer shows movement and accuracy is
                // under 300, the same limit changeGPS uses for a good signal.
                if(UpdataLocationEnable && accuracy < 300)
                {
                    LatLng point = new LatLng(pointx, pointy);
                    com.google.android.gms.maps.model.LatLng pointGoogle = new com.google.android.gms.maps.model.LatLng(pointx, pointy);
                    addPoint(point);
                    addPointGoogle(pointGoogle);
                }
                changeGPS(accuracy);
            } else if (run == 2) {
                try {
                    if (ProductUtil.isHasRealExerciseData(RunGoogleActivity.this)) {
                        // With real device data, time and heart are read from stored strings.
                        // Otherwise each tick adds 1 to runTime, which makeTime formats as
                        // seconds, so a tick stands for one second of run time.
                        runInfo.runTime = Integer.parseInt(Tools.readString("sportsrecordTime", RunGoogleActivity.this, "0"));
                        runInfo.heartTimes = Integer.parseInt(Tools.readString("sportsHeart", RunGoogleActivity.this, "0"));
                        heardlal.setText(getString(R.string.heart) + ":" + runInfo.heartTimes);
                    } else{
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
     * Called once from onMapReady; isRegister records it so onDestroy unregisters only what was
     * registered.
     */
    public void runRev() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.health.RunService.Rev");
        ContextCompat.registerReceiver(this, broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        isRegister = true;
    }

    public void changeGPS(float accuracy) {
            // Accuracy 25 shows good, 300 or more shows bad, and 0 or a negative value shows none;
            // the 800 branch shows the same text as the 300 one.
            if (accuracy > 0) {
                if (accuracy >= 800) {
                    gpslal.setText(getString(R.string.gps_bad));
                } else if (accuracy >= 300) {
                    gpslal.setText(getString(R.string.gps_bad));
                } else {
                    gpslal.setText(getString(R.string.gps_good));
                }
            } else {
                gpslal.setText(getString(R.string.gps_none));
            }
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Hardware back goes through the same confirmation as the title bar back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backAction();
        }
        return false;
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("heart.intent.action".equals(intent.getAction())) {
                // Packets shorter than 5 bytes are dropped before byte 4 is read; the averaging is
                // the same as in update.
                byte[] data = intent.getByteArrayExtra("");
                if (data == null || data.length < 5) {
                    return;
                }
                if (data[0] == 6 && data[1] == 1) {
                    int heard = data[4] & 0xff;
                    if (runInfo != null) {
                        if (runInfo.heartTimes == 0) {
                            runInfo.heartTimes = heard;
                        } else {
                            runInfo.heartTimes = (runInfo.heartTimes + heard) / 2;
                        }
                    }
                    heardlal.setText(getString(R.string.heart) + ":" + heard);
                }
            } else if ("sports.close".equals(intent.getAction())) {
                // Lets another component close this screen by broadcast.
                finish();
            }
        }
    };

    public void makeTime() {
        int m;
        int s;
        int h;
        // runTime is in seconds. For 3725: s = 5, m = 3720 / 60 % 60 = 2, h = (3725 - 5 - 120) /
        // 3600 = 1, giving "01:02:05". Hours are not padded past two digits, so 100 hours shows
        // "100:00:00".
        s = runInfo.runTime % 60;
        m = (runInfo.runTime - s) / 60 % 60;
        h = (runInfo.runTime - s - m * 60) / 3600;
        String ss = "";
        if (s < 10) {
            ss = ":0" + s;
        } else {
            ss = ":" + s;
        }
        if (m < 10) {
            ss = ":0" + m + ss;
        } else {
            ss = ":" + m + ss;
        }
        if (h < 10) {
            ss = "0" + h + ss;
        } else {
            ss = h + ss;
        }
        runtime.setText(ss);
    }

    public void addPoint(LatLng point) {
        // Points where both coordinates are exactly 0 are dropped, since the receiver substitutes
        // 0.0 when an extra is missing.
        if (point.latitude == 0 && point.longitude == 0) {
            return;
        }
        // The first point only seeds lastPoint and is not added to plist. Later points are added
        // only when they differ from the previous one, so a repeated fix adds nothing.
        if (lastPoint == null) {
                lastPoint = new LatLng(point.latitude, point.longitude);
        } else {
            if (lastPoint.latitude != point.latitude
                    || lastPoint.longitude != point.longitude) {
                plist.add(point);
            }
        }
        try {
            if (ProductUtil.isHasRealExerciseData(this)) {
                runInfo.desSize = (float) Double.parseDouble(Tools.readString("sportsRealDistance", this, "0"));
                runInfo.kcal = (float) Double.parseDouble(Tools.readString("sportsRealCalories", this, "0"));
            } else {
                // Without device data, the distance from the previous point is added, divided by
                // 1000 to give kilometres. On the first point both ends are the same, so nothing
                // is added.
                runInfo.desSize += (float) LocationUtils.getDistance(point.latitude,
                        point.longitude, lastPoint.latitude, lastPoint.longitude) / 1000f;
                // Calories follow distance: 5 km gives 60 × 5 × 1.036 = 310.8, shown as "310kcal".
                runInfo.kcal = 60 * runInfo.desSize * 1.036f;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Updated even for a duplicate point, so the next distance is measured from the latest
        // fix.
        lastPoint = new LatLng(point.latitude, point.longitude);
        makeLine();
    }

    public void addPointGoogle(com.google.android.gms.maps.model.LatLng point) {
        if (point.latitude == 0 && point.longitude == 0) {
            return;
        }
        if (lastPointGoogle == null) {
            lastPointGoogle = new com.google.android.gms.maps.model.LatLng(point.latitude, point.longitude);
        } else {
            // The same de-duplication as addPoint, kept separate so googlePlist matches plist
            // point for point.
            if (lastPointGoogle.latitude != point.latitude
                    || lastPointGoogle.longitude != point.longitude) {
                googlePlist.add(point);
            }
        }
        try {
            if (ProductUtil.isHasRealExerciseData(this)) {
                runInfo.desSize = (float) Double.parseDouble(Tools.readString("sportsRealDistance", this, "0"));
                runInfo.kcal = (float) Double.parseDouble(Tools.readString("sportsRealCalories", this, "0"));
            } else {
                // the distance of this same fix is counted in addPoint
                runInfo.kcal = 60 * runInfo.desSize * 1.036f;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        lastPointGoogle = new com.google.android.gms.maps.model.LatLng(point.latitude, point.longitude);
        makeLine();
    }

    public void makeLine() {
        DecimalFormat fs = new DecimalFormat("0.00");
        // A unit setting of 1 shows miles: 8.0467 km / 1.609344 = 5.00 mile.
        if (Tools.readUnit(1, this) == 1) {
            kmlal.setText(fs.format(runInfo.desSize / 1.609344f) + getString(R.string.mile));
        } else {
            kmlal.setText(fs.format(runInfo.desSize) + getString(R.string.km));
        }
        // makeKmh fills runInfo.kmh and runInfo.ps from the current totals, so it must run after
        // desSize and runTime are updated.
        runInfo.makeKmh();
        if (Tools.readUnit(1, this) == 1) {
            sdlal.setText(fs.format(runInfo.kmh / 1.609344f) + "mile/h");
        } else {
            sdlal.setText(fs.format(runInfo.kmh) + "");
        }
        pslal.setText(runInfo.ps);
        kllal.setText((int) (runInfo.kcal) + "kcal");
        // A line needs at least two AMap points. Each call adds a new full-track polyline on both
        // maps, and the Google one is drawn from googlePlist under the same plist check.
        if (plist.size() > 1) {
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.addAll(plist);
            polylineOptions.width(15);
            polylineOptions.color(Color.RED);
            aMap.addPolyline(polylineOptions);
            com.google.android.gms.maps.model.PolylineOptions polylineOptionsGoogle = new com.google.android.gms.maps.model.PolylineOptions();
            polylineOptionsGoogle.addAll(googlePlist);
            polylineOptionsGoogle.width(15);
            polylineOptionsGoogle.color(Color.RED);
            mGoogleMap.addPolyline(polylineOptionsGoogle);
        }
    }

    /**
     * Type 0 gives the start icon and any other value the end icon; onMapReady passes the first
     * and last saved points.
     */
    public void makePoint(LatLng bdLatLng, int type) {
        if (type == 0) {
            aMap.addMarker(new com.amap.api.maps.model.MarkerOptions()
                    .position(bdLatLng)
                    .icon(com.amap.api.maps.model.BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.run_icon3))).draggable(true));
        } else {
            aMap.addMarker(new com.amap.api.maps.model.MarkerOptions()
                    .position(bdLatLng)
                    .icon(com.amap.api.maps.model.BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.run_icon4))).draggable(true));
        }
    }

    /**
     * Same icon choice as makePoint, applied to the Google map.
     */
    public void makePointGoogle(com.google.android.gms.maps.model.LatLng googleLatLng, int type) {
        if (type == 0) {
            mGoogleMap.addMarker(new MarkerOptions()
                    .position(googleLatLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.run_icon3))).draggable(true));
        } else {
            mGoogleMap.addMarker(new MarkerOptions()
                    .position(googleLatLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.run_icon4))).draggable(true));
        }
    }

    public void openALL() {
        byte[] akms;
        // The start command carries the sport type, so it needs over44 == 1 and a sportType from
        // the intent; otherwise Tools.makeSend is given an empty payload.
        if (over44 == 1 && sportType != -1) {
            akms = Tools.makeSend(new byte[]{3, 12, 1, (byte) sportType});
            BleHandler.getInstance(getApplication()).sendMsg(akms);
        } else {
            akms = Tools.makeSend(new byte[]{});
            BleHandler.getInstance(getApplication()).sendMsg(akms);
        }
    }

    public void closeALL() {
        byte[] akms;
        if (over44 == 1 && sportType != -1) {
            // Differs from the start command in openALL only in the third byte, 0 here instead of
            // 1.
            akms = Tools.makeSend(new byte[]{3, 12, 0, (byte) sportType});
            BleHandler.getInstance(getApplication()).sendMsg(akms);
        } else {
            akms = Tools.makeSend(new byte[]{});
            BleHandler.getInstance(getApplication()).sendMsg(akms);
        }
    }

    /**
     * Sent after the device acknowledges a start when it gives no real exercise data.
     */
    public void openHeard() {
        byte[] akms = Tools.makeSend(new byte[]{});
        BleHandler.getInstance(getApplication()).sendMsg(akms);
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        double A =0;
        float[] values = event.values;

        // A single value A is built from the three axes and stored at slot Acc_Data_index % 100.
        A= Math.sqrt(values[0] * values[0] + values[1] * values[1]*values[2] * values[2]);
        Acc_Data[(Acc_Data_index)%100]=A;
        Acc_Data_index++;
        // Only after 101 samples is A compared with slot (index + 1) % 100, which holds the value
        // from 98 samples earlier. At index 151, slot 50 was just written and slot 52 is compared,
        // last written at index 52. Until then UpdataLocationEnable stays false and no track
        // points are kept.
        if(Acc_Data_index>100)
        {
            double acctem=Math.abs(A-Acc_Data[(Acc_Data_index+1)%100]);
            if(acctem>0.2f)
            {
                UpdataLocationEnable=true;
            }else{
                UpdataLocationEnable=false;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.d("vhen",accuracy+"");
    }

    private void shares(Bitmap shareBitmap) {
        try {
            // The bitmap is inserted into the gallery, and its file path is kept so deleteFile can
            // remove it later; any failure is printed and nothing is shared.
            Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), shareBitmap,getString(R.string.app_name), getString(R.string.map)));
            sharePath=Utils.getRealPathFromURI(getApplicationContext(), uri);
            Intent imageIntent =new Intent(Intent.ACTION_SEND);
            imageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            imageIntent.putExtra(Intent.EXTRA_STREAM, uri);
            imageIntent.setType("image/*");
            startActivity(Intent.createChooser(imageIntent,this.getTitle()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDialog() {
        MDAlertDialog dialog =  new MDAlertDialog.Builder(this)
                .setHeight(0.21f)
                .setWidth(0.7f)
                .setTitleVisible(true)
                .setTitleText(getString(R.string.prompt))
                .setTitleTextColor(R.color.black_light)
                .setContentText(getString(runInfo.runTime < 20 ? R.string.dialog_run_test_too_short : R.string.is_stop))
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
                        // stopRun already calls finish; dismissing afterwards closes the dialog
                        // window.
                        stopRun();
                        dialog.dismiss();
                    }
                })
                .build();
        // Avoids showing a dialog on an activity that is already closing.
        if(!isFinishing()) dialog.show();
    }

    private String sharePath = "";

    private ScreenRecorder.MyBinder myBinder;
    /**
     * On connection, the binder is kept so later shares on API 26 and later use its projection
     * directly, and the pending screenshot is taken and shared at once.
     */
    private ServiceConnection trackcon = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            myBinder = (ScreenRecorder.MyBinder) binder;
            Bitmap bitmap = Utils.getBitmap(RunGoogleActivity.this, myBinder.getMediaProjection());
            if (bitmap != null) {
                shares(bitmap);
            } else {
                Toast.makeText(RunGoogleActivity.this, getString(R.string.share_failed), Toast.LENGTH_SHORT).show();
            }
        }
    };

}
