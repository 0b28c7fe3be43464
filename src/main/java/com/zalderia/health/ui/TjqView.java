/*
 * Draws each reading in msglist as a translucent 4dp vertical line at x from y to y2, with a white
 * 3dp dot at each end. Entries whose x, y or y2 reads as NaN are skipped. Axes and scaling come
 * from HourChartView through px and py.
 */
package com.zalderia.health.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

import com.zalderia.health.tools.Tools;

import java.util.Map;

/**
 * Blood pressure readings: a vertical bar from "y" to "y2" at "x" with a dot on each end.
 */
public class TjqView extends HourChartView {

    public TjqView(Context context) {
        super(context);
    }

    @Override
    void drawPoints(Canvas canvas) {
        float r = Tools.dip2px(context, 3);
        for (Map<String, Object> map : msglist) {
            float x = value(map, "x");
            float y = value(map, "y");
            float y2 = value(map, "y2");
            if (Float.isNaN(x) || Float.isNaN(y) || Float.isNaN(y2)) {
                continue;
            }
            // The colour is reset on each pass because the dots leave the paint white.
            pt.setColor(Color.argb(120, 255, 255, 255));
            pt.setStrokeWidth(Tools.dip2px(context, 4));
            canvas.drawLine(px(x), py(y), px(x), py(y2), pt);
            pt.setColor(Color.WHITE);
            canvas.drawCircle(px(x), py(y), r, pt);
            canvas.drawCircle(px(x), py(y2), r, pt);
        }
    }
}
