package com.zalderia.health.care.bean;

/**
 * One body-temperature reading (°C) of a friend (element of FriendCareDataBean.Data.mlist).
 */
public class FriendCareTempBean {

    public float temperature;
    public int hour;
    public long rtime;

}
