package com.zalderia.health.event;

/**
 * EventBus event: the band's reply to the step target setting; result 0 = accepted.
 */
public class TargetSettingData {
    private final int result;

    public TargetSettingData(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
