package com.zalderia.health.event;

/**
 * EventBus event: the band's reply to the unit setting; result 0 = accepted.
 */
public class UnitSettingData {
    private final int result;

    public UnitSettingData(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
