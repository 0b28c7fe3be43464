/*
 * Holds one sport-table row, loaded column by column from a cursor: the begindate and enddate
 * longs, the text columns beginhhmm and endhhmm, and the int counts.
 */
package com.zalderia.health.model;

import android.database.Cursor;

/**
 * A row of the sport table: steps, distance (m) and calories of one period starting at begindate.
 */
public class SportInfo {
    public long begindate;
    public long enddate;
    public String beginhhmm;
    public String endhhmm;
    public int hour;
    public int step;
    public int des;
    public int cakl;
    public int isUpload;

    /**
     * The cursor must sit on a row; a missing column name makes getColumnIndexOrThrow throw
     * IllegalArgumentException, and isUpload is read as a plain int flag.
     */
    public void setCursor(Cursor c) {
        begindate = c.getLong(c.getColumnIndexOrThrow("begindate"));
        enddate = c.getLong(c.getColumnIndexOrThrow("enddate"));
        beginhhmm = c.getString(c.getColumnIndexOrThrow("beginhhmm"));
        endhhmm = c.getString(c.getColumnIndexOrThrow("endhhmm"));
        hour = c.getInt(c.getColumnIndexOrThrow("hour"));
        step = c.getInt(c.getColumnIndexOrThrow("step"));
        des = c.getInt(c.getColumnIndexOrThrow("des"));
        cakl = c.getInt(c.getColumnIndexOrThrow("cakl"));
        isUpload = c.getInt(c.getColumnIndexOrThrow("isUpload"));
    }
}
