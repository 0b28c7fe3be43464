package com.zalderia.health.care.bean;

import java.util.List;

/**
 * Reply of /smartam/heartlineDay: the friend's ECG records of a day; data is the sample text "[...]".
 */
public class FriendCareECGListBean {

    public List<Data> data;

    public static class Data {
        public String data;
        public int hrHz;
    }

}
