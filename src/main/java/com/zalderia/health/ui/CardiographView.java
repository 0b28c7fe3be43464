package com.zalderia.health.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.zalderia.health.view.Cardiograph2View;

/**
 * The live ECG strip: the grid and curve of Cardiograph2View (one dp per sample), with WidthDots
 * the number of samples that fit the width, so the caller can scroll by dropping the oldest.
 */
public class CardiographView extends Cardiograph2View {

    public int WidthDots;

    public CardiographView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WidthDots = (int) (getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        WidthDots = (int) (w / getResources().getDisplayMetrics().density);
    }

    /** Empties the strip for a new measurement. */
    public void initList() {
        plist.clear();
    }
}
