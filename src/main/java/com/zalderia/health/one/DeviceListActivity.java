/*
 * Bluetooth device search screen. It subscribes to SubObserver, and update reacts to a numeric
 * "key": 700 carries scan results, which are parsed into msgList; 101 re-enables the search
 * button; 102 means the connection failed, so it rescans; 103 and 104 close the screen. startScan
 * asks BleHandler to search only after hasPermission passes. Tapping a device either connects with
 * a 30-second timeout run through handler, or, when opened with the "rec" extra, hands the device
 * to BleHandler.recBle and closes. List refreshes always go through handler message 0.
 */
package com.zalderia.health.one;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.wevey.selector.dialog.DialogInterface;
import com.wevey.selector.dialog.MDAlertDialog;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.adapter.DeviceListAdapter;
import com.zalderia.health.model.SearchDeviceBle;
import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.PermissionUtil;
import com.zalderia.health.tools.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 新设备搜索
 *
 */
public class DeviceListActivity  extends BaseActivity implements Observer {
    private ListView listview;
    private DeviceListAdapter adapter;
    private List<SearchDeviceBle> msgList;
    private ProgressDialog progressDialog;
    /**
     * Read from the "rec" intent extra. It decides whether tapping a device connects to it or only
     * passes its name and MAC to recBle.
     */
    private boolean rec;

    @Override
    public void update(Observable observable, Object data) {
        // Messages are maps with "key" and, for scan results, "msg". Keys not listed here are
        // ignored.
        Map<String, Object> map = (Map<String, Object>) data;
        int key=Integer.parseInt(map.get("key").toString());
        if(key==700){
            Log.e("顺序","10");
            msgList.clear();
            final String device=map.get("msg").toString();
            Log.e("bbbb ==== ",device);
            // "msg" is a comma-separated list of name_rssi or name_rssi_mac entries, for example
            // "devA_-60_mac1,devB_-72". Each 700 message replaces the whole list. An entry is
            // skipped if it has no "_", has only one part, or has a non-numeric RSSI.
            String scanDevices[]=device.split(",");
            for(int i=0;i<scanDevices.length;i++){
                if(scanDevices[i].contains("_")){
                    String devicex[]=scanDevices[i].split("_");
                    if(devicex.length>1){
                        final String name=devicex[0];
                        int rssi=0;
                        try {
                            rssi=Integer.parseInt(devicex[1]);
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                        SearchDeviceBle sdb=new SearchDeviceBle();
                        sdb.setName(name);
                        sdb.setRssi(rssi);
                        if(devicex.length>2){
                            sdb.setDevMac(devicex[2]);
                        }
                        msgList.add(sdb);
                    }
                }
            }
            // The refresh goes through handler, so sorting and the adapter update run on the
            // handler's looper.
            handler.sendEmptyMessage(0);
        }else if(key==101){
            setRightEnable(true);
        }else if(key==102){
            if(progressDialog!=null)progressDialog.dismiss();
            msgList.clear();
            // The pending 30-second timeout is removed so it does not start a second rescan after
            // this one.
            handler.removeMessages(10);
            handler.sendEmptyMessage(0);
            startScan();
        }else if(key==103){
            if(progressDialog!=null)progressDialog.dismiss();
            // Connected, so the timeout is cancelled before the success alert and closing.
            handler.removeMessages(10);
            Tools.showAlert3(_context, getString(R.string.connect_success));
            finish();
        }
        else if(key==104){
           finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //是否打开位置服务
        if (!isOpenGpsService(this.getApplicationContext())) {
            showLocation();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending refresh and timeout messages are dropped, the observer is unregistered so no
        // more updates arrive, and the scan flag is reset.
        handler.removeCallbacksAndMessages(null);
        if(progressDialog!=null){
            progressDialog.dismiss();
            progressDialog=null;
        }
        SubObserver.getInstance().delObs(this);
        MyBleService.is_initiative_scan=false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_list);
        // The observer is registered before the first startScan so that the first results are
        // received.
        SubObserver.getInstance().addObs(this);
        init();
        initData();
        setListener();
        startScan();
    }
    private void init(){
        //设置顶部状态栏
        if (NetTools.isMecare()) {
            ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        } else {
            Tools.setBarColor(this, findViewById(R.id.view));
        }
        listview=findViewById(R.id.listview);
        adapter=new DeviceListAdapter(_context,msgList);
    }

    private void initData(){
        showBack();
        changeTitle(getString(R.string.connect_equipment));
        // The search button stays disabled until the scan reports key 101 or startScan fails its
        // permission check.
        setRightEnable(false);
        rec= getIntent().getBooleanExtra("rec",false);
        showRightImage(R.drawable.activity_devicelist_search_icon, new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual rescan empties the shown list before searching again.
                msgList.clear();
                handler.sendEmptyMessage(0);
                startScan();
            }
        });
        msgList=new ArrayList<>();
        listview.setAdapter(adapter);
    }

    private void setListener(){
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Skips taps on rows whose data has already been cleared or replaced.
                if(position>=msgList.size()){
                    return;
                }
                final String name = msgList.get(position).getName();
                final String devMac=msgList.get(position).getDevMac();
                msgList.get(position).getRssi();
                if(!rec){
                    // The BleHandler cache is cleared before connecting to the chosen MAC.
                    BleHandler.getInstance(_context).clearCache();
                    BleHandler.getInstance(_context).conBle(devMac);
                    if(progressDialog==null){
                        progressDialog=new ProgressDialog(DeviceListActivity.this);
                    }
                    // The dialog is indeterminate and not cancelable, so it closes only on key 102
                    // or 103, on the timeout, or in onDestroy.
                    progressDialog = ProgressDialog.show(DeviceListActivity.this,
                            getString(R.string.prompt),
                            getString(R.string.bluetooth_is_connected), true,
                            false);
                   // If neither key 102 nor key 103 arrives within 30 s, message 10 dismisses the
                   // dialog and restarts the scan.
                   handler.sendEmptyMessageDelayed(10,30000);
                }else{
                    BleHandler.getInstance(_context).recBle(name,devMac);
                    finish();
                }
            }
        });

    }

    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The list is sorted by SearchDeviceBle's natural ordering and shown only while
            // MyBleService.is_initiative_scan is set. Otherwise the adapter is left as it is.
            if(msg.what==0){
                if (adapter != null&& MyBleService.is_initiative_scan) {
                    Collections.sort(msgList);
                    adapter.setDataChanged(msgList);
                }

            }else if(msg.what==10){
                // Connection timeout: the dialog is dismissed only while it is still showing and
                // the activity is not finishing, then the list is cleared and a new scan starts.
                if(progressDialog!=null&&progressDialog.isShowing()&&!isFinishing()){
                    progressDialog.dismiss();
                }
                msgList.clear();
                handler.sendEmptyMessage(0);
                startScan();
            }
            return false;
        }
    });

    /**
     * When a check fails, the search button is re-enabled so the user can retry after fixing it.
     * On success the button stays disabled until key 101.
     */
    private void startScan() {
        if(!hasPermission()){
            setRightEnable(true);
            return;
        }
        setRightEnable(false);
        BleHandler.getInstance(_context).searchDev();
    }
    /**
     * Shown when the system will no longer ask for a permission. The right button sends the user
     * to PermissionUtil.gotoPermission, and the left button only closes the dialog.
     */
    private void showPermissionDialog(String title, String content){
        new MDAlertDialog.Builder(this)
                .setHeight(0.21f)
                .setWidth(0.7f)
                .setTitleVisible(true)
                .setTitleText(title)
                .setTitleTextColor(R.color.black)
                .setContentText(content)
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
                        dialog.dismiss();
                        PermissionUtil.gotoPermission(DeviceListActivity.this);
                    }
                }).build().show();
    }
    /**
     * Returns false for a null context or a missing LocationManager. It returns true only when the
     * GPS provider itself is enabled.
     */
    public static boolean isOpenGpsService(Context context) {
        boolean result = false;
        if (context != null) {
            LocationManager locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                result = locationManager
                        .isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
        }
        return result;
    }
    /**
     * The positive button opens the system location settings in a new task. Either button closes
     * the dialog.
     */
    public void showLocation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(getString(R.string.gpsNotOpen));
        builder.setMessage(getString(R.string.gpsTip));
        builder.setPositiveButton(getString(R.string.goSetting),
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(android.content.DialogInterface dialog,
                                        int which) {
                        dialog.cancel();
                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
        builder.setNegativeButton(getString(R.string.cancel),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog,
                                        int which) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /**
     * Returns true only when Bluetooth is not switched off and the runtime permissions for this
     * SDK level are held. A device with no Bluetooth adapter passes the first check.
     */
    private boolean hasPermission(){
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null&&!mBluetoothAdapter.isEnabled()) {
            new MDAlertDialog.Builder(this)
                    .setHeight(0.21f)
                    .setWidth(0.7f)
                    .setTitleVisible(true)
                    .setTitleText(getString(R.string.prompt))
                    .setTitleTextColor(R.color.black_light)
                    .setContentText(getString(R.string.turn_on_bluetooth))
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
                            dialog.dismiss();
                            // 开启DiscoverableMode
                            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                            intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 200);
                            startActivity(intent);
                        }
                    }).build().show();
            return false;
        }
        // Android 12 and later need both BLUETOOTH_SCAN and BLUETOOTH_CONNECT. Older versions from
        // M onward need fine location instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(DeviceListActivity.this, Manifest.permission.BLUETOOTH_SCAN)
                    != PackageManager.PERMISSION_GRANTED||ContextCompat.checkSelfPermission(DeviceListActivity.this, Manifest.permission.BLUETOOTH_CONNECT)
                    != PackageManager.PERMISSION_GRANTED) {
                // 第一次请求权限时，用户如果拒绝，下一次请求shouldShowRequestPermissionRationale()返回true
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.BLUETOOTH_SCAN)&&
                        !ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.BLUETOOTH_CONNECT)&&
                        Tools.readBoolean(Manifest.permission.BLUETOOTH_SCAN, DeviceListActivity.this, false)) {
                    // The flag saved under the permission name records an earlier request. If it
                    // is set and the system no longer shows a rationale, the request dialog would
                    // not appear, so the user is sent to settings instead.
                    showPermissionDialog(getString(R.string.permission_prompt_android12),getString(R.string.permission_content_android12));
                } else {
                    System.out.println("chong-----------" + Tools.readBoolean(Manifest.permission.BLUETOOTH_SCAN, DeviceListActivity.this, false));
                    Tools.saveBoolean(Manifest.permission.BLUETOOTH_SCAN, true, DeviceListActivity.this);
                    // On the first request the flag is set and the system dialog is shown. The
                    // method still returns false, so this call does not scan; the user can retry
                    // with the search button.
                    requestPermissions(new String[]{Manifest.permission.BLUETOOTH_SCAN,Manifest.permission.BLUETOOTH_CONNECT}, 1);
                }
                return false;
            }
        }else{
            // Below Android M, permissions are granted at install time, so this path falls through
            // to true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(DeviceListActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) { // 未获得权限
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)&&Tools.readBoolean(Manifest.permission.ACCESS_FINE_LOCATION, DeviceListActivity.this, false)) { // 用户选中禁止权限，并勾选了不再提示
                        showPermissionDialog(getString(R.string.permission_prompt),getString(R.string.permission_content));
                    } else {
                        System.out.println("chong-----------" + Tools.readBoolean(Manifest.permission.ACCESS_FINE_LOCATION, DeviceListActivity.this, false));
                        Tools.saveBoolean(Manifest.permission.ACCESS_FINE_LOCATION, true, DeviceListActivity.this);
                        // 申请权限
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                    }
                    return false;
                }
            }

        }


        return true;
    }


}
