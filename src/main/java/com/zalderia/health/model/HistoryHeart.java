/*
 * Holds one heart-rate reading downloaded for a friend, with plain getters and setters. It also
 * has a helper that formats any millisecond time as hours and minutes.
 */
package com.zalderia.health.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A heart-rate reading downloaded from the server (care screens).
 */
public class HistoryHeart {
    public int heartTimes;
    private int hour;
    private long rtime;

    public int getHeartTimes() {
        return heartTimes;
    }

    public void setHeartTimes(int heartTimes) {
        this.heartTimes = heartTimes;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public long getRtime() {
        return rtime;
    }

    public void setRtime(long rtime) {
        this.rtime = rtime;
    }

    /** "HH:mm" of a time in ms. */
    public String fameDate(long time) {
        // A new formatter is built on each call, in the device's default locale and time zone, so
        // the same instant can give different text on devices set to different zones.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
    }
}
