/*
 * Runs a firmware recovery upload to a BLE device in bootloader mode through the Nordic DFU
 * library. On create it registers a DFU progress listener and an EventBus subscriber. It then
 * starts the upload at once when the intent carries "mac", or during an auto upgrade when the
 * stored BLE device's name contains "dfu". Otherwise it waits for the user to pick a device
 * through DeviceListActivity, and that choice arrives as a DfuInfoBean. Listener callbacks retitle
 * the loading dialog and route percentages through the handler to the progress bar; on completion
 * the result is posted to a web endpoint and a BLE reconnection is requested.
 */
package com.zalderia.health.setting;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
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
import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.HealthApplication;
import com.zalderia.health.MainActivity;
import com.zalderia.health.R;
import com.zalderia.health.dfu.scanner.DfuService;
import com.zalderia.health.event.DfuInfoBean;
import com.zalderia.health.one.DeviceListActivity;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.setting.bean.UpgradeBean;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.DialogUtils;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.SPUtils;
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

public class RecoveryActivity extends BaseActivity{

    private final static String PREFS_FILE_SIZE = "no.nordicsemi.android.nrftoolbox.dfu.PREFS_FILE_SIZE";
    private final static String PREFS_FILE_TYPE = "no.nordicsemi.android.nrftoolbox.dfu.PREFS_FILE_TYPE";
    private final static String PREFS_DEVICE_NAME = "no.nordicsemi.android.nrftoolbox.dfu.PREFS_DEVICE_NAME";
    private final static String PREFS_FILE_NAME = "no.nordicsemi.android.nrftoolbox.dfu.PREFS_FILE_NAME";
    /**
     * Request code for the zip picker launched by openFile and matched in onActivityResult.
     */
    private static final int SELECT_FILE_REQ = 1;

    /**
     * Name and MAC of the upload target, set from the launch intent, the stored BLE device or a
     * DfuInfoBean. The name must contain "dfu" (any case) for the button or the auto path to start
     * an upload.
     */
    private String mSelectedDeviceName;
    private String mSelectedDeviceMac;
    private String mFilePath;
    /**
     * Handed to setZip in onUploadClicked together with Tools.getFilePath; onActivityResult resets
     * it to null.
     */
    private Uri mFileStreamUri;
    private int mFileType;
    private int mFileTypeTmp;
    private boolean mResumed;
    TextView findtxt;

    private NumberProgressBar numberbar;

    /**
     * Same value as SELECT_FILE_REQ, but used as the storage permission request code.
     */
    private static int REQUEST_EXTERNAL_STRONGE = 1;

    private Dialog mLoading;

    /**
     * Message code that routes DFU progress from the listener to the handler.
     */
    private static final int UPDATA = 1001;

    PowerManager pManager;
    PowerManager.WakeLock mWakeLock;

    /**
     * Created on the activity's thread, so progress is applied to the bar on the main looper;
     * msg.obj holds an autoboxed Integer that the cast unboxes.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == UPDATA){
                int progress = (int)msg.obj;
                numberbar.setProgress(progress);

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recovery);
        if(NetTools.isMecare()){
            ImmersionBar.with(this).statusBarDarkFont(true,0.2f).navigationBarDarkIcon(true,0.2f).init();
        }else {
            Tools.setHeartLineColor(this, findViewById(R.id.view),R.color.around_in_2);
        }
        // Marks an upgrade as in progress for the whole app until onDestroy clears it.
        HealthApplication.isUpgradeing = true;
        // Registered before any upload can start, so no early progress or error callback is
        // missed; unregistered in onDestroy.
        DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);
        EventBus.getDefault().register(this);
        if (Build.VERSION.SDK_INT >= 23) {
            String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,perms, 1);
            }
        }
        changeTitle(getString(R.string.firmware_recovery));
        showBack();
        // Clears any earlier recovery device choice held by BleHandler before the user picks
        // again.
        BleHandler.getInstance(_context).recDevice=null;
        LinearLayout seldev = (LinearLayout)findViewById(R.id.seldev);
        seldev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(_context,DeviceListActivity.class);
                // startActivity returns no result here; onDfuInfoData is the path in this class
                // that sets the target from outside.
                it.putExtra("rec",true);
                startActivity(it);
            }
        });
        numberbar = findViewById(R.id.numberbar);
        findtxt = findViewById(R.id.findtxt);

        TextView rectxt = (TextView)findViewById(R.id.rectxt);
        rectxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Upload starts only when the selected name contains "dfu" ignoring case, e.g.
                // "Watch_DFU" passes while "Watch" shows the name tip. A null name, when nothing
                // has been picked yet, also shows the tip.
                if(null!=mSelectedDeviceName&&mSelectedDeviceName.toLowerCase().contains("dfu")){
                    numberbar.setVisibility(View.VISIBLE);
                    onUploadClicked();
                }else{
                    Tools.showAlert3(RecoveryActivity.this, getString(R.string.v2_setting_recovery_name_tip));
                }
            }
        });

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断权限是不是是获取的
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(this, perms, REQUEST_EXTERNAL_STRONGE);
            }
        }

        // An intent carrying "mac" starts the upload immediately with the loading dialog shown,
        // skipping the name check the button applies.
        if(null!=getIntent()&&null!=getIntent().getStringExtra("mac")){
            mLoading = DialogUtils.createUpgradingDialog(RecoveryActivity.this);
            mLoading.show();
            System.out.println("xxxx------"+getIntent().getStringExtra("mac")+":"+getIntent().getStringExtra("name"));
            mSelectedDeviceMac = getIntent().getStringExtra("mac");
            mSelectedDeviceName = getIntent().getStringExtra("name");
            findtxt.setText(mSelectedDeviceName);
            numberbar.setVisibility(View.VISIBLE);
            onUploadClicked();
        }else if(BleHandler.getInstance(this).myDevice!=null&&BleHandler.getInstance(this).myDevice.getName()!=null) {
            	findtxt.setText(BleHandler.getInstance(this).myDevice.getName());
			if(MyBleService.is_auto_upgrade&&BleHandler.getInstance(this).myDevice.getName().toLowerCase().contains("dfu")){
                mLoading = DialogUtils.createUpgradingDialog(RecoveryActivity.this);
                mLoading.show();
            	System.out.println("xxxx------"+BleHandler.getInstance(this).myDevice.getAddress()+":"+BleHandler.getInstance(this).myDevice.getName());
            	mSelectedDeviceMac = BleHandler.getInstance(this).myDevice.getAddress();
		        mSelectedDeviceName = BleHandler.getInstance(this).myDevice.getName();
		        numberbar.setVisibility(View.VISIBLE);
		        onUploadClicked();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new wake lock is made on each resume, keeping the screen bright while this screen is
        // in front; ON_AFTER_RELEASE keeps it lit briefly after release.
        pManager = (PowerManager) this.getSystemService(this.POWER_SERVICE);
        mWakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK|PowerManager.ON_AFTER_RELEASE, "softup");
        mWakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Released on each pause, so every resume/pause pair acquires and releases one lock.
        if(mWakeLock!=null)mWakeLock.release();
    }

    @Subscribe
    public void onDfuInfoData(DfuInfoBean bean){
        Log.e("qob","onDfuInfoData "+bean);
        mSelectedDeviceMac = bean.dfuDeviceMac;
        mSelectedDeviceName = bean.dfuDeviceName;
        findtxt.setText(mSelectedDeviceName);
    }

    /**
     * Opens the system picker for a zip; the choice comes back to onActivityResult under
     * SELECT_FILE_REQ.
     */
    public void openFile(){
        Intent it = new Intent(Intent.ACTION_GET_CONTENT);
        it.setType("application/zip");
        it.addCategory("android.intent.category.OPENABLE");
        startActivityForResult(it, SELECT_FILE_REQ);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in onCreate and clears the app-wide upgrading flag.
        DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);
        EventBus.getDefault().unregister(this);
        HealthApplication.isUpgradeing = false;
    }

    /**
     * Bridges DFU service callbacks to the UI: most stages only log, while connecting,
     * disconnecting, progress, completion and error rewrite the loading dialog title.
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(final String deviceAddress) {
            Log.i("xxxx","onDeviceConnecting");
            DialogUtils.setTiltle(getString(R.string.bluetooth_is_connected));
        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            Log.i("xxxx","onDfuProcessStarting");
        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
            Log.i("xxxx","onEnablingDfuMode");
        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {
            Log.i("xxxx","onFirmwareValidating");
        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
            Log.i("xxxx","onDeviceDisconnecting");
            DialogUtils.setTiltle(getString(R.string.disconnect_connection));
        }

        @Override
        public void onDfuCompleted(final String deviceAddress) {
            Log.i("xxxx","onDfuCompleted");
            DialogUtils.setTiltle(getString(R.string.successful_upgrading));
            // After 200 ms it cancels notification id 283, clears the auto-upgrade and first-run
            // flags, dismisses the dialog, reports the result, asks BleHandler to reconnect and
            // finishes this screen.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    if(manager!=null)manager.cancel(283);
                	MyBleService.is_auto_upgrade = false;
                	MainActivity.isFirst = false;
                    if (mLoading != null) mLoading.dismiss();
                    UpgradeBean bean = new UpgradeBean();
                    bean.data.mac = mSelectedDeviceMac;
                    bean.data.version = Tools.readString("device_version",RecoveryActivity.this,"");
                    // On success the report uses status "10" with the stored device_version;
                    // upgradeUpload saves it as the int 10 once the server answers.
                    bean.data.upStatus = "10";
                    upgradeUpload(bean);
                    BleHandler.getInstance(RecoveryActivity.this).reconnectionBle();
                	finish();
                }
            }, 200);
        }

        @Override
        public void onDfuAborted(final String deviceAddress) {
            Log.i("xxxx","onDfuAborted");
            // On abort only the notification is cancelled; the dialog stays open and no retry is
            // made.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    if(manager!=null)manager.cancel(283);
                }
            }, 200);
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            Log.i("xxxx","Progress="+percent);
            DialogUtils.setTiltle(getString(R.string.updating));
            // The percentage is handed to the handler instead of touching the view here, so the
            // bar is updated on the main looper.
            Message m = new Message();
            m.what = UPDATA;
            m.obj = percent;
            handler.sendMessage(m);
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            Log.i("xxxx","errorMessage="+deviceAddress+":"+error+":"+errorType+":"+message);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    if(manager!=null)manager.cancel(283);
                    // During an auto upgrade of a "dfu" device, each error restarts the whole
                    // upload after 200 ms, with no retry limit in this class.
                    if(MyBleService.is_auto_upgrade&&mSelectedDeviceName.toLowerCase().contains("dfu")) {
                    	// 自动升级时报错  重新升级
                    	Log.i("xxxx","error-----onuploadclicked");
                    	onUploadClicked();
                    }
                }
            }, 200);
            // Runs at once, before the delayed notification cancel and retry.
            DialogUtils.setTiltle(getString(R.string.upgrading_failed));
        }
    };

    /**
     * Builds and starts the DFU service job for mSelectedDeviceMac. Packet receipt notifications
     * are enabled only below Android M (API 23), every 12 packets; the string round trip parses
     * back to 12. Force DFU and buttonless secure DFU are on, the bond is not kept, and the
     * service runs without foreground mode or notification. The firmware comes from mFileStreamUri
     * and the path from Tools.getFilePath.
     */
    public void onUploadClicked() {
        final boolean mStatusOk = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
        int mPacketsBeforeNotification = 12;
        final String value = String.valueOf(mPacketsBeforeNotification);

        int value1 = 12;
        try {
            value1 = Integer.parseInt(value);
        } catch (final NumberFormatException e) {
            value1 = 12;
        }

        final DfuServiceInitiator starter = new DfuServiceInitiator(mSelectedDeviceMac)
                .setDeviceName(mSelectedDeviceName)
                .setKeepBond(false)
                .setForceDfu(true)
                .setPacketsReceiptNotificationsEnabled(mStatusOk)
                .setPacketsReceiptNotificationsValue(value1)
                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);
        starter.setForeground(false);
        starter.setDisableNotification(true);
        starter.setZip(mFileStreamUri,Tools.getFilePath(this));
        starter.start(this, DfuService.class);
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Cancelled or failed results are ignored, leaving the previous file selection as it was.
        if (resultCode != RESULT_OK)
            return;

        // Resets both file sources first; only a "file" scheme URI then records a path, while
        // other schemes such as content leave both null.
        if (requestCode == SELECT_FILE_REQ) {
            mFileType = mFileTypeTmp;
            mFilePath = null;
            mFileStreamUri = null;
            final Uri uri = data.getData();
            final String scheme = uri.getScheme();
            if (scheme.equals("file")) {
                final String path = uri.getPath();

                final File file = new File(path);
                mFilePath = path;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is read, and nothing acts on it.
        if (grantResults.length > 0 && requestCode == REQUEST_EXTERNAL_STRONGE) {
            int grantResult = grantResults[0];
        }
    }

    /**
     * Posts the upgrade record as form parameters, with deviceType built as "2--" plus getAppInfo.
     * On a non-null response upStatus is parsed and saved under "isUpLoadUpgrade" (e.g. "10"
     * becomes 10); a parse failure is only printed.
     */
    private void upgradeUpload(UpgradeBean bean){
        Map<String, String> params = new HashMap<>();
        params.put("mac", bean.data.mac);
        params.put("version", bean.data.version);
        params.put("upStatus", bean.data.upStatus);
        params.put("deviceType", "2--"+getAppInfo());
        params.put("deviceName", bean.data.deviceName);
        params.put("watchType", bean.data.watchType);
        params.put("appName", "MeCareGooglePlay");
        HttpUtils.getInstance().postMsgAsynHttp(RecoveryActivity.this, "https://web-api.example/smartam/upmac", params, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                if (result == null) {
                    return;
                }
                try {
                    SPUtils.put(RecoveryActivity.this,"isUpLoadUpgrade",Integer.parseInt(bean.data.upStatus));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Returns "versionName--model--release", e.g. "1.2.0--ModelA--13". If the package lookup
     * throws, it returns an empty string, so deviceType becomes just "2--".
     */
    private String getAppInfo() {
        String string = "";
        try {
            string = getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "--" + Build.MODEL + "--" + Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return string;
    }
}
