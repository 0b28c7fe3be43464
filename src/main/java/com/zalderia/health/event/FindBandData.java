package com.zalderia.health.event;

/**
 * EventBus event: the band's reply to the find-band / anti-lost setting; result 0 = accepted.
 */
public class FindBandData {
    private final int result;

    public FindBandData(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
