/*
 * Draws blood-pressure style candles on the DayChart frame. setCandles copies the given arrays
 * into its own list and requests a redraw. drawData maps each candle into pixels through px and
 * py.
 */
package com.zalderia.health.view.chart.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A day chart of candles {x, high, low}: a rounded bar from low to high at each x.
 */
public class CandleStickChart extends DayChart {

    private final List<float[]> candles = new ArrayList<>();

    public CandleStickChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCandles(List<float[]> candles) {
        this.candles.clear();
        this.candles.addAll(candles);
        invalidate();
    }

    @Override
    void drawData(Canvas canvas) {
        // half is 3 dp, so each bar is 6 dp wide. The bar also extends 3 dp past both values,
        // which gives it round caps, and turns high == low into a round dot.
        float half = dp(3);
        paint.setColor(Color.parseColor("#ff6f61"));
        for (float[] c : candles) {
            float x = px(c[0]);
            // max and min make the bar draw the same whichever of the two values is larger.
            float hi = py(Math.max(c[1], c[2]));
            float lo = py(Math.min(c[1], c[2]));
            canvas.drawRoundRect(new RectF(x - half, hi - half, x + half, lo + half), half, half, paint);
        }
    }
}
