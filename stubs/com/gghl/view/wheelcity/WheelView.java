// Stand-in for the android-wheel widget copy com.gghl.view.wheelcity (not served by any registry): only the members this app calls.
// The wheel itself is the com.kankan.widget stand-in (the same widget under another package).
package com.gghl.view.wheelcity;

import android.content.Context;
import android.util.AttributeSet;

public class WheelView extends com.kankan.widget.WheelView {

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addChangingListener(final OnWheelChangedListener listener) {
        super.addChangingListener(new com.kankan.widget.OnWheelChangedListener() {
            @Override
            public void onChanged(com.kankan.widget.WheelView wheel, int oldValue, int newValue) {
                listener.onChanged(WheelView.this, oldValue, newValue);
            }
        });
    }
}
