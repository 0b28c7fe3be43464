package com.zalderia.health.event;

/**
 * EventBus event: the band's reply to the blood-pressure level setting; result 0 = accepted.
 */
public class BloodPressureData {
    private final int result;

    public BloodPressureData(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
