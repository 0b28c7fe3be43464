package com.zalderia.health.adapter;

import android.content.Context;

import com.zalderia.health.model.Spo2Info;

import java.util.List;

/**
 * Blood sugar readings of a day, stored in tenths: 56 shows as "5.6 mmol/L".
 */
public class SpoBloodSugarAdapter extends SpoValueAdapter {

    public SpoBloodSugarAdapter(Context context, List<Spo2Info> list) {
        super(context, list);
    }

    @Override
    String valueText(Spo2Info info) {
        return info.bloodSugar / 10 + "." + info.bloodSugar % 10 + " mmol/L";
    }
}
