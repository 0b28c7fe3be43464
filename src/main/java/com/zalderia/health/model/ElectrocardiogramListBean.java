package com.zalderia.health.model;

import java.util.List;

/**
 * Reply of /smartam/heartlinelist: one page of ECG records. Data.data is the sample text "[v1,v2,...]",
 * Data.medicalResult the JSON text of an AIResult (may be null).
 */
public class ElectrocardiogramListBean {
    public DataBean data;

    public static class DataBean {
        public List<Data> items;

        public static class Data {
            public long time;
            public int hrHz;
            public int hhhh;
            public int maxb;
            public int minb;
            public int age;
            public int sex;
            public String data;
            public String medicalResult;
        }
    }
}
