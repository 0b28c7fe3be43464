package com.zalderia.health.model;

import java.io.Serializable;

/**
 * Serializable holder for one sleep record's stime, sleepType and sleepLong values, read and
 * written only through plain getters and setters, so instances can go through Java serialization.
 */
public class HistorySleep implements Serializable {
    private long stime;
    private int sleepType;
    private int sleepLong;

    public long getStime() {
        return stime;
    }

    public void setStime(long stime) {
        this.stime = stime;
    }

    public int getSleepType() {
        return sleepType;
    }

    public void setSleepType(int sleepType) {
        this.sleepType = sleepType;
    }

    public int getSleepLong() {
        return sleepLong;
    }

    public void setSleepLong(int sleepLong) {
        this.sleepLong = sleepLong;
    }
}
