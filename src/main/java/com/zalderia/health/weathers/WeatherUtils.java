/*
 * Finds the phone's city, fetches current weather and today's and tomorrow's forecast, caches it
 * in SPUtils, shows it in up to three bound TextViews and sends it to the connected band over BLE.
 * weatherFunction either serves a cache entry less than an hour old or calls init, which starts
 * AMap location. The location listener passes the city to getWeather, whose HTTP reply goes
 * through the main-thread handler. If that reply fails or cannot be parsed, the handler falls back
 * to AMap weather search. Three failed AMap fixes hand over to Google fused location plus
 * geocoding. All state is held in static fields, so every caller shares one context, one set of
 * views and one location client.
 */
package com.zalderia.health.weathers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.os.ConfigurationCompat;
import androidx.fragment.app.FragmentActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.weather.LocalDayWeatherForecast;
import com.amap.api.services.weather.LocalWeatherForecastResult;
import com.amap.api.services.weather.LocalWeatherLive;
import com.amap.api.services.weather.LocalWeatherLiveResult;
import com.amap.api.services.weather.WeatherSearch;
import com.amap.api.services.weather.WeatherSearchQuery;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.zalderia.health.HealthApplication;
import com.zalderia.health.R;
import com.zalderia.health.instruct.InstructTools;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.PermissionUtil;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.WeatherCodeTools;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Static-only helper; every field below is process-wide and is overwritten by whichever screen
 * called weatherFunction last.
 */
public class WeatherUtils {
    /**
     * Message.what used for the weather server's reply, posted from getWeather's HTTP callback to
     * the handler below.
     */
    static final int TEMP = 1001;
    /**
     * Created lazily by init and torn down (stopLocation, onDestroy, set to null) after a usable
     * fix, a parsed reply or the third failure, so the next init builds a new client.
     */
    private static AMapLocationClient mlocationClient;
    /**
     * Views bound by the four-argument weatherFunction; they stay null for the one-argument form,
     * and setUiUpdate skips null views.
     */
    private static TextView tv_temp_now;
    private static TextView tv_city;
    private static TextView tv_temp_between;
    /**
     * Context shared by the listener, handler and search callbacks for SPUtils access; set by both
     * weatherFunction overloads and by getWeather/setUiUpdate to the application when null.
     */
    public static Context c;
    /**
     * Failed AMap fixes since init; reaching 3 switches to Google location. Reset on success, in
     * init and at the handover.
     */
    private static int count = 0;
    /**
     * Single listener instance reused by every searchPoiGetWeather call, created on first use.
     */
    private static OnWeatherSearchListenerImpl onWeatherSearchListener;
    /**
     * Rebuilt on every failed fix from the AMap error code and info, only for logging.
     */
    private static String errText;
    /**
     * Kept across init calls so the same option object is reconfigured rather than reallocated.
     */
    private static AMapLocationClientOption mLocationOption;
    /**
     * 回调监听
     */
    private static AMapLocationListener mListener = new AMapLocationListener() {

        // Called about every 3 s while the client runs (see init); each call either ends the
        // lookup by requesting weather or counts one failure.
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Error code 0 is AMap's success; a null location or any other code is a failure
            // handled in the else branch.
            if (null != aMapLocation && aMapLocation.getErrorCode() == 0) {
                System.out.println(""+aMapLocation.getLatitude() + ": " + aMapLocation.getLongitude() + "--" + aMapLocation.getCountry()+"--"+aMapLocation.getCity());
                // The country is stored now so getWeather can read it back from SPUtils and send
                // it with the request.
                SPUtils.put(c, "country", aMapLocation.getCountry()+"");
                // The checks call methods on getCity/getCountry/getProvince, which may be null, so
                // a failure is caught here and city keeps its previous value.
                try {
                    /*海外或者定位不到*/
                    if(aMapLocation.getCity().contains("")||aMapLocation.getCountry().contains("")||aMapLocation.getProvince().contains("")){
                        city="";
                    }else if(aMapLocation.getCity().contains("")||aMapLocation.getCountry().contains("")||aMapLocation.getProvince().contains("")){
                        city="";
                    }else if(aMapLocation.getCity().contains("")||aMapLocation.getCountry().contains("")||aMapLocation.getProvince().contains("")){
                        city="";
                    }else{
                        // Picks the most specific non-empty place name: city, then province, then
                        // country.
                        if (aMapLocation.getCity()!=null && !"".equals(aMapLocation.getCity())) {
                            city = aMapLocation.getCity();
                        }else if (aMapLocation.getProvince()!=null && !"".equals(aMapLocation.getProvince())) {
                            city = aMapLocation.getProvince();
                        }else if (aMapLocation.getCountry()!=null && !"".equals(aMapLocation.getCountry())) {
                            city = aMapLocation.getCountry();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only a non-empty name that does not contain the string 中华人民共和国 starts a weather
                // request; anything else counts as a failed fix.
                if (city!=null && !city.isEmpty() && !city.contains("中华人民共和国")) {
                    //请求城市天气情况
                    Map<String,Float> temp=GCJ2WGS.changedGps(aMapLocation.getLatitude(),aMapLocation.getLongitude());
                    // Sent as "lon,lat", longitude first, built from the values GCJ2WGS.changedGps
                    // returns for the AMap fix.
                    coordinate=temp.get("lon")+","+temp.get("lat");
                    fullName=aMapLocation.getCountry()+"_"+aMapLocation.getAddress();
                    System.out.println(""+fullName+"----"+coordinate);
                    // Requests weather before the client is torn down, so later fixes cannot start
                    // a second request while this one is in flight.
                    getWeather(city);
                    // Stopping here ends the 3 s update cycle; count is reset so a later init
                    // starts from zero.
                    if(mlocationClient != null) {
                        mlocationClient.stopLocation();
                        mlocationClient.onDestroy();
                        mlocationClient = null;
                        count = 0;
                    }
                }else {
                    //高德地图定位失败时，定位3次后用google地图定位
                    count++;
                }

            } else {
                // A null location logs an empty message but still counts as a failure.
                errText="";
                if (aMapLocation != null) {
                    errText +=aMapLocation.getErrorCode()+ ": " + aMapLocation.getErrorInfo();
                }
                System.out.println(""+errText);
                //高德地图定位失败时，定位3次后用google地图定位
                count++;
            }


            // With a 3 s interval, three failures arrive about 9 s after start; the null check
            // makes the handover happen once, because the client is nulled right away.
            if (count >= 3) {
                if(mlocationClient != null){
                    mlocationClient.stopLocation();
                    mlocationClient.onDestroy();
                    mlocationClient = null;
                    count = 0;
                    gooleLocation(c);
                }

            }
        }
    };
    /**
     * Filled by the location callbacks and read by getWeather; city is also restored from the
     * SPUtils cache by weatherFunction and used as the fallback search key.
     */
    private static String coordinate="",fullName="",city;
    /**
     * Bound to the main looper, so UI and cache updates from HTTP callbacks run on the main
     * thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()){
        @SuppressLint("MissingPermission")
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Defaults used when the reply has no entry for today: empty min/max strings and code
            // 0.
            int cond_code=0;
            String tmp="",tmp_min="",tmp_max="";
            // Handles two messages: the weather reply (TEMP) and the BLE timeout posted by
            // weatherFunction.
            switch (msg.what){
                case TEMP:
                        // getWeather posts only non-null bodies, so the null branch is reached
                        // only by a message sent without a body.
                        if(msg.obj!=null){
                            String weather=(String) msg.obj;
                            System.out.println("dev-----msg=="+weather);
                            try {
                                // The reply must parse into WeatherBean with code 0; a non-zero
                                // code or a parse exception both fall back to AMap weather search
                                // for the same city.
                                WeatherBean bean=new Gson().fromJson(weather,WeatherBean.class);
                                if(bean!=null && bean.code==0){
                                    WeatherBean.Data Data=bean.data;
                                    if(Data!=null && !"".equals(Data)){
                                        cond_code=Data.condCode;
                                        tmp=Data.tmp;
                                        if(Data.weather!=null){
                                            for(WeatherBean.Data.Weather weather1:Data.weather){
                                                // Entries are matched by their date string against
                                                // today's and tomorrow's "yyyy-MM-dd"; entries for
                                                // other days are ignored.
                                                if(getStringDate().equals(weather1.date)){
                                                    tmp_max=weather1.tmpMax;
                                                    tmp_min=weather1.tmpMin;
                                                }else if(getTomorrowStringDate().equals(weather1.date)){
                                                    // Tomorrow's values are only cached for other
                                                    // readers; they are not shown here or sent to the
                                                    // band.
                                                    SPUtils.put(c,"tomorrow_cond_code_d",weather1.condCodeD);
                                                    SPUtils.put(c,"tomorrow_tmp_min",weather1.tmpMin);
                                                    SPUtils.put(c,"tomorrow_tmp_max",weather1.tmpMax);
                                                }
                                            }
                                        }
                                        // Saved even when empty, so a reply without a today entry
                                        // stores empty min/max; the next weatherFunction call then
                                        // finds empty values and locates again instead of using
                                        // the cache.
                                        SPUtils.put(c,"tmp_max", tmp_max);
                                        SPUtils.put(c,"tmp_min", tmp_min);
                                        SPUtils.put(c,"cond_code", cond_code);
                                        SPUtils.put(c,"tmp",tmp);
                                        // Cache time is stored in seconds, matching the one-hour
                                        // check in weatherFunction.
                                        SPUtils.put(c,"weather_cache_time",System.currentTimeMillis()/1000);
                                        // Called before the client teardown, so the UI and band
                                        // update even if the teardown throws.
                                        setUiUpdate(tmp, tmp_min, tmp_max, cond_code);
                                        if(mlocationClient != null) {
                                            mlocationClient.stopLocation();
                                            mlocationClient.onDestroy();
                                            mlocationClient = null;
                                        }

                                    }

                                }else {
                                    //处理其他状态
                                    searchPoiGetWeather(c,city);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                searchPoiGetWeather(c,city);
                            }
                        }else {
                            //网络请求失败
                            searchPoiGetWeather(c,city);

                        }


                    break;
                // Timeout message posted 5 s after weatherFunction when HealthApplication.isSend
                // is set; setUiUpdate removes it if weather arrives first.
                case 100101:
                    // Once set, setUiUpdate stops sending weather to the band until the next
                    // weatherFunction call clears the flag.
                    isTimeOut=true;
                    // On timeout, the real-time step instruction is queued with MyBleService
                    // instead of waiting for weather.
                    if(HealthApplication.isSend){
                        MyBleService.getInstance().pushRealDataQueue(InstructTools.openRealTimeStep(),2);
                    }
                    break;
            }
        }
    };
    /**
     * 初始化并开始定位
     */
    private static void init(){
        // Without location permission nothing starts, and the views keep whatever they showed
        // before.
        if (!PermissionUtil.hasLocationPermission(c)) {
            return;
        }

        // Resets the failure count so a leftover count from an earlier run cannot trigger an early
        // handover.
        count = 0;

        //初始化定位
        if (mlocationClient == null) {
            try {
                // Uses the application context so the client does not hold on to an Activity; if
                // construction throws, the client stays null and the block below is skipped.
                mlocationClient = new AMapLocationClient(HealthApplication.getInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        //初始化定位参数
        if (mLocationOption == null) {
            mLocationOption = new AMapLocationClientOption();
        }
        // The listener and options are set again each call, so a reused client picks up the same
        // settings.
        if (mlocationClient != null) {
            //设置定位回调监听
            mlocationClient.setLocationListener(mListener);
            //设置高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置是否只定位一次,默认为false
            mLocationOption.setOnceLocationLatest(false);
            // Continuous mode with a 3 s interval; the listener ends the cycle itself by
            // destroying the client.
            mLocationOption.setInterval(3000);
            mlocationClient.setLocationOption(mLocationOption);
            // Stopping first turns a call on an already running client into a restart instead of a
            // no-op.
            mlocationClient.stopLocation();
            mlocationClient.startLocation();
        }
    }

    /**
     * Entry point without views: runs the same cache-or-locate logic, so only the cache and the
     * band are updated. The default cond_code when absent is 0.
     */
    @SuppressLint("MissingPermission")
    public static void weatherFunction(Context context){
        // Clears the timeout from a previous run, so this run may push weather to the band again.
        isTimeOut=false;
        if(HealthApplication.isSend){
            // Arms the 5 s timeout handled by case 100101 in the handler.
            handler.sendEmptyMessageDelayed(100101,5000);
        }

        //获取当前时间

        c=context;
        // Age check in seconds. The default 100 makes a missing entry look decades old, so the
        // first run always locates. For example, cached at 1000 and now 4000 gives 3000 < 3600, so
        // the cache is used; at 4700 it gives 3700, so the app locates again.
        long now=System.currentTimeMillis()/1000;
        if(now-(Long) SPUtils.get(c,"weather_cache_time",100L)<60*60){
            int cond_code=(int)SPUtils.get(c,"cond_code",0);
            String tmpmin=(String)SPUtils.get(c,"tmp_min","");
            String tmpmax=(String)SPUtils.get(c,"tmp_max","");
            String tmp=(String)SPUtils.get(c,"tmp","");
            city= (String) SPUtils.get(c,"city","");
            System.out.println("dev----------weather---"+tmpmin+"--"+tmpmax+"--"+tmp+"--"+city);
            // Any empty cached temperature counts as a miss and triggers a new location run even
            // inside the hour.
            if("".equalsIgnoreCase(tmp)
                    ||"".equalsIgnoreCase(tmpmin)
                    ||"".equalsIgnoreCase(tmpmax)){
                init();
            }else {
                setUiUpdate(tmp,tmpmin,tmpmax,cond_code);
            }
        }else {
            init();
        }
    }
    /**
     * Same flow as the one-argument overload, but it binds the three views first and defaults
     * cond_code to 100 when absent.
     */
    @SuppressLint("MissingPermission")
    public static void weatherFunction(Context context, TextView temp_now, TextView city_text, TextView temp){
        isTimeOut=false;
        if(HealthApplication.isSend){
            handler.sendEmptyMessageDelayed(100101,5000);
        }
        // Returns before storing the context or views when any view is null, after the timeout has
        // already been armed.
        if (temp_now == null || city_text == null || temp==null) {
           return;
        }
        tv_temp_now=temp_now;
        tv_city=city_text;
        tv_temp_between=temp;
        //获取当前时间

        c=context;
        long now=System.currentTimeMillis()/1000;
        // Identical one-hour cache rule as the other overload.
        if(now-(Long) SPUtils.get(c,"weather_cache_time",100L)<60*60){
            int cond_code=(int)SPUtils.get(c,"cond_code",100);
            String tmpmin=(String)SPUtils.get(c,"tmp_min","");
            String tmpmax=(String)SPUtils.get(c,"tmp_max","");
            String tmp=(String)SPUtils.get(c,"tmp","");
            city=(String)SPUtils.get(c,"city","");
            System.out.println("dev2----------weather---"+tmpmin+"--"+tmpmax+"--"+tmp+"--"+city);
            if("".equalsIgnoreCase(tmp)
                    ||"".equalsIgnoreCase(tmpmin)
                    ||"".equalsIgnoreCase(tmpmax)){
                init();
            }else {
                setUiUpdate(tmp,tmpmin,tmpmax,cond_code);
            }
        }else {
            init();
        }
    }
    /**
     * Set by the timeout message, cleared at the start of each weatherFunction call.
     */
    private static boolean isTimeOut;
    /**
     * Gathers the last known city, coordinate, address and device MAC into a JSON body and posts
     * it asynchronously; the reply continues in the handler as a TEMP message.
     */
    private static void getWeather(String city) {
        if (c == null) {
            c = HealthApplication.getInstance();
        }
        // The MAC stays empty when no BLE device is bound.
        String mac= "";
        if (BleHandler.getInstance(c).myDevice != null && BleHandler.getInstance(c).myDevice.getAddress()!=null) {
            mac= BleHandler.getInstance(c).myDevice.getAddress();
        }
        // The city is saved before the request, so the fallback search and the next cache read use
        // it even if the request fails.
        SPUtils.put(c,"city",city);
        country=(String)SPUtils.get(c,"country","");
        // Keys with empty names overwrite each other in the HashMap, so only one such entry
        // reaches the JSON.
        Map<String,String> map=new HashMap<>();
        map.put("location",city);
        map.put("phone", Tools.readString("phonexxx",c,""));
        map.put("coordinate",coordinate);
        map.put("mac",mac);
        map.put("fullName",fullName);
        map.put("country",country);
        map.put("type","Android");
        map.put("token", (String) SPUtils.get(c,"token",""));
        map.put("","");
        map.put("client","");
        map.put("","");
        // Only the success callback is overridden, so a failed request leaves the timeout and
        // cache as they were.
        HttpUtils.getInstance().postJsonMsgAsynHttp(c, "https://weather.example/api/getWeather", new Gson().toJson(map), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                if (msg != null) {
                    // The reply is handed to the main-looper handler rather than processed on the
                    // HTTP thread.
                    Message msg1 = new Message();
                    msg1.what = TEMP;
                    msg1.obj = msg;
                    handler.sendMessage(msg1);
                    System.out.println("dev---------weather_result==" + msg);
                }

            }
        });
    }
    /**
     * Filled in getWeather from the value the location listener stored.
     */
    private static String country;
    /**
     * One-byte weather code, reused by both send methods.
     */
    private static byte[] code;
    /**
     * 发送数据给手环
     * @param cond_code 天气
     * @param tmp_min 最低温度
     * @param tmp_max 最高温度
     * @param tmp 当前温度
     */
    public static void sendToDeviceUpdate(int cond_code, String tmp_min, String tmp_max, String tmp) {
        // The arguments must be non-null, because length() and split() are called on them
        // directly.
        int iamin = tmp_min.length();
        byte[] aminString = new byte[iamin];
        try {
            // Keeps only the integer part: "23.6" becomes "23" and "-3.2" becomes "-3". A string
            // like "." splits into an empty array, so the length check leaves it unchanged instead
            // of indexing out of range.
            String[] amin=tmp_min.split("\\.");
            if(amin.length!=0){
                tmp_min=amin[0];
            }
            // UTF-8 gives one byte per digit or minus sign, so "-3" is 2 bytes.
            aminString = tmp_min.getBytes("utf-8");
            int iamax = tmp_max.length();
            byte[] amaxString = new byte[iamax];
            String[] amax=tmp_max.split("\\.");
            if(amax.length!=0){
                tmp_max=amax[0];
            }
            amaxString = tmp_max.getBytes("utf-8");
            int itmp = tmp.length();
            byte[] tmpString = new byte[itmp];
            String[] atmp=tmp.split("\\.");
            if(atmp.length!=0){
                tmp=atmp[0];
            }
            tmpString = tmp.getBytes("utf-8");
            byte[] code1=new byte[]{};
            // Maps the condition code through WeatherCodeTools to one byte, the same mapping
            // setUiUpdate uses for its icon.
            code =new byte[]{(byte) WeatherCodeTools.getWeatherCode(cond_code)};

            code1=MyBleService.byteMerger(code1,code);
            byte[] content1=new byte[]{};
            content1=MyBleService.byteMerger(content1,aminString);
            byte[] content2=new byte[]{};
            content2=MyBleService.byteMerger(content2,amaxString);
            byte[] content3=new byte[]{};
            content3=MyBleService.byteMerger(content3,tmpString);

            // Payload order is min, max, current, then the code byte. For example, min "18.4", max
            // "26" and current "22.9" give the digits 18, 26 and 22 plus one code byte, 7 bytes
            // before Tools.makeSend.
            byte[] all=new byte[]{};
            all=MyBleService.byteMerger(all,content1);
            all=MyBleService.byteMerger(all,content2);
            all=MyBleService.byteMerger(all,content3);
            all=MyBleService.byteMerger(all,code1);

            // A single-thread executor runs the chunks one at a time in submit order; the 150 ms
            // sleep after each send spaces the BLE writes.
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            final byte[] finalBytes = Tools.makeSend(all);
            // The framed packet is passed with 182 to MyBleService.splitAry, and each chunk in the
            // returned list is sent as its own write.
            List<byte[]> list = MyBleService.splitAry(finalBytes, 182);
            for (final byte[] arrays : list) {
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        BleHandler.getInstance(HealthApplication.getInstance()).sendMsg(arrays);
                        try {
                            Thread.sleep(150);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same encoding and chunked send as sendToDeviceUpdate, with each chunk also logged in hex via
     * Tools.logbyte; nothing in this class calls it.
     */
    public static void sendToDeviceUpdateTomorrow(int cond_code, String tmp_min, String tmp_max, String tmp) {
        int iamin = tmp_min.length();
        byte[] aminString = new byte[iamin];
        try {
            // Integer parts only, as in sendToDeviceUpdate: "7.9" becomes "7".
            String[] amin=tmp_min.split("\\.");
            if(amin.length!=0){
                tmp_min=amin[0];
            }
            aminString = tmp_min.getBytes("utf-8");
            int iamax = tmp_max.length();
            byte[] amaxString = new byte[iamax];
            String[] amax=tmp_max.split("\\.");
            if(amax.length!=0){
                tmp_max=amax[0];
            }
            amaxString = tmp_max.getBytes("utf-8");
            int itmp = tmp.length();
            byte[] tmpString = new byte[itmp];
            String[] atmp=tmp.split("\\.");
            if(atmp.length!=0){
                tmp=atmp[0];
            }
            tmpString = tmp.getBytes("utf-8");
            byte[] code1=new byte[]{};
            code =new byte[]{(byte) WeatherCodeTools.getWeatherCode(cond_code)};

            code1=MyBleService.byteMerger(code1,code);
            byte[] content1=new byte[]{};
            content1=MyBleService.byteMerger(content1,aminString);
            byte[] content2=new byte[]{};
            content2=MyBleService.byteMerger(content2,amaxString);
            byte[] content3=new byte[]{};
            content3=MyBleService.byteMerger(content3,tmpString);

            byte[] all=new byte[]{};
            all=MyBleService.byteMerger(all,content1);
            all=MyBleService.byteMerger(all,content2);
            all=MyBleService.byteMerger(all,content3);
            all=MyBleService.byteMerger(all,code1);

            ExecutorService executorService = Executors.newSingleThreadExecutor();
            final byte[] finalBytes = Tools.makeSend(all);
            List<byte[]> list = MyBleService.splitAry(finalBytes, 182);
            for (final byte[] arrays : list) {
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Logs each chunk before it is written so the bytes on the link can be
                        // checked.
                        Log.e("", Tools.logbyte(arrays));
                        BleHandler.getInstance(HealthApplication.getInstance()).sendMsg(arrays);
                        try {
                            Thread.sleep(150);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Today's date in "yyyy-MM-dd", the format both weather sources' date fields are compared
     * against.
     */
    public static String getStringDate() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(currentTime);
    }
    /**
     * Adds one calendar day, so the month and year roll over correctly at month and year ends.
     */
    public static String getTomorrowStringDate() {
        Date currentTimes = Calendar.getInstance().getTime();
        Calendar calendar=Calendar.getInstance();
        calendar.setTime(currentTimes);
        calendar.add(calendar.DATE, 1);
        currentTimes = calendar.getTime();
        SimpleDateFormat formatters = new SimpleDateFormat("yyyy-MM-dd");
        return formatters.format(currentTimes);
    }
    /**
     * Shows the values in the bound views, pushes them to the band when allowed and sets the
     * weather icon next to the city name.
     */
    private static void setUiUpdate(String tmp,String tmp_min,String tmp_max,int cond_code){
        if(c==null){
            c= HealthApplication.getInstance();
        }
        // When Tools.readUnit(4, c) is 1, values go through F = C × 1.8 + 32, and the int cast
        // truncates: 21.5 gives 70.7, shown as 70.
        if (Tools.readUnit(4, c) == 1) {
            if (tv_temp_now!=null ){
                if(tmp!=null && !"".equals(tmp))
                    tv_temp_now.setText((int) (Float.parseFloat(tmp) * 1.8f + 32) + "");
            }
            if (tv_temp_between!=null ) {
                // The range is shown only when both ends are non-empty; the two numbers are joined
                // with no separator, as are the raw values in the else branch.
                if(tmp_min!=null && !"".equals(tmp_min) && tmp_max!=null && !"".equals(tmp_max))
                    tv_temp_between.setText((int) (Float.parseFloat(tmp_min) * 1.8f + 32) + ""+ (int) (Float.parseFloat(tmp_max) * 1.8f + 32) + "");

            }
        } else {
            if (tv_temp_now!=null ){
                if(tmp!=null && !"".equals(tmp))
                    tv_temp_now.setText(tmp + "");

            }
            if (tv_temp_between!=null ) {
                if(tmp_min!=null && !"".equals(tmp_min) && tmp_max!=null && !"".equals(tmp_max))
                    tv_temp_between.setText(tmp_min + "" + tmp_max + "");

            }
        }
        // Pushes only while BLE is connected and the 5 s timeout has not fired; removing the
        // pending timeout stops it from queuing the step instruction afterwards.
        if(BleHandler.iscon && !isTimeOut){
            handler.removeMessages(100101);
            sendToDeviceUpdate(cond_code,tmp_min,tmp_max,tmp);
        }

        // Without a bound city view, nothing else here touches the UI.
        if(tv_city==null){
            return;
        }
        tv_city.setText(city);
        // Icon by mapped code: 0 uses the location icon, 1 sunny, 2, 3 and 6 cloudy, 4 storm, 5
        // snow; other codes leave the current drawable.
        switch (WeatherCodeTools.getWeatherCode(cond_code)){
            case 0:
                tv_city.setCompoundDrawablesWithIntrinsicBounds(null, null, c.getResources().getDrawable(R.drawable.weizhi), null);
                break;
            case 1:
                tv_city.setCompoundDrawablesWithIntrinsicBounds(null, null, c.getResources().getDrawable(R.drawable.sunny), null);
                break;
            case 2:
                tv_city.setCompoundDrawablesWithIntrinsicBounds(null, null, c.getResources().getDrawable(R.drawable.cloudy), null);
                break;
            case 3:
                tv_city.setCompoundDrawablesWithIntrinsicBounds(null, null, c.getResources().getDrawable(R.drawable.cloudy), null);
                break;
            case 4:
                tv_city.setCompoundDrawablesWithIntrinsicBounds(null, null, c.getResources().getDrawable(R.drawable.storm), null);
                break;
            case 5:
                tv_city.setCompoundDrawablesWithIntrinsicBounds(null, null, c.getResources().getDrawable(R.drawable.snow), null);
                break;
            case 6:
                tv_city.setCompoundDrawablesWithIntrinsicBounds(null, null, c.getResources().getDrawable(R.drawable.cloudy), null);
                break;
        }
    }

    /**
     * Resumes updates on an existing client only; after teardown the client is null and this does
     * nothing until init runs again.
     */
    public static void start(){
        if(mlocationClient != null && !mlocationClient.isStarted()){
            mlocationClient.startLocation();
        }
    }

    /**
     * Pauses a running client without destroying it, so start can resume it.
     */
    public static void stop(){
        if(mlocationClient != null && mlocationClient.isStarted()){
            mlocationClient.stopLocation();
        }

    }
    /**
     * Completion flags for the two parallel AMap searches; setUiUpdate runs from whichever
     * callback finds the other flag already set.
     */
    private static boolean isGetTodayWeather=false;
    private static boolean isGetTomrrowWeather=false;
    //用高德天气查询按城市检索实况天气和天气预报
    private static void searchPoiGetWeather(Context context,String city) {

        // Both queries share one listener so the two callbacks can coordinate through the static
        // flags.
        if (onWeatherSearchListener == null) {
            onWeatherSearchListener = new OnWeatherSearchListenerImpl();
        }
        // Cleared before issuing the queries so flags from an earlier search cannot trigger an
        // early UI update.
        isGetTodayWeather=false;
        isGetTomrrowWeather=false;
        /**
         * 检索天气实况请求
         */
        WeatherSearchQuery mquery;
        WeatherSearch mweathersearch;
        // The live and forecast queries are independent; if one throws, the other is still sent,
        // but the UI update then waits on a flag that may never be set.
        try {
            //检索实况天气-直播
            mquery = new WeatherSearchQuery(city, WeatherSearchQuery.WEATHER_TYPE_LIVE);  //检索参数为城市和天气类型，实时天气为1、天气预报为2
            mweathersearch = new WeatherSearch(context);
            mweathersearch.setOnWeatherSearchListener(onWeatherSearchListener);
            mweathersearch.setQuery(mquery);
            mweathersearch.searchWeatherAsyn(); //异步搜索
        } catch (Exception e) {
            e.printStackTrace();
        }
        //检索天气预报
        try {
            // The forecast query provides today's day/night temperatures and tomorrow's values;
            // its results may arrive before or after the live query's.
            mquery = new WeatherSearchQuery(city, WeatherSearchQuery.WEATHER_TYPE_FORECAST);  //检索参数为城市和天气类型，实时天气为1、天气预报为2
            mweathersearch = new WeatherSearch(context);
            mweathersearch.setOnWeatherSearchListener(onWeatherSearchListener);
            mweathersearch.setQuery(mquery);
            mweathersearch.searchWeatherAsyn(); //异步搜索
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 高德地图需回调监听
     */
    private static class OnWeatherSearchListenerImpl implements WeatherSearch.OnWeatherSearchListener {

        /**
         * Stores the live temperature and a mapped condition code, then updates the UI if the
         * forecast half has already arrived.
         */
        @Override
        public void onWeatherLiveSearched(LocalWeatherLiveResult localWeatherLiveResult, int rCode) {
            //返回实时天气
            if(rCode == AMapException.CODE_AMAP_SUCCESS){
                // A non-success rCode or an empty result leaves the flag unset, so setUiUpdate
                // never runs for this search.
                if(localWeatherLiveResult != null && localWeatherLiveResult.getLiveResult() != null){
                    LocalWeatherLive weatherlive = localWeatherLiveResult.getLiveResult();
                    // Weather text is tested in order and the first match wins, giving "100",
                    // "400", "500" or "200"; null text or no match keeps "0". Only these literals
                    // reach parseInt, so it cannot throw.
                    String code="0";
                    if(weatherlive.getWeather()!=null){
                        if(weatherlive.getWeather().contains("")){
                            code="100";
                        }else if(weatherlive.getWeather().contains("")){
                            code="400";
                        }else if(weatherlive.getWeather().contains("")){
                            code="500";
                        }else if(weatherlive.getWeather().contains("")){
                            code="200";
                        } else {
                            code="0";
                        }
                    }
                    // The temperature is cached before the flag is set, so the forecast callback
                    // can read it back if it finishes second.
                    String tmp=weatherlive.getTemperature();
                    SPUtils.put(c,"tmp", tmp);
                    SPUtils.put(c,"cond_code",Integer.parseInt(code));
                    SPUtils.put(c,"weather_cache_time",System.currentTimeMillis()/1000);
                    isGetTodayWeather=true;
                    // If the forecast has not arrived yet, onWeatherForecastSearched does the UI
                    // update later using these stored values.
                    if(isGetTomrrowWeather){
                        setUiUpdate(tmp, (String)SPUtils.get(c,"tmp_min",""), (String)SPUtils.get(c,"tmp_max",""),Integer.parseInt(code));
                    }
                }
            }
        }

        /**
         * Scans the forecast list for today's and tomorrow's entries by date string.
         */
        @Override
        public void onWeatherForecastSearched(LocalWeatherForecastResult localWeatherForecastResult, int rCode) {
            // A failed or empty forecast returns early and never sets isGetTomrrowWeather, so the
            // live result stays cached but not shown.
            if (rCode != AMapException.CODE_AMAP_SUCCESS || localWeatherForecastResult == null || localWeatherForecastResult.getForecastResult() == null) return;
            for(LocalDayWeatherForecast weatherforecast: localWeatherForecastResult.getForecastResult().getWeatherForecast()){
                if(getStringDate().equals(weatherforecast.getDate())){
                    // Day temperature is used as the maximum and night temperature as the minimum.
                    String tmp_max=weatherforecast.getDayTemp();
                    String tmp_min=weatherforecast.getNightTemp();
                    SPUtils.put(c,"tmp_max", tmp_max);
                    SPUtils.put(c,"tmp_min", tmp_min);
                    // Despite its name, this flag marks that today's forecast entry was found.
                    isGetTomrrowWeather=true;
                    if(isGetTodayWeather){
                        SPUtils.put(c,"weather_cache_time",System.currentTimeMillis()/1000);
                        setUiUpdate((String) SPUtils.get(c,"tmp",""), tmp_min, tmp_max, (Integer)SPUtils.get(c,"cond_code",0));
                    }

                }else if(getTomorrowStringDate().equals(weatherforecast.getDate())){
                    // Same text-to-code mapping as the live callback, applied to tomorrow's day
                    // weather.
                    String code="0";
                    if(weatherforecast.getDayWeather()!=null){
                        if(weatherforecast.getDayWeather().contains("")){
                            code="100";
                        }else if(weatherforecast.getDayWeather().contains("")){
                            code="400";
                        }else if(weatherforecast.getDayWeather().contains("")){
                            code="500";
                        }else if(weatherforecast.getDayWeather().contains("")){
                            code="200";
                        }   else {
                            code="0";
                        }
                    }
                    // Tomorrow's values go only to the cache, under the same keys the server reply
                    // uses.
                    SPUtils.put(c,"tomorrow_cond_code_d",Integer.parseInt(code));
                    SPUtils.put(c,"tomorrow_tmp_min",weatherforecast.getNightTemp());
                    SPUtils.put(c,"tomorrow_tmp_max",weatherforecast.getDayTemp());
                }
            }
        }
    }
    /**
     * Fallback after three failed AMap fixes: asks Google fused location for the last known
     * position and passes it on to getCity.
     */
    private static void gooleLocation(Context context){
        System.out.println("dev-------google定位:"+(context instanceof FragmentActivity));
        // The success listener is tied to an Activity, so a non-Activity context (such as the
        // application) ends the fallback here.
        if(!(context instanceof FragmentActivity)){
            return;
        }
        // 使用google地图定位
        FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        // Returns silently without coarse location permission.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Registering with the Activity removes the listener when that Activity stops, so a late
        // result does not run into a finished screen.
        fusedLocationClient.getLastLocation()
                .addOnSuccessListener((Activity) context, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // Got last known location. In some rare situations this can be null.
                        if (location != null) {
                            // The position is used to call the geocoding service; a null last
                            // location only increments count.
                            System.out.println("dev-------google定位成功:"+location.getLatitude() + ": " + location.getLongitude());
                            getCity(context,location);
                        }else {
                            //谷歌定位都失败
                            count++;
                        }
                    }
                });
    }


    /**
     * 使用google地图查询city名字
     * @param location 经度，纬度
     */
    private static void getCity(Context context,Location location){
        // The language parameter uses the system locale so the geocoder answers in the user's
        // language.
        String urlString="https://maps.google.com/maps/api/geocode/json?latlng="+location.getLatitude()+","+location.getLongitude()+"&sensor=true"+"&language="+getLocale().toString();
        System.out.println("dev----------language=="+getLocale().toString());
        // Only success is handled; a failed request ends the fallback without a weather request.
        HttpUtils.getInstance().getMsgAsynHttp(context,urlString, null, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                System.out.println("dev--------city_result=="+msg);
                // The city still comes from the static field (the cache or the AMap run); the
                // geocoder reply is only stored as fullName, so with no earlier city no weather
                // request is made.
                if(city!=null && !city.isEmpty()){
                    Map<String,Float> temp=GCJ2WGS.changedGps(location.getLatitude(),location.getLongitude());
                    coordinate=temp.get("lon")+","+temp.get("lat");
                    // The whole geocoder response body is sent as fullName.
                    fullName=msg;
                    getWeather(city);
                }
                // count is incremented on every reply, but the AMap client is already null here,
                // so it cannot trigger another handover.
                count++;
            }
        });
    }

    /**
     * Takes the first locale in the system configuration and falls back to the JVM default if
     * reading it throws.
     */
    private static Locale getLocale() {
        Locale sysLocale;

        try {
            sysLocale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
        } catch (Exception e) {
            sysLocale = Locale.getDefault();
        }
        return sysLocale;
    }
}
