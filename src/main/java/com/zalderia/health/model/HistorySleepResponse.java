package com.zalderia.health.model;

import java.util.List;

/**
 * Reply of /smartam/sleepDay: one SleepBean per uploaded sleep record. beginTime and endTime are
 * kept as text (the server may send numbers or date strings) and read through Tools.getTime;
 * mlist is JSON text of {stime, sleepType, sleepLong} segments.
 */
public class HistorySleepResponse {
    public List<SleepBean> data;

    public static class SleepBean {
        public String beginTime;
        public String endTime;
        public int dsTimes;
        public int qsTimes;
        public String mlist;
    }
}
