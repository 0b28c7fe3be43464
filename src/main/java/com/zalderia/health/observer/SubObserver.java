package com.zalderia.health.observer;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Hands band events to the screens that observe them, always on the main thread. Each event is a
 * Map with "key" and "charIndex": key 1 = a whole frame from the band (under "smsg" and under ""),
 * 700 = scan list "msg" ("name_rssi_mac,..."), 101 = scan finished, 102 = connect failed,
 * 103 = connected, 104 = close the device list, 105 = disconnected.
 */
public class SubObserver extends Observable {
    private static SubObserver instance;
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized SubObserver getInstance() {
        if (instance == null) instance = new SubObserver();
        return instance;
    }

    public void addObs(Observer o) {
        addObserver(o);
    }

    public void delObs(Observer o) {
        deleteObserver(o);
    }

    /** A whole frame from the band, read from notify characteristic charIndex. */
    public void postFrame(byte[] frame, int charIndex) {
        Map<String, Object> map = newMap(1, charIndex);
        map.put("smsg", frame);
        map.put("", frame);
        post(map);
    }

    /** The scan list so far: "name_rssi_mac" entries joined by ",". */
    public void postScan(String msg) {
        Map<String, Object> map = newMap(700, 0);
        map.put("msg", msg);
        post(map);
    }

    /** One of the state keys 101..105. */
    public void postKey(int key) {
        post(newMap(key, 0));
    }

    private static Map<String, Object> newMap(int key, int charIndex) {
        Map<String, Object> map = new HashMap<>();
        map.put("key", key);
        map.put("charIndex", charIndex);
        return map;
    }

    private void post(final Map<String, Object> map) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(map);
        } else {
            main.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(map);
                }
            });
        }
    }

    private void dispatch(Map<String, Object> map) {
        setChanged();
        notifyObservers(map);
    }
}
