package com.zalderia.health.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zalderia.health.ui.SportConView2;

/**
 * The step gauge under the name the older fragments use: the same half ring as ui.SportConView2.
 */
public class SportConView extends SportConView2 {

    public SportConView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
