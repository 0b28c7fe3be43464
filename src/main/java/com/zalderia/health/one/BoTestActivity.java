/*
 * Screen that only inflates the activity_bo_test layout on top of the BaseActivity setup, with no
 * logic of its own.
 */
package com.zalderia.health.one;

import android.os.Bundle;

import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;

public class BoTestActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bo_test);
    }
}
