package com.zalderia.health.care.bean;

/**
 * One blood-oxygen reading of a friend (element of FriendCareDataBean.Data.mlist).
 */
public class FriendCareSpo2Bean {

    public int bloodoxygen;
    public int hour;
    public long rtime;

}
