/*
 * Holds the plotting frame shared by its subclasses. setAxes stores the ranges. onDraw recomputes
 * the pixel frame (left, top, right, bottom) from the current size, draws the grid and labels,
 * then calls drawData last so the data sits on top. px and py read that frame, so they are only
 * meaningful while onDraw runs.
 */
package com.zalderia.health.view.chart.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Frame shared by LineChart and CandleStickChart: a value axis (yMin..yMax, five labels on the
 * left), an x axis over xMin..xMax with the given labels, and the mapping of data to pixels.
 */
public abstract class DayChart extends View {

    float xMin = 0;
    float xMax = 1440;
    float yMin = 0;
    float yMax = 100;
    String[] xLabels = {"00:00", "06:00", "12:00", "18:00", "24:00"};
    /** whether the value axis is labelled */
    boolean yLabels = true;

    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    float left;
    float top;
    float right;
    float bottom;

    DayChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the ranges and redraws; the x labels are spread evenly from xMin to xMax. */
    public void setAxes(float xMin, float xMax, float yMin, float yMax, String[] xLabels, boolean yLabels) {
        this.xMin = xMin;
        // A span that is empty or reversed becomes 1 wide, so px and py never divide by zero; the
        // sleep chart passes an end of 1 for an empty night.
        this.xMax = xMax > xMin ? xMax : xMin + 1;
        this.yMin = yMin;
        this.yMax = yMax > yMin ? yMax : yMin + 1;
        this.xLabels = xLabels;
        this.yLabels = yLabels;
        invalidate();
    }

    float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    float px(float x) {
        // Linear map: with x from 0 to 1440, x = 720 lands halfway between left and right.
        return left + (x - xMin) / (xMax - xMin) * (right - left);
    }

    float py(float y) {
        // Inverted because screen y grows downward: yMin maps to bottom and yMax to top.
        return bottom - (y - yMin) / (yMax - yMin) * (bottom - top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        left = dp(yLabels ? 36 : 12);
        top = dp(10);
        right = getWidth() - dp(12);
        bottom = getHeight() - dp(24);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(10));
        paint.setStrokeWidth(1);
        for (int i = 0; i <= 4; i++) {
            // Five grid lines at quarters of the range: for 40..200 they fall at 40, 80, 120, 160
            // and 200, and the labels show those values rounded.
            float y = yMin + (yMax - yMin) * i / 4;
            paint.setColor(Color.parseColor("#e0e0e0"));
            canvas.drawLine(left, py(y), right, py(y), paint);
            if (yLabels) {
                paint.setColor(Color.GRAY);
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(String.valueOf(Math.round(y)), left - dp(4), py(y) + dp(3), paint);
            }
        }
        paint.setColor(Color.GRAY);
        for (int i = 0; i < xLabels.length; i++) {
            float x = xLabels.length == 1 ? left : left + (right - left) * i / (xLabels.length - 1);
            // The first label is left-aligned and the last right-aligned so neither runs past the
            // plot edges; a single label is placed at left.
            paint.setTextAlign(i == 0 ? Paint.Align.LEFT : i == xLabels.length - 1 ? Paint.Align.RIGHT : Paint.Align.CENTER);
            canvas.drawText(xLabels[i], x, bottom + dp(16), paint);
        }
        drawData(canvas);
    }

    abstract void drawData(Canvas canvas);
}
