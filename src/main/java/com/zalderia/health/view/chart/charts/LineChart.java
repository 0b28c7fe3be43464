package com.zalderia.health.view.chart.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A day chart drawing either a line through points {x, y} or blocks {x0, x1, height, color}.
 */
public class LineChart extends DayChart {

    private final List<float[]> points = new ArrayList<>();
    private final List<float[]> blocks = new ArrayList<>();
    private int lineColor;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** points are {x, y}, joined in the given order */
    public void setLine(List<float[]> points, int color) {
        this.points.clear();
        this.points.addAll(points);
        this.blocks.clear();
        lineColor = color;
        invalidate();
    }

    /** blocks are {x0, x1, height, color}, each filled from the x axis up to its height */
    public void setBlocks(List<float[]> blocks) {
        this.blocks.clear();
        this.blocks.addAll(blocks);
        this.points.clear();
        invalidate();
    }

    @Override
    void drawData(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        for (float[] b : blocks) {
            paint.setColor((int) b[3]);
            canvas.drawRect(new RectF(px(b[0]), py(b[2]), px(b[1]), py(yMin)), paint);
        }
        paint.setColor(lineColor);
        paint.setStrokeWidth(dp(2));
        for (int i = 0; i < points.size(); i++) {
            float[] p = points.get(i);
            if (i > 0) {
                float[] q = points.get(i - 1);
                canvas.drawLine(px(q[0]), py(q[1]), px(p[0]), py(p[1]), paint);
            }
            canvas.drawCircle(px(p[0]), py(p[1]), dp(2.5f), paint);
        }
    }
}
