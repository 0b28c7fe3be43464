/*
 * Shows a fixed explanatory layout for an ECG record the analysis could not classify. It uses the
 * same dark status and navigation icons, diagnosis title and back button as the result screen.
 */
package com.zalderia.health.aidiagnosis;

import android.os.Bundle;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;

/**
 * Shown when the ECG analysis could not classify the record.
 */
public class AIFeildActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_feild);
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        changeTitle(getString(R.string.ecg_diagnosis_title));
        showBack();
    }
}
