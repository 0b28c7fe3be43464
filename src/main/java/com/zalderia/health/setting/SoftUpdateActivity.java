/*
 * Runs an over-the-air firmware upgrade for the connected BLE device. It learns the device's
 * version and name, fetches a plist describing the newest build, then either asks the user or
 * proceeds silently, downloads the image and flashes it. Without launch extras the flow is a chain
 * of asynchronous replies: getWversion sends a request, onDeviceBaseInfoData receives the version
 * and calls getdevname, and the device-name broadcast calls checkVersion, whose plist download
 * leads to checkUp, then upVersion and onUploadClicked. Flashing goes through either the Nordic
 * DFU service or a second helper, and both feed the same Handler messages, retry counter and
 * server status upload.
 */
package com.zalderia.health.setting;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.gyf.immersionbar.ImmersionBar;
import com.wevey.selector.dialog.DialogInterface;
import com.wevey.selector.dialog.MDAlertDialog;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.HealthApplication;
import com.zalderia.health.R;
import com.zalderia.health.dfu.scanner.DfuService;
import com.zalderia.health.event.DeviceBaseInfoData;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.setting.bean.UpgradeBean;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.DialogUtils;
import com.zalderia.health.tools.DownloadUtil;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.RealtekDfuUpdateUtil;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.ToastUtil;
import com.zalderia.health.tools.Tools;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Registrations are paired with lifecycle callbacks: EventBus in onStart/onStop, the
 * Bluetooth-state receiver and wake lock in onResume/onPause, and the DFU progress listener and
 * device-name receiver in onCreate/onDestroy. Moving one side without the other leaks a
 * registration, or makes unregisterReceiver throw for a receiver that was never registered.
 */
public class SoftUpdateActivity extends BaseActivity {
    private final static int SELECT_FILE_REQ = 1;
    private final static String PREFS_FILE_NAME = "no.nordicsemi.android.nrftoolbox.dfu.PREFS_FILE_NAME";
    private final static String PREFS_FILE_TYPE = "no.nordicsemi.android.nrftoolbox.dfu.PREFS_FILE_TYPE";
    private final static String PREFS_FILE_SIZE = "no.nordicsemi.android.nrftoolbox.dfu.PREFS_FILE_SIZE";
    private final static String PREFS_DEVICE_NAME = "no.nordicsemi.android.nrftoolbox.dfu.PREFS_DEVICE_NAME";
    /**
     * Message codes for the handler: PROGRESS carries the download percent and UPDATA carries the
     * flashing percent, each as a boxed Integer in msg.obj. ISSHOW carries nothing and only
     * reveals the progress views.
     */
    private static final int PROGRESS = 1001;
    private static final int UPDATA = 1002;
    private static final int ISSHOW = 1003;

    private Uri mFileStreamUri;
    private String mFilePath;
    private int mFileType;
    private boolean mResumed;
    private BluetoothDevice mSelectedDevice;
    private int mFileTypeTmp;

    /**
     * The current firmware version is held as bNo.sNo, so bNo 1 and sNo 5 display as "1.5". Both
     * start at 0 and are filled either from launch extras or from onDeviceBaseInfoData, and
     * checkVersion and checkUp compare against them.
     */
    int sbPower, phonePower, sNo, bNo;
    String appName;
    PackageManager pm;
    TextView wversion;
    private static int REQUEST_EXTERNAL_STRONGE = 1;
    PowerManager pManager;
    PowerManager.WakeLock mWakeLock;
    String upurl;
    private TextView tv_progress;
    private NumberProgressBar numberProgressBar;
    /**
     * Shared report state. deviceName, version and mac are filled in along the flow, and upStatus
     * is set to "20" when flashing starts and to "10" when it completes, just before each
     * upgradeUpload call.
     */
    private UpgradeBean upgradeBean = new UpgradeBean();
    /**
     * Retry counter for failed flashes, shared by both DFU paths. Starting at 0, errors seen while
     * it is 0, 1 and 2 call onUploadClicked again, so three retries are made and the fourth
     * failure finishes the activity. Nothing in this class resets it.
     */
    private int number = 0;

    /**
     * Created as a field, so it is bound to the thread that builds the activity. Download and DFU
     * callbacks send messages here so that only this code touches the progress views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROGRESS:
                    int progress = (int) msg.obj;
                    numberProgressBar.setProgress(progress);
                    // At 100 the download is done. The label ends as "updating" and the bar is
                    // reset to 0, so the same bar can then show flashing progress through UPDATA
                    // messages.
                    if (progress == 100) {
                        tv_progress.setText(getString(R.string.down_success));
                        numberProgressBar.setProgress(0);
                        tv_progress.setText(getString(R.string.updating));
                    }
                    break;
                case UPDATA:
                    int updata = (int) msg.obj;
                    numberProgressBar.setProgress(updata);
                    // A flashing percent of 100 shows the success text, hides the bar and closes
                    // the upgrading dialog opened in upVersion.
                    if (updata == 100) {
                        tv_progress.setText(getString(R.string.update_success));
                        tv_progress.setVisibility(View.VISIBLE);
                        numberProgressBar.setVisibility(View.GONE);
                        if (mLoading != null && mLoading.isShowing()) mLoading.dismiss();
                    }
                    break;
                case ISSHOW:
                    tv_progress.setVisibility(View.VISIBLE);
                    numberProgressBar.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
    /**
     * Receives the device-name reply to the request sent by getdevname, on the
     * "action.device.type" action registered in onCreate.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context paramContext, Intent intent) {
            if (intent == null) return;
            byte[] data = intent.getByteArrayExtra("data");
            // The name is the payload between a 4-byte prefix and 3 trailing bytes. A 12-byte
            // array yields 5 name bytes copied from indexes 4 to 8. Arrays shorter than 7 bytes
            // are ignored, and exactly 7 bytes give an empty name.
            if (data != null && data.length >= 7) {
                byte[] nameData = new byte[data.length - 7];
                System.arraycopy(data, 4, nameData, 0, nameData.length);
                // Decoded with the platform default charset.
                String deviceName = new String(nameData);
                upgradeBean.data.deviceName = deviceName;
                // The name reply is what moves the non-extras flow on to fetching the plist for
                // this device.
                checkVersion(deviceName);
            }
        }
    };
    /**
     * Selects which plist key set checkUp reads: 1 uses the "algorithm_" keys, 2 the "tp_" keys,
     * and any other value the plain keys. Only types other than 1 and 2 go on to flash after the
     * download in upVersion.
     */
    int type;


    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        // When started with "isMainStart" the caller supplies versions, type, auto-update list and
        // name, so no Bluetooth queries are sent.
        if (getIntent() != null && getIntent().getBooleanExtra("isMainStart", false)) {
            bNo = getIntent().getIntExtra("bNo", 0);
            sNo = getIntent().getIntExtra("sNo", 0);
            type = getIntent().getIntExtra("type", 0);
            autoUpdateVersion = getIntent().getStringExtra("autoUpdateVersion");
            upgradeBean.data.deviceName = getIntent().getStringExtra("deviceName");
            // checkUp parses whatever file DownloadUtil's filePath currently names, so a plist
            // must already be on disk from an earlier download.
            checkUp();
        } else {
            // Sends the version request. The reply arrives through EventBus in
            // onDeviceBaseInfoData, which registered in the line above.
            getWversion();
        }

        // On the non-extras path this shows "0.0" until onDeviceBaseInfoData updates it.
        wversion.setText(bNo + "." + sNo);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Progress listener for the Nordic DFU service. It is registered in onCreate and unregistered
     * in onDestroy, so it only hears events while the activity exists.
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(final String deviceAddress) {
            Log.i("xxxx", "onDeviceConnecting");
            DialogUtils.setTiltle(getString(R.string.bluetooth_is_connected));
        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            Log.i("xxxx", "onDfuProcessStarting");
            // Reports the "started" status to the server as soon as the DFU process begins.
            upgradeBean.data.upStatus = "20";
            upgradeUpload(upgradeBean);
        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
            Log.i("xxxx", "onEnablingDfuMode");
        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {
            Log.i("xxxx", "onFirmwareValidating");
        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
            Log.i("xxxx", "onDeviceDisconnecting");
            DialogUtils.setTiltle(getString(R.string.disconnect_connection));
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            Log.i("xxxx", "onDfuCompleted");
            // The completion work runs 200 ms later on a new Handler. It then cancels notification
            // 283, reports "10", clears the auto-upgrade flag, closes the dialog, asks BleHandler
            // to reconnect and finishes the activity.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        notificationManager.cancel(283);
                    }
                    upgradeBean.data.upStatus = "10";
                    upgradeUpload(upgradeBean);
                    MyBleService.is_auto_upgrade = false;
                    if (mLoading != null && mLoading.isShowing()) mLoading.dismiss();
                    BleHandler.getInstance(SoftUpdateActivity.this).reconnectionBle();
                    finish();
                }
            }, 200);
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            Log.i("xxxx", "onDfuAborted");
            // An abort only cancels the notification. The dialog, retry counter and activity are
            // left as they are.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        notificationManager.cancel(283);
                    }
                }
            }, 200);
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            Log.i("xxxx", percent + "," + speed + "," + avgSpeed + "," + currentPart + ":" + partsTotal);
            DialogUtils.setTiltle(getString(R.string.updating));
            // The percent goes through the UPDATA message, so both DFU paths share one piece of
            // view logic.
            Message msg = new Message();
            msg.what = UPDATA;
            msg.obj = percent;
            handler.sendMessage(msg);
        }

        @Override
        public void onError(String deviceAddress, final int error, final int errorType, final String message) {
            // The retry is delayed by 200 ms, while the dialog title switches to "upgrading
            // failed" immediately.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i("xxxx", "error-----onuploadclicked");
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        notificationManager.cancel(283);
                    }
                    // number is checked before it is incremented. Retries run while it is 0, 1 or
                    // 2, and the call after that finishes the activity.
                    if (number < 3) {
                        onUploadClicked();
                        number++;
                    } else {
                        finish();
                    }
                }
            }, 200);
            DialogUtils.setTiltle(getString(R.string.upgrading_failed));
        }
    };

    /**
     * Callbacks for the second DFU helper, used when onUploadClicked picks it. They mirror the
     * Nordic listener: readySuccess matches onDfuProcessStarting, success matches onDfuCompleted
     * and failed matches onError, with the same 200 ms delays, retry counter and status codes.
     */
    private RealtekDfuUpdateUtil.CallBack callBack = new RealtekDfuUpdateUtil.CallBack() {
        @Override
        public void progress(int percent) {
            DialogUtils.setTiltle(getString(R.string.updating));
            Message msg = new Message();
            msg.what = UPDATA;
            msg.obj = percent;
            handler.sendMessage(msg);
        }

        @Override
        public void success() {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        notificationManager.cancel(283);
                    }
                    upgradeBean.data.upStatus = "10";
                    upgradeUpload(upgradeBean);
                    MyBleService.is_auto_upgrade = false;
                    if (mLoading != null && mLoading.isShowing()) mLoading.dismiss();
                    BleHandler.getInstance(SoftUpdateActivity.this).reconnectionBle();
                    finish();
                }
            }, 200);
        }

        @Override
        public void failed(String message) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i("xxxx", "error-----onuploadclicked");
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        notificationManager.cancel(283);
                    }
                    if (number < 3) {
                        onUploadClicked();
                        number++;
                    } else {
                        finish();
                    }
                }
            }, 200);
            DialogUtils.setTiltle(getString(R.string.upgrading_failed));
        }

        @Override
        public void disconnect() {
            DialogUtils.setTiltle(getString(R.string.disconnect_connection));
        }

        @Override
        public void init() {
            DialogUtils.setTiltle(getString(R.string.bluetooth_is_connected));
        }

        @Override
        public void readySuccess() {
            upgradeBean.data.upStatus = "20";
            upgradeUpload(upgradeBean);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soft_update);
        // Chooses between two styling paths. One sets dark status and navigation bar icons, the
        // other tints the view with the R.id.view id.
        if (NetTools.isMecare()){
            ImmersionBar.with(this)
                    .statusBarDarkFont(true,0.2f)
                    .navigationBarDarkIcon(true,0.2f)
                    .init();
        }else {
            Tools.setHeartLineColor(this, findViewById(R.id.view), R.color.around_in_2);
        }
        // Registered before any upgrade can start, so no progress event from the DFU service is
        // missed.
        DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);
        // Storage permissions are requested when writing is not granted. The download and the DFU
        // step both rely on files on external storage.
        if (Build.VERSION.SDK_INT >= 23) {
            String[] mPermissionList = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            int i = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (i != PackageManager.PERMISSION_GRANTED) {
                //如果没有授予该权限，就去提示用户请求
                ActivityCompat.requestPermissions(this, mPermissionList, SELECT_FILE_REQ);
            }
        }
        // Captures the currently connected device. upVersion refreshes it before flashing, because
        // the connection may change while the image downloads.
        mSelectedDevice = BleHandler.getInstance(_context).myDevice;
        pm = SoftUpdateActivity.this.getPackageManager();
        wversion = (TextView) findViewById(R.id.wversion);
        appName = SoftUpdateActivity.this.getApplicationInfo().loadLabel(pm).toString();
        tv_progress = findViewById(R.id.tv_progress);
        numberProgressBar = findViewById(R.id.numberbar);
        changeTitle(getString(R.string.upgrade_software));
        showBack();
        LinearLayout updataview = (LinearLayout) findViewById(R.id.updataview);
        new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Both battery levels are fixed at 100 here.
        sbPower = 100;
        phonePower = 100;

        // Reset so that version comparisons start from 0.0 until a real version arrives from the
        // intent or the device.
        bNo = 0;
        sNo = 0;
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(SoftUpdateActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(SoftUpdateActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}
                        , REQUEST_EXTERNAL_STRONGE);
            }
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.device.type");
        // Not exported, so only broadcasts sent from inside this app reach the device-name
        // receiver.
        ContextCompat.registerReceiver(this, mBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private Dialog mLoading;

    @Override
    protected void onResume() {
        super.onResume();
        // Listens only while the activity is in front and is unregistered in onPause.
        ContextCompat.registerReceiver(this, mReceiver, makeFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);

        pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        //获取PowerManager.WakeLock对象,后面的参数|表示同时传入两个值,最后的是LogCat里用的Tag
        mWakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "softup");

        //点亮屏幕
        mWakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
        if (mWakeLock != null) mWakeLock.release();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Broadcasts without an action are ignored before the switch, which cannot take a null
            // string.
            if (intent == null || intent.getAction() == null) return;

            String action = intent.getAction();

            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            Log.e("SoftUpdateActivity", "STATE_OFF");
                            break;

                        case BluetoothAdapter.STATE_TURNING_ON:
                            Log.e("SoftUpdateActivity", "TURNING_ON");
                            break;

                        // When Bluetooth comes back on, the BLE service is started again. From API
                        // 26 it must start as a foreground service.
                        case BluetoothAdapter.STATE_ON:
                            Log.e("SoftUpdateActivity", "STATE_ON");
                            // Bluetooth is back on: restart the BLE service
                            Intent bleintent = new Intent(SoftUpdateActivity.this, MyBleService.class);
                            bleintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            if (Build.VERSION.SDK_INT >= 26) {
                                startForegroundService(bleintent);
                            } else {
                                startService(bleintent);
                            }
                            break;

                        case BluetoothAdapter.STATE_TURNING_OFF:
                            Log.e("SoftUpdateActivity", "STATE_TURNING_OFF");
                            break;
                    }
                    break;
            }
        }
    };
    /**
     * Comma-separated list of versions such as "1.5,1.6". When the current bNo.sNo matches an
     * entry exactly, checkUp starts the upgrade without asking the user.
     */
    private String autoUpdateVersion = "";

    /**
     * Downloads the plist for the given device name. Success continues in checkUp on the UI
     * thread, and failure shows an alert and closes the activity.
     */
    public void checkVersion(String deviceName) {

        String deviceNameForDown = deviceName;
        // For this one name at version 0.92 the plist is fetched under a different device name.
        // Any other name or version uses the name as received.
        if ("E66B".equals(deviceNameForDown) && bNo == 0 && sNo == 92) {
            deviceNameForDown = "E66C";
        }

        // The plist URL is the firmware base URL plus the name plus ".plist", and the file is
        // saved under the "health" folder.
        DownloadUtil.get().download(NetTools.getFirmwareurl() + deviceNameForDown + ".plist", "health", new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkUp();

                    }
                });
            }

            @Override
            public void onDownloading(int progress) {

            }

            @Override
            public void onDownloadFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Tools.showAlert3(_context, getString(R.string.down_failed));
                        finish();
                    }
                });

            }
        });
    }

    /**
     * Decides whether an upgrade applies by comparing the plist versions with bNo.sNo. It then
     * shows a confirm dialog, starts an automatic upgrade, or reports that the firmware is
     * current. A missing "url", "bNo" or "sNo" key, or any non-numeric value, lands in the outer
     * catch and shows "upgrading failed".
     */
    public void checkUp() {
        try {
            NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(new File(DownloadUtil.get().filePath));
            upurl = rootDict.get("url").toJavaObject().toString();
            int serverbNo = Integer.parseInt(rootDict.get("bNo").toJavaObject().toString());
            int serversNo = Integer.parseInt(rootDict.get("sNo").toJavaObject().toString());
            int serverAlgorithmbNo = 0, serverAlgorithmsNo = 0, serverTPbNo = 0, serverTPsNo = 0;
            // The algorithm and tp version keys are optional. If they are absent or unparsable
            // they stay 0 and only a stack trace is printed.
            try {
                serverAlgorithmbNo = Integer.parseInt(rootDict.get("algorithm_bNo").toJavaObject().toString());
                serverAlgorithmsNo = Integer.parseInt(rootDict.get("algorithm_sNo").toJavaObject().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                serverTPbNo = Integer.parseInt(rootDict.get("tp_bNo").toJavaObject().toString());
                serverTPsNo = Integer.parseInt(rootDict.get("tp_sNo").toJavaObject().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Versions listed here are the only ones allowed to upgrade
            String allUpdateVersion = "";
            // type selects which allow-list key applies, and a missing key leaves the list empty.
            if (type == 1) {
                if (rootDict.get("algorithm_allUpdateVersion") != null) {
                    allUpdateVersion = rootDict.get("algorithm_allUpdateVersion").toJavaObject().toString();
                }
            } else if (type == 2) {
                if (rootDict.get("tp_allUpdateVersion") != null) {
                    allUpdateVersion = rootDict.get("tp_allUpdateVersion").toJavaObject().toString();
                }
            } else {
                if (rootDict.get("allUpdateVersion") != null) {
                    allUpdateVersion = rootDict.get("allUpdateVersion").toJavaObject().toString();
                }
            }
            // An empty list allows every version. With "1.5,1.6", a device at 1.6 continues, while
            // a device at 1.7 returns here without any message. Entries are compared as exact
            // strings.
            if (!allUpdateVersion.isEmpty()) {
                String[] list = allUpdateVersion.split(",");
                String str = bNo + "." + sNo;
                boolean isMatches = false;
                for (String s : list) {
                    if (str.equals(s)) {
                        isMatches = true;
                        break;
                    }
                }
                if (!isMatches) {
                    return;
                }
            }
            boolean isAutoUpdate = false;
            // Uses the same exact-match rule as the allow list. A match only skips the dialog, and
            // the version comparison below still has to pass.
            if (!autoUpdateVersion.isEmpty()) {
                String[] list = autoUpdateVersion.split(",");
                String str = bNo + "." + sNo;
                for (String s : list) {
                    if (str.equals(s)) {
                        isAutoUpdate = true;
                        break;
                    }
                }
            }

            // An upgrade is offered when the server's major number is higher, or when the majors
            // are equal and the minor is higher. For device 1.5, server 2.0 or 1.7 upgrades, while
            // server 1.5 or 1.3 shows "latest version".
            if (serverbNo > bNo || (serversNo > sNo && serverbNo == bNo)) {
                if (type == 0) {
                    // The server version is stored as "device_version" only for the plain firmware
                    // type.
                    Tools.saveString("device_version", serverbNo + "." + serversNo, SoftUpdateActivity.this);
                }
                upgradeBean.data.version = bNo + "." + sNo;
                // The automatic path does the same as the dialog's OK button, without waiting for
                // the user.
                if (isAutoUpdate) {
                    handler.sendEmptyMessage(ISSHOW);
                    HealthApplication.isUpgradeing = true;
                    upVersion(upurl);
                    return;
                }
                MDAlertDialog dialog = new MDAlertDialog.Builder(this)
                        .setHeight(0.21f)
                        .setWidth(0.7f)
                        .setTitleVisible(true)
                        .setTitleText(getString(R.string.prompt))
                        .setTitleTextColor(R.color.black_light)
                        .setContentText(getString(R.string.has_new_firmware))
                        .setContentTextColor(R.color.black_light)
                        .setLeftButtonText(getString(R.string.cancel))
                        .setLeftButtonTextColor(R.color.gray)
                        .setRightButtonText(getString(R.string.ok))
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
                                handler.sendEmptyMessage(ISSHOW);
                                // Sets the application-wide upgrading flag, which onDestroy clears
                                // again.
                                HealthApplication.isUpgradeing = true;
                                upVersion(upurl);
                                dialog.dismiss();
                            }
                        }).build();
                dialog.show();
            } else {
                Tools.showAlert3(_context, getString(R.string.the_latest_version));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Tools.showAlert3(_context, getString(R.string.upgrading_failed));
        }
    }

    /**
     * Downloads the firmware image into "health/upgrade" and reports its progress through PROGRESS
     * messages. On success, for types other than 1 and 2, it checks the connection and starts
     * flashing. Failure only shows an alert.
     */
    public void upVersion(String downurl) {
        System.out.println("chong--------downurl==" + downurl);
        //start download
        DownloadUtil.get().download(downurl, "health/upgrade", new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                // The path is taken from DownloadUtil after success, and onUploadClicked and the
                // retries read it from mFilePath.
                mFilePath = DownloadUtil.get().filePath;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (type != 1 && type != 2) {
                            mSelectedDevice = BleHandler.getInstance(_context).myDevice;
                            // Flashing needs a connected device with both a name and an address.
                            // Otherwise the user gets a toast, BLE is disconnected and the
                            // activity closes.
                            if (!BleHandler.iscon || mSelectedDevice == null || mSelectedDevice.getName() == null || mSelectedDevice.getAddress() == null) {
                                ToastUtil.getInstance(SoftUpdateActivity.this).getToast(getString(R.string.disconnect_connection));
                                BleHandler.getInstance(SoftUpdateActivity.this).disBle();
                                SoftUpdateActivity.this.finish();
                                return;
                            }
                            // This dialog stays up during flashing and is dismissed on the UPDATA
                            // 100 message or on completion.
                            mLoading = DialogUtils.createUpgradingDialog(SoftUpdateActivity.this);
                            mLoading.show();
                            Log.e("名字和地址", mSelectedDevice.getName() + "," + mSelectedDevice.getAddress());
                            // The device address is recorded for the status reports sent by
                            // upgradeUpload.
                            upgradeBean.data.mac = mSelectedDevice.getAddress();
                            onUploadClicked();
                        }
                    }
                });
                System.out.println("下载完成");
            }

            @Override
            public void onDownloading(int progress) {
                Message msg = new Message();
                msg.what = PROGRESS;
                msg.obj = progress;
                handler.sendMessage(msg);
            }

            @Override
            public void onDownloadFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Tools.showAlert3(_context, getString(R.string.upgrading_failed));

                    }
                });
                System.out.print("下载失败");
            }
        });

    }

    /**
     * Opens a picker for zip files. The result comes back in onActivityResult under
     * SELECT_FILE_REQ.
     */
    public void openFile() {
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/zip");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, SELECT_FILE_REQ);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in onCreate and clears the upgrading flag, so the rest of
        // the app stops treating an upgrade as running.
        DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);
        unregisterReceiver(mBroadcastReceiver);
        HealthApplication.isUpgradeing = false;
        RealtekDfuUpdateUtil.getInstance().onDestroy();
    }

    /**
     * Starts one flash attempt and is called again by both error paths for retries. It needs
     * mSelectedDevice to be non-null and mFilePath to point at the downloaded image. A nonzero
     * "isRealtek" value picks the second helper, and otherwise the Nordic DFU service is used.
     */
    public void onUploadClicked() {
        if (Tools.readInt("isRealtek", this, 0) != 0) {
            RealtekDfuUpdateUtil.getInstance().dfuInit(this, mSelectedDevice.getAddress(), mFilePath, callBack);
        } else {
            final boolean keepBond = false;
            // Packet receipt notifications are turned on only below API 23 and use a count of 12.
            final boolean packetsReceiptNotificationEnabled = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
            final String numberOfPacketsStr = Integer.toString(12);
            final boolean unsafeExperimentalButtonlessServiceInSecureDfuEnabled = true;
            int numberOfPackets = 12;
            try {
                numberOfPackets = Integer.parseInt(numberOfPacketsStr);
            } catch (final NumberFormatException e) {
                numberOfPackets = 12;
            }
            // Forces DFU mode and does not keep the bond. It enables buttonless entry into secure
            // DFU, and the service runs in the background with its notification disabled.
            final DfuServiceInitiator starter = new DfuServiceInitiator(mSelectedDevice.getAddress()).setDeviceName(mSelectedDevice.getName())
                    .setKeepBond(keepBond).setForceDfu(true).setPacketsReceiptNotificationsEnabled(packetsReceiptNotificationEnabled)
                    .setPacketsReceiptNotificationsValue(numberOfPackets).setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(unsafeExperimentalButtonlessServiceInSecureDfuEnabled).setForeground(false).setDisableNotification(true);
            // only the application part of the zip is flashed
            starter.setZip(mFileStreamUri, mFilePath).setScope(DfuServiceInitiator.SCOPE_APPLICATION);
            // Starts DfuService. Its progress and results come back through mDfuProgressListener.
            starter.start(this, DfuService.class);

            // The image path is saved through Tools, so it is kept outside this activity.
            Tools.saveFilePath(mFilePath, this);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Cancelled or failed picks are ignored, which also guarantees that data is present below.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == SELECT_FILE_REQ) {
            mFileType = mFileTypeTmp;
            mFilePath = null;
            mFileStreamUri = null;

            final Uri uri = data.getData();
            // Only a local 'file' URI is taken as the firmware path
            final String scheme = uri.getScheme();
            // Only a "file" URI sets mFilePath. Other schemes leave both mFilePath and
            // mFileStreamUri null.
            if (scheme.equals(ContentResolver.SCHEME_FILE)) {
                final String path = uri.getPath();
                final File file = new File(path);
                mFilePath = path;
            }
        }
    }

    /**
     * Sends a fixed version-request command, framed by Tools.makeSend, over the BLE link. The
     * reply is delivered to onDeviceBaseInfoData.
     */
    public void getWversion() {
        Log.e("qob", "getWversion");
        byte[] read_buffer = {0X02, 0X00, 0X47, 0X43};
        read_buffer = Tools.makeSend(read_buffer);
        BleHandler.getInstance(getApplication()).sendMsg(read_buffer);
    }

    /**
     * Sends the fixed name-request command in the same way. The reply arrives as the
     * "action.device.type" broadcast handled by mBroadcastReceiver.
     */
    public void getdevname() {
        Log.e("qob", "getdevname");
        byte[] read_buffer = {0X02, 0X03, 0X47, 0X50};
        read_buffer = Tools.makeSend(read_buffer);
        BleHandler.getInstance(getApplication()).sendMsg(read_buffer);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResutls) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResutls);

        if (grantResutls.length > 0 && requestCode == REQUEST_EXTERNAL_STRONGE) {
            int grantResult = grantResutls[0];
        }

    }

    /**
     * Only the adapter state-change action is included, and mReceiver handles it.
     */
    private IntentFilter makeFilter() {
        IntentFilter ivertical = new IntentFilter();
        ivertical.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        return ivertical;

    }

    /**
     * Receives the device version on the EventBus posting thread. It stores and shows the version,
     * then asks for the name, so the version is always known before checkVersion runs on this
     * path.
     */
    @Subscribe
    public void onDeviceBaseInfoData(DeviceBaseInfoData data) {
        sNo = data.getSubVersion();
        bNo = data.getMainVersion();
        wversion.setText(bNo + "." + sNo);
        getdevname();
    }

    /**
     * Reports the firmware upgrade status to the server.
     */
    private void upgradeUpload(UpgradeBean bean) {

        // Posts the upgrade status form asynchronously. On a non-null response, the numeric status
        // (20 or 10) is stored under "isUpLoadUpgrade". A status that cannot be parsed is only
        // logged.
        Map<String, String> map = new HashMap<>();
        map.put("mac", bean.data.mac);
        map.put("version", bean.data.version);
        map.put("upStatus", bean.data.upStatus);
        // deviceType has the form "2--<versionName>--<model>--<release>". If the package lookup
        // fails, getAppInfo returns "" and the value is just "2--".
        map.put("deviceType", "2--" + getAppInfo());
        map.put("deviceName", bean.data.deviceName);
        map.put("watchType", bean.data.watchType);
        map.put("appName", "MeCareGooglePlay");

        HttpUtils.getInstance().postMsgAsynHttp(this, "https://web-api.vendor.example/smartam/upmac", map,
                new HttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(String response) {

                        if (response == null) {
                            return;
                        }
                        try {
                            SPUtils.put(SoftUpdateActivity.this, "isUpLoadUpgrade", Integer.parseInt(bean.data.upStatus));
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                });
    }

    /**
     * Joins the app version name, device model and OS release with "--", and returns an empty
     * string if the package info cannot be read.
     */
    private String getAppInfo() {
        String info = "";
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "--" + android.os.Build.MODEL + "--" + android.os.Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }
}
