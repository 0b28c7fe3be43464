// Stand-in for BluetoothKit (com.inuker.bluetooth.library, not served by any registry): only the members this app calls.
package com.inuker.bluetooth.library.connect.response;

import com.inuker.bluetooth.library.model.BleGattProfile;

public interface BleConnectResponse {
    void onResponse(int code, BleGattProfile data);
}
