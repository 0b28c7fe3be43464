/*
 * Lists stored ECG heart records and syncs new ones from a paired Bluetooth band, then analyses,
 * saves and uploads each synced recording. A refresh clears the list and, when the product allows
 * history upload, queries the band. The band's replies come into update() through SubObserver and
 * drive a state machine over shared fields: a record count, one header per record, numbered data
 * packets, a length check, and a final message that stores the result. Processing of the samples
 * runs on a worker thread in perECGData(). A main-looper Handler refreshes the list, enforces a
 * 40-second sync timeout and opens the AI diagnosis screens.
 */
package com.zalderia.health.one;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.jni.ecganaly.AIData;
import com.jni.ecganaly.AIDataBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.HealthApplication;
import com.zalderia.health.R;
import com.zalderia.health.adapter.HeartListAdapter;
import com.zalderia.health.aidiagnosis.AIDiagnosisActivity;
import com.zalderia.health.aidiagnosis.AIDiagnosisResultBean;
import com.zalderia.health.aidiagnosis.AIFeildActivity;
import com.zalderia.health.aidiagnosis.AIWebActivity;
import com.zalderia.health.aidiagnosis.ECGRealDataBean;
import com.zalderia.health.event.ECGData;
import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.product.ProductUtil;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.DBHelper;
import com.zalderia.health.tools.DialogUtils;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.TransUtils;
import com.zalderia.health.tools.UserUdid;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;

/**
 * Must be registered with SubObserver, as onCreate does, for update() to receive band messages;
 * onDestroy removes it.
 */
public class HeartListActivity extends BaseActivity implements Observer {
    private ListView listview;
    /**
     * Backs the adapter; holds band record times during a listing, followed by the records read
     * from local storage.
     */
    private List<String> msglist = new ArrayList<>();
    private HeartListAdapter adapter;
    private ProgressDialog progressDialog;
    private String dev_name;
    /**
     * Raw ECG bytes collected from data packets for the record being synced; reset to empty after
     * processing and on timeout.
     */
    byte[] ecgData = new byte[0];
    /**
     * num is the record count the band reported, numCount the next header index to request while
     * listing, and index the list position chosen for sync.
     */
    private int num, numCount = 1, index;
    private String timeStr;
    /**
     * Number of the last data packet appended, so a repeated packet number is skipped; reset to 1
     * between syncs.
     */
    private int record = 1;
    /**
     * Static, so the samples of the last processed recording are shared by every instance until
     * the next perECGData() clears them.
     */
    static List<Integer> nativeList = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    /**
     * Base in seconds added to the band's 4-byte record time before it is turned into
     * milliseconds.
     */
    public int timeL = 946684800;
    private Dialog mLoading;
    /**
     * 0 while listing record headers, 1 while syncing one record's data; set by each getECGData()
     * call.
     */
    private int type;
    private int ecgDataLength;
    /**
     * Text of every raw band message seen, joined by "----"; it is sent by upLoadLogData() and
     * cleared only on timeout.
     */
    private String errData = "";

    /**
     * Fallback that reloads the stored list and finishes the refresh when no band reply has done
     * so within the 5 seconds set in onRefresh.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            msglist.clear();
            msglist.addAll(Tools.readHrList(_context));
            handler.sendEmptyMessage(123);
        }
    };
    private Handler handler = new Handler(Looper.getMainLooper()) {
        // 123 redraws the list and ends the refresh spinner, 1287 is the sync timeout, and 10010
        // opens the diagnosis screen for dev_name.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 123:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (refreshLayout != null) {
                        refreshLayout.finishRefresh();
                    }
                    break;
                case 1287:
                    // Acts only while the loading dialog is still up, so a sync that finished and
                    // dismissed it makes the delayed timeout do nothing.
                    if (!isFinishing() && mLoading != null && mLoading.isShowing()) {
                        // Sends the collected messages before errData is cleared, then puts every
                        // sync field back to its starting value.
                        upLoadLogData();
                        errData = "";
                        index = 0;
                        ecgData = new byte[0];
                        ecgDataLength = 0;
                        type = 0;
                        numCount = 1;
                        record = 1;
                        mLoading.dismiss();
                        Tools.showAlert3(HeartListActivity.this, getString(R.string.synchronization_failed));
                    }
                    break;
                case 10010:
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    // Arrives one second after a tv_jiance click; reads the saved hrv row whose
                    // time equals the tapped entry and copies its values into the result.
                    AIDataBean aiResult = new AIDataBean();
                    String heart = null;
                    String string_dev_name = null;
                    int age = 0;
                    String bloodPressure = null;
                    int qrsQuestion = 0;
                    Cursor cursor = DBHelper.getInstance(HeartListActivity.this).rawQuery("select * from hrv where stimeFormat=? order by stimeFormat asc", new String[]{dev_name});
                    if (cursor == null || cursor.isClosed())
                        break;
                    // Only the first matching row is read; with no row, the bean keeps its
                    // defaults and the extras stay null or 0.
                    if (cursor.moveToNext()) {
                        string_dev_name = cursor.getString(cursor.getColumnIndex(""));
                        bloodPressure = cursor.getString(cursor.getColumnIndex(""));
                        heart = cursor.getString(cursor.getColumnIndex("heart"));
                        age = cursor.getInt(cursor.getColumnIndex("age"));
                        qrsQuestion = cursor.getInt(cursor.getColumnIndex(""));
                        aiResult.heart = (short)(Integer.parseInt(heart));
                        aiResult.is_atrial_fibrillation = (cursor.getInt(cursor.getColumnIndex("afflag")) != 0);
                        aiResult.qrstype = cursor.getInt(cursor.getColumnIndex("qrstype"));
                    }
                    cursor.close();
                    BluetoothDevice bd = BleHandler.getInstance(HeartListActivity.this).myDevice;
                    // A result counts as normal when qrstype is not 1, 5 or 9 and no atrial
                    // fibrillation is flagged; only then can the device checks send the user to
                    // AIFeildActivity instead.
                    if (aiResult.qrstype != 1 && aiResult.qrstype != 5 && aiResult.qrstype != 9 && !aiResult.is_atrial_fibrillation) {
                        // The field screen opens when no device or device name is known, or when
                        // ECG test mode is on and the name matches none of the three checks.
                        if (bd == null || bd.getName() == null || (ProductUtil.isEcgTestMode(HeartListActivity.this)
                                && (!bd.getName().toUpperCase().contains("") && !bd.getName().toUpperCase().contains("")
                                && !bd.getName().toUpperCase().contains(""))))
                            
                            startActivity(new Intent(HeartListActivity.this, AIFeildActivity.class));
                        
                        else {
                            Intent intent = new Intent(HeartListActivity.this, AIDiagnosisActivity.class);
                            intent.putExtra("timeStr", dev_name);
                            intent.putExtra("data", aiResult);
                            intent.putExtra("", string_dev_name);
                            intent.putExtra("", bloodPressure);
                            intent.putExtra("age", age);
                            intent.putExtra("", qrsQuestion);
                            intent.putExtra("heart", heart);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(HeartListActivity.this, AIDiagnosisActivity.class);
                        intent.putExtra("timeStr", dev_name);
                        intent.putExtra("data", aiResult);
                        intent.putExtra("", string_dev_name);
                        intent.putExtra("", bloodPressure);
                        intent.putExtra("age", age);
                        intent.putExtra("", qrsQuestion);
                        intent.putExtra("heart", heart);
                        startActivity(intent);
                    }
                    break;
            }
        }
    };

    /**
     * Sends a feedback form with app details, band details and the raw message log; the callback
     * only prints the reply.
     */
    private void upLoadLogData() {
        Map<String, Object> map = new HashMap<>();
        map.put("appInfo", getAppInfo());
        map.put("bandInfo", getDeviceInfo());
        map.put("contactWay", "");
        map.put("functionMessage", "ECG同步失败的手环数据--" + errData);
        map.put("functionType", "android_log");
        map.put("token", SPUtils.get(this, "token", ""));
        HttpUtils.getInstance().upload(this, "https://open-app.healthvendor.example/smartam/app/feedback/upload/functionFeedback", map, "photos", null, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                System.out.println("" + data);
            }
        });
    }

    /**
     * Gives "name,address,deviceVersion" for the current band, or an empty string when there is no
     * device or reading it throws.
     */
    private String getDeviceInfo() {
        String s = "";
        BluetoothDevice bluetoothDevice;
        try {
            bluetoothDevice = BleHandler.getInstance(this).myDevice;
            if (bluetoothDevice != null) {
                s = bluetoothDevice.getName() + "," + bluetoothDevice.getAddress() + "," + SPUtils.get(this, "deviceVersion", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Gives "versionName,phone setting,model--release"; any failure while building it leaves the
     * result empty.
     */
    private String getAppInfo() {
        String s = "";
        try {
            s = getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "," +
                    Tools.readString("phonexxx", this, "") + "," + Build.MODEL + "--" + Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    @Override
    public void update(Observable o, Object arg) {
        Map<String, Object> param = (Map<String, Object>) arg;
        int what = Integer.parseInt(param.get("key").toString());
        switch (what) {
            case 1:
                byte[] tempMsg = (byte[]) param.get("");
                // Logged before the null check, so a null payload adds "null" to the log.
                errData += Arrays.toString(tempMsg) + "----";
                if (tempMsg == null || tempMsg.length < 2)
                    break;
                if (tempMsg[0] == 7 && tempMsg[1] == 0) {
                    if (tempMsg.length < 5)
                        break;
                    // A value of -5 in byte 4 ends the query at once: the stored list is shown and
                    // the loading dialog dismissed.
                    if (tempMsg[4] == -5) {
                        msglist.clear();
                        msglist.addAll(Tools.readHrList(_context));
                        handler.removeCallbacks(runnable);
                        handler.sendEmptyMessage(123);
                        mLoading.dismiss();
                    } else {
                        if (tempMsg.length < 7)
                            break;
                        // The record count is two bytes in low-then-high order; byte 6 goes first
                        // into the hex string, so it is the high byte.
                        byte[] mByte = new byte[2];
                        mByte[0] = tempMsg[6];
                        mByte[1] = tempMsg[5];
                        String tempSStr = Tools.byteToHexString(mByte);
                        num = Integer.valueOf(tempSStr, 16);
                        // With records on the band, listing starts by asking for header 0 in
                        // listing mode; with none, only the stored records are shown.
                        if (num > 0) {
                            getECGData(0, 0);
                        } else {
                            msglist.clear();
                            msglist.addAll(Tools.readHrList(_context));
                            handler.removeCallbacks(runnable);
                            handler.sendEmptyMessage(123);
                            mLoading.dismiss();
                        }
                    }
                } else if (tempMsg[0] == 7 && tempMsg[1] == 1) {
                    if (tempMsg.length < 20)
                        break;
                    // The record time sits in bytes 7 to 10 with the lowest byte first; reversing
                    // them puts the highest byte first for the conversion.
                    byte[] mByte = new byte[4];
                    mByte[0] = tempMsg[10];
                    mByte[1] = tempMsg[9];
                    mByte[2] = tempMsg[8];
                    mByte[3] = tempMsg[7];
                    // Band seconds plus timeL, times 1000 for milliseconds, minus
                    // Tools.getTimeOffset(), then formatted to the minute as the list label and
                    // sync key.
                    long timeS = timeL + TransUtils.Bytes2Dec(mByte);
                    timeS = timeS * 1000;
                    timeS -= Tools.getTimeOffset();
                    timeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(timeS));
                    mByte = new byte[4];
                    mByte[0] = tempMsg[17];
                    mByte[1] = tempMsg[16];
                    mByte[2] = tempMsg[15];
                    mByte[3] = tempMsg[14];
                    // Bytes 14 to 17, reversed the same way, give the byte length the band will
                    // send for this record; the 32 message compares against it.
                    ecgDataLength = TransUtils.Bytes2Dec(mByte);
                    mByte = new byte[2];
                    mByte[0] = tempMsg[19];
                    mByte[1] = tempMsg[18];
                    int sampleRate = TransUtils.Bytes2Dec(mByte);
                    // In sync mode the header only sets timeStr and ecgDataLength. In listing mode
                    // each header adds a row and asks for the next one, so with num = 3, headers 0
                    // and 1 request 1 and 2, and header 2 ends the listing.
                    if (type == 0) {
                        msglist.add(timeStr);
                        if (num > 0) {
                            if (numCount < num) {
                                getECGData(numCount, 0);
                                numCount++;
                            } else {
                                // Stored records are appended after the band's record times, and
                                // numCount goes back to 1 for the next listing.
                                msglist.addAll(Tools.readHrList(_context));
                                numCount = 1;
                                handler.removeCallbacks(runnable);
                                handler.sendEmptyMessage(123);
                                mLoading.dismiss();
                            }
                        }
                    }
                } else if (tempMsg[0] == 7 && tempMsg[1] == 16) {
                    if (tempMsg.length < 8)
                        break;
                    // Byte 5 is the packet number; a packet with the same number as the one before
                    // is treated as a resend and not appended again.
                    int pkg = tempMsg[5] & 0xFF;
                    if (pkg != record) {
                        record = pkg;
                        // Drops the 6 header bytes and the 2 last bytes; a 20-byte packet adds
                        // bytes 6 to 17, twelve in all, and the length check above keeps the size
                        // at zero or more.
                        byte[] result = new byte[tempMsg.length - 6 - 2];
                        for (int i = 0; i < result.length; i++) {
                            result[i] = tempMsg[i + 6];
                        }
                        ecgData = Tools.byteMerger(ecgData, result);
                    }
                } else if (tempMsg[0] == 7 && tempMsg[1] == 32) {
                    if (tempMsg.length < 11)
                        break;
                    // Bytes 7 to 10 hold the total length the band reports, read in the same
                    // reversed order.
                    byte[] mByte = new byte[4];
                    mByte[0] = tempMsg[10];
                    mByte[1] = tempMsg[9];
                    mByte[2] = tempMsg[8];
                    mByte[3] = tempMsg[7];
                    int dataLength = TransUtils.Bytes2Dec(mByte);
                    // When it differs from the header's length, the band is answered with status 0
                    // if the buffer already holds that many bytes, else 1; when it matches,
                    // processing starts on a new thread.
                    if (dataLength != ecgDataLength) {
                        if (ecgData.length == dataLength)
                            replyECGData(0);
                        else
                            replyECGData(1);
                    } else {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                perECGData();
                            }
                        }).start();
                    }
                } else if (tempMsg[0] == 7 && tempMsg[1] == 48) {
                    // End of record: the sync fields are reset first, so a later sync starts
                    // clean, and then the results left by perECGData() are stored.
                    index = 0;
                    ecgData = new byte[0];
                    ecgDataLength = 0;
                    type = 0;
                    numCount = 1;
                    record = 1;
                    mLoading.dismiss();
                    int hr = 0;

                    // The record is saved under its minute time plus ":00"; the same string is the
                    // hrv row key and is parsed back to milliseconds below.
                    String diaMacroscopicCachePath = timeStr + ":00";
                    Tools.saveHrList(nativeList, diaMacroscopicCachePath, _context);

                    final AIDataBean aiData = AIData.getInstance().getAIResult();

                    if (null != BleHandler.getInstance(HeartListActivity.this).myDevice.getName()) {
                        // For a band whose name passes one of the three checks, a normal result is
                        // given qrstype 1.
                        if (BleHandler.getInstance(HeartListActivity.this).myDevice.getName().toUpperCase().contains("") || BleHandler.getInstance(HeartListActivity.this).myDevice.getName().toUpperCase().contains("")
                                || BleHandler.getInstance(HeartListActivity.this).myDevice.getName().toUpperCase().contains("")) {
                            if (aiData.qrstype != 1 && aiData.qrstype != 5 && aiData.qrstype != 9 && !aiData.is_atrial_fibrillation)
                                aiData.qrstype = 1;
                        }
                    }

                    // Takes the median of the per-beat rates: sorted [60, 62, 70, 75] has size 4,
                    // so element 2, 70, is used. It is then clamped to 30–200, so 25 becomes 30,
                    // and with no beats it stays 0.
                    Collections.sort(rri);
                    int mlength = rri.size();
                    if (mlength > 0) {
                        hr = rri.get(rri.size() / 2);
                        if (hr < 30)
                            hr = 30;
                        else if (hr > 200)
                            hr = 200;
                    } else {
                        hr = 0;
                    }
                    // Blood pressure fields are written as 0; age and sex come from the saved
                    // profile.
                    String sql = "INSERT INTO hrv (stimeFormat,heart,bp,hrv,maxBP,minBP, afflag, qrstype, age, sex) VALUES ('"
                            + diaMacroscopicCachePath
                            + "','" + hr + "','"
                            + "0"
                            + "','" + hrv + "','" + 0 + "','" + 0 + "','" + (aiData.is_atrial_fibrillation ? 1 : 0)
                            + "','" + aiData.qrstype
                            + "','" + Tools.readAge(this)
                            + "','" + Tools.readSex(this) + "')";
                    DBHelper.getInstance(this).execSQL(sql);

                    // Triggers onRefresh, which reloads the list so the new record appears.
                    refreshLayout.autoRefresh();

                    AIDiagnosisResultBean aIDiagnosisResultBean = new AIDiagnosisResultBean();
                    aIDiagnosisResultBean.userId = UserUdid.getudid(this);
                    try {
                        // SimpleDateFormat.parse(String) stops once the pattern is matched, so the
                        // trailing ":00" is ignored; if parsing fails, time keeps its default.
                        aIDiagnosisResultBean.time = (new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(diaMacroscopicCachePath)).getTime();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    aIDiagnosisResultBean.hrHz = hrv;
                    aIDiagnosisResultBean.hhhh = hr;
                    aIDiagnosisResultBean.maxb = 0;
                    aIDiagnosisResultBean.minb = 0;
                    aIDiagnosisResultBean.data = new Gson().toJson(nativeList);
                    aIDiagnosisResultBean.age = Tools.readAge(_context);
                    aIDiagnosisResultBean.sex = Tools.readSex(_context);
                    aIDiagnosisResultBean.medicalResult.afflag = aiData.is_atrial_fibrillation ? 1 : 0;
                    aIDiagnosisResultBean.medicalResult.qrstype = aiData.qrstype;
                    List<AIDiagnosisResultBean> arrAiData = new ArrayList<>();
                    arrAiData.add(aIDiagnosisResultBean);
                    // Posts an ECGData event on the default EventBus, then sends the result to the
                    // heart-line service without waiting.
                    EventBus.getDefault().post(new ECGData());
                    uploadLocalService(new Gson().toJson(arrAiData).toString());


                    List<ECGRealDataBean> aiCloudDatas = new ArrayList<>();
                    ECGRealDataBean cloudBean = new ECGRealDataBean();
                    cloudBean.bangleMac = BleHandler.getInstance(HeartListActivity.this).myDevice.getAddress();
                    cloudBean.bangleName = BleHandler.getInstance(HeartListActivity.this).myDevice.getName();
                    try {
                        cloudBean.time = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(diaMacroscopicCachePath).getTime();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cloudBean.userId = UserUdid.getudid(this);
                    cloudBean.ecgOriginal = new Gson().toJson(nativeList);
                    aiCloudDatas.add(cloudBean);
                    // The raw sample upload is sent only when the ECGUPLOADENABLE setting reads
                    // "true", which is also its default.
                    if ("true".equals(Tools.readString("ECGUPLOADENABLE", this, "true")))
                        uploadNativeLocalService(new Gson().toJson(aiCloudDatas));
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_list);
        SubObserver.getInstance().addObs(this);
        changeTitle(getString(R.string.record));
        showBack();
        // These creators are static on SmartRefreshLayout, so they set the header and footer for
        // refresh layouts created after this point.
        SmartRefreshLayout.setDefaultRefreshHeaderCreater(new DefaultRefreshHeaderCreater() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                layout.setPrimaryColorsId(R.color.white, R.color.text_a3a);
                return new ClassicsHeader(context);
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreater(new DefaultRefreshFooterCreater() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                return new ClassicsFooter(context).setDrawableSize(30);
            }
        });
        // One product build uses dark status and navigation icons with no trend background; the
        // others colour the bar through Tools.
        if (NetTools.isMecare()) {
            ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
            findViewById(R.id.heart_list_trand_bg).setBackground(null);
        } else {
            Tools.setBarColor(this, findViewById(R.id.view));
        }
        mLoading = DialogUtils.createLoadingDialog(this);
        listview = (ListView) findViewById(R.id.listview);
        adapter = new HeartListAdapter(_context, msglist);
        ((RelativeLayout) findViewById(R.id.headLineBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Tools.readLogin(HeartListActivity.this)) {
                    Intent intent = new Intent(_context, AIWebActivity.class);
                    intent.putExtra("is_start_trend", true);
                    intent.putExtra("title", getString(R.string.Trend_tracking));
                    if (getString(R.string.lan).equals("")) {
                        intent.putExtra("url", "https://staticpage.healthvendor.example/app/ECG_Report_Trend/hrRecordcn.html");
                    } else {
                        intent.putExtra("url", "https://staticpage.healthvendor.example/app/ECG_Report_Trend/hrRecorden.html");
                    }
                    startActivity(intent);
                } else {
                    Tools.showAlert3(HeartListActivity.this, getString(R.string.please_login));
                }
            }
        });
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Starts a refresh at once, which runs the listener set below.
        refreshLayout.autoRefresh();
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableAutoLoadmore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Replaces any pending fallback with a fresh 5-second one and clears the list
                // before it is refilled.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 5000);
                msglist.clear();
                // When history upload is on, the band is queried and update() fills the list;
                // otherwise the stored list is shown at once and the fallback cancelled.
                if (ProductUtil.isShowEcgHistoryUpload(HeartListActivity.this)) {
                    queryHistoryECGCount();
                } else {
                    msglist.addAll(Tools.readHrList(_context));
                    handler.removeCallbacks(runnable);
                    handler.sendEmptyMessage(123);
                }
            }
        });
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        adapter.setOnCall(new HeartListAdapter.OnCall() {
            @Override
            public void setInfo(View v, int position) {
                switch (v.getId()) {
                    case R.id.btn_sycn:
                        // Begins a sync of this row in data mode; timeStr holds the row label
                        // until the band's header replaces it.
                        index = position;
                        getECGData(position, 1);
                        timeStr = msglist.get(position);
                        mLoading.show();
                        // Restarts the 40-second timeout, so only the latest sync tap can trigger
                        // the failure path.
                        handler.removeMessages(1287);
                        handler.sendEmptyMessageDelayed(1287, 40000);
                        break;
                    case R.id.tv_jiance:
                        // The progress dialog is built once and reused; message 10010 dismisses
                        // it.
                        if (progressDialog == null)
                            progressDialog = ProgressDialog.show(HeartListActivity.this, getString(R.string.prompt), getString(R.string.Being_tested), true, false);
                        else
                            progressDialog.show();
                        dev_name = msglist.get(position);
                        handler.sendEmptyMessageDelayed(10010, 1000);
                        break;
                    case R.id.tv_jilu:
                        dev_name = msglist.get(position);
                        Intent intent = new Intent(_context, HeartMsgActivity.class);
                        intent.putExtra("timeStr", dev_name);
                        startActivity(intent);
                        break;
                }
            }
        });
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int index, long id) {
                new AlertDialog.Builder(HeartListActivity.this)
                        .setTitle(_context.getString(R.string.delete) + "?")
                        .setMessage(_context.getString(R.string.delete) + "?")
                        .setPositiveButton(_context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removes the record from storage by its label, then from the
                                // list, and redraws.
                                Tools.delHrList(msglist.get(index), _context);
                                msglist.remove(index);
                                handler.sendEmptyMessage(123);
                            }
                        })
                        .setNegativeButton(_context.getString(R.string.cancel), null)
                        .show();
                return true;
            }
        });
    }

    /**
     * Frames the payload with Tools.makeSend and sends it over the shared BleHandler connection;
     * replies come back through update().
     */
    public void queryHistoryECGCount() {
        byte[] sendData = {};
        sendData = Tools.makeSend(sendData);
        BleHandler.getInstance(getApplication()).sendMsg(sendData);
    }

    /**
     * Payload is 7, 1, 0, index, 0, type; only the low 8 bits of ecgIndex are sent, so 256 goes
     * out as 0.
     */
    public void getECGData(int ecgIndex, int type) {
        this.type = type;
        byte[] sendData = {0x07, 0x01, 0x00, (byte) ecgIndex, 0x00, (byte) type};
        sendData = Tools.makeSend(sendData);
        BleHandler.getInstance(getApplication()).sendMsg(sendData);
    }

    /**
     * Answers a length-check message with command 7, 0x20 and the status byte.
     */
    public void replyECGData(int status) {
        byte[] sendData = {0x07, 0x20, 0x00, (byte) status};
        sendData = Tools.makeSend(sendData);
        BleHandler.getInstance(getApplication()).sendMsg(sendData);
    }

    /**
     * Sent once the samples are processed, with the synced row's position as its argument.
     */
    public void deleteECGData(int status) {
        byte[] sendData = {};
        sendData = Tools.makeSend(sendData);
        BleHandler.getInstance(getApplication()).sendMsg(sendData);
    }

    List<Integer> rri = new ArrayList<>();
    private int hrv;

    /**
     * Runs on a worker thread. It decodes ecgData into 24-bit samples, feeds each to the heart and
     * AI analysers, and fills rri, hrv and nativeList for the end-of-record step.
     */
    private void perECGData() {
        rri.clear();
        nativeList.clear();
        int data;
        int fps = 250;
        // Both analysers are reset before each recording; the rate is fixed at 250 samples per
        // second, whatever the header's sample rate.
        HealthApplication.getInstance().initHeart(fps, ProductUtil.isEncryption(getApplication()));
        AIData.getInstance().initAIData();
        // Reads 3 bytes per sample; a buffer length that is not a multiple of 3 leaves the last
        // one or two bytes unread.
        for (int i = 0, m = 0; i < ecgData.length / 3; i++) {
            // 24-bit little-endian sample, sign-extended to int
            data = (ecgData[m + 0] & 0xFF) + ((ecgData[m + 1] & 0xFF) << 8) + ((ecgData[m + 2] & 0xFF) << 16);
            // Sign extension: bytes 0x10, 0x00, 0xFF give 0xFF0010, and the set top bit turns it
            // into 0xFFFF0010, which is -65520.
            if ((ecgData[m + 2] & 0x80) != 0)
                data |= 0xFF000000;
            System.out.println("chong---------data==" + data);
            nativeList.add(data);
            HealthApplication.getInstance().makeHeartVal(data);
            int heart = (int) HealthApplication.getInstance().getRri();
            // A nonzero interval is taken as milliseconds per beat and turned into beats per
            // minute, so 800 gives 75.
            if (0 != heart) {
                heart = 60000 / heart;
                rri.add(heart);
            }
            int hrvSec = (int) HealthApplication.getInstance().getHrv();

            // Keeps the last nonzero HRV value, capped at 150; zero readings leave the previous
            // value.
            if (0 != hrvSec) {
                if (hrvSec > 150)
                    hrvSec = 150;
                hrv = hrvSec;
            }
            AIData.getInstance().parsonAIData(data);
            m += 3;
        }
        // Frees the buffer before telling the band to delete the record at the synced position.
        ecgData = new byte[0];
        deleteECGData(index);
    }

    @Override
    protected void onDestroy() {
        // Stops band messages from reaching this screen and closes the progress dialog; pending
        // handler messages stay queued.
        super.onDestroy();
        SubObserver.getInstance().delObs(this);
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /**
     * Posts the JSON result list asynchronously; the callback only prints the reply.
     */
    private void uploadLocalService(String jsonData) {
        HttpUtils.getInstance().postJsonMsgAsynHttp(this, "https://web-api.healthvendor.example/smartam/upheartline", jsonData,
                new HttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(String response2) {
                        try {
                            System.out.println("chong---------response2==" + response2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Posts the JSON raw-sample list asynchronously; only a successful reply is printed.
     */
    private void uploadNativeLocalService(String jsonData) {
        HttpUtils.getInstance().postJsonMsgAsynHttp(this, "https://web-api.healthvendor.example/smartam/upheartEcgOriginalData", jsonData,
                new HttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(String response2) {
                        try {
                            System.out.println("chong---------response2==" + response2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

}
