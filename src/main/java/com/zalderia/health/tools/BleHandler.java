/*
 * Keeps one app-wide band connection through ClientManager's BluetoothClient. conBle or
 * reconnectionBle set mac and call connect. A successful GATT response then goes through
 * findCharacters, which picks the write target and the notify characteristics, and listen, which
 * subscribes to each of them. Only when every subscription has answered does ready set iscon and
 * post key 103. Notified bytes pass through received, which rebuilds frames, and then deliver. A
 * disconnect of the current mac runs lost, and retryLater schedules connect again after five
 * seconds, up to three times, while keep is set.
 */
package com.zalderia.health.tools;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.Constants;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.model.BleGattCharacter;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.zalderia.health.HealthApplication;
import com.zalderia.health.event.DfuInfoBean;
import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.service.ClientManager;
import com.zalderia.health.service.MyBleService;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The connection to the band: scan, connect, reconnect, raw writes, and the frames the band
 * notifies, put back together by their length field and handed to SubObserver (key 1) and
 * MyBleService. Connection changes go out as SubObserver keys 101..105.
 */
public class BleHandler {
    /**
     * Length of a user scan, in milliseconds.
     */
    private static final int SCAN_MS = 10000;
    private static final int RETRY_MS = 5000;
    private static final int MAX_RETRIES = 3;
    /** A partial frame older than this is dropped when new data comes. */
    private static final int FRAME_GAP_MS = 1000;

    /** Connected and ready for commands. */
    public static boolean iscon;
    /** The band's features have been read. */
    public static boolean isRead;

    /**
     * myDevice is set when a connection becomes ready; recDevice is set by recBle for recovery.
     */
    public BluetoothDevice myDevice;
    public BluetoothDevice recDevice;

    private static BleHandler instance;
    private Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Scan results keyed by upper-case address in the order first seen. The key-700 list keeps
     * that order, and device() reuses a found BluetoothDevice from here.
     */
    private final Map<String, SearchResult> found = new LinkedHashMap<>();
    private SearchResponse currentSearch;
    /**
     * Address being connected or connected, or null. Each callback compares its own target with
     * it, so answers from an abandoned connection are dropped.
     */
    private String mac;
    /**
     * Whether a lost or failed connection should be retried; only disBle clears it.
     */
    private boolean keep;
    private int retries;
    private UUID writeService;
    private UUID writeChar;
    private final List<UUID[]> notifyChars = new ArrayList<>();
    /**
     * Subscriptions not yet confirmed in the current listen round.
     */
    private int notifyPending;
    /**
     * rx holds an incomplete frame, rxChar is the notifyChars index it came from, and rxTime is
     * when its last bytes arrived.
     */
    private byte[] rx = new byte[0];
    private int rxChar;
    private long rxTime;

    private BleHandler(Context context) {
        this.context = context;
    }

    /**
     * Stores the application context, or HealthApplication when none is given, so the singleton
     * never holds an Activity. Each later call replaces the stored context.
     */
    public static synchronized BleHandler getInstance(Context context) {
        Context app = context == null ? null : context.getApplicationContext();
        if (app == null) app = HealthApplication.getInstance();
        if (instance == null) {
            instance = new BleHandler(app);
        } else if (app != null) {
            // the current Application
            instance.context = app;
        }
        return instance;
    }

    /** A user scan: the list so far goes out as key 700 on every find, key 101 when it ends. */
    public void searchDev() {
        // Marks the scan as user-started for MyBleService and begins a fresh result list.
        MyBleService.is_initiative_scan = true;
        found.clear();
        BluetoothClient client = ClientManager.getClient();
        // Callbacks compare themselves with currentSearch, so late results and the end of a scan
        // that a newer scan or a connect has replaced are ignored.
        client.stopSearch();
        currentSearch = new SearchResponse() {
            @Override
            public void onSearchStarted() {
            }

            @Override
            public void onDeviceFounded(SearchResult result) {
                if (this != currentSearch) return;
                // Nameless or address-less results are skipped. A repeated address overwrites its
                // entry with the newest rssi but keeps its place in the LinkedHashMap.
                if (result.getName() == null || result.getName().isEmpty() || result.getAddress() == null) return;
                found.put(result.getAddress().toUpperCase(Locale.US), result);
                StringBuilder msg = new StringBuilder();
                for (SearchResult r : found.values()) {
                    if (msg.length() > 0) msg.append(',');
                    // Entries are name_rssi_address joined by commas, e.g. two bands give
                    // "B1_-60_<address>,B2_-71_<address>".
                    msg.append(r.getName()).append('_').append(r.rssi).append('_').append(r.getAddress());
                }
                SubObserver.getInstance().postScan(msg.toString());
            }

            @Override
            public void onSearchStopped() {
                ended();
            }

            @Override
            public void onSearchCanceled() {
                ended();
            }

            private void ended() {
                if (this != currentSearch) return;
                currentSearch = null;
                SubObserver.getInstance().postKey(101);
            }
        };
        client.search(new SearchRequest.Builder().searchBluetoothLeDevice(SCAN_MS).build(), currentSearch);
    }

    /** Connects the band: key 103 when ready, 102 when it fails. */
    public void conBle(String mac) {
        if (mac == null || mac.isEmpty()) {
            SubObserver.getInstance().postKey(102);
            return;
        }
        BluetoothClient client = ClientManager.getClient();
        // Clearing currentSearch before stopSearch stops the cancelled scan from posting key 101.
        currentSearch = null;
        client.stopSearch();
        // Already connected to the same band (case ignored): key 103 is answered at once.
        if (iscon && mac.equalsIgnoreCase(this.mac)) {
            SubObserver.getInstance().postKey(103);
            return;
        }
        // For a different band, mac is cleared before disconnecting, so the status listener
        // ignores the old band's disconnect. lost() still posts 105 if the old band was connected.
        if (this.mac != null && !this.mac.equalsIgnoreCase(mac)) {
            String old = this.mac;
            this.mac = null;
            client.disconnect(old);
            lost();
        }
        keep = true;
        retries = 0;
        // byUser is true, so a first failure reports 102 instead of retrying.
        connect(mac, true);
    }

    /** Picks a band in recovery (DFU) mode for RecoveryActivity. */
    public void recBle(String name, String mac) {
        // Takes the device from the scan cache or the adapter and announces the choice on
        // EventBus.
        recDevice = device(mac);
        EventBus.getDefault().post(new DfuInfoBean(mac, name));
    }

    public void recBle(String mac) {
        // The name comes from this session's scan results and is null when the address was not
        // found.
        SearchResult r = mac == null ? null : found.get(mac.toUpperCase(Locale.US));
        recBle(r != null ? r.getName() : null, mac);
    }

    /** Disconnects and stops reconnecting. */
    public void disBle() {
        // keep is cleared and any pending retry removed first, so the coming disconnect does not
        // reconnect.
        keep = false;
        main.removeCallbacks(retry);
        if (mac != null) ClientManager.getClient().disconnect(mac);
        lost();
    }

    /** Connects the last band again (from scratch when it is connected). */
    public void reconnectionBle() {
        // Falls back to the address that ready saved under "bleAddress".
        String target = mac != null ? mac : Tools.readBleAddress(context);
        if (target == null || target.isEmpty()) return;
        keep = true;
        retries = 0;
        main.removeCallbacks(retry);
        // When connected, the link is dropped first so connect starts from scratch; lost() posts
        // 105 now.
        if (iscon) {
            ClientManager.getClient().disconnect(target);
            lost();
        }
        connect(target, false);
    }

    /** Drops what is left of an earlier connection: partial frames, queued commands, the GATT cache. */
    public void clearCache() {
        rx = new byte[0];
        MyBleService service = MyBleService.getInstance();
        if (service != null) service.resetSend();
        if (mac != null) ClientManager.getClient().refreshCache(mac);
    }

    /** Writes bytes as they are (a frame or a chunk of one); may be called from any thread. */
    public void sendMsg(byte[] data) {
        String target = mac;
        // Writes are dropped silently until ready. The null callback means write results are not
        // reported.
        if (!iscon || target == null || writeChar == null || data == null) return;
        ClientManager.getClient().write(target, writeService, writeChar, data, null);
    }

    private void connect(final String target, final boolean byUser) {
        // mac is set before connecting so the response's target check passes. The status listener
        // is registered for this address so its disconnects reach lost().
        mac = target;
        BluetoothClient client = ClientManager.getClient();
        client.registerConnectStatusListener(target, statusListener);
        client.connect(target, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile profile) {
                if (!target.equals(mac)) return;
                // On failure, a user connect clears mac and posts 102. Otherwise retryLater runs,
                // which does nothing once keep is false or the retries are used up.
                if (code == Constants.REQUEST_SUCCESS && findCharacters(profile)) {
                    listen(target);
                } else if (byUser) {
                    mac = null;
                    SubObserver.getInstance().postKey(102);
                } else {
                    retryLater();
                }
            }
        });
    }

    private boolean findCharacters(BleGattProfile profile) {
        writeService = null;
        writeChar = null;
        notifyChars.clear();
        if (profile == null) return false;
        // The first characteristic with either write property becomes the write target. Every
        // notify or indicate characteristic is collected in profile order, and both kinds must be
        // found.
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE;
        for (BleGattService service : profile.getServices()) {
            for (BleGattCharacter c : service.getCharacters()) {
                if (writeChar == null && (c.getProperty() & write) != 0) {
                    writeService = service.getUUID();
                    writeChar = c.getUuid();
                }
                if ((c.getProperty() & notify) != 0) notifyChars.add(new UUID[]{service.getUUID(), c.getUuid()});
            }
        }
        return writeChar != null && !notifyChars.isEmpty();
    }

    private void listen(final String target) {
        // The counter is set before subscribing. With two notify characteristics, two successes
        // count 2→1→0, and the second one calls ready.
        notifyPending = notifyChars.size();
        for (int i = 0; i < notifyChars.size(); i++) {
            final int charIndex = i;
            ClientManager.getClient().notify(target, notifyChars.get(i)[0], notifyChars.get(i)[1], new BleNotifyResponse() {
                @Override
                public void onNotify(UUID service, UUID character, byte[] value) {
                    // charIndex tells received which characteristic the bytes came from, so chunks
                    // from different characteristics are not merged.
                    if (target.equals(mac)) received(charIndex, value);
                }

                @Override
                public void onResponse(int code) {
                    // Answers after ready are ignored. A failed subscription disconnects, which
                    // the status listener turns into lost() and possibly a retry.
                    if (!target.equals(mac) || iscon) return;
                    if (code != Constants.REQUEST_SUCCESS) {
                        ClientManager.getClient().disconnect(target);
                        return;
                    }
                    if (--notifyPending == 0) ready(target);
                }
            });
        }
    }

    private void ready(String target) {
        // Partial data and the retry count start fresh. The address is saved so reconnectionBle
        // can find the band after a restart.
        rx = new byte[0];
        retries = 0;
        myDevice = device(target);
        iscon = true;
        isRead = false;
        Tools.saveString("bleAddress", target, context);
        String name = null;
        try {
            if (myDevice != null) name = myDevice.getName();
        } catch (SecurityException e) {
            // no BLUETOOTH_CONNECT permission: the name stays unknown
        }
        // A band whose name contains "dfu" sets MyBleService.is_auto_upgrade.
        if (name != null && name.toLowerCase(Locale.US).contains("dfu")) MyBleService.is_auto_upgrade = true;
        MyBleService service = MyBleService.getInstance();
        if (service != null) service.onConnected();
        SubObserver.getInstance().postKey(103);
    }

    private final BleConnectStatusListener statusListener = new BleConnectStatusListener() {
        @Override
        public void onConnectStatusChanged(String address, int status) {
            // Only disconnects of the current mac matter. retryLater itself still requires keep.
            if (status != Constants.STATUS_DISCONNECTED || mac == null || !mac.equalsIgnoreCase(address)) return;
            boolean was = iscon;
            lost();
            if (was || keep) retryLater();
        }
    };

    private void lost() {
        // Key 105 is posted only on a change from connected, so repeated calls announce it once.
        boolean was = iscon;
        iscon = false;
        isRead = false;
        rx = new byte[0];
        MyBleService service = MyBleService.getInstance();
        if (service != null) service.onDisconnected();
        if (was) SubObserver.getInstance().postKey(105);
    }

    private void retryLater() {
        // Retries count from the last reset (conBle, reconnectionBle, ready). Removing before
        // posting keeps at most one retry pending.
        if (!keep || retries >= MAX_RETRIES) return;
        retries++;
        main.removeCallbacks(retry);
        main.postDelayed(retry, RETRY_MS);
    }

    private final Runnable retry = new Runnable() {
        @Override
        public void run() {
            // State is checked again because it may have changed during the five-second wait.
            if (keep && !iscon && mac != null) connect(mac, false);
        }
    };

    /** Puts notified bytes together into whole frames by the length field at [2..3]. */
    private void received(int charIndex, byte[] value) {
        // A partial frame is kept only if the new bytes come from the same characteristic within
        // 1000 ms of the last chunk. The length at bytes 2..3 is little-endian and counts the
        // whole frame. Example: 20 bytes with rx[2]=0x1E and rx[3]=0 give len 30, so they wait.
        // The next 14 bytes make 34, which delivers a 30-byte frame and keeps 4 bytes, whose own
        // length is read on the next pass.
        long now = SystemClock.uptimeMillis();
        if (rx.length > 0 && (charIndex != rxChar || now - rxTime > FRAME_GAP_MS)) rx = new byte[0];
        if (rx.length == 0) rxChar = charIndex;
        rxTime = now;
        rx = MyBleService.byteMerger(rx, value);
        while (rx.length >= 4) {
            int len = (rx[2] & 0xff) | ((rx[3] & 0xff) << 8);
            // Everything buffered, including any bytes after the first four, goes out as one
            // frame.
            if (len < 6) {
                // no length field: handed on as it came
                byte[] frame = rx;
                rx = new byte[0];
                deliver(frame, charIndex);
                return;
            }
            // The frame is not complete yet; it waits for the next notification.
            if (rx.length < len) return;
            byte[] frame = Arrays.copyOf(rx, len);
            rx = Arrays.copyOfRange(rx, len, rx.length);
            deliver(frame, charIndex);
        }
    }

    /**
     * Each frame reaches SubObserver with its characteristic index, and reaches MyBleService when
     * that service exists.
     */
    private void deliver(byte[] frame, int charIndex) {
        SubObserver.getInstance().postFrame(frame, charIndex);
        MyBleService service = MyBleService.getInstance();
        if (service != null) service.onFrame(frame);
    }

    /**
     * A BluetoothDevice found by the scan is preferred. Otherwise the adapter builds one, and the
     * result is null without an adapter or when getRemoteDevice rejects the address.
     */
    private BluetoothDevice device(String address) {
        if (address == null) return null;
        SearchResult r = found.get(address.toUpperCase(Locale.US));
        if (r != null && r.device != null) return r.device;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) return null;
        try {
            return adapter.getRemoteDevice(address);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
