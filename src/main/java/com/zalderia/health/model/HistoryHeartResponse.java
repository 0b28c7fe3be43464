package com.zalderia.health.model;

import java.util.List;

/**
 * Reply of /smartam/heartDay: each record's mlist is JSON text of {hour, rtime, heartTimes}.
 */
public class HistoryHeartResponse {
    public List<HeartBean> data;

    public static class HeartBean {
        public String mlist;
    }
}
