// Stand-in for the com.jni.ecganaly native ECG/GPS library (not served by any registry): only the members this app calls.
// Plain Java, no AI: it computes only what follows simply from the inputs.
package com.jni.ecganaly;

import java.util.ArrayList;
import java.util.List;

/**
 * ECG: initAIData starts a record, parsonAIData adds one 250 Hz sample, getAIResult gives the
 * heart rate from the R peaks found (QRS type and atrial fibrillation are not judged: 0/false).
 * GPS: makeGps passes a fix through unless it jumps faster than a runner can move from the last
 * fix kept, in which case the last kept fix is returned again.
 */
public class AIData {

    private static final int FPS = 250;
    private static final double MAX_SPEED_MPS = 15;
    private static final double EARTH_RADIUS_M = 6371000;

    private static AIData instance;

    private final List<Integer> samples = new ArrayList<>();
    private double[] lastFix;
    private long lastFixTime;

    public static synchronized AIData getInstance() {
        if (instance == null) {
            instance = new AIData();
        }
        return instance;
    }

    // ---- ECG ----

    public synchronized void initAIData() {
        samples.clear();
    }

    public synchronized void parsonAIData(int sample) {
        samples.add(sample);
    }

    public synchronized AIDataBean getAIResult() {
        AIDataBean bean = new AIDataBean();
        List<Integer> peaks = findRPeaks();
        if (peaks.size() >= 2) {
            double meanRr = (peaks.get(peaks.size() - 1) - peaks.get(0)) / (double) (peaks.size() - 1);
            bean.heart = (short) Math.round(60.0 * FPS / meanRr);
        }
        return bean;
    }

    /**
     * Sample indexes of R peaks: squared slope, smoothed over 120 ms, above 40 % of its largest
     * value, at most one peak per 250 ms.
     */
    private List<Integer> findRPeaks() {
        List<Integer> peaks = new ArrayList<>();
        int n = samples.size();
        if (n < FPS) return peaks;
        double[] energy = new double[n];
        for (int i = 1; i < n; i++) {
            double slope = samples.get(i) - samples.get(i - 1);
            energy[i] = slope * slope;
        }
        int window = FPS * 120 / 1000;
        double[] smooth = new double[n];
        double sum = 0;
        for (int i = 0; i < n; i++) {
            sum += energy[i];
            if (i >= window) sum -= energy[i - window];
            smooth[i] = sum / window;
        }
        // The first half second holds the filter's settling, so it does not set the threshold.
        double max = 0;
        for (int i = FPS / 2; i < n; i++) max = Math.max(max, smooth[i]);
        if (max <= 0) return peaks;
        double threshold = max * 0.4;
        int refractory = FPS / 4;
        int i = FPS / 2;
        while (i < n) {
            if (smooth[i] > threshold) {
                int best = i;
                while (i < n && smooth[i] > threshold) {
                    if (smooth[i] > smooth[best]) best = i;
                    i++;
                }
                if (peaks.isEmpty() || best - peaks.get(peaks.size() - 1) >= refractory) {
                    peaks.add(best);
                }
            } else {
                i++;
            }
        }
        return peaks;
    }

    // ---- GPS ----

    public synchronized void initGps() {
        lastFix = null;
        lastFixTime = 0;
    }

    public synchronized void freeGps() {
        lastFix = null;
        lastFixTime = 0;
    }

    /** Returns {lon, lat, metres from the last fix kept}. */
    public synchronized double[] makeGps(double lon, double lat) {
        long now = System.currentTimeMillis();
        if (lastFix == null) {
            lastFix = new double[]{lon, lat};
            lastFixTime = now;
            return new double[]{lon, lat, 0};
        }
        double distance = distance(lastFix[0], lastFix[1], lon, lat);
        double seconds = Math.max(1, (now - lastFixTime) / 1000.0);
        if (distance / seconds > MAX_SPEED_MPS) {
            return new double[]{lastFix[0], lastFix[1], 0};
        }
        lastFix = new double[]{lon, lat};
        lastFixTime = now;
        return new double[]{lon, lat, distance};
    }

    private static double distance(double lon1, double lat1, double lon2, double lat2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * EARTH_RADIUS_M * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
