// Stand-in for the android-wheel widget copy com.gghl.view.wheelcity (not served by any registry): only the members this app calls.
// The wheel itself is the com.kankan.widget stand-in (the same widget under another package).
package com.gghl.view.wheelcity;

public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
