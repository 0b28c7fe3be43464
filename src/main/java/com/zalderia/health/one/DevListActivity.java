/*
 * Lists nearby devices that arrive as observer messages and, when one is tapped, starts a
 * connection to it or passes it to recBle. onCreate registers this activity with SubObserver,
 * checks Bluetooth and coarse location permission, and wires the refresh button and the list.
 * update then acts on keyed map messages: 700 refills the list, 101 re-enables refresh, 102 closes
 * the progress dialog and rescans, 103 closes it, shows success and finishes, and 104 just
 * finishes. msglist is the one list shared by update, the refresh handler and the tap handler.
 * onResume re-checks GPS each time the screen comes back, and onDestroy unregisters the observer.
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
import android.provider.Settings;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wevey.selector.dialog.DialogInterface;
import com.wevey.selector.dialog.MDAlertDialog;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.adapter.DevListAdapter;
import com.zalderia.health.model.SeachDevBle;
import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class DevListActivity extends BaseActivity implements Observer {
    ListView listview;
    DevListAdapter adapter;

    private ProgressDialog progressDialog;
    /**
     * Rows shown by the list. This object is only cleared and refilled in place, never replaced,
     * because the adapter was given it and the tap handler indexes it by list position.
     */
    List<SeachDevBle> msglist = new ArrayList<>();

    /**
     * Read once from the launching intent's "rec" extra, which is false if absent. When true, a
     * row tap calls recBle instead of connecting and shows no progress dialog.
     */
    boolean rec;

    @Override
    public void update(Observable o, Object arg) {
        // arg must be a Map whose "key" entry parses as an int. A missing entry gives a
        // NullPointerException and non-numeric text a NumberFormatException, both thrown from this
        // observer call.
        Map<String, Object> map = (Map<String, Object>) arg;
        int key = Integer.parseInt(map.get("key").toString());
        if (key == 700) {
            // Each 700 message replaces the whole list rather than adding to it.
            msglist.clear();

            String msg = map.get("msg").toString();

            // msg holds comma-separated name_rssi pairs. Example: "D1_-60,D2_-72,x" gives two
            // rows, D1 at -60 and D2 at -72; "x" has no underscore and is skipped. An empty msg
            // yields no rows.
            String[] msgs = msg.split(",");
            for (String element : msgs) {
                String[] elementInfos = element.split("_");
                if (elementInfos.length > 1) {
                    String name = elementInfos[0];
                    // Only parts 0 and 1 are used, and any parts after the second underscore are
                    // ignored. Non-numeric text in part 1 makes parseInt throw, leaving the rows
                    // added so far in msglist.
                    int rssi = Integer.parseInt(elementInfos[1]);
                    SeachDevBle seachDevBle = new SeachDevBle();
                    seachDevBle.setName(name);
                    seachDevBle.setRssi(rssi);
                    msglist.add(seachDevBle);
                }
            }

            if (adapter != null) {
                // The order comes from SeachDevBle's own compareTo and is applied once, after the
                // whole batch is parsed.
                Collections.sort(msglist);
                adapter.notifyDataSetChanged();
            }
        } else if (key == 101) {
            // Re-enables the refresh button, which its click handler disabled when the scan
            // started.
            setRightEnable(true);
        } else if (key == 102) {
            // Key 102 closes the connect dialog, empties the list and scans again. The adapter is
            // notified right after the list is cleared, so old rows leave the screen at once.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            msglist.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            BleHandler.getInstance(_context).searchDev();

        } else if (key == 103) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            Tools.showAlert3(_context, getString(R.string.success));
            finish();
        } else if (key == 104) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs on every resume, so the GPS prompt appears again after the user returns from
        // settings while GPS is still off.
        if (!isOpenGpsService(getApplicationContext())) {
            showLocation();

            return;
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

        SubObserver.getInstance().delObs(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_list);

        // Registered here and removed only in onDestroy, so messages keep arriving while the
        // screen is stopped in the background.
        SubObserver.getInstance().addObs(this);

        rec = getIntent().getBooleanExtra("rec", false);

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            // Prompts only when an adapter exists but is off. A device with no Bluetooth adapter
            // gets no dialog.
            if (!bluetoothAdapter.isEnabled()) {
                MDAlertDialog.Builder builder = new MDAlertDialog.Builder(this)
                        .setHeight(0.21f)//屏幕高度*0.21
                        .setWidth(0.7f)//屏幕宽度*0.7
                        .setTitleVisible(true)//设置标题是否显示
                        .setTitleText(getString(R.string.prompt))//设置标题内容
                        .setTitleTextColor(R.color.black_light)//设置标题字体颜色
                        .setContentText(getString(R.string.turn_on_bluetooth))//设置内容
                        .setContentTextColor(R.color.black_light)//设置内容颜色
                        .setLeftButtonText(getString(R.string.cancel))//设置左按钮内容
                        .setLeftButtonTextColor(R.color.gray)//设置左按钮内容颜色
                        .setRightButtonText(getString(R.string.ok))//设置右按钮内容
                        .setRightButtonTextColor(R.color.black_light)//设置右按钮内容颜色
                        .setTitleTextSize(16)//设置标题字体大小
                        .setContentTextSize(14)//设置内容字体大小
                        .setButtonTextSize(14)//设置按钮字体大小
                        .setOnclickListener(new DialogInterface.OnLeftAndRightClickListener<MDAlertDialog>() {
                            @Override
                            public void clickLeftButton(MDAlertDialog dialog, View view) {
                                dialog.dismiss();
                            }

                            @Override
                            public void clickRightButton(MDAlertDialog dialog, View view) {
                                dialog.dismiss();
                                // A request for discoverable mode also asks the user to turn
                                // Bluetooth on when it is off. EXTRA_DISCOVERABLE_DURATION is in
                                // seconds, here 200.
                                Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                                discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 200);
                                startActivity(discoverableIntent);
                            }
                        });//设置点击操作


                MDAlertDialog normalDialog = builder.build();

                normalDialog.show();

            }
        }

        // Coarse location is requested with request code 1. The runtime call exists only from API
        // 23; below that, the permission is granted from the manifest at install.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            }
        }

        changeTitle(getString(R.string.connect_equipment));
        // Refresh empties the list, starts a new search and disables itself until update receives
        // key 101.
        showRightText(getString(R.string.refresh), new MyOnClickListener() {

            @Override
            public void onClick(View v) {
                msglist.clear();
                if (adapter != null) {
                    Collections.sort(msglist);
                    adapter.notifyDataSetChanged();
                }

                BleHandler.getInstance(_context).searchDev();
                setRightEnable(false);
            }
        });
        showBack();


        // The adapter is created last in onCreate. Until then, update skips notifyDataSetChanged
        // because of its null checks.
        listview = (ListView) findViewById(R.id.listview);
        adapter = new DevListAdapter(_context, msglist);
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The name part parsed in update is what gets passed on as the address for conBle
                // or recBle.
                String mac = msglist.get(position).getName();

                if (!rec) {
                    BleHandler.getInstance(_context).clearCache();

                    BleHandler.getInstance(_context).conBle(mac);

                    // The dialog is indeterminate and not cancelable, so only update keys 102 and
                    // 103 close it. Each tap overwrites the stored reference.
                    progressDialog = ProgressDialog.show(DevListActivity.this, getString(R.string.prompt),
                            getString(R.string.connect_equipment), true, false);
                } else {
                    BleHandler.getInstance(_context).recBle(mac);
                }
            }
        });
    }

    /**
     * 判断GPS是否开启
     *
     * @param context
     * @return true 表示开启
     */
    public static boolean isOpenGpsService(Context context) {
        // Returns false for a null context or when no LocationManager is available. Only the GPS
        // provider is checked, so network-only location counts as off.
        if (context != null) {
            LocationManager locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            boolean gps = false;
            if (locationManager != null) {
                gps = locationManager
                        .isProviderEnabled(LocationManager.GPS_PROVIDER);
            }

            return gps;
        }

        return false;
    }

    /**
     * 提示进入打开GPS页面
     */
    public void showLocation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Cancelable, so Back or a tap outside closes it without any action; the next onResume
        // shows it again if GPS is still off.
        builder.setCancelable(true);
        // 设置标题
        builder.setTitle(getString(R.string.gpsNotOpen));
        // 设置内容
        builder.setMessage(getString(R.string.gpsTip));
        // 设置前往设置按钮
        builder.setPositiveButton(getString(R.string.goSetting),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(android.content.DialogInterface dialog1, int which) {
                        dialog1.cancel();
                        // 进入打开GPS页面
                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // The system location settings open with NEW_TASK in their own task. When
                        // the user comes back, onResume checks GPS again.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
        builder.setNegativeButton(getString(R.string.cancel),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(android.content.DialogInterface dialog12, int which) {
                        dialog12.cancel();
                    }
                });
        builder.create().show();
    }
}
