package com.zalderia.health;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's Application: the shared state flags and the ECG beat detection used by the ECG screens.
 */
public class HealthApplication extends Application {

    private static HealthApplication instance;

    /** A band sync is running. */
    public static boolean isSyncing;
    /** The first sync after a connection is still pending. */
    public static boolean isInit;
    /** The weather is to be pushed during the running sync. */
    public static boolean isSend;
    /** An ECG measurement is running. */
    public static boolean isStartECG;
    /** A firmware update is running. */
    public static boolean isUpgradeing;
    public static boolean isBackground;
    public static boolean refreshWeather;

    // ECG: baseline removal, R-peak detection, RR intervals and HRV (SDNN)
    private int fps = 250;
    private double baseline;
    private int lastValue;
    private int sampleIndex;
    private int lastPeakIndex = -1;
    private double threshold;
    private int rri;
    private final List<Integer> rrList = new ArrayList<>();

    public static HealthApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void initHeart(int fps, boolean encrypted) {
        this.fps = fps;
        baseline = 0;
        lastValue = 0;
        sampleIndex = 0;
        lastPeakIndex = -1;
        threshold = 0;
        rri = 0;
        rrList.clear();
    }

    /**
     * Takes one raw sample and returns it without its baseline. A rising edge through an adaptive
     * threshold, at least 250 ms after the last one, is a beat; its distance to the last beat is the
     * RR interval that getRri returns for this sample.
     */
    public int makeHeartVal(int sample) {
        if (sampleIndex == 0) baseline = sample;
        baseline += (sample - baseline) / fps;
        int value = (int) (sample - baseline);
        int slope = value - lastValue;
        lastValue = value;
        threshold = Math.max(threshold * (1 - 1.0 / (2 * fps)), 0);
        rri = 0;
        if (Math.abs(value) > threshold) {
            if (value > threshold && slope > 0 && (lastPeakIndex < 0 || sampleIndex - lastPeakIndex > fps / 4)) {
                if (lastPeakIndex >= 0) {
                    rri = (sampleIndex - lastPeakIndex) * 1000 / fps;
                    rrList.add(rri);
                }
                lastPeakIndex = sampleIndex;
            }
            threshold = Math.abs(value) * 0.6;
        }
        sampleIndex++;
        return value;
    }

    /** RR interval in ms of a beat found at the last sample, else 0. */
    public float getRri() {
        return rri;
    }

    /** SDNN of the RR intervals so far in ms, 0 until three intervals are known. */
    public float getHrv() {
        if (rrList.size() < 3) return 0;
        double sum = 0;
        for (int r : rrList) sum += r;
        double mean = sum / rrList.size();
        double sq = 0;
        for (int r : rrList) sq += (r - mean) * (r - mean);
        return (float) Math.sqrt(sq / rrList.size());
    }
}
