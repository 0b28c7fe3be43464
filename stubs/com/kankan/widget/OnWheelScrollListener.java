// Stand-in for the android-wheel widget copy com.kankan.widget (not served by any registry): only the members this app calls.
package com.kankan.widget;

public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
