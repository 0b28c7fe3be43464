package com.zalderia.health.view.chart.sleep;

/**
 * One segment of the sleep chart: from beginTime to endTime in minutes of the day ("HH:mm" in
 * beginTimes/endTimes); type 1 = deep, 0 = light.
 */
public class SleepInfo {
    public String beginTimes;
    public String endTimes;
    public int beginTime;
    public int endTime;
    public int type;
}
