package com.zalderia.health.event;

/**
 * EventBus event: live step count, calories (kcal) and distance (m) reported by the band.
 */
public class RealTimeSportData {
    private final int steps;
    private final int calorie;
    private final int distance;

    public RealTimeSportData(int steps, int calorie, int distance) {
        this.steps = steps;
        this.calorie = calorie;
        this.distance = distance;
    }

    public int getSteps() {
        return steps;
    }

    public int getCalorie() {
        return calorie;
    }

    public int getDistance() {
        return distance;
    }
}
