package com.zalderia.health.event;

/**
 * EventBus event: the band's reply to the do-not-disturb setting; result 0 = accepted.
 */
public class DonotDisturbeData {
    private final int result;

    public DonotDisturbeData(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
