/*
 * Holds one heart-rate row of the local database. setCursor copies every column of the cursor's
 * current row into the matching field by name.
 */
package com.zalderia.health.model;

import android.database.Cursor;

/**
 * A row of the heart table: one heart-rate reading at rtime (ms).
 */
public class HeartInfo {
    public long rtime;
    public String rtimeFormat;
    public String timeStr;
    public int hour;
    public int heartTimes;
    public int isUpload;

    /**
     * The caller must have moved the cursor onto a row first; a missing column throws instead of
     * yielding a wrong index.
     */
    public void setCursor(Cursor c) {
        rtime = c.getLong(c.getColumnIndexOrThrow("rtime"));
        rtimeFormat = c.getString(c.getColumnIndexOrThrow("rtimeFormat"));
        timeStr = c.getString(c.getColumnIndexOrThrow("timeStr"));
        hour = c.getInt(c.getColumnIndexOrThrow("hour"));
        heartTimes = c.getInt(c.getColumnIndexOrThrow("heartTimes"));
        isUpload = c.getInt(c.getColumnIndexOrThrow("isUpload"));
    }
}
