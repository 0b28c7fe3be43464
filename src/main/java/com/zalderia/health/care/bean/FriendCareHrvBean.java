package com.zalderia.health.care.bean;

/**
 * One HRV reading of a friend (element of FriendCareDataBean.Data.mlist).
 */
public class FriendCareHrvBean {

    public int hrv;
    public int hour;
    public long rtime;

}
