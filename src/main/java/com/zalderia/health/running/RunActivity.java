/*
 * Records a run or replays a saved one, and draws the same track on an AMap 2D map and a Google
 * map. RunService sends location fixes and timer ticks through broadcastReceiver. The
 * accelerometer sets the gate that decides whether a fix is added to the track. Heart-rate values
 * come from SubObserver as BLE byte messages and are folded into runInfo. The run button is wired
 * only once the Google map is ready and location permission is held; it starts or stops the run in
 * the service and on the band over BLE. Stopping saves runInfo and both point lists, then closes
 * the screen.
 */
package com.zalderia.health.running;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.core.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.PolylineOptions;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.wevey.selector.dialog.DialogInterface;
import com.wevey.selector.dialog.MDAlertDialog;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.model.RunInfo;
import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.service.RunService;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.LocationUtils;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements LocationSource so AMap's my-location layer calls activate and deactivate, and
 * AMapLocationListener for the fixes that client produces. Observer receives BLE data,
 * SensorEventListener the accelerometer, and OnMapReadyCallback the Google map.
 */
public class RunActivity extends BaseActivity implements LocationSource,
        AMapLocationListener, Observer, SensorEventListener,
        OnMapReadyCallback {
    /**
     * One intent is reused for every command to RunService; its "run" extra is overwritten each
     * time, with 1 to start and 2 to stop.
     */
    private Intent intentSend = new Intent("com.example.RunService.Send");
    MapView mMapView = null;
    AMap aMap;
    Button runBtn;
    /**
     * Read from stored settings with a default of 1; openALL and closeALL send the sport-type
     * payload only when it equals 1.
     */
    private int over44;
    /**
     * A fresh record for a live run, or the saved record passed in the intent for replay;
     * heartTimes, runTime and desSize are updated on it in place.
     */
    RunInfo runInfo;
    TextView runtime, kmlal, heardlal, sdlal, pslal, kllal;
    TextView gpslal;
    OnLocationChangedListener mListener;
    AMapLocationClient mlocationClient;
    AMapLocationClientOption mLocationOption;
    boolean isRun = false;
    /**
     * The previous accepted point on each map; addPoint and addPointGoogle measure from it and
     * skip repeats of it.
     */
    LatLng lastPoint;
    com.google.android.gms.maps.model.LatLng lastPointGoogle;
    private GoogleMap mGoogleMap;
    /**
     * Track points for each map; the receiver gives both lists the same coordinates, and
     * saveAction stores them under runInfo.listUuid.
     */
    List<LatLng> plist = new ArrayList<>();
    List<com.google.android.gms.maps.model.LatLng> googlePlist = new ArrayList<>();
    private SensorManager mSensorManager;
    private Sensor mSensor;
    /**
     * Ring buffer of the last 100 acceleration magnitudes, written at Acc_Data_index % 100 while
     * the index itself keeps growing.
     */
    double[] Acc_Data = new double[100];
    int Acc_Data_index = 0;
    /**
     * Set by onSensorChanged; while it is false the receiver drops location fixes instead of
     * adding them to the track.
     */
    Boolean UpdataLocationEnable = false;
    /**
     * The latest coordinates, overwritten by every RunService location broadcast and also by the
     * first good AMap fix.
     */
    double m_Latitude;
    double m_Longitude;
    /**
     * 0 until the first good AMap fix after activate, then 1; activate resets it to 0.
     */
    int m_loc_inited = 0;
    private int sportType = -1;
    /**
     * Path of the screenshot last shared; onResume deletes that file and resets this to empty, and
     * empty means there is nothing to clean up.
     */
    String sharePath = "";

    @Override
    public void update(Observable observable, Object data) {
        // Only messages whose key is 1 are parsed. When the first two bytes of the stored array
        // match the expected header, byte 4 is read unsigned as the heart value.
        Map<String, Object> map = (Map<String, Object>) data;
        if (Integer.parseInt(map.get("key").toString()) == 1) {
            byte[] b = (byte[]) map.get("");
            if (b[0] == (byte) 0x06 && b[1] == 0x01) {
                int heart = b[4] & 0xff;
                if (runInfo != null) {
                    if (runInfo.heartTimes == 0) {
                        runInfo.heartTimes = heart;
                    } else {
                        // Each new reading counts for half of the stored average: 80 then 90 gives
                        // 85, and a following 70 gives 77 after integer division.
                        runInfo.heartTimes = (runInfo.heartTimes + heart) / 2;
                    }
                }
                // The label updates even when runInfo is still null, for example before onMapReady
                // has run.
                heardlal.setText(getString(R.string.heart) + ":" + heart);
            }
        }
    }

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
        // Registered here and removed in onDestroy, so update stops once the screen is gone.
        SubObserver.getInstance().addObs(this);
        // 注册加速度传感器
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // -1 when the caller passes no sport type; openALL and closeALL then send the empty
        // payload.
        sportType = getIntent().getIntExtra("sportType", -1);
        over44 = Tools.readInt("over44", this, 1);
        runBtn = (Button) findViewById(R.id.runBtn);
        runtime = (TextView) findViewById(R.id.runtime);
        kmlal = (TextView) findViewById(R.id.kmlal);
        heardlal = (TextView) findViewById(R.id.heardlal);
        heardlal.setText(getString(R.string.heart) + ":0");
        sdlal = (TextView) findViewById(R.id.sdlal);
        pslal = (TextView) findViewById(R.id.pslal);
        kllal = (TextView) findViewById(R.id.kllal);
        gpslal = (TextView) findViewById(R.id.gpslal);
        pslal.setText("0" + '\'' + "0\"");
        // The service starts on every creation, but a run only starts when the button broadcasts
        // run=1.
        Intent intent = new Intent(RunActivity.this, RunService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(intent);
        SupportMapFragment mapAdapter = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.google_map);//获取地图对象
        // The run button and runInfo are set up in onMapReady rather than here, because both need
        // mGoogleMap.
        mapAdapter.getMapAsync(this);
        mMapView = (MapView) findViewById(R.id.map);
        // The AMap MapView needs the activity lifecycle calls; onDestroy later calls
        // mMapView.onDestroy.
        mMapView.onCreate(savedInstanceState);
        aMap = mMapView.getMap();
        if (getString(R.string.lan).equals("")) {
            aMap.setMapLanguage("");
        } else {
            aMap.setMapLanguage("");
        }
        // Zoom 17 matches the zoom used for the Google map camera.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
        bar.showShareButtonVisualable(true);
        // The share button in the title bar opens the screenshot share flow.
        bar.setRight2OnClickListener(new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                Share();
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // Without either location permission the method returns here: the run button gets no
        // listener, runInfo stays null and the receiver is never registered.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        runBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start: the label flips, RunService gets run=1, openALL sends the start payload,
                // and half a second later openHeard sends a second BLE message on the UI thread.
                if (isRun == false) {
                    isRun = !isRun;
                    runBtn.setText(getString(R.string.end));
                    intentSend.putExtra("run", 1);
                    sendBroadcast(intentSend);
                    openALL();
                    // The sleep runs on a worker thread so the UI thread is not blocked; an
                    // interruption is ignored and openHeard still runs.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    openHeard();
                                }
                            });
                        }
                    }).start();
                } else {
                    // Stopping asks for confirmation first; only the right button calls stopRun,
                    // and the left one just closes the dialog.
                    final MDAlertDialog dialog = new MDAlertDialog.Builder(RunActivity.this)
                            .setHeight(0.21f)//屏幕高度*0.21f
                            .setWidth(0.7f)//屏幕宽度*0.7f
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
                                    stopRun();
                                    dialog.dismiss();

                                }
                            })
                            .build();

                    dialog.show();
                }
            }
        });
        // A runInfo extra means a saved run is being replayed, so recording controls are hidden
        // and the stored track is drawn instead.
        runInfo = (RunInfo) getIntent().getSerializableExtra("runInfo");
        if (runInfo == null) {
            runInfo = new RunInfo();
            runInfo.type = sportType;
            // Setting the location source makes AMap call activate, which starts the location
            // client. mGoogleMap is already assigned by this point, so onLocationChanged can use
            // it.
            aMap.setLocationSource(this);// 设置定位监听
            aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        } else {
            runBtn.setVisibility(View.GONE);
            gpslal.setVisibility(View.GONE);
            // the saved points are 3D-map LatLngs; this screen's map is the 2D one
            for (com.amap.api.maps.model.LatLng p : Tools.readRunMsg(runInfo.listUuid, this)) {
                plist.add(new LatLng(p.latitude, p.longitude));
            }
            googlePlist.addAll(Tools.readRunMsgGoolge(runInfo.listUuid, this));
            makeLine();
            makeTime();
            // The start marker uses run_icon3 and the end marker run_icon4. If no points were
            // stored, the live location layer is shown instead.
            if (plist.size() > 0) {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(plist.get(0), 17));
                makePoint(plist.get(0), 0);
                makePoint(plist.get(plist.size() - 1), 1);
            } else {
                aMap.setLocationSource(this);// 设置定位监听
                aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
            }

            // The Google map gets the same start and end markers from its own list.
            if (googlePlist.size() > 0) {
                mGoogleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(googlePlist.get(0), 17));
                makePointGoogle(googlePlist.get(0), 0);
                makePointGoogle(googlePlist.get(googlePlist.size() - 1), 1);
            }
            heardlal.setText(getString(R.string.heart) + ":"
                    + runInfo.heartTimes);
        }
        // The receiver is registered in both branches, so a replayed run also receives RunService
        // ticks.
        runRev();

    }

    /**
     * Stores a screenshot from Utils.myShot in the media store and records its file path so
     * onResume can delete it. It then opens a chooser to send the image; any failure is only
     * printed.
     */
    public void Share() {
        try {
            String pathofBmp = MediaStore.Images.Media.insertImage(getApplicationContext()
                            .getContentResolver(),
                    Utils.myShot(this), null, null);
            Uri uri = Uri.parse(pathofBmp);
            sharePath = Utils.getRealPathFromURI(getApplicationContext(), uri);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("image/*");
            startActivity(Intent.createChooser(shareIntent, getTitle()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检测GPS是否打开
     * boolean
     */
    public static boolean isOpenGpsService(Context context) {
        // Only the GPS provider is checked; a null context or a missing LocationManager gives
        // false.
        if (context != null) {
            LocationManager locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            // 通过GPS卫星定位，定位级别可以精确到街（通过24颗卫星定位，在室外和空旷的地方定位准确、速度快）
            boolean gps = locationManager != null && locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            return gps;
        }
        return false;
    }

    /**
     * 提示用户打开GPS
     */
    public void showLocation() {
        // The settings button opens the system location settings; cancel closes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(
                true).setTitle(getString(R.string.gpsNotOpen))
                .setMessage(
                        getString(R.string.gpsTip));
        builder.setPositiveButton(getString(R.string.goSetting),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(android.content.DialogInterface dialog, int id) {
                        dialog.cancel();
                        Intent intent = new Intent(
                                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
        builder.setNegativeButton(getString(R.string.cancel),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(android.content.DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void backAction() {
        // While a run is in progress, back shows the same confirmation as the run button;
        // otherwise the screen closes without saving.
        if (isRun) {
            final MDAlertDialog dialog = new MDAlertDialog.Builder(RunActivity.this)
                    .setHeight(0.21f)//屏幕高度*0.21f
                    .setWidth(0.7f)//屏幕宽度*0.7f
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
                            stopRun();
                            dialog.dismiss();

                        }
                    })
                    .build();

            dialog.show();
        } else {
            finish();
        }
    }

    public void stopRun() {
        // isRun is toggled rather than set, so this assumes it is called only while running. The
        // stop broadcast and closeALL go out before saveAction writes the records and finish
        // closes the screen.
        isRun = !isRun;
        runBtn.setText(getString(R.string.start));
        intentSend.putExtra("run", 2);
        sendBroadcast(intentSend);
        closeALL();
        saveAction();
        finish();
    }

    public void saveAction() {
        // All three records are keyed by runInfo.listUuid, which onMapReady uses to read the
        // points back when a run is replayed.
        Tools.addRun(runInfo, this);
        Tools.addRunMsg(plist, runInfo.listUuid, this);
        Tools.addRunMsgGoogle(googlePlist, runInfo.listUuid, this);
    }

    protected void onDestroy() {
        super.onDestroy();
        // The stop broadcast and closeALL are sent here too, so a run ends even without stopRun;
        // after stopRun they go out a second time.
        intentSend.putExtra("run", 2);
        sendBroadcast(intentSend);
        // isRegister is false when onMapReady returned early for lack of permission, since the
        // receiver was never registered then.
        if (isRegister)
            unregisterReceiver(broadcastReceiver);
        closeALL();
        mMapView.onDestroy();
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
        }
        mSensorManager.unregisterListener(this);
        SubObserver.getInstance().delObs(this);
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes come from the AMap client started in activate; once deactivate clears mListener
        // they are ignored.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                // The first good fix sets m_Latitude and m_Longitude, marks the spot on the Google
                // map with run_icon4, and points that camera at it with zoom 17 and tilt 25.
                if (m_loc_inited == 0) {
                    m_Latitude = amapLocation.getLatitude();
                    m_Longitude = amapLocation.getLongitude();
                    m_loc_inited = 1;
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new com.google.android.gms.maps.model.LatLng(
                                    amapLocation.getLatitude(),
                                    amapLocation.getLongitude())).zoom(17)
                            .bearing(0).tilt(25).build();

                    com.google.android.gms.maps.model.LatLng gpsLatlng = new com.google.android.gms.maps.model.LatLng(
                            amapLocation.getLatitude(),
                            amapLocation.getLongitude());

                    mGoogleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions().position(gpsLatlng)
                            .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.run_icon4))));
                    mGoogleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory
                            .newCameraPosition(cameraPosition));
                } else {
                    double latitude = amapLocation.getLatitude();
                    double longitude = amapLocation.getLongitude();

                    // Later fixes have their coordinates replaced with m_Latitude and m_Longitude,
                    // which the receiver overwrites on each RunService broadcast, so the blue dot
                    // shows that position.
                    amapLocation.setLatitude(m_Latitude);
                    amapLocation.setLongitude(m_Longitude);
                }
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点

                // AMap's accuracy also updates the GPS label, alongside the updates from
                // RunService broadcasts.
                changeGPS(amapLocation.getAccuracy());
            } else {
                // Failed fixes are only logged, with the error code and message; the label and map
                // are left as they are.
                String errText = "" + amapLocation.getErrorCode() + ": "
                        + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);

            }
        }
    }

    protected void onResume() {
        super.onResume();
        // Registered on every resume but unregistered only in onDestroy.
        mSensorManager.registerListener(this, mSensor,
                SensorManager.SENSOR_DELAY_GAME);
        boolean open = isOpenGpsService(getApplicationContext());
        if (!open) {
            // Without GPS the prompt is shown, and screenshot cleanup waits for a later resume.
            showLocation();
        } else {
            if (sharePath.equals("")) {

            } else {
                // Removes the media store row whose file path matches, then the file itself, and
                // clears sharePath so the cleanup happens only once.
                String where = MediaStore.Images.Media.DATA + "=?";
                getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, new String[]{sharePath});
                Utils.deleteFile(sharePath);
                sharePath = "";
            }
        }
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            // 设置定位监听
            mlocationClient.setLocationListener(this);
            // 设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
            // 注意设置合适的定位时间的间隔（最小间隔支持为2000ms），并且在合适时间调用stopLocation()方法来取消定位请求
            // 在定位结束后，在合适的生命周期调用onDestroy()方法
            // 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
            mlocationClient.startLocation();
            m_Longitude = 0;
            m_Latitude = 0;
            m_loc_inited = 0;

        }
    }

    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * Handles RunService broadcasts: type 1 is a location fix with its accuracy, and type 2 is a
     * timer tick.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            if (type == 1) {
                double x = intent.getDoubleExtra("pointx", 0), y = intent
                        .getDoubleExtra("pointy", 0);
                float on = intent
                        .getFloatExtra("accuracy", (float) 0.0);
                // Stored before any check, so the AMap blue dot follows every fix, even one that
                // is not added to the track.
                m_Latitude = x;
                m_Longitude = y;
                // A point is kept only while the accelerometer gate is open and accuracy is below
                // 300. A fix without an accuracy extra reads as 0 and passes this check, but
                // addPoint still drops a point at (0,0).
                if (UpdataLocationEnable && on < 300) {
                    LatLng lat = new LatLng(x, y);

                    com.google.android.gms.maps.model.LatLng gpsLatlng = new com.google.android.gms.maps.model.LatLng(
                            x, y);
                    addPoint(lat);
                    addPointGoogle(gpsLatlng);
                }
                // The GPS label updates on every fix, whether or not the point was kept.
                changeGPS(on);
            } else if (type == 2) {
                // 每秒计时一次
                runInfo.runTime = runInfo.runTime + 1;
                // Each tick adds one to runTime and redraws the clock label.
                makeTime();
            }
        }
    };

    private boolean isRegister = false;

    public void runRev() {
        // Listens only for the action RunService sends on; unregistering happens in onDestroy.
        IntentFilter it = new IntentFilter();
        it.addAction("com.example.RunService.Rev");
        registerReceiver(broadcastReceiver, it);
        isRegister = true;
    }

    public void changeGPS(float on) {
        // Accuracy above 0 and below 300 shows good, 300 or more shows bad, and 0 or less shows no
        // signal; for example, 120 gives good and 450 gives bad.
        if (on > 0) {
            if (on >= 800) {
                gpslal.setText(getString(R.string.gps_bad));
            } else if (on >= 300 && on < 800) {
                gpslal.setText(getString(R.string.gps_bad));
            } else {
                gpslal.setText(getString(R.string.gps_good));
            }
        } else {
            gpslal.setText(getString(R.string.gps_none));
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always goes through backAction, so a running session asks for confirmation
            // before closing.
            backAction();
        }
        return false;
    }

    // 控制时间显示函数
    public void makeTime() {
        String time = "";
        // runTime is split into seconds, minutes and hours: for example, 3725 gives 5 seconds,
        // (3720 / 60) % 60 = 2 minutes and 1 hour, which shows as "01:02:05".
        int run = runInfo.runTime % 60;
        int all = (runInfo.runTime - run) / 60 % 60;
        int h = (runInfo.runTime - run - all * 60) / 3600;
        if (run < 10) {
            time = ":0" + run;
        } else {
            time = ":" + run;
        }
        if (all < 10) {
            time = ":0" + all + time;
        } else {
            time = ":" + all + time;
        }
        if (h < 10) {
            time = "0" + h + time;
        } else {
            time = h + time;
        }
        runtime.setText(time);
    }

    // 增加一条记录
    public void addPoint(LatLng lat) {
        // (0,0) is treated as no fix and dropped. The first point seeds lastPoint, is still added,
        // and is measured against itself.
        if (lat.latitude == 0 && lat.longitude == 0) {
            return;
        }
        if (lastPoint == null) {
            lastPoint = new LatLng(lat.latitude, lat.longitude);
        } else if (lastPoint.latitude == lat.latitude
                && lastPoint.longitude == lat.longitude) {
            return;
        }
        // The result of LocationUtils.getDistance is divided by 1000 and added to desSize; a
        // result of 250 adds 0.25 to the distance shown in kmlal.
        runInfo.desSize = runInfo.desSize
                + (float) LocationUtils.getDistance(lat.latitude, lat.longitude,
                lastPoint.latitude, lastPoint.longitude) / 1000;
        DecimalFormat fnum = new DecimalFormat("0.00");
        kmlal.setText(fnum.format(runInfo.desSize) + "");
        plist.add(lat);
        // The line is redrawn before lastPoint moves on to the new point.
        makeLine();
        lastPoint = new LatLng(lat.latitude, lat.longitude);
    }

    // 距离已在addPoint中累计，这里只记录谷歌地图的轨迹点
    public void addPointGoogle(com.google.android.gms.maps.model.LatLng latGoogle) {
        // Uses the same (0,0) and repeat filtering as addPoint, but against lastPointGoogle;
        // makeLine runs again here, so each accepted fix redraws twice.
        if (latGoogle.latitude == 0 && latGoogle.longitude == 0) {
            return;
        }
        if (lastPointGoogle == null) {
            lastPointGoogle = new com.google.android.gms.maps.model.LatLng(latGoogle.latitude, latGoogle.longitude);
        } else if (lastPointGoogle.latitude == latGoogle.latitude
                && lastPointGoogle.longitude == latGoogle.longitude) {
            return;
        }
        DecimalFormat fnum = new DecimalFormat("0.00");
        kmlal.setText(fnum.format(runInfo.desSize) + "");
        googlePlist.add(latGoogle);
        makeLine();
        lastPointGoogle = new com.google.android.gms.maps.model.LatLng(latGoogle.latitude, latGoogle.longitude);
    }

    // 控制线条显示函数
    public void makeLine() {
        // Also refreshes every numeric label, calling runInfo.makeKmh before kmh and ps are read.
        DecimalFormat fnum = new DecimalFormat("0.00");
        kmlal.setText(fnum.format(runInfo.desSize) + "");
        runInfo.makeKmh();
        sdlal.setText(fnum.format(runInfo.kmh) + "");
        pslal.setText(runInfo.ps);
        // 消耗=千米*60*1.036
        kllal.setText((int) (runInfo.desSize * 60 * 1.036) + "kcal");
        // Lines are drawn only once the AMap list holds two points. Each call adds a new polyline
        // over the whole list on both maps, rather than extending the previous one.
        if (plist.size() > 1) {
            PolylineOptions m = new PolylineOptions();
            m.addAll(plist);
            m.width(15);
            m.color(Color.RED);
            aMap.addPolyline(m);

            com.google.android.gms.maps.model.PolylineOptions mGooglePolylineOptions = new com.google.android.gms.maps.model.PolylineOptions();
            mGooglePolylineOptions.addAll(googlePlist);
            mGooglePolylineOptions.width(15);
            mGooglePolylineOptions.color(Color.RED);

            mGoogleMap.addPolyline(mGooglePolylineOptions);
        }
    }

    // 控制标点
    public void makePoint(LatLng lat, int i) {
        // i of 0 gives the start icon run_icon3; any other value gives run_icon4.
        if (i == 0) {
            aMap.addMarker(new com.amap.api.maps2d.model.MarkerOptions()
                    .position(lat)
                    .icon(com.amap.api.maps2d.model.BitmapDescriptorFactory.fromBitmap(BitmapFactory
                            .decodeResource(getResources(), R.mipmap.run_icon3))).draggable(true));
        } else {
            aMap.addMarker(new com.amap.api.maps2d.model.MarkerOptions()
                    .position(lat)
                    .icon(com.amap.api.maps2d.model.BitmapDescriptorFactory.fromBitmap(BitmapFactory
                            .decodeResource(getResources(), R.mipmap.run_icon4))).draggable(true));
        }
    }

    public void makePointGoogle(com.google.android.gms.maps.model.LatLng lat, int i) {
        // The same icon choice as makePoint, on the Google map.
        if (i == 0) {
            mGoogleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
                    .position(lat)
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                            .decodeResource(getResources(), R.mipmap.run_icon3))).draggable(true));
        } else {
            mGoogleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
                    .position(lat)
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                            .decodeResource(getResources(), R.mipmap.run_icon4))).draggable(true));
        }
    }

    public void openALL() {
        // When over44 is 1 and a sport type was given, the payload ends with that type; otherwise
        // Tools.makeSend frames an empty payload. Both branches send through the application-wide
        // BleHandler.
        if (over44 != 1 || sportType == -1) {
            byte[] data = Tools.makeSend(new byte[]{});
            BleHandler.getInstance(
                    getApplication()).sendMsg(data);
        } else {
            byte[] data = Tools.makeSend(new byte[]{0x03, 12, 1, (byte) sportType});
            BleHandler.getInstance(
                    getApplication()).sendMsg(data);
        }

    }

    public void closeALL() {
        // Mirrors openALL; the non-empty payload differs only in its third byte, 0 here and 1 in
        // openALL.
        if (over44 != 1 || sportType == -1) {
            byte[] data = Tools.makeSend(new byte[]{});
            BleHandler.getInstance(
                    getApplication()).sendMsg(data);
        } else {
            byte[] data = Tools.makeSend(new byte[]{0x03, 12, 0, (byte) sportType});
            BleHandler.getInstance(
                    getApplication()).sendMsg(data);
        }
    }

    public void openHeard() {
        // Sends an empty payload framed by Tools.makeSend; it runs 500 ms after openALL when a run
        // starts.
        byte[] data = Tools.makeSend(new byte[]{});
        BleHandler.getInstance(
                getApplication()).sendMsg(data);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.d("vhen", accuracy + "");
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = {event.values[0], event.values[1], event.values[2]};
        Log.d("kkkkkkkkkkk", values[0] + " " + values[1] + " " + values[2]);

        double xq = values[0] * values[0];
        double yq = values[1] * values[1];
        double zq = values[2] * values[2];
        // The magnitude of the acceleration vector; for example, (0, 0, 9.8) gives 9.8.
        double asum = Math.sqrt(xq + yq + zq);
        Acc_Data[Acc_Data_index % 100] = asum;
        Acc_Data_index++;
        // Comparison starts only after the buffer has been filled once.
        if (Acc_Data_index > 100) {
            // 加速度变化足够大时才认为在移动，允许记录轨迹点
            double dt = asum - Acc_Data[(Acc_Data_index + 1) % 100];
            // A change of more than 0.2 m/s² opens the gate and anything smaller closes it; this
            // is decided again on every sample.
            if (Math.abs(dt) > 0.2) {
                UpdataLocationEnable = true;
            } else {
                UpdataLocationEnable = false;
            }
        }
    }
}
