package com.zalderia.health.ui;

import android.content.Context;
import android.graphics.Canvas;

/**
 * Hourly HRV (or temperature) averages ("x", "y"); hours at 0 have no reading and are left out.
 */
public class HRVView extends HourChartView {

    public HRVView(Context context) {
        super(context);
    }

    @Override
    void drawPoints(Canvas canvas) {
        drawLineDots(canvas);
    }
}
