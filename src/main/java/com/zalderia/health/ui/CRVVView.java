package com.zalderia.health.ui;

import android.content.Context;
import android.graphics.Canvas;

/**
 * Hourly CVRR averages ("x", "y"); hours at 0 have no reading and are left out.
 */
public class CRVVView extends HourChartView {

    public CRVVView(Context context) {
        super(context);
    }

    @Override
    void drawPoints(Canvas canvas) {
        drawLineDots(canvas);
    }
}
