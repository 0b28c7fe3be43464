package com.zalderia.health.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zalderia.health.R;

/**
 * The step ring: the arc grows with value/targetStep and the step count is written in the middle.
 */
public class CircleProgress extends View {

    private int targetStep;
    private int value;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTargetStep(int targetStep) {
        this.targetStep = targetStep;
        invalidate();
    }

    public void setValue(int value) {
        this.value = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float stroke = 10 * density;
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        RectF oval = new RectF(left, top, left + size, top + size);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(stroke);
        paint.setColor(getContext().getColor(R.color.widget_track));
        canvas.drawArc(oval, 135, 270, false, paint);
        if (targetStep > 0 && value > 0) {
            paint.setColor(getContext().getColor(R.color.widget_accent));
            canvas.drawArc(oval, 135, 270f * Math.min(value, targetStep) / targetStep, false, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(size / 5);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.drawText(String.valueOf(value), getWidth() / 2f,
                getHeight() / 2f - (fm.ascent + fm.descent) / 2, paint);
    }
}
