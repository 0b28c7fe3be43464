package com.zalderia.health.view.chart.temperature;

/**
 * One point of a line chart: a value at a minute of the day (0..1440). A value of -1 marks the
 * placeholder points of an empty day.
 */
public class TemperBean {
    private final float value;
    private final int time;

    public TemperBean(float value, int time) {
        this.value = value;
        this.time = time;
    }

    /** The unit is not drawn. */
    public TemperBean(float value, int time, String unit) {
        this(value, time);
    }

    public float getValue() {
        return value;
    }

    public int getTime() {
        return time;
    }
}
