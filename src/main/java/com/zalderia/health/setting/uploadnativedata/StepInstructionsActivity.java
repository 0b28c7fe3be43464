package com.zalderia.health.setting.uploadnativedata;

import android.os.Bundle;

import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;

/**
 * The steps of a measurement whose result is to be uploaded for review, opened from the blood
 * pressure screen's "result has doubt" prompt.
 */
public class StepInstructionsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_instructions);
        changeTitle(getString(R.string.home_step_instructions_title));
        showBack();
    }
}
