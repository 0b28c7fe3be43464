package com.zalderia.health.action;

import android.bluetooth.BluetoothDevice;

import java.util.List;

/**
 * Scan progress of ScanBle: state 1 = the device list grew, -1 = the scan stopped (devices null).
 */
public interface BleScanListener {
    void onChange(int state, List<BluetoothDevice> devices);
}
