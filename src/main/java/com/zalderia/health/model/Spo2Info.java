/*
 * Loads one spo2-table row from a cursor, or builds an HRV-only reading from a friend's downloaded
 * record; each measure has its own is*Upload flag column beside the shared isUpload.
 */
package com.zalderia.health.model;

import android.database.Cursor;

import com.zalderia.health.care.bean.FriendCareHrvBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A row of the spo2 table, which carries several measures taken at stime (ms): SpO2, breath rate,
 * blood sugar (x10), temperature (tempInteger.tempDouble, tempDouble 15 = none), CVRR and HRV.
 */
public class Spo2Info {
    public long stime;
    public String stimeFormat;
    public String timeStr;
    public int hour;
    public int SPo2;
    public int hrv;
    public int cvrr;
    public int breathPer;
    public int bloodSugar;
    public int tempInteger;
    public int tempDouble;
    public int isUpload;
    public int isHrvUpload;
    public int isBreathPerUpload;
    public int isBloodSugarUpload;
    public int isTempUpload;

    /**
     * The cursor must sit on a row that has every listed column; a missing one makes
     * getColumnIndexOrThrow throw IllegalArgumentException.
     */
    public void setCursor(Cursor c) {
        stime = c.getLong(c.getColumnIndexOrThrow("stime"));
        stimeFormat = c.getString(c.getColumnIndexOrThrow("stimeFormat"));
        timeStr = c.getString(c.getColumnIndexOrThrow("timeStr"));
        hour = c.getInt(c.getColumnIndexOrThrow("hour"));
        SPo2 = c.getInt(c.getColumnIndexOrThrow("SPo2"));
        hrv = c.getInt(c.getColumnIndexOrThrow("hrv"));
        cvrr = c.getInt(c.getColumnIndexOrThrow("cvrr"));
        breathPer = c.getInt(c.getColumnIndexOrThrow("breathPer"));
        bloodSugar = c.getInt(c.getColumnIndexOrThrow("bloodSugar"));
        tempInteger = c.getInt(c.getColumnIndexOrThrow("tempInteger"));
        tempDouble = c.getInt(c.getColumnIndexOrThrow("tempDouble"));
        isUpload = c.getInt(c.getColumnIndexOrThrow("isUpload"));
        isHrvUpload = c.getInt(c.getColumnIndexOrThrow("isHrvUpload"));
        isBreathPerUpload = c.getInt(c.getColumnIndexOrThrow("isBreathPerUpload"));
        isBloodSugarUpload = c.getInt(c.getColumnIndexOrThrow("isBloodSugarUpload"));
        isTempUpload = c.getInt(c.getColumnIndexOrThrow("isTempUpload"));
    }

    /** Fills the HRV reading of a friend's record downloaded from the server. */
    public void setFriendCareHrvBean(FriendCareHrvBean bean) {
        // Only hrv, hour, stime, timeStr and stimeFormat are set; SPo2, the other measures and all
        // upload flags keep whatever the object already held, which is 0 on a new one.
        hrv = bean.hrv;
        hour = bean.hour;
        stime = bean.rtime;
        // bean.rtime is taken as epoch milliseconds and formatted in the device's default locale
        // and time zone, so a reading at five past one in the afternoon gives timeStr "13:05".
        Date date = new Date(bean.rtime);
        timeStr = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        stimeFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }

    /**
     * Getters exist only for SPo2 and breathPer; the other fields are read directly.
     */
    public int getSPo2() {
        return SPo2;
    }

    public int getBreathPer() {
        return breathPer;
    }
}
