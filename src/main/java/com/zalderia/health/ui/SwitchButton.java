/*
 * Draws a pill-shaped toggle, accent-coloured when on and track-coloured when off, with a white
 * thumb at the matching end. Each click flips the state, redraws and then reports the new state to
 * the listener if one is set. setmSwitchOn changes the state and redraws without reporting. The
 * view asks for 50x28dp unless its parent's measure specs say otherwise.
 */
package com.zalderia.health.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zalderia.health.R;
import com.zalderia.health.action.OnChangeListener;

/**
 * A drawn on/off toggle. A tap flips it and reports the new state to the OnChangeListener;
 * setmSwitchOn sets the state without reporting.
 */
public class SwitchButton extends View implements View.OnClickListener {

    private boolean mSwitchOn;
    private OnChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view listens to its own clicks, so any click, including performClick, toggles it.
        setOnClickListener(this);
    }

    public void setmSwitchOn(boolean on) {
        mSwitchOn = on;
        invalidate();
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The state flips before the listener runs, so the value passed is the new state.
        mSwitchOn = !mSwitchOn;
        invalidate();
        if (listener != null) {
            listener.onChange(this, mSwitchOn);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // resolveSize keeps these defaults for UNSPECIFIED specs, takes the given size for EXACTLY
        // and the smaller of the two for AT_MOST.
        setMeasuredDimension(resolveSize((int) (50 * d), widthMeasureSpec),
                resolveSize((int) (28 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // A corner radius of half the height makes the ends fully round and centres the thumb
        // vertically.
        float r = h / 2;
        paint.setColor(mSwitchOn ? getContext().getColor(R.color.widget_accent)
                : getContext().getColor(R.color.widget_track));
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        // For a 100x56 px view at density 2, r is 28, the thumb radius is 24 and its centre is at
        // x 72 when on or 28 when off.
        float cx = mSwitchOn ? w - r : r;
        canvas.drawCircle(cx, r, r - 2 * getResources().getDisplayMetrics().density, paint);
    }
}
