// Stand-in for BluetoothKit (com.inuker.bluetooth.library, not served by any registry): only the members this app calls.
package com.inuker.bluetooth.library.search;

import android.bluetooth.BluetoothDevice;

public class SearchResult {
    public BluetoothDevice device;
    public int rssi;
    private final String name;
    private final String address;

    public SearchResult(BluetoothDevice device, int rssi, String name, String address) {
        this.device = device;
        this.rssi = rssi;
        this.name = name;
        this.address = address;
    }

    /** The advertised name. */
    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
