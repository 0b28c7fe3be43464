package com.zalderia.health.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * One recorded workout. listUuid keys its saved track; timeFormat is when it was started.
 * desSize is km, runTime seconds, kmh km/h and ps the pace per km as text (e.g. 5'30").
 */
public class RunInfo implements Serializable {
    public String listUuid;
    public String timeFormat;
    public int type;
    public int runTime;
    public int heartTimes;
    public float desSize;
    public float kcal;
    public float kmh;
    public String ps = "0'00\"";

    public RunInfo() {
        listUuid = UUID.randomUUID().toString();
        timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
    }

    /** Derives the speed and the pace from distance and time. */
    public void makeKmh() {
        kmh = runTime > 0 ? desSize * 3600f / runTime : 0f;
        int secPerKm = desSize > 0 ? (int) (runTime / desSize) : 0;
        ps = String.format(Locale.ENGLISH, "%d'%02d\"", secPerKm / 60, secPerKm % 60);
    }
}
