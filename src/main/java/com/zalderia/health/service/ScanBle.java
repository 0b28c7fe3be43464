/*
 * Runs Bluetooth LE device scans as a single shared instance. initBle must come first: it stores
 * the context, the IBle and the listener, and registers a receiver for the IBle service's
 * broadcasts. Each device-found broadcast is passed as message 1 to mHandler. The handler adds the
 * device to devlist and reports the whole list to the listener with code 1. scanLeDevice(true)
 * starts a scan and queues a stop after SCAN_PERIOD through message 2. Stopping calls stopScan and
 * reports code -1 with a null list.
 */
package com.zalderia.health.service;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.ContextCompat;

import com.xtremeprog.sdk.ble.BleService;
import com.xtremeprog.sdk.ble.IBle;
import com.zalderia.health.action.BleScanListener;

import java.util.ArrayList;
import java.util.List;

public class ScanBle {


    private static final long SCAN_PERIOD = 10000; // 10 seconds
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Lazily created shared instance; getInstance is synchronized so two threads cannot each
     * create one.
     */
    static ScanBle scanBle;

    public static synchronized ScanBle getInstance() {
        if (scanBle == null) {
            scanBle = new ScanBle();
        }
        return scanBle;
    }


    private Context context;
    public IBle mBle;

    BleScanListener bleScanListener;

    public void initBle(Context c, IBle b,BleScanListener scanListener) {
        context=c;
        mBle = b;
        bleScanListener=scanListener;
        reg();
    }

    /**
     * Accumulates every device reported across all scans. Nothing here clears it, so a device seen
     * twice appears twice.
     */
    List<BluetoothDevice> devlist = new ArrayList<>();


    public void reg() {
        // Registered as not exported, so only broadcasts sent from inside this app reach the
        // receiver. Uses the IntentFilter the BLE service supplies.
        ContextCompat.registerReceiver(context, mBleReceiver, BleService.getIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private boolean mScanning;

    private final BroadcastReceiver mBleReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.xtremeprog.sdk.ble.device_found".equals(action)) {
                BluetoothDevice device = (BluetoothDevice) intent.getExtras().getParcelable("DEVICE");

                // Forwarding through mHandler moves the list update and the listener callback onto
                // the handler's thread instead of running them inside onReceive.
                Message m = new Message();
                m.what = 1;
                m.obj = device;
                mHandler.sendMessage(m);

            }
        }
    };

    /**
     * Message 1 carries a found device in obj. Message 2 is the delayed scan timeout.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                devlist.add((BluetoothDevice) msg.obj);
                bleScanListener.onChange(1,devlist);

            } else if (msg.what == 2) {
                scanLeDevice(false);
            }
        }
    };

    public void scanLeDevice(final boolean enable) {
        // Returns early only when there is no IBle and the request matches the current state.
        // Otherwise a second start while scanning starts again and queues one more timeout.
        if (mBle == null && enable == mScanning) {
            return;
        }
        if (enable) {

            // After 10000 ms this posts message 2, which calls scanLeDevice(false). Every start
            // queues its own timeout, and none of them is cancelled when a scan is stopped early.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(2);
                }
            }, SCAN_PERIOD);
            mScanning = true;

            if (mBle != null) {
                mBle.startScan();
            }

        } else {
            mScanning = false;

            if (mBle != null) {
                mBle.stopScan();
                // The -1 notification is sent only when an IBle is present; the listener must
                // accept a null list.
                bleScanListener.onChange(-1,null);
            }

        }
    }

}
