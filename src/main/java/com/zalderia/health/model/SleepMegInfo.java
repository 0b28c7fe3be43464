package com.zalderia.health.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One sleep segment of a SleepInfo row: start (ms), type (1 = deep, else light) and length (s).
 */
public class SleepMegInfo {
    public long stime;
    public int sleepType;
    public int sleepLong;

    /** The segment as {stime, sleepType, sleepLong}, the form stored in sleep.mlist and uploaded. */
    public JSONObject objectToDictionary() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("stime", stime);
            obj.put("sleepType", sleepType);
            obj.put("sleepLong", sleepLong);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
