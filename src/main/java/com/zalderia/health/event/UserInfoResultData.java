package com.zalderia.health.event;

/**
 * EventBus event: the band's reply to the user info setting; result 0 = accepted.
 */
public class UserInfoResultData {
    private final int result;

    public UserInfoResultData(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
