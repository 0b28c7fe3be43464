/*
 * Loads one sleep-table row from a database cursor and turns the stored mlist JSON text into
 * SleepMegInfo segments, so callers get a list rather than text.
 */
package com.zalderia.health.model;

import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the sleep table. Times are ms, durations seconds; mlist is stored as JSON text of
 * [{stime, sleepType, sleepLong}] and is never null.
 */
public class SleepInfo {
    public String timeFormet;
    public String beginFormet;
    public String endFormet;
    public long beginTime;
    public long endTime;
    public int dsCount;
    public int qsCount;
    public int dsTimes;
    public int qsTimes;
    public int isUpload;
    /**
     * Starts as an empty list, and setCursor replaces it with what parseMlist returns, which is
     * never null, so toString can take its size without a null check.
     */
    public List<SleepMegInfo> mlist = new ArrayList<SleepMegInfo>();

    /**
     * The cursor must already sit on a row; each column is looked up by name, and
     * getColumnIndexOrThrow throws IllegalArgumentException when a column is absent.
     */
    public void setCursor(Cursor c) {
        timeFormet = c.getString(c.getColumnIndexOrThrow("timeFormet"));
        beginFormet = c.getString(c.getColumnIndexOrThrow("beginFormet"));
        endFormet = c.getString(c.getColumnIndexOrThrow("endFormet"));
        beginTime = c.getLong(c.getColumnIndexOrThrow("beginTime"));
        endTime = c.getLong(c.getColumnIndexOrThrow("endTime"));
        dsCount = c.getInt(c.getColumnIndexOrThrow("dsCount"));
        qsCount = c.getInt(c.getColumnIndexOrThrow("qsCount"));
        dsTimes = c.getInt(c.getColumnIndexOrThrow("dsTimes"));
        qsTimes = c.getInt(c.getColumnIndexOrThrow("qsTimes"));
        isUpload = c.getInt(c.getColumnIndexOrThrow("isUpload"));
        mlist = parseMlist(c.getString(c.getColumnIndexOrThrow("mlist")));
    }

    private static List<SleepMegInfo> parseMlist(String text) {
        List<SleepMegInfo> list = new ArrayList<SleepMegInfo>();
        // A null or empty column gives an empty list instead of a JSON parse error.
        if (text == null || text.length() == 0) return list;
        try {
            JSONArray arr = new JSONArray(text);
            for (int i = 0; i < arr.length(); i++) {
                // Keys missing from a segment read as 0 through optLong and optInt.
                JSONObject o = arr.getJSONObject(i);
                SleepMegInfo meg = new SleepMegInfo();
                meg.stime = o.optLong("stime");
                meg.sleepType = o.optInt("sleepType");
                meg.sleepLong = o.optInt("sleepLong");
                list.add(meg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public String toString() {
        return "SleepInfo{" + timeFormet + " " + beginFormet + "-" + endFormet + ", dsTimes=" + dsTimes
                + ", qsTimes=" + qsTimes + ", segments=" + mlist.size() + ", isUpload=" + isUpload + "}";
    }
}
