package com.zalderia.health.model;

import java.util.List;

/**
 * Reply of /smartam/bloodDay: each record's mlist is JSON text of the day's readings.
 */
public class HistoryBloodResponse {
    public List<DataBean> data;

    public static class DataBean {
        public String mlist;
    }
}
