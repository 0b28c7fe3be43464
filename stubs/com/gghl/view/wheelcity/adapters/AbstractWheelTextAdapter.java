// Stand-in for the android-wheel widget copy com.gghl.view.wheelcity (not served by any registry): only the members this app calls.
// The wheel itself is the com.kankan.widget stand-in (the same widget under another package).
package com.gghl.view.wheelcity.adapters;

import android.content.Context;

public abstract class AbstractWheelTextAdapter extends com.kankan.widget.adapters.AbstractWheelTextAdapter {

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        super(context, itemResource, itemTextResource);
    }
}
