/*
 * Builds one JSON upload of the watch's health data and posts it asynchronously. Heart, blood,
 * sleep and spo2 rows are pending while `isApkAmdUpload` is 0, and sport rows are chosen by
 * yesterday's date. Before any query, `uploadData` records the highest pending id in each of the
 * four flagged tables. When the post succeeds, only rows up to those ids are marked as uploaded,
 * so rows written later stay pending. The helper is a lazily created singleton with no other
 * shared state.
 */
package com.zalderia.health.tools;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalderia.health.HealthApplication;
import com.zalderia.health.model.BloodInfo;
import com.zalderia.health.model.HeartInfo;
import com.zalderia.health.model.SleepInfo;
import com.zalderia.health.model.SleepMegInfo;
import com.zalderia.health.model.Spo2Info;
import com.zalderia.health.model.SportInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康数据上传工具
 */
public class ApkAmdUploadHelper {

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, subtracted from now to get yesterday's date for
     * `querySport`.
     */
    private static final long ONE_DAY_MILLISECOND =24l*60l*60l*1000l;
    private static ApkAmdUploadHelper apkAmdUploadHelper;

    /**
     * Synchronized so two threads calling at once cannot create two instances.
     */
    public static synchronized ApkAmdUploadHelper getInstance(){
        if(apkAmdUploadHelper==null){
            apkAmdUploadHelper=new ApkAmdUploadHelper();
        }
        return apkAmdUploadHelper;
    }


    private ApkAmdUploadHelper(){}

    /**
     * Returns the largest id among the table's pending rows, or 0 when the cursor is null or
     * closed. A result of 0 makes the later `id<=?` update match no row with a positive id.
     */
    private long maxPendingId(String table){
        long id=0;
        // The table name is joined into the SQL, so it is only called with the fixed names in
        // `uploadData`.
        Cursor cursor= DBHelper.getInstance(HealthApplication.getInstance()).rawQuery("select max(id) from "+table+" where isApkAmdUpload=0",new String[]{});
        if(null!=cursor && !cursor.isClosed()){
            if(cursor.moveToFirst()) id=cursor.getLong(0);
            cursor.close();
        }
        return id;
    }

    /**
     * Reads every pending heart row, newest id first, and fills each `HeartInfo` from the current
     * cursor row; each row is logged as JSON, and the result is empty when there are none.
     */
    public List<HeartInfo> queryHeart(){
        List<HeartInfo> list=new ArrayList<>();
        Cursor cursor= DBHelper.getInstance(HealthApplication.getInstance()).rawQuery("select * from heart where isApkAmdUpload=0 order by id desc",new String[]{});
        if(null!=cursor && !cursor.isClosed()){
            while (cursor.moveToNext()){
                HeartInfo heartInfo=new HeartInfo();
                heartInfo.setCursor(cursor);
                list.add(heartInfo);
                Log.e("TAG","query:"+new Gson().toJson(heartInfo));
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Same pattern as `queryHeart` for pending blood-pressure rows.
     */
    public List<BloodInfo> queryBlood(){
        List<BloodInfo> list=new ArrayList<>();
        Cursor cursor= DBHelper.getInstance(HealthApplication.getInstance()).rawQuery("select * from blood where isApkAmdUpload=0 order by id desc",new String[]{});
        if(null!=cursor && !cursor.isClosed()){
            while (cursor.moveToNext()){
                BloodInfo bloodInfo=new BloodInfo();
                bloodInfo.setCursor(cursor);
                list.add(bloodInfo);
                Log.e("TAG","query:"+new Gson().toJson(bloodInfo));
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Same pattern for pending sleep rows.
     */
    public List<SleepInfo> querySleep(){
        List<SleepInfo> list=new ArrayList<>();
        Cursor cursor= DBHelper.getInstance(HealthApplication.getInstance()).rawQuery("select * from sleep where isApkAmdUpload=0 order by id desc",new String[]{});
        if(null!=cursor && !cursor.isClosed()){
            while (cursor.moveToNext()){
                SleepInfo sleepInfo=new SleepInfo();
                sleepInfo.setCursor(cursor);
                list.add(sleepInfo);
                Log.e("TAG","query:"+new Gson().toJson(sleepInfo));
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Same pattern for pending spo2 rows, which also carry temperature, blood sugar and breathing
     * values.
     */
    public List<Spo2Info> querySpo2(){
        List<Spo2Info> list=new ArrayList<>();
        Cursor cursor= DBHelper.getInstance(HealthApplication.getInstance()).rawQuery("select * from spo2 where isApkAmdUpload=0 order by id desc",new String[]{});
        if(null!=cursor && !cursor.isClosed()){
            while (cursor.moveToNext()){
                Spo2Info s2Info=new Spo2Info();
                s2Info.setCursor(cursor);
                list.add(s2Info);
                Log.e("TAG","query:"+new Gson().toJson(s2Info));
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Sport rows have no upload flag. Rows are picked where `timeFormet` equals yesterday's date
     * string, newest `begindate` first, so each upload made on the same day sends the same rows
     * again.
     */
    public List<SportInfo> querySport(){
        List<SportInfo> list=new ArrayList<>();
        String date=Tools.transformNowTime(System.currentTimeMillis()-ONE_DAY_MILLISECOND);
        Cursor cursor= DBHelper.getInstance(HealthApplication.getInstance()).rawQuery("select * from sport where timeFormet=? order by begindate desc", new String[]{date});
        if(null!=cursor && !cursor.isClosed()){
            while (cursor.moveToNext()){
                SportInfo sport=new SportInfo();
                sport.setCursor(cursor);
                list.add(sport);
            }
            cursor.close();
        }
        return list;
    }

    /**
    * 生成body的json数据并上传
    * */
    public void uploadData(Context context){
        String mac=Tools.readBleAddress(context.getApplicationContext());
        String userId=MySharedPf.getInstance(context).getUid();
        String nickName=(String) SPUtils.get(context,"nickname","");
        // Taken before the body is built and captured by the callback as upper bounds for the
        // success updates.
        final long maxBloodId=maxPendingId("blood");
        final long maxSpo2Id=maxPendingId("spo2");
        final long maxHeartId=maxPendingId("heart");
        final long maxSleepId=maxPendingId("sleep");

        // The posted body has the shape {"data":[bodyJson], "user":{...}, "type":"body"}, and each
        // category object in `bodyJson` holds one samples array.
        JsonObject jx = new JsonObject();
        JsonArray data = new JsonArray();
        JsonObject bodyJson = new JsonObject();
        JsonObject body_temperature_data = new JsonObject();
        JsonObject blood_pressure_data = new JsonObject();
        JsonObject heart_data = new JsonObject();
        JsonObject oxygen_data = new JsonObject();
        JsonObject blood_sugar_data = new JsonObject();
        JsonObject respiration_rate_data = new JsonObject();
        JsonObject step_data = new JsonObject();
        JsonObject sleep_data = new JsonObject();

        /**heart_rate_samples*/
        List<HeartInfo> heartInfoList=queryHeart();
        JsonArray heart_rate_samples = new JsonArray();
        for (HeartInfo h : heartInfoList
        ) {
            JsonObject heart_rate_samples_json = new JsonObject();
            heart_rate_samples_json.addProperty("timestamp", h.rtime);
            heart_rate_samples_json.addProperty("device_mac", mac);
            heart_rate_samples_json.addProperty("heart_rate", h.heartTimes);
            heart_rate_samples.add(heart_rate_samples_json);
        }
        heart_data.add("heart_rate_samples", heart_rate_samples);
        bodyJson.add("heart_data", heart_data);

        /**blood_pressure_data*/
        List<BloodInfo> bloodList=queryBlood();
        JsonArray blood_pressure_samples = new JsonArray();
        for (BloodInfo b : bloodList
        ) {
            JsonObject blood_pressure_samples_json = new JsonObject();
            blood_pressure_samples_json.addProperty("diastolic_bp", b.SBP);
            blood_pressure_samples_json.addProperty("systolic_bp", b.DBP);
            blood_pressure_samples_json.addProperty("timestamp", b.rtime);
            blood_pressure_samples_json.addProperty("device_mac", mac);
            blood_pressure_samples.add(blood_pressure_samples_json);
        }
        blood_pressure_data.add("blood_pressure_samples", blood_pressure_samples);
        bodyJson.add("blood_pressure_data", blood_pressure_data);

        /**temperature_data*/
        JsonArray ambient_temperature_samples = new JsonArray();
        JsonArray skin_temperature_samples = new JsonArray();
        body_temperature_data.add("ambient_temperature_samples", ambient_temperature_samples);
        body_temperature_data.add("skin_temperature_samples", skin_temperature_samples);

        /** body temperature, oxygen, blood sugar & respiration rate **/
        List<Spo2Info> spo2InfoList=querySpo2();
        JsonArray temperature_samples = new JsonArray();
        JsonArray oxygen_samples = new JsonArray();
        JsonArray blood_sugar_samples = new JsonArray();
        JsonArray respiration_rate_samples = new JsonArray();
        // One spo2 row can add to up to four arrays, and each value is added only when it is
        // present. For example, tempInteger 36 with tempDouble 5 gives temperature "36.5", sent as
        // a string. A row with tempInteger 25 or lower sends no temperature, and a zero SpO2,
        // blood sugar or breath rate is left out of that array.
        for (Spo2Info s : spo2InfoList
        ) {
            if (s.tempInteger > 25) {
                JsonObject temperature_samples_json = new JsonObject();
                temperature_samples_json.addProperty("temperature_celsius",s.tempInteger+"."+s.tempDouble);
                temperature_samples_json.addProperty("timestamp", s.stime);
                temperature_samples_json.addProperty("device_mac", mac);
                temperature_samples.add(temperature_samples_json);
            }
            if(s.getSPo2()>0){
                JsonObject oxygen_samples_json = new JsonObject();
                oxygen_samples_json.addProperty("sp02", s.getSPo2());
                oxygen_samples_json.addProperty("timestamp", s.stime);
                oxygen_samples_json.addProperty("device_mac", mac);
                oxygen_samples.add(oxygen_samples_json);
            }
            if(s.bloodSugar>0){
                JsonObject blood_sugar_samples_json = new JsonObject();
                blood_sugar_samples_json.addProperty("bloodSugar", s.bloodSugar);
                blood_sugar_samples_json.addProperty("timestamp", s.stime);
                blood_sugar_samples_json.addProperty("device_mac", mac);
                blood_sugar_samples.add(blood_sugar_samples_json);
            }
            if(s.getBreathPer()>0){
                JsonObject respiration_rate_samples_json = new JsonObject();
                respiration_rate_samples_json.addProperty("respiration_rate", s.getBreathPer());
                respiration_rate_samples_json.addProperty("timestamp", s.stime);
                respiration_rate_samples_json.addProperty("device_mac", mac);
                respiration_rate_samples.add(respiration_rate_samples_json);
            }
        }
        body_temperature_data.add("body_temperature_samples", temperature_samples);
        bodyJson.add("temperature_data", body_temperature_data);
        oxygen_data.add("oxygen_samples", oxygen_samples);
        bodyJson.add("oxygen_data", oxygen_data);
        blood_sugar_data.add("blood_sugar_samples", blood_sugar_samples);
        bodyJson.add("blood_sugar_data", blood_sugar_data);
        respiration_rate_data.add("respiration_rate_samples", respiration_rate_samples);
        bodyJson.add("respiration_rate_data", respiration_rate_data);

        /**step_data*/
        List<SportInfo> sportInfoList=querySport();
        JsonArray step_samples = new JsonArray();
        for (SportInfo s : sportInfoList
        ) {
            JsonObject step_samples_json = new JsonObject();
            step_samples_json.addProperty("step", s.step);
            step_samples_json.addProperty("distance", s.des);
            step_samples_json.addProperty("kcal", s.cakl);
            step_samples_json.addProperty("timestamp_start",s.beginhhmm);
            step_samples_json.addProperty("timestamp_end", s.endhhmm);
            step_samples_json.addProperty("device_mac", mac);
            step_samples.add(step_samples_json);
        }
        step_data.add("step_samples", step_samples);
        bodyJson.add("step_data", step_data);

        // `s.mlist` is iterated directly, so every `SleepInfo` from `querySleep` needs a non-null
        // detail list; each detail entry becomes a nested object in its sleep sample.
        List<SleepInfo> sleepInfoList=querySleep();
        /**睡眠数据*/
        JsonArray sleep_samples = new JsonArray();
        for (SleepInfo s : sleepInfoList
        ) {
            JsonObject sleep_samples_json = new JsonObject();
            //开始时间
            sleep_samples_json.addProperty("timestamp_start", s.beginFormet);
            //结束时间
            sleep_samples_json.addProperty("timestamp_end", s.endFormet);
            //深睡次数
            sleep_samples_json.addProperty("deep_sleep_count", s.dsCount);
            //浅睡次数
            sleep_samples_json.addProperty("light_sleep_count", s.qsCount);
            //深睡时长
            sleep_samples_json.addProperty("deep_sleep_time", s.dsTimes);
            //浅睡时长
            sleep_samples_json.addProperty("light_sleep_time", s.qsTimes);
            JsonArray detail_sleep_data = new JsonArray();
            for (SleepMegInfo megInfo : s.mlist
            ) {
                JsonObject detail_sleep_data_json = new JsonObject();
                detail_sleep_data_json.addProperty("start_time", megInfo.stime);
                detail_sleep_data_json.addProperty("sleep_duration", megInfo.sleepLong);
                detail_sleep_data_json.addProperty("sleep_type", megInfo.sleepType);
                detail_sleep_data.add(detail_sleep_data_json);
            }
            sleep_samples_json.add("detail_sleep_data", detail_sleep_data);
            sleep_samples.add(sleep_samples_json);
        }
        sleep_data.add("sleep_samples", sleep_samples);
        bodyJson.add("sleep_data", sleep_data);
        // `data` always holds exactly one element, the combined body object.
        data.add(bodyJson);
        jx.add("data", data);
        /**用户信息**/
        JsonObject user = new JsonObject();
        // Added outside the try, so `user_id` is always present; if a later profile read throws,
        // the fields added before it stay and the rest are skipped.
        user.addProperty("user_id", userId);

        try {
            user.addProperty("nick_name", nickName);
            user.addProperty("height_cm", Tools.readCm(context));
            user.addProperty("weight_kg", Tools.readKg(context));
            user.addProperty("age", Tools.readAge(context));
            user.addProperty("skin_color", Tools.readInt("skincolor", context, 2));
            int sex=Tools.readSex(context);//1:girl
            // A stored sex of 1 maps to "F"; any other value, including a default, maps to "M".
            user.addProperty("gender", sex==1 ? "F":"M");
        } catch (Exception e) {
            e.printStackTrace();
        }
        jx.add("user", user);
        jx.addProperty("type", "body");
        // Only success is handled here; if the request fails, no row is flagged and the same rows
        // are sent on the next call.
        HttpUtils.getInstance().postJsonMsgAsynHttp(context, "https://device.upload.example/dev/api/v1/smart-watch", new Gson().toJson(jx), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                Log.e("postJsonMsgAsynHttp", "onSuccess:"+result);
                // A null body counts as not uploaded, so the rows stay pending.
                if (result == null) return;
                // The four updates are separate statements, so if one throws, the updates before
                // it stay applied and the ones after are skipped.
                try {
                    HealthApplication healthApp=HealthApplication.getInstance();
                    // Marks the rows of the four flagged tables that were pending when the body was
                    // built, so later queries skip them. Sport has no flag and is not touched.
                    DBHelper.getInstance(healthApp).getWritableDatabase().execSQL("UPDATE blood set isApkAmdUpload='1' where isApkAmdUpload='0' and id<=?", new Object[]{maxBloodId});
                    DBHelper.getInstance(healthApp).getWritableDatabase().execSQL("UPDATE spo2 set isApkAmdUpload='1' where isApkAmdUpload='0' and id<=?", new Object[]{maxSpo2Id});
                    DBHelper.getInstance(healthApp).getWritableDatabase().execSQL("UPDATE heart set isApkAmdUpload='1' where isApkAmdUpload='0' and id<=?", new Object[]{maxHeartId});
                    DBHelper.getInstance(healthApp).getWritableDatabase().execSQL("UPDATE sleep set isApkAmdUpload='1' where isApkAmdUpload='0' and id<=?", new Object[]{maxSleepId});
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }



    public  void destroy(){

    }
}
