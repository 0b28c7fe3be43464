package com.zalderia.health.event;

/**
 * EventBus event: the band's reply to the heart-rate alarm setting; result 0 = accepted.
 */
public class HeartRateAlarmData {
    private final int result;

    public HeartRateAlarmData(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
