package com.zalderia.health.event;

/**
 * EventBus event: the band's reply to the screen brightness setting; result 0 = accepted.
 */
public class BrightnessSettingData {
    private final int result;

    public BrightnessSettingData(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
