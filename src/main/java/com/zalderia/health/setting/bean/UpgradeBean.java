/*
 * Holds a response with a code, a message and a nested Data record of device and version fields;
 * every Data string starts empty except mac, which starts null.
 */
package com.zalderia.health.setting.bean;

public class UpgradeBean {
    public int code;
    public String message;
    public Data data = new Data();

    public class Data {
        public String deviceName = "";
        public String upStatus = "";
        public String version = "";
        public String appName = "";
        public String mac;
        public String deviceType = "";
        public String watchType = "";
    }
}
