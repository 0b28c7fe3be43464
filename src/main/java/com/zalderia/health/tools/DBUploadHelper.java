/*
 * Uploads locally stored health records that the server has not yet received, one data type at a
 * time and one calendar day at a time, for today and the seven days before it. A single public
 * entry point starts a fixed chain of stages: sport, sleep, heart, blood, blood sugar, blood
 * oxygen, HRV, respiratory rate and temperature. Each stage reads one day's rows from the local
 * database and builds a list of maps for rows whose upload flag is 0. It posts that list as JSON
 * and, on a non-null reply, sets the flag on those rows before moving to the next day. All stages
 * share the static day counter and the static row and batch lists, so only one chain may run at a
 * time, and the two public static flags report its progress.
 */
package com.zalderia.health.tools;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.zalderia.health.HealthApplication;
import com.zalderia.health.model.BloodInfo;
import com.zalderia.health.model.HeartInfo;
import com.zalderia.health.model.SleepInfo;
import com.zalderia.health.model.SleepMegInfo;
import com.zalderia.health.model.Spo2Info;
import com.zalderia.health.model.SportInfo;
import com.zalderia.health.product.ProductUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Process-wide singleton; every list and flag below is static, so state carries over from one
 * upload run to the next and is cleared, not reallocated, at the start of each day's pass.
 */
public class DBUploadHelper {
    private Context context;
    /**
     * Each row list holds the current day's rows for one stage and must stay unchanged until that
     * day's HTTP callback has run, because the callback walks the same list to decide which
     * database rows to mark as uploaded.
     */
    private static List<SportInfo> sports;
    private static List<Map<String,Object>> sportMaps;
    private static List<SleepInfo> sleeps;
    private static List<Map<String,Object>> sleepMaps;
    private static List<HeartInfo> hearts;
    private static List<Map<String,Object>> heartMaps;
    private static List<BloodInfo> bloods;
    private static List<Map<String,Object>> bloodMaps;
    /**
     * One batch list shared by the blood sugar, blood oxygen, HRV, respiratory rate and
     * temperature stages; it is safe to share only because those stages run strictly one after
     * another.
     */
    private static List<Map<String,Object>> spo2Maps;
    private static List<Map<String,Object>> bloodSugarMaps;
    /**
     * Filled by getSpo2Data with the current day's spo2 rows; the five spo2-based stages each
     * re-read it from the database rather than reuse an earlier stage's rows.
     */
    private static List<Spo2Info> spo2s;

    /**
     * True while a stage is in progress; it briefly drops to false at each stage hand-off and is
     * set back to true when the next stage starts, so it does not cover the whole run on its own.
     */
    public static boolean isUploading=false;
    /**
     * False from the moment uploadLocalSportData is called until the temperature stage finishes,
     * is skipped, or stops on a null reply or exception; only the temperature stage sets it back
     * to true.
     */
    public static boolean isUploadingOver=true;
    private static DBUploadHelper dbUploadHelper=null;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms; multiplied by day, whose int value widens to long, to
     * step the query date backwards.
     */
    private final static long ONE_DAY_MILLISECOND = 24 * 60 * 60 * 1000;
    /**
     * Offset in days from now for the date being queried: 0 is today and 7 is a week ago. Every
     * stage advances it after each day and resets it to 0 before handing over, so each stage
     * starts again from today.
     */
    private static int day=0;

    /**
     * Synchronized so two threads cannot create two instances; the context passed on the first
     * call is kept, and contexts passed on later calls are ignored.
     */
    public synchronized static DBUploadHelper getInstance(Context context) {
        if (null == dbUploadHelper) {
            dbUploadHelper=new DBUploadHelper(context);
        }
        return dbUploadHelper;
    }

    private DBUploadHelper(Context context){
        this.context=context;
    }


    /**
     * 上传七天内本地运动数据日志
     */
    public void uploadLocalSportData(){
        // Marks the start of a whole run; the later stages set isUploading themselves but never
        // touch isUploadingOver.
        isUploading=true;
        isUploadingOver=false;

        // Reused across days and runs; clearing here drops the previous day's rows before new ones
        // are read.
        if(sports==null){
            sports=new ArrayList<>();
        }else{
            sports.clear();
        }
        if(sportMaps==null){
            sportMaps=new ArrayList<>();
        }else{
            sportMaps.clear();
        }
        // Subtracts day whole days from the current time and formats the result, e.g. day = 3
        // gives now minus 259,200,000 ms, and that date string is matched against the stored
        // timeFormet column.
        String timeFormet = Tools.transformNowTime(System.currentTimeMillis() - day * ONE_DAY_MILLISECOND);
        // Newest first by begindate; the order also fixes the order of entries in the uploaded
        // JSON array.
        Cursor sportCursor = DBHelper.getInstance(HealthApplication.getInstance()).rawQuery("select * from sport where timeFormet=? order by begindate desc",new String[]{timeFormet});
        // A null or already-closed cursor is treated as a day with no rows, which leads to the
        // empty-batch path below.
        if (sportCursor != null && !sportCursor.isClosed()) {
            while (sportCursor.moveToNext()) {
                SportInfo si = new SportInfo();
                si.setCursor(sportCursor);
                sports.add(si);
            }
            sportCursor.close();
        }
        if(sports!=null&&sports.size()>0) {
            // The list is replaced by whatever Tools.removeSportDuplicate2 returns, and that
            // returned list is the one the callback later walks to mark rows.
            sports=Tools.removeSportDuplicate2(sports);
            for(int i=0;i<sports.size();i++){
                SportInfo sportInfo=sports.get(i);
                // Only rows never uploaded go into the batch; rows already flagged 1 are read but
                // skipped.
                if(sportInfo.isUpload==0){
                    Map<String,Object> sportMap=new HashMap<>();
                    sportMap.put("des",sportInfo.des);
                    sportMap.put("hour",sportInfo.hour);
                    sportMap.put("step",sportInfo.step);
                    sportMap.put("cakl",sportInfo.cakl);
                    sportMap.put("enddate",sportInfo.enddate);
                    sportMap.put("begindate",sportInfo.begindate);
                    // Sport, sleep, heart and blood batches take the user id from MySharedPf,
                    // while the spo2-based stages use UserUdid.getudid instead.
                    sportMap.put("userId", MySharedPf.getInstance(context).getUid());
                    sportMaps.add(sportMap);
                }
            }
        }
        // A network call is made only for a non-empty batch; otherwise the day is advanced
        // immediately without waiting for any callback.
        if(sportMaps!=null&&sportMaps.size()>0){
            HttpUtils.getInstance().postJsonMsgAsynHttp(this.context, "https://web-api.vendor.example/smartam/upsport", new Gson().toJson(sportMaps), new HttpUtils.HttpCallback() {
                @Override
                public void onSuccess( String result) {
                    try{
                        // A null reply counts as failure: no rows are marked and the stage stops
                        // early, skipping its remaining days and going straight to sleep with day
                        // reset to 0.
                        if(result!=null){
                            for(int i=0;i<sports.size();i++){
                                SportInfo sportInfo=sports.get(i);
                                if(sportInfo.isUpload==0){
                                    // Rows are matched by begindate, so every sport row sharing
                                    // that begindate gets its flag set to 1 and is left out of
                                    // later runs.
                                    DBHelper.getInstance(HealthApplication.getInstance()).execSQL("UPDATE sport set isUpload='1' where begindate='"+sportInfo.begindate+"'");
                                }
                            }
                            // The next day starts only from inside the callback, after the marking
                            // loop, so the shared sports list is never refilled before it has been
                            // used to mark rows; after day 7 (eight days in all) control passes to
                            // sleep.
                            day++;
                            if(day<=7) {
                                uploadLocalSportData();
                            }else{
                                day=0;
                                isUploading=false;
                                uploadLocalSleepData();
                            }
                        }else{
                            day=0;
                            isUploading=false;
                            uploadLocalSleepData();
                        }
                    }catch (Exception e) {
                        // Any exception while marking ends this stage early and moves on to sleep
                        // with day reset; rows already marked before the exception stay marked.
                        e.printStackTrace();
                        day=0;
                        isUploading=false;
                        uploadLocalSleepData();
                    }
                }
            });
        }else{
            // Synchronous path: a day with nothing to send recurses straight into the next day on
            // the current thread, so a week with no unsent rows runs all eight days and then the
            // next stage within this one call.
            day++;
            if(day<=7) {
                uploadLocalSportData();
            }else{
                day=0;
                isUploading=false;
                uploadLocalSleepData();
            }
        }
    }

    /**
     * 上传七天内本地睡眠数据日志
     */
    private void uploadLocalSleepData() {
        // Only reached from the end of the sport stage, with day already reset to 0 there.
        isUploading = true;
        if (sleeps == null) {
            sleeps = new ArrayList<>();
        } else {
            sleeps.clear();
        }
        if (sleepMaps == null) {
            sleepMaps = new ArrayList<>();
        } else {
            sleepMaps.clear();
        }

        //当前查询日期格式
        String timeFormet = Tools.transformNowTime(System.currentTimeMillis() - day * ONE_DAY_MILLISECOND);
        Cursor sleepCursor = DBHelper.getInstance(HealthApplication.getInstance()).rawQuery(
                "select * from sleep where timeFormet=? order by beginTime desc", new String[]{timeFormet});
        if (sleepCursor != null && !sleepCursor.isClosed()) {
            while (sleepCursor.moveToNext()) {
                SleepInfo si = new SleepInfo();
                si.setCursor(sleepCursor);
                sleeps.add(si);
            }
            sleepCursor.close();
        }
        if (sleeps != null && sleeps.size() > 0) {
            // The deduplicated list returned by Tools.removeModelSleepDuplicate replaces sleeps
            // and is the list the callback later marks from.
            sleeps = Tools.removeModelSleepDuplicate(sleeps);
            for (int i = 0; i < sleeps.size(); i++) {
                SleepInfo sleepInfo = sleeps.get(i);
                if (sleepInfo.isUpload == 0) {
                    Map<String, Object> sleepMap = new HashMap<>();
                    sleepMap.put("beginTime", sleepInfo.beginTime);
                    sleepMap.put("endTime", sleepInfo.endTime);
                    sleepMap.put("dsCount", sleepInfo.dsCount);
                    sleepMap.put("qsCount", sleepInfo.qsCount);
                    sleepMap.put("dsTimes", sleepInfo.dsTimes);
                    sleepMap.put("qsTimes", sleepInfo.qsTimes);
                    sleepMap.put("userId", MySharedPf.getInstance(context).getUid());
                    // Each detail entry becomes a map from objectToDictionary; the array is stored
                    // as its JSON text, so mlist is sent as a string field inside each sleep
                    // object, not as a nested array.
                    JSONArray mJSONArray = new JSONArray();
                    for(SleepMegInfo mSleepMegInfo : sleepInfo.mlist) {
                        mJSONArray.put(mSleepMegInfo.objectToDictionary());
                    }
                    sleepMap.put("mlist",mJSONArray.toString());
                    sleepMaps.add(sleepMap);
                }
            }
        }
        if (sleepMaps != null && sleepMaps.size() > 0) {
            HttpUtils.getInstance().postJsonMsgAsynHttp(this.context, "https://web-api.vendor.example/smartam/upsleep", new Gson().toJson(sleepMaps), new HttpUtils.HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        if (result != null) {
                            for (int i = 0; i < sleeps.size(); i++) {
                                SleepInfo sleepInfo = sleeps.get(i);
                                if (sleepInfo.isUpload == 0) {
                                    // Marks by beginTime, covering every sleep row with that start
                                    // time.
                                    DBHelper.getInstance(HealthApplication.getInstance()).execSQL("UPDATE sleep set isUpload='1' where beginTime='" + sleepInfo.beginTime + "'");
                                }
                            }
                            day++;
                            if (day <= 7) {
                                uploadLocalSleepData();
                            } else {
                                day = 0;
                                isUploading = false;
                                uploadLocalHeartData();
                            }
                        } else {
                            day = 0;
                            isUploading = false;
                            uploadLocalHeartData();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        day = 0;
                        isUploading = false;
                        uploadLocalHeartData();
                    }
                }
            });
        } else {
            // Same synchronous day advance as the sport stage; after day 7 the heart stage starts
            // with day reset to 0.
            day++;
            if (day <= 7) {
                uploadLocalSleepData();
            } else {
                day = 0;
                isUploading = false;
                uploadLocalHeartData();
            }
        }
    }


    /**
     * 上传七天内本地心率数据日志
     */
    private void uploadLocalHeartData() {
        isUploading = true;
        if (hearts == null) {
            hearts = new ArrayList<>();
        } else {
            hearts.clear();
        }
        if (heartMaps == null) {
            heartMaps = new ArrayList<>();
        } else {
            heartMaps.clear();
        }

        // Heart rows are matched on the rtimeFormat column, unlike the timeFormet column used by
        // sport and sleep.
        String timeFormet = Tools.transformNowTime(System.currentTimeMillis() - day * ONE_DAY_MILLISECOND);
        Cursor heartCursor = DBHelper.getInstance(HealthApplication.getInstance()).rawQuery(
                "select * from heart where rtimeFormat=? order by rtime desc", new String[]{timeFormet});
        if (heartCursor != null && !heartCursor.isClosed()) {
            while (heartCursor.moveToNext()) {
                HeartInfo hi = new HeartInfo();
                hi.setCursor(heartCursor);
                hearts.add(hi);
            }
            heartCursor.close();
        }
        if (hearts != null && hearts.size() > 0) {
            // Tools.removeRealTimeHeartRateDuplicate's result replaces hearts, so only the rows it
            // returns are uploaded and marked.
            hearts = Tools.removeRealTimeHeartRateDuplicate(hearts);
            for (int i = 0; i < hearts.size(); i++) {
                HeartInfo heartInfo = hearts.get(i);
                if (heartInfo.isUpload == 0) {
                    Map<String, Object> heartMap = new HashMap<>();
                    heartMap.put("hour", heartInfo.hour);
                    heartMap.put("rtime", heartInfo.rtime);
                    heartMap.put("heartTimes", heartInfo.heartTimes);
                    heartMap.put("userId", MySharedPf.getInstance(context).getUid());

                    heartMaps.add(heartMap);
                }
            }
        }
        if (heartMaps != null && heartMaps.size() > 0) {
            HttpUtils.getInstance().postJsonMsgAsynHttp(this.context, "https://web-api.vendor.example/smartam/upheart", new Gson().toJson(heartMaps), new HttpUtils.HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        if (result != null) {
                            for (int i = 0; i < hearts.size(); i++) {
                                HeartInfo heartInfo = hearts.get(i);
                                if (heartInfo.isUpload == 0) {
                                    // Marks by rtime; the stage then continues with the next day
                                    // or moves on to blood.
                                    DBHelper.getInstance(HealthApplication.getInstance()).execSQL("UPDATE heart set isUpload='1' where rtime='" + heartInfo.rtime + "'");
                                }
                            }
                            day++;
                            if (day <= 7) {
                                uploadLocalHeartData();
                            } else {
                                day = 0;
                                isUploading = false;
                                uploadLocalBloodData();
                            }
                        } else {
                            day = 0;
                            isUploading = false;
                            uploadLocalBloodData();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        day = 0;
                        isUploading = false;
                        uploadLocalBloodData();
                    }
                }
            });
        } else {
            day++;
            if (day <= 7) {
                uploadLocalHeartData();
            } else {
                day = 0;
                isUploading = false;
                uploadLocalBloodData();
            }
        }
    }


    /**
     * 上传七天内本地血压数据日志
     */
    private void uploadLocalBloodData() {
        // Entered from the heart stage with day reset to 0; blood rows are also looked up by
        // rtimeFormat.
        isUploading = true;
        if (bloods == null) {
            bloods = new ArrayList<>();
        } else {
            bloods.clear();
        }
        if (bloodMaps == null) {
            bloodMaps = new ArrayList<>();
        } else {
            bloodMaps.clear();
        }

        String timeFormet = Tools.transformNowTime(System.currentTimeMillis() - day * ONE_DAY_MILLISECOND);
        Cursor bloodCursor = DBHelper.getInstance(HealthApplication.getInstance()).rawQuery(
                "select * from blood where rtimeFormat=? order by rtime desc", new String[]{timeFormet});
        if (bloodCursor != null && !bloodCursor.isClosed()) {
            while (bloodCursor.moveToNext()) {
                BloodInfo bi = new BloodInfo();
                bi.setCursor(bloodCursor);
                bloods.add(bi);
            }
            bloodCursor.close();
        }
        if (bloods != null && bloods.size() > 0) {
            // Tools.removeRealModelDuplicate's result replaces bloods and is what both the batch
            // and the marking loop use.
            bloods = Tools.removeRealModelDuplicate(bloods);
            for (int i = 0; i < bloods.size(); i++) {
                BloodInfo bloodInfo = bloods.get(i);
                // A row needs both a non-zero SBP and a non-zero DBP to be sent; for example SBP
                // 120 with DBP 0 is kept out of the batch.
                if (bloodInfo.isUpload == 0 && bloodInfo.SBP != 0 && bloodInfo.DBP != 0) {
                    Map<String, Object> bloodMap = new HashMap<>();
                    bloodMap.put("SBP", bloodInfo.SBP);
                    bloodMap.put("DBP", bloodInfo.DBP);
                    bloodMap.put("rtime", bloodInfo.rtime);
                    bloodMap.put("isInflated", bloodInfo.isInflated);
                    bloodMap.put("userId", MySharedPf.getInstance(context).getUid());

                    bloodMaps.add(bloodMap);
                }
            }
        }
        if (bloodMaps != null && bloodMaps.size() > 0) {
            HttpUtils.getInstance().postJsonMsgAsynHttp(this.context, "https://web-api.vendor.example/smartam/upblood", new Gson().toJson(bloodMaps), new HttpUtils.HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        if (result != null) {
                            for (int i = 0; i < bloods.size(); i++) {
                                BloodInfo bloodInfo = bloods.get(i);
                                // This loop checks only isUpload, so rows kept out of the batch
                                // for a zero SBP or DBP are also marked 1 here when any other row
                                // of the same day was sent.
                                if (bloodInfo.isUpload == 0) {
                                    DBHelper.getInstance(HealthApplication.getInstance()).execSQL("UPDATE blood set isUpload='1' where rtime='" + bloodInfo.rtime + "'");
                                }
                            }
                            day++;
                            if (day <= 7) {
                                uploadLocalBloodData();
                            } else {
                                day = 0;
                                isUploading = false;
                                uploadLocalBloodSugarData();
                            }
                        } else {
                            day = 0;
                            isUploading = false;
                            uploadLocalBloodSugarData();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        day = 0;
                        isUploading = false;
                        uploadLocalBloodSugarData();
                    }
                }
            });
        } else {
            day++;
            if (day <= 7) {
                uploadLocalBloodData();
            } else {
                day = 0;
                isUploading = false;
                uploadLocalBloodSugarData();
            }
        }
    }

    /**
     * 上传七天内本地血糖数据日志
     */
    private void uploadLocalBloodSugarData() {
        // Products without blood sugar skip straight to blood oxygen; day is already 0 from the
        // blood stage's reset.
        if (!ProductUtil.isHasBloodSugar(context)) {
            uploadLocalSpo2Data();
            return;
        }
        isUploading = true;
        // Refills the shared spo2s list for the current day; the return value is not used, and the
        // loop reads the static field instead.
        getSpo2Data();
        if (spo2Maps == null) {
            spo2Maps = new ArrayList<>();
        } else {
            spo2Maps.clear();
        }
        if (spo2s != null && spo2s.size() > 0) {
            for (int i = 0; i < spo2s.size(); i++) {
                Spo2Info spo2Info = spo2s.get(i);
                // Uses its own flag, isBloodSugarUpload, so the same spo2 row can be pending for
                // blood sugar while already marked for the other spo2-based values.
                if (spo2Info.isBloodSugarUpload == 0 && spo2Info.bloodSugar != 0) {
                    Map<String, Object> bloodSugarMap = new HashMap<>();
                    // The stored value is divided by 10 as a float, e.g. 56 becomes 5.6.
                    bloodSugarMap.put("bloodSugar", spo2Info.bloodSugar / 10f);
                    bloodSugarMap.put("hour", spo2Info.hour);
                    bloodSugarMap.put("rtime", spo2Info.stime);
                    bloodSugarMap.put("userId", UserUdid.getudid(HealthApplication.getInstance()));
                    // Negative readings pass the non-zero test above but are not added, so only
                    // values above 0 reach the batch.
                    if (spo2Info.bloodSugar > 0) {
                        spo2Maps.add(bloodSugarMap);
                    }
                }
            }
        }
        if (spo2Maps != null && spo2Maps.size() > 0) {
            HttpUtils.getInstance().postJsonMsgAsynHttp(this.context, "https://web-api.vendor.example/smartam/upBloodSugar", new Gson().toJson(spo2Maps), new HttpUtils.HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        if (result != null) {
                            for (int i = 0; i < spo2s.size(); i++) {
                                Spo2Info spo2Info = spo2s.get(i);
                                // Flags isBloodSugarUpload on every pending row of the day,
                                // including rows with a zero or negative reading that were not in
                                // the batch.
                                if (spo2Info.isBloodSugarUpload == 0) {
                                    DBHelper.getInstance(HealthApplication.getInstance()).execSQL("UPDATE spo2 set isBloodSugarUpload='1' where stime='" + spo2Info.stime + "'");
                                }
                            }
                            day++;
                            if (day <= 7) {
                                uploadLocalBloodSugarData();
                            } else {
                                day = 0;
                                isUploading = false;
                                // After eight days, or on a null reply or exception, the chain
                                // continues with blood oxygen.
                                uploadLocalSpo2Data();
                            }
                        } else {
                            day = 0;
                            isUploading = false;
                            uploadLocalSpo2Data();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        day = 0;
                        isUploading = false;
                        uploadLocalSpo2Data();
                    }
                }
            });
        } else {
            day++;
            if (day <= 7) {
                uploadLocalBloodSugarData();
            } else {
                day = 0;
                isUploading = false;
                uploadLocalSpo2Data();
            }
        }
    }

    /**
     * 上传七天内本地血氧数据日志
     */
    private void uploadLocalSpo2Data() {
        // When blood oxygen is not shown for this product the stage is skipped and HRV runs next.
        if (!ProductUtil.isShowBloodOxygen(context)) {
            uploadLocalHrvData();
            return;
        }
        isUploading = true;
        // Re-reads spo2 rows for today, because day was reset to 0 before this stage began.
        getSpo2Data();
        if (spo2Maps == null) {
            spo2Maps = new ArrayList<>();
        } else {
            spo2Maps.clear();
        }
        if (spo2s != null && spo2s.size() > 0) {
            for (int i = 0; i < spo2s.size(); i++) {
                Spo2Info spo2Info = spo2s.get(i);
                // Pending rows with a non-zero SPo2 are considered, and the check below adds only
                // the positive ones.
                if (spo2Info.isUpload == 0 && spo2Info.SPo2 != 0) {
                    Map<String, Object> spo2Map = new HashMap<>();
                    spo2Map.put("bloodoxygen", spo2Info.SPo2);
                    spo2Map.put("hour", spo2Info.hour);
                    spo2Map.put("rtime", spo2Info.stime);
                    spo2Map.put("userId", UserUdid.getudid(HealthApplication.getInstance()));
                    if (spo2Info.SPo2 > 0) {
                        spo2Maps.add(spo2Map);
                    }
                }
            }
        }
        if (spo2Maps != null && spo2Maps.size() > 0) {
            HttpUtils.getInstance().postJsonMsgAsynHttp(this.context, "https://web-api.vendor.example/smartam/upBloodOxygen", new Gson().toJson(spo2Maps), new HttpUtils.HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        if (result != null) {
                            for (int i = 0; i < spo2s.size(); i++) {
                                Spo2Info spo2Info = spo2s.get(i);
                                if (spo2Info.isUpload == 0) {
                                    // Sets the general isUpload flag on the spo2 table, the flag
                                    // this stage uses; the other spo2 flags stay as they are.
                                    DBHelper.getInstance(HealthApplication.getInstance()).execSQL("UPDATE spo2 set isUpload='1' where stime='" + spo2Info.stime + "'");
                                }
                            }
                            day++;
                            if (day <= 7) {
                                uploadLocalSpo2Data();
                            } else {
                                day = 0;
                                isUploading = false;
                                uploadLocalHrvData();
                            }
                        } else {
                            day = 0;
                            isUploading = false;
                            uploadLocalHrvData();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        day = 0;
                        isUploading = false;
                        uploadLocalHrvData();
                    }
                }
            });
        } else {
            day++;
            if (day <= 7) {
                uploadLocalSpo2Data();
            } else {
                day = 0;
                isUploading = false;
                // Whichever way this stage ends, HRV comes next.
                uploadLocalHrvData();
            }
        }
    }

    /**
     * 上传七天内本地HRV数据日志
     */
    private void uploadLocalHrvData() {
        // Skips to the respiratory rate stage when HRV is not shown; no database or network access
        // happens in that case.
        if (!ProductUtil.isShowHRV(context)) {
            uploadLocalRateData();
            return;
        }
        getSpo2Data();
        isUploading = true;
        if (spo2Maps == null) {
            spo2Maps = new ArrayList<>();
        } else {
            spo2Maps.clear();
        }
        if (spo2s != null && spo2s.size() > 0) {
            for (int i = 0; i < spo2s.size(); i++) {
                Spo2Info spo2Info = spo2s.get(i);
                // HRV has its own flag, isHrvUpload; rows with hrv 0 are not sent, and negative
                // values are dropped by the check below.
                if (spo2Info.isHrvUpload == 0 && spo2Info.hrv != 0) {
                    Map<String, Object> hrvMap = new HashMap<>();
                    hrvMap.put("hrv", spo2Info.hrv);
                    hrvMap.put("hour", spo2Info.hour);
                    hrvMap.put("rtime", spo2Info.stime);
                    hrvMap.put("userId", UserUdid.getudid(HealthApplication.getInstance()));
                    if (spo2Info.hrv > 0) {
                        spo2Maps.add(hrvMap);
                    }
                }
            }
        }
        if (spo2Maps != null && spo2Maps.size() > 0) {
            HttpUtils.getInstance().postJsonMsgAsynHttp(this.context, "https://web-api.vendor.example/smartam/upHrv", new Gson().toJson(spo2Maps), new HttpUtils.HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        if (result != null) {
                            for (int i = 0; i < spo2s.size(); i++) {
                                Spo2Info spo2Info = spo2s.get(i);
                                if (spo2Info.isHrvUpload == 0) {
                                    // Marks isHrvUpload by stime for every pending row of the day,
                                    // sent or not.
                                    DBHelper.getInstance(HealthApplication.getInstance()).execSQL("UPDATE spo2 set isHrvUpload='1' where stime='" + spo2Info.stime + "'");
                                }
                            }
                            day++;
                            if (day <= 7) {
                                uploadLocalHrvData();
                            } else {
                                day = 0;
                                isUploading = false;
                                uploadLocalRateData();
                            }
                        } else {
                            day = 0;
                            isUploading = false;
                            uploadLocalRateData();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        day = 0;
                        isUploading = false;
                        uploadLocalRateData();
                    }
                }
            });
        } else {
            day++;
            if (day <= 7) {
                uploadLocalHrvData();
            } else {
                day = 0;
                isUploading = false;
                uploadLocalRateData();
            }
        }
    }
    /**
     * 上传七天内本地呼吸率数据日志
     */
    private void uploadLocalRateData() {
        // Skips to temperature when respiratory rate is not shown.
        if (!ProductUtil.isShowRespiratoryRate(context)) {
            uploadLocalTempData();
            return;
        }
        getSpo2Data();
        isUploading = true;
        if (spo2Maps == null) {
            spo2Maps = new ArrayList<>();
        } else {
            spo2Maps.clear();
        }
        if (spo2s != null && spo2s.size() > 0) {
            for (int i = 0; i < spo2s.size(); i++) {
                Spo2Info spo2Info = spo2s.get(i);
                // Uses the breathPer value and its own isBreathPerUpload flag; only positive
                // values are added to the batch.
                if (spo2Info.isBreathPerUpload == 0 && spo2Info.breathPer != 0) {
                    Map<String, Object> rateMap = new HashMap<>();
                    rateMap.put("respiratoryrate", spo2Info.breathPer);
                    rateMap.put("hour", spo2Info.hour);
                    rateMap.put("rtime", spo2Info.stime);
                    rateMap.put("userId", UserUdid.getudid(HealthApplication.getInstance()));
                    if (spo2Info.breathPer > 0) {
                        spo2Maps.add(rateMap);
                    }
                }
            }
        }
        if (spo2Maps != null && spo2Maps.size() > 0) {
            HttpUtils.getInstance().postJsonMsgAsynHttp(this.context, "https://web-api.vendor.example/smartam/upRespiratoryRate", new Gson().toJson(spo2Maps), new HttpUtils.HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        if (result != null) {
                            for (int i = 0; i < spo2s.size(); i++) {
                                Spo2Info spo2Info = spo2s.get(i);
                                if (spo2Info.isBreathPerUpload == 0) {
                                    // Marks isBreathPerUpload by stime for each pending row of the
                                    // day.
                                    DBHelper.getInstance(HealthApplication.getInstance()).execSQL("UPDATE spo2 set isBreathPerUpload='1' where stime='" + spo2Info.stime + "'");
                                }
                            }
                            day++;
                            if (day <= 7) {
                                uploadLocalRateData();
                            } else {
                                day = 0;
                                isUploading = false;
                                uploadLocalTempData();
                            }
                        } else {
                            day = 0;
                            isUploading = false;
                            uploadLocalTempData();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        day = 0;
                        isUploading = false;
                        uploadLocalTempData();
                    }
                }
            });
        } else {
            day++;
            if (day <= 7) {
                uploadLocalRateData();
            } else {
                day = 0;
                isUploading = false;
                uploadLocalTempData();
            }
        }
    }
    /**
     * 上传七天内本地体温数据日志
     */
    private void uploadLocalTempData() {
        // Last stage: when temperature is not shown the whole run ends here, clearing isUploading
        // and setting isUploadingOver.
        if (!ProductUtil.isShowTemp(context)) {
            isUploading = false;
            isUploadingOver = true;
            return;
        }
        getSpo2Data();
        isUploading = true;
        if (spo2Maps == null) {
            spo2Maps = new ArrayList<>();
        } else {
            spo2Maps.clear();
        }
        if (spo2s != null && spo2s.size() > 0) {
            for (int i = 0; i < spo2s.size(); i++) {
                Spo2Info spo2Info = spo2s.get(i);
                // Rows whose tempDouble is 15 are left out of the batch; any other value is sent.
                if (spo2Info.isTempUpload == 0 && spo2Info.tempDouble != 15) {
                    Map<String, Object> tempMap = new HashMap<>();
                    // Sent as a string joined with a dot, e.g. tempInteger 36 and tempDouble 5
                    // give "36.5".
                    tempMap.put("temperature", spo2Info.tempInteger + "." + spo2Info.tempDouble);
                    tempMap.put("hour", spo2Info.hour);
                    tempMap.put("rtime", spo2Info.stime);
                    tempMap.put("userId", UserUdid.getudid(HealthApplication.getInstance()));
                    if (spo2Info.tempDouble != 15) {
                        spo2Maps.add(tempMap);
                    }
                }
            }
        }
        if (spo2Maps != null && spo2Maps.size() > 0) {
            HttpUtils.getInstance().postJsonMsgAsynHttp(this.context, "https://web-api.vendor.example/smartam/upTemperature", new Gson().toJson(spo2Maps), new HttpUtils.HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        if (result != null) {
                            for (int i = 0; i < spo2s.size(); i++) {
                                Spo2Info spo2Info = spo2s.get(i);
                                if (spo2Info.isTempUpload == 0) {
                                    // Marks isTempUpload by stime for each pending row of the day,
                                    // including those whose tempDouble was 15.
                                    DBHelper.getInstance(HealthApplication.getInstance()).execSQL("UPDATE spo2 set isTempUpload='1' where stime='" + spo2Info.stime + "'");
                                }
                            }
                            day++;
                            if (day <= 7) {
                                uploadLocalTempData();
                            } else {
                                // End of the entire chain: day is reset for the next run and
                                // isUploadingOver becomes true, which no earlier stage does.
                                day = 0;
                                isUploading = false;
                                isUploadingOver = true;
                            }
                        } else {
                            day = 0;
                            isUploading = false;
                            isUploadingOver = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        day = 0;
                        isUploading = false;
                        isUploadingOver = true;
                    }
                }
            });
        } else {
            // With no pending temperature rows the day advances synchronously; after day 7 the run
            // is marked finished without any network call.
            day++;
            if (day <= 7) {
                uploadLocalTempData();
            } else {
                day = 0;
                isUploading = false;
                isUploadingOver = true;
            }
        }
    }




    /**
     * Synchronized; it replaces the contents of the shared spo2s list with the spo2 rows for the
     * date selected by day and returns that same static list, which all five spo2-based stages
     * read directly.
     */
    private synchronized List<Spo2Info> getSpo2Data() {
        if (spo2s == null) {
            spo2s = new ArrayList<>();
        } else {
            spo2s.clear();
        }
        //当前查询日期格式
        String timeFormet = Tools.transformNowTime(System.currentTimeMillis() - day * ONE_DAY_MILLISECOND);
        //1.查询血氧数据
        Cursor spo2Cursor = DBHelper.getInstance(HealthApplication.getInstance())
                .rawQuery("select * from spo2 where stimeFormat=? order by stime desc",new String[]{timeFormet});
        // A null or closed cursor leaves spo2s empty, which each caller treats as a day with
        // nothing to send.
        if (spo2Cursor != null && !spo2Cursor.isClosed()) {
            while (spo2Cursor.moveToNext()) {
                Spo2Info si = new Spo2Info();
                si.setCursor(spo2Cursor);
                spo2s.add(si);
            }
            spo2Cursor.close();
        }
        if (spo2s != null && spo2s.size() > 0) {
            // The list returned by Tools.removeRealTimeBloodOxygenDuplicate replaces spo2s, so
            // each caller builds its batch and marks rows from that returned list.
            spo2s = Tools.removeRealTimeBloodOxygenDuplicate(spo2s);
        }
        return spo2s;
    }
}
