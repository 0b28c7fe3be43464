/*
 * Holds a response made of a numeric code, a message and a nested Data record of integer fields,
 * one per health metric; the constructor creates Data, so data starts non-null.
 */
package com.zalderia.health.care.bean;

public class FriendCareModeBean {

    public int code;
    public String message;
    public Data data;

    public FriendCareModeBean() {
        data = new Data();
    }


    public class Data {
        public int bloodOxygen;// 血氧
        public int bloodSugar;// 血糖
        public int heartLine;// 心电
        public int respiratoryRate;// 呼吸率
        public int temperature;//温度
        public int hrv;


    }

}
