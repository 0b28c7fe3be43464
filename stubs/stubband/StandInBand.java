// Stand-in for the health band itself (a BLE device; not rebuilt here). Used through the BluetoothKit
// stand-in (com.inuker.bluetooth.library.BluetoothClient), which plays the radio: a search finds the
// registered bands, a connection, notification and write reach the band with that address.
// Test hooks: add(name, mac) registers a band, written() lists every frame the app wrote to it in
// order, send(frame) hands a frame to the app as one notification, drop() makes it go away.
package stubband;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class StandInBand {

    /** The app side of a connection (the BluetoothKit stand-in). */
    public interface Link {
        void onNotify(StandInBand band, byte[] value);

        void onDropped(StandInBand band);
    }

    /** The stand-in's own GATT layout: one service with a write and a notify characteristic. */
    public static final UUID SERVICE = UUID.nameUUIDFromBytes("stand-in band service".getBytes());
    public static final UUID WRITE = UUID.nameUUIDFromBytes("stand-in band write".getBytes());
    public static final UUID NOTIFY = UUID.nameUUIDFromBytes("stand-in band notify".getBytes());

    private static final List<StandInBand> bands = new ArrayList<>();

    public final String name;
    public final String mac;
    public int rssi = -60;

    private final List<byte[]> written = new ArrayList<>();
    private volatile boolean present = true;
    private boolean notifying;
    private Link link;

    private StandInBand(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    /** Switches a band on: it is found by scans from now on. */
    public static synchronized StandInBand add(String name, String mac) {
        StandInBand band = new StandInBand(name, mac);
        bands.add(band);
        band.advertiseName();
        return band;
    }

    /** Drops every band's connection and forgets the bands. */
    public static void clear() {
        List<StandInBand> old;
        synchronized (StandInBand.class) {
            old = new ArrayList<>(bands);
            bands.clear();
        }
        for (StandInBand band : old) band.drop();
    }

    /** The bands in range, in the order they were added. */
    public static synchronized List<StandInBand> all() {
        List<StandInBand> list = new ArrayList<>();
        for (StandInBand band : bands) {
            if (band.present) list.add(band);
        }
        return list;
    }

    public static synchronized StandInBand find(String mac) {
        for (StandInBand band : bands) {
            if (band.present && band.mac.equalsIgnoreCase(mac)) return band;
        }
        return null;
    }

    /** The phone's view of this band. */
    public BluetoothDevice device() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
    }

    // Under Robolectric a BluetoothDevice's name is what its shadow holds; the band's advertised
    // name is put there, so the phone knows the name once it has seen the band.
    private void advertiseName() {
        try {
            Object shadow = Class.forName("org.robolectric.shadow.api.Shadow")
                    .getMethod("extract", Object.class).invoke(null, device());
            shadow.getClass().getMethod("setName", String.class).invoke(shadow, name);
        } catch (Exception e) {
            // not under Robolectric: the platform knows the name from the scan
        }
    }

    // ---- called by the BluetoothKit stand-in

    public synchronized boolean accept(Link link) {
        if (!present) return false;
        this.link = link;
        notifying = false;
        return true;
    }

    public synchronized void release() {
        link = null;
        notifying = false;
    }

    public synchronized void setNotifying(boolean on) {
        notifying = on && link != null;
    }

    public synchronized boolean receive(byte[] value) {
        if (link == null) return false;
        written.add(value.clone());
        return true;
    }

    // ---- test hooks

    /** Every frame or chunk the app wrote to this band, in order. */
    public synchronized List<byte[]> written() {
        return new ArrayList<>(written);
    }

    public synchronized void clearWritten() {
        written.clear();
    }

    public synchronized boolean isConnected() {
        return link != null;
    }

    /** Hands one notification to the app; false when the app is not connected or not listening. */
    public boolean send(byte[] value) {
        Link l;
        synchronized (this) {
            if (link == null || !notifying) return false;
            l = link;
        }
        l.onNotify(this, value.clone());
        return true;
    }

    /** The band goes out of range: the connection drops and scans no longer find it. */
    public void drop() {
        Link l;
        synchronized (this) {
            present = false;
            l = link;
            link = null;
            notifying = false;
        }
        if (l != null) l.onDropped(this);
    }

    /** The band comes back into range. */
    public synchronized void comeBack() {
        present = true;
    }
}
