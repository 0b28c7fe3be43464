package com.zalderia.health.care.bean;

/**
 * One respiratory-rate reading of a friend (element of FriendCareDataBean.Data.mlist).
 */
public class FriendCareRateBean {

    public int respiratoryrate;
    public int hour;
    public long rtime;

}
