/*
 * Lazily creates one BluetoothClient on the application instance and returns that same object on
 * every call. The method is synchronized, so concurrent first calls cannot create two.
 */
package com.zalderia.health.service;

import com.inuker.bluetooth.library.BluetoothClient;
import com.zalderia.health.HealthApplication;

/**
 * The one BluetoothKit client of the app.
 */
public class ClientManager {
    private static BluetoothClient client;

    public static synchronized BluetoothClient getClient() {
        if (client == null) client = new BluetoothClient(HealthApplication.getInstance());
        return client;
    }
}
