/*
 * Tracks GPS position for an exercise session. It is a started service that starts or stops AMap
 * location updates and the AIData GPS filter when it receives a non-exported
 * "com.health.RunService.Send" broadcast. Each location fix passes through AIData.makeGps, is
 * smoothed, and is broadcast as type 1 on "com.health.RunService.Rev". While a session runs, a
 * background thread also sends a type 2 broadcast every second. onCreate must build the location
 * client before the receiver is registered; onDestroy stops any session and releases both.
 */
package com.zalderia.health.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;
import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.jni.ecganaly.AIData;
import com.zalderia.health.HealthApplication;
import com.zalderia.health.tools.YCBTLog;

public class RunService extends Service implements AMapLocationListener {
    public AMapLocationClient mlocationClient;
    double m_Longitude = 0;
    double m_Latitude = 0;
    /**
     * 0 until the first fix after warm-up has been stored, then 1. This switches output from the
     * unsmoothed filter result to averaged positions.
     */
    int m_loc_inited = 0;
    private BroadcastReceiverImpl broadcastReceiver;
    private Intent intent = new Intent("com.health.RunService.Rev");
    public AMapLocationClientOption mLocationOption = null;
    /**
     * volatile because the ticker thread reads it while the receiver sets it; clearing it ends the
     * loop after the current sleep.
     */
    volatile boolean isRun = false;
    /**
     * Counts fixes skipped at session start; beginRun resets it to 0.
     */
    private int number=0;

    private class BroadcastReceiverImpl extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields -1, so any value other than 1 stops the session.
            int run = intent.getIntExtra("run",-1);
            Log.d("ppppp",""+run);
            if(run == 1)
            beginRun();
            else{
                stoprRun();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("shengming","onStartCommand");
        // START_STICKY asks the system to recreate the service after it is killed. The intent is
        // never read, so a null restart intent needs no handling.
        return START_STICKY;
    }

    public void  refRev()
    {
        Log.d("hhhhh","2");
        IntentFilter filter=new IntentFilter();
        filter.addAction("com.health.RunService.Send");
        ContextCompat.registerReceiver(this, broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }
    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        Log.d("shengming","onCreate");
        intent.setPackage(getPackageName());
        try {
            mlocationClient = new AMapLocationClient(
                    HealthApplication.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the client cannot be built, onCreate stops here and the control receiver is never
        // registered, so start and stop broadcasts go unanswered. The null checks in onDestroy
        // cover this case.
        if (mlocationClient == null) {
            return;
        }

        mLocationOption = new AMapLocationClientOption();
        mlocationClient.setLocationListener(this);
        mLocationOption.setLocationMode(AMapLocationMode.Hight_Accuracy); // 设置连续精确定位
        mLocationOption.setInterval(1000);// 设置定位间隔(毫秒)
        mlocationClient.setLocationOption(mLocationOption);

        m_Longitude = 0;
        m_Latitude = 0;
        m_loc_inited = 0;

        broadcastReceiver = new BroadcastReceiverImpl();
        refRev();
    }
    public void beginRun() {
        // Resets warm-up and smoothing state so each session starts fresh, and initialises the
        // AIData GPS filter before location updates begin.
        m_loc_inited = 0;
        number=0;
        AIData.getInstance().initGps();
        startLocal();
        isRun = true;
        new Thread(new Runnable() {    //发出运动统计数据
            @Override
            public void run() {
                while (isRun) {
                    Intent statIntent = new Intent("com.health.RunService.Rev");
                    statIntent.setPackage(getPackageName());
                    statIntent.putExtra("type", 2);
                    sendBroadcast(statIntent);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
        System.out.println("chong----开始运动");
    }
    public void stoprRun() {
        // The ticker thread is not joined; it exits on its next check of isRun.
        AIData.getInstance().freeGps();
        isRun = false;
        stopLocal();
        System.out.println("chong----结束运动");
    }

    public void startLocal() {
        mlocationClient.startLocation();
    }
    public void stopLocal() {
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("shengming","onDestroy");
        if (isRun) {
            stoprRun();
        }
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                double lat = amapLocation.getLatitude();
                double lon = amapLocation.getLongitude();
                // The previous smoothed values are captured before this fix can overwrite the
                // fields below.
                double prevLat = m_Latitude;
                double prevLon = m_Longitude;
                double[] res = AIData.getInstance().makeGps(lon, lat);
                // A missing or wrong-length filter result falls back to the raw longitude and
                // latitude, and the fields are not updated from it here.
                if(res == null || res.length != 3) {
                    YCBTLog.e("定位过滤数据出错： long==" + lon + "--lat==" + lat);
                    res = new double[3];
                    res[0] = lon;
                    res[1] = lat;
                    res[2] = 10010;
                } else {
                    m_Longitude = res[0];
                    m_Latitude = res[1];
                }

                // The first five fixes of a session are not broadcast (number goes 0 to 5), so the
                // sixth is the first sent. The skipped fixes still feed the filter and the fields
                // above.
                if(number < 5)
                {
                    number++;
                    return;
                }
                if (m_loc_inited == 0) {
                    m_Latitude = res[1];
                    m_Longitude = res[0];
                    m_loc_inited = 1;
                } else {

                    // Averages this fix with the previous value at equal weight: a previous
                    // latitude of 30.0000 and a new one of 30.0002 give 30.0001.
                    m_Latitude = (res[1] * 0.5 + prevLat * 0.5);
                    m_Longitude = (res[0] * 0.5 + prevLon * 0.5);
                }
                intent.putExtra("type", 1);
                // pointx carries latitude and pointy carries longitude.
                intent.putExtra("pointx", m_Latitude);
                intent.putExtra("pointy", m_Longitude);
                intent.putExtra("accuracy", amapLocation.getAccuracy());
                intent.putExtra("amapLocation", amapLocation);
                sendBroadcast(intent);
            } else {
                //ErrCode是错误码，errInfo是错误信息
                Log.e("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }
        }

    }
}
