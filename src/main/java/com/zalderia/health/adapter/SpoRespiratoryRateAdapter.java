package com.zalderia.health.adapter;

import android.content.Context;

import com.zalderia.health.model.Spo2Info;

import java.util.List;

/**
 * Respiratory rates of a day, one row each with its time.
 */
public class SpoRespiratoryRateAdapter extends SpoValueAdapter {

    public SpoRespiratoryRateAdapter(Context context, List<Spo2Info> list) {
        super(context, list);
    }

    @Override
    String valueText(Spo2Info info) {
        return String.valueOf(info.breathPer);
    }
}
