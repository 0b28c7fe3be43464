package com.zalderia.health.model;

import android.database.Cursor;

/**
 * A row of the blood table. DBP holds the higher value and SBP the lower, as everywhere in the app.
 */
public class BloodInfo {
    public long rtime;
    public String rtimeFormat;
    public String timeStr;
    public int SBP;
    public int DBP;
    public int isInflated;
    public int isUpload;

    public void setCursor(Cursor c) {
        rtime = c.getLong(c.getColumnIndexOrThrow("rtime"));
        rtimeFormat = c.getString(c.getColumnIndexOrThrow("rtimeFormat"));
        timeStr = c.getString(c.getColumnIndexOrThrow("timeStr"));
        SBP = c.getInt(c.getColumnIndexOrThrow("SBP"));
        DBP = c.getInt(c.getColumnIndexOrThrow("DBP"));
        isInflated = c.getInt(c.getColumnIndexOrThrow("isInflated"));
        isUpload = c.getInt(c.getColumnIndexOrThrow("isUpload"));
    }
}
