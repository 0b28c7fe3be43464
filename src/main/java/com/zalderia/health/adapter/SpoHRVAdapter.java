package com.zalderia.health.adapter;

import android.content.Context;

import com.zalderia.health.model.Spo2Info;

import java.util.List;

/**
 * HRV readings of a day, one row each with its time.
 */
public class SpoHRVAdapter extends SpoValueAdapter {

    public SpoHRVAdapter(Context context, List<Spo2Info> list) {
        super(context, list);
    }

    @Override
    String valueText(Spo2Info info) {
        return String.valueOf(info.hrv);
    }
}
