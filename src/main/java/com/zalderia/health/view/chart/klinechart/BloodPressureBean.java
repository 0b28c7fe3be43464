package com.zalderia.health.view.chart.klinechart;

/**
 * One candle of the blood-pressure chart at a minute of the day (0..1440): the bar spans the higher
 * value (DBP in this app) down to the lower one (SBP). Values of -1 mark the placeholder candles of
 * an empty day. Only time, high and low are drawn; the other arguments of the call sites are not.
 */
public class BloodPressureBean {
    private final int time;
    private final int high;
    private final int low;

    public BloodPressureBean(int time, int unused1, int unused2, int high, int low, int unused3, int unused4) {
        this.time = time;
        this.high = high;
        this.low = low;
    }

    public int getTime() {
        return time;
    }

    public int getHigh() {
        return high;
    }

    public int getLow() {
        return low;
    }
}
