package com.zalderia.health.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A blood-pressure reading downloaded from the server (care screens). DBP is the higher value.
 */
public class HistoryBlood {
    public int SBP;
    public int DBP;
    public int isInflated;
    private long rtime;
    private String userId;

    public int getSBP() {
        return SBP;
    }

    public void setSBP(int SBP) {
        this.SBP = SBP;
    }

    public int getDBP() {
        return DBP;
    }

    public void setDBP(int DBP) {
        this.DBP = DBP;
    }

    public long getRtime() {
        return rtime;
    }

    public void setRtime(long rtime) {
        this.rtime = rtime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** "HH:mm" of a time in ms. */
    public String fameDate(long time) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
    }
}
