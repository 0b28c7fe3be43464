package com.zalderia.health.event;

/**
 * EventBus event: the band's reply to the skin colour setting; result 0 = accepted.
 */
public class SkinColorData {
    private final int result;

    public SkinColorData(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
