/*
 * Configures SpoSecActivity for HRV: it keeps any row with a non-zero hrv, lists them through
 * SpoHRVAdapter, and caps each value at 150.
 */
package com.zalderia.health.one;

import android.widget.BaseAdapter;

import com.zalderia.health.adapter.SpoHRVAdapter;
import com.zalderia.health.model.Spo2Info;

import java.util.List;

/**
 * One day's HRV readings (non-zero; drawn capped at 150 as on the Home card).
 */
public class HRVSecActivity extends SpoSecActivity {

    @Override
    String title() {
        return "HRV";
    }

    @Override
    int hourType() {
        return 8;
    }

    @Override
    int chartType() {
        return 5;
    }

    @Override
    boolean keep(Spo2Info info) {
        // Negative hrv values also pass this test; only exactly 0 is dropped.
        return info.hrv != 0;
    }

    @Override
    float value(Spo2Info info) {
        // A reading of 180 yields 150, while 90 stays 90.
        return Math.min(info.hrv, 150);
    }

    @Override
    BaseAdapter createAdapter(List<Spo2Info> list) {
        return new SpoHRVAdapter(this, list);
    }
}
