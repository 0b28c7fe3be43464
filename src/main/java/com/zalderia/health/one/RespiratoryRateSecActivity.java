/*
 * Fills in SpoSecActivity's hooks for respiratory rate, so its loadMsg reads the same spo2 rows
 * but draws each breathPer on line chart type 0 and hourly chart type 6.
 */
package com.zalderia.health.one;

import android.widget.BaseAdapter;

import com.zalderia.health.R;
import com.zalderia.health.adapter.SpoRespiratoryRateAdapter;
import com.zalderia.health.model.Spo2Info;

import java.util.List;

/**
 * One day's respiratory rates (6..50 per minute, as the Home card keeps them).
 */
public class RespiratoryRateSecActivity extends SpoSecActivity {

    @Override
    String title() {
        return getString(R.string.home_respiratory_rate);
    }

    @Override
    int hourType() {
        return 6;
    }

    @Override
    int chartType() {
        return 0;
    }

    @Override
    boolean keep(Spo2Info info) {
        // Both bounds are inclusive: a rate of 6 or 50 passes, while 5 or 51 is left out of the
        // chart, the hourly averages and the list.
        return info.breathPer >= 6 && info.breathPer <= 50;
    }

    @Override
    float value(Spo2Info info) {
        return info.breathPer;
    }

    @Override
    BaseAdapter createAdapter(List<Spo2Info> list) {
        return new SpoRespiratoryRateAdapter(this, list);
    }
}
