/*
 * Draws a fixed-range value bar: a grey track, the accent-coloured part up to the thumb, a thumb
 * dot and a round bubble above it joined by a short stem, with the integer value printed in the
 * bubble. It has no touch handling of its own, so the value changes through setProgress, which
 * clamps and redraws.
 */
package com.zalderia.health.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zalderia.health.R;

/**
 * A seek bar over 0..12 (hours of sleep) whose thumb carries a bubble with the current value.
 */
public class BubbleSeekBar extends View {

    private static final int MAX = 12;
    private int progress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Out-of-range input is clamped rather than rejected: 15 becomes 12 and -3 becomes 0.
        this.progress = Math.max(0, Math.min(progress, MAX));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // Width takes whatever the parent offers. Height asks for 56dp, and resolveSize lets an
        // exact or smaller at-most spec win.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (56 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float d = getResources().getDisplayMetrics().density;
        float r = 14 * d;
        // The track is inset by the bubble radius on both sides, so the bubble at 0 or 12 stays
        // inside the view.
        float left = r;
        float right = getWidth() - r;
        float trackY = getHeight() - 10 * d;
        // Worked example at density 2 and width 300 px: r = 28, so the track runs 28..272, and
        // progress 6 puts the thumb at 28 + 244 * 6 / 12 = 150.
        float thumbX = left + (right - left) * progress / MAX;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4 * d);
        paint.setColor(getContext().getColor(R.color.widget_track));
        canvas.drawLine(left, trackY, right, trackY, paint);
        paint.setColor(getContext().getColor(R.color.widget_accent));
        canvas.drawLine(left, trackY, thumbX, trackY, paint);

        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(thumbX, trackY, 6 * d, paint);
        // The bubble centre sits above the thumb dot by the dot radius, the bubble radius and a
        // 2dp gap. The rectangle drawn next is the stem bridging that gap.
        float cy = trackY - 6 * d - r - 2 * d;
        canvas.drawCircle(thumbX, cy, r, paint);
        canvas.drawRect(new RectF(thumbX - 2 * d, cy + r - 2 * d, thumbX + 2 * d, trackY - 6 * d), paint);

        paint.setColor(Color.WHITE);
        paint.setTextSize(12 * d);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative, so subtracting half of ascent plus descent lowers the baseline until
        // the glyphs are vertically centred on the bubble.
        canvas.drawText(String.valueOf(progress), thumbX, cy - (fm.ascent + fm.descent) / 2, paint);
    }
}
