/*
 * Fills in SpoSecActivity's hooks for blood oxygen, so its loadMsg reads the day's spo2 rows and
 * draws each SPo2 on line chart type 0 and hourly chart type 5.
 */
package com.zalderia.health.one;

import android.widget.BaseAdapter;

import com.zalderia.health.R;
import com.zalderia.health.adapter.SpoOxygenAdapter;
import com.zalderia.health.model.Spo2Info;

import java.util.List;

/**
 * One day's SpO2 readings (70..100 %, as the Home card keeps them).
 */
public class OxygenSecActivity extends SpoSecActivity {

    @Override
    String title() {
        return getString(R.string.home_blood_oxygen);
    }

    @Override
    int hourType() {
        return 5;
    }

    @Override
    int chartType() {
        return 0;
    }

    @Override
    boolean keep(Spo2Info info) {
        // Both ends count: a reading of 70 or 100 is kept, while 69 or 101 is left out of the
        // chart, the hourly averages and the list.
        return info.SPo2 >= 70 && info.SPo2 <= 100;
    }

    @Override
    float value(Spo2Info info) {
        return info.SPo2;
    }

    @Override
    BaseAdapter createAdapter(List<Spo2Info> list) {
        return new SpoOxygenAdapter(this, list);
    }
}
