/*
 * Draws a grey track ring with an accent arc over it that covers the share progress/max of the
 * circle. The constructor reads max and fixes the colours and an 8dp round-capped stroke.
 * setProgress clamps the value and asks for a redraw, and onDraw places the ring in the largest
 * square centred in the view.
 */
package com.zalderia.health.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zalderia.health.R;

/**
 * A ring filled clockwise from the top in proportion to progress/max (max from app:srp_max,
 * 100 by default).
 */
public class SimpleRoundProgress extends View {

    /**
     * Comes from the layout attribute and may be zero or negative; onDraw then draws only the
     * track.
     */
    private int max;
    private int progress;
    private final int progressColor;
    private final int roundColor;
    private final float roundWidth;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SimpleRoundProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SimpleRoundProgress);
        max = a.getInt(R.styleable.SimpleRoundProgress_srp_max, 100);
        a.recycle();
        progressColor = context.getColor(R.color.widget_accent);
        roundColor = context.getColor(R.color.widget_track);
        // For example, at density 2 the stroke is 16 px wide.
        roundWidth = 8 * getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setProgress(int progress) {
        // For example, with max 100, 150 becomes 100 and -5 becomes 0; a negative max always gives
        // 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = roundWidth / 2;
        float size = Math.min(getWidth(), getHeight());
        // Insetting by half the stroke keeps the stroke inside the view; for a 200x100 view and an
        // 8 px stroke, size is 100 and the oval spans 54..146 by 4..96.
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        RectF oval = new RectF(left, top, left + size - roundWidth, top + size - roundWidth);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(roundColor);
        canvas.drawArc(oval, 0, 360, false, paint);
        if (max > 0 && progress > 0) {
            paint.setColor(progressColor);
            // The sweep starts at -90 (the top) and runs clockwise; progress 25 of 100 gives 90
            // degrees.
            canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
        }
    }
}
