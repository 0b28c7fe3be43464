// Stand-in for the xtremeprog BLE SDK (not served by any registry): only the members this app calls.
package com.xtremeprog.sdk.ble;

/** A BLE scanner; each device found is broadcast as BleService.BLE_DEVICE_FOUND. */
public interface IBle {

    void startScan();

    void stopScan();
}
