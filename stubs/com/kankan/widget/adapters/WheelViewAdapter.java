// Stand-in for the android-wheel widget copy com.kankan.widget (not served by any registry): only the members this app calls.
package com.kankan.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

    int getItemsCount();

    /** The view of item index; convertView is an earlier view of this adapter that may be reused. */
    View getItem(int index, View convertView, ViewGroup parent);
}
