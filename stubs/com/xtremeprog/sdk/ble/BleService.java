// Stand-in for the xtremeprog BLE SDK (not served by any registry): only the members this app calls.
package com.xtremeprog.sdk.ble;

import android.content.IntentFilter;

public class BleService {

    /** Broadcast for each device found; the BluetoothDevice is the parcelable extra EXTRA_DEVICE. */
    public static final String BLE_DEVICE_FOUND = "com.xtremeprog.sdk.ble.device_found";
    public static final String EXTRA_DEVICE = "DEVICE";

    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BLE_DEVICE_FOUND);
        return filter;
    }
}
