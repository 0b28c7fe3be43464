package com.zalderia.health.care.bean;

/**
 * One blood-sugar reading (mmol/L) of a friend (element of FriendCareDataBean.Data.mlist).
 */
public class FriendCareBloodSugarBean {

    public float bloodSugar;
    public int hour;
    public long rtime;

}
