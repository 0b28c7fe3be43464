// Stand-in for BluetoothKit (com.inuker.bluetooth.library, not served by any registry): only the members this app calls.
// Its radio is the stand-in band (stubband.StandInBand): a search finds the registered bands, a
// connection, notification and write reach the band with that address. Callbacks arrive on the main
// thread, as with the library.
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattCharacter;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import stubband.StandInBand;

public class BluetoothClient {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, StandInBand> links = new ConcurrentHashMap<>();
    private final Map<String, BleNotifyResponse> notifyTargets = new ConcurrentHashMap<>();
    private final Map<String, List<BleConnectStatusListener>> statusListeners = new ConcurrentHashMap<>();
    private SearchResponse searching;
    private Runnable searchEnd;

    private final StandInBand.Link link = new StandInBand.Link() {
        @Override
        public void onNotify(final StandInBand band, final byte[] value) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    BleNotifyResponse target = notifyTargets.get(key(band.mac));
                    if (target != null && links.get(key(band.mac)) == band) {
                        target.onNotify(StandInBand.SERVICE, StandInBand.NOTIFY, value);
                    }
                }
            });
        }

        @Override
        public void onDropped(final StandInBand band) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (links.remove(key(band.mac)) != null) {
                        notifyTargets.remove(key(band.mac));
                        fireStatus(band.mac, Constants.STATUS_DISCONNECTED);
                    }
                }
            });
        }
    };

    public BluetoothClient(Context context) {
    }

    public void search(SearchRequest request, final SearchResponse response) {
        stopSearch();
        searching = response;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (searching != response) return;
                response.onSearchStarted();
                // Each registered band is reported once, right after the start, instead of as
                // advertisements arrive during the scan.
                for (StandInBand band : StandInBand.all()) {
                    response.onDeviceFounded(new SearchResult(band.device(), band.rssi, band.name, band.mac));
                }
            }
        });
        searchEnd = new Runnable() {
            @Override
            public void run() {
                if (searching != response) return;
                searching = null;
                response.onSearchStopped();
            }
        };
        main.postDelayed(searchEnd, request.getDuration());
    }

    public void stopSearch() {
        if (searching == null) return;
        final SearchResponse response = searching;
        searching = null;
        main.removeCallbacks(searchEnd);
        main.post(new Runnable() {
            @Override
            public void run() {
                response.onSearchCanceled();
            }
        });
    }

    /**
     * An address that no registered band has, or a band that refuses the link, fails at once with
     * no connection timeout or retry, unlike the library's real connection attempts.
     */
    public void connect(final String mac, final BleConnectResponse response) {
        main.post(new Runnable() {
            @Override
            public void run() {
                StandInBand band = links.get(key(mac));
                if (band == null) {
                    band = StandInBand.find(mac);
                    if (band == null || !band.accept(link)) {
                        response.onResponse(Constants.REQUEST_FAILED, null);
                        return;
                    }
                    links.put(key(mac), band);
                    fireStatus(mac, Constants.STATUS_CONNECTED);
                }
                response.onResponse(Constants.REQUEST_SUCCESS, profile());
            }
        });
    }

    public void disconnect(final String mac) {
        StandInBand band = links.remove(key(mac));
        notifyTargets.remove(key(mac));
        if (band == null) return;
        band.release();
        main.post(new Runnable() {
            @Override
            public void run() {
                fireStatus(mac, Constants.STATUS_DISCONNECTED);
            }
        });
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> list = statusListeners.get(key(mac));
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            statusListeners.put(key(mac), list);
        }
        if (!list.contains(listener)) list.add(listener);
    }

    public void notify(final String mac, final UUID service, final UUID character, final BleNotifyResponse response) {
        main.post(new Runnable() {
            @Override
            public void run() {
                StandInBand band = links.get(key(mac));
                if (band != null && StandInBand.SERVICE.equals(service) && StandInBand.NOTIFY.equals(character)) {
                    notifyTargets.put(key(mac), response);
                    band.setNotifying(true);
                    response.onResponse(Constants.REQUEST_SUCCESS);
                } else {
                    response.onResponse(Constants.REQUEST_FAILED);
                }
            }
        });
    }

    /** May be called from any thread; the band records the value at once, in call order. */
    public void write(String mac, UUID service, UUID character, byte[] value, final BleWriteResponse response) {
        StandInBand band = links.get(key(mac));
        final boolean ok = band != null && value != null && StandInBand.SERVICE.equals(service)
                && StandInBand.WRITE.equals(character) && band.receive(value);
        if (response == null) return;
        main.post(new Runnable() {
            @Override
            public void run() {
                response.onResponse(ok ? Constants.REQUEST_SUCCESS : Constants.REQUEST_FAILED);
            }
        });
    }

    /** The stand-in runs each request at once, so no request is ever waiting to be cleared. */
    public void clearRequest(String mac, int type) {
    }

    /** The stand-in keeps no GATT cache. */
    public void refreshCache(String mac) {
    }

    private void fireStatus(String mac, int status) {
        List<BleConnectStatusListener> list = statusListeners.get(key(mac));
        if (list == null) return;
        for (BleConnectStatusListener listener : list) {
            listener.onConnectStatusChanged(mac, status);
        }
    }

    /**
     * Every connect returns this same profile of one service with a write and a notify
     * characteristic; the library returns the services discovered on the device.
     */
    private static BleGattProfile profile() {
        List<BleGattCharacter> characters = new ArrayList<>(Arrays.asList(
                new BleGattCharacter(StandInBand.WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE),
                new BleGattCharacter(StandInBand.NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY)));
        List<BleGattService> services = new ArrayList<>();
        services.add(new BleGattService(StandInBand.SERVICE, characters));
        return new BleGattProfile(services);
    }

    private static String key(String mac) {
        return mac == null ? "" : mac.toUpperCase(Locale.US);
    }
}
