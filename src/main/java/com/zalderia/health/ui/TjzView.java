/*
 * Draws each hourly entry in msglist as a white bar centred on x, rising from baseY to the height
 * for y. The bar width comes from the spacing of the first two entries.
 */
package com.zalderia.health.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.zalderia.health.tools.Tools;

import java.util.Map;

/**
 * Hourly steps as bars: "x" the hour's pixel offset, "y" its steps.
 */
public class TjzView extends HourChartView {

    public TjzView(Context context) {
        super(context);
    }

    @Override
    void drawPoints(Canvas canvas) {
        // bar width: 60% of the spacing of the first two points
        float barW = Tools.dip2px(context, 6);
        // A gap of 40 px gives 24 px bars; with fewer than two entries, or a gap that is zero,
        // negative or NaN, the 6dp default stays.
        if (msglist.size() > 1) {
            float gap = value(msglist.get(1), "x") - value(msglist.get(0), "x");
            if (gap > 0) {
                barW = gap * 0.6f;
            }
        }
        // The paint is shared with the base chart, so fill style and colour are set here once
        // before all bars.
        pt.setStyle(Paint.Style.FILL);
        pt.setColor(Color.WHITE);
        for (Map<String, Object> map : msglist) {
            float x = value(map, "x");
            float y = value(map, "y");
            // Hours with zero or negative steps draw no bar.
            if (Float.isNaN(x) || Float.isNaN(y) || y <= 0) {
                continue;
            }
            canvas.drawRect(new RectF(px(x) - barW / 2, py(y), px(x) + barW / 2, baseY), pt);
        }
    }
}
