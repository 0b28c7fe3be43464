package com.zalderia.health.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import java.util.Map;

/**
 * A night of sleep as blocks laid end to end: "x" the block's pixel offset, "w" its width and
 * "y" its kind (0 awake gap, 50 light, 100 deep). Labelled with the night's begin and end time.
 */
public class TjsView extends HourChartView {

    String bTime = "00:00";
    String eTime = "00:00";

    public TjsView(Context context) {
        super(context);
    }

    public void initTime(String bTime, String eTime) {
        this.bTime = bTime == null ? "" : bTime;
        this.eTime = eTime == null ? "" : eTime;
        invalidate();
    }

    @Override
    String[] labels() {
        return new String[]{bTime, "", "", "", eTime};
    }

    @Override
    void drawPoints(Canvas canvas) {
        for (Map<String, Object> map : msglist) {
            float x = value(map, "x");
            float w = value(map, "w");
            float y = value(map, "y");
            if (Float.isNaN(x) || Float.isNaN(w) || Float.isNaN(y) || y <= 0) {
                continue;
            }
            pt.setColor(y >= 100 ? Color.parseColor("#5b3fd0") : Color.parseColor("#a892ff"));
            canvas.drawRect(new RectF(px(x), py(y), px(x) + w, baseY), pt);
        }
    }
}
