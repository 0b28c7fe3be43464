package com.zalderia.health.adapter;

import android.content.Context;

import com.zalderia.health.model.Spo2Info;

import java.util.List;

/**
 * SpO2 readings of a day, one row each with its time.
 */
public class SpoOxygenAdapter extends SpoValueAdapter {

    public SpoOxygenAdapter(Context context, List<Spo2Info> list) {
        super(context, list);
    }

    @Override
    String valueText(Spo2Info info) {
        return info.SPo2 + "%";
    }
}
