/*
 * Configures the SpoSecActivity screen for blood sugar: it keeps only rows whose bloodSugar lies
 * in 20..120, shows each value divided by ten, and lists them through SpoBloodSugarAdapter.
 */
package com.zalderia.health.one;

import android.widget.BaseAdapter;

import com.zalderia.health.R;
import com.zalderia.health.adapter.SpoBloodSugarAdapter;
import com.zalderia.health.model.Spo2Info;

import java.util.List;

/**
 * One day's blood sugar readings, stored in tenths of mmol/L (2.0..12.0, as the Home card keeps them).
 */
public class BloodSugarSecActivity extends SpoSecActivity {

    @Override
    String title() {
        return getString(R.string.home_blood_sugar);
    }

    @Override
    int hourType() {
        return 9;
    }

    @Override
    int chartType() {
        return 0;
    }

    @Override
    boolean keep(Spo2Info info) {
        // Both bounds are inclusive: a stored 19 or 0 is dropped, and 20 is kept.
        return info.bloodSugar >= 20 && info.bloodSugar <= 120;
    }

    @Override
    float value(Spo2Info info) {
        // Float division keeps the tenth: a stored 57 gives 5.7.
        return info.bloodSugar / 10f;
    }

    @Override
    BaseAdapter createAdapter(List<Spo2Info> list) {
        return new SpoBloodSugarAdapter(this, list);
    }
}
