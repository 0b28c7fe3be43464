// Stand-in for the android-wheel widget copy com.kankan.widget (not served by any registry): only the members this app calls.
package com.kankan.widget;

public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
