package com.zalderia.health.aidiagnosis;

/**
 * The raw ECG samples of one measurement, uploaded as JSON to /app/upheartEcgOriginalData.
 */
public class ECGRealDataBean {
    public String bangleMac;
    public String bangleName;
    public long time;
    public String userId;
    public String ecgOriginal;
}
