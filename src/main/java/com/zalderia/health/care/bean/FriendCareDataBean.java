package com.zalderia.health.care.bean;

import java.util.List;

/**
 * Reply of the friend's per-day HRV, blood oxygen, respiratory rate, temperature and blood sugar
 * requests: each record's mlist is JSON text of the readings.
 */
public class FriendCareDataBean {

    public int code;
    public String message;
    public List<Data> data;

    public static class Data {
        public String mlist;
    }

}
