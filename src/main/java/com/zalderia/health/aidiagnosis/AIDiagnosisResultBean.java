package com.zalderia.health.aidiagnosis;

/**
 * One ECG measurement with its AI diagnosis, uploaded as JSON to /app/upheartline.
 */
public class AIDiagnosisResultBean {
    public String userId;
    public long time;
    public int hrHz;
    public int hhhh;
    public int maxb;
    public int minb;
    public String data;
    public int age;
    public int sex;
    public MedicalResult medicalResult = new MedicalResult();

    public static class MedicalResult {
        public int afflag;
        public int qrstype;
    }
}
