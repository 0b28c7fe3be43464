package com.zalderia.health.view.chart.klinechart;

/**
 * One candle of the blood-pressure chart at a minute of the day (0..1440): the bar spans the higher
 * value (DBP in this app) down to the lower one (SBP). Values of -1 mark the placeholder candles of
 * an empty day. The second and third arguments are always 0 at the call sites and are not drawn.
 */
public class BloodPressureBean {
    private final int time;
    private final int high;
    private final int low;
    private final int open;
    private final int close;

    public BloodPressureBean(int time, int unused1, int unused2, int high, int low, int open, int close) {
        this.time = time;
        this.high = high;
        this.low = low;
        this.open = open;
        this.close = close;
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

    public int getOpen() {
        return open;
    }

    public int getClose() {
        return close;
    }
}
