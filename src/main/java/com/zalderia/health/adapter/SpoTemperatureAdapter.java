/*
 * Builds each reading's temperature from its integer and decimal parts and converts it to
 * Fahrenheit when the stored unit choice asks for it.
 */
package com.zalderia.health.adapter;

import android.content.Context;

import com.zalderia.health.model.Spo2Info;
import com.zalderia.health.tools.Tools;

import java.util.List;

/**
 * Body temperatures of a day, in °F when unit setting 4 is 1, otherwise in °C.
 */
public class SpoTemperatureAdapter extends SpoValueAdapter {
    private final Context context;

    public SpoTemperatureAdapter(Context context, List<Spo2Info> list) {
        super(context, list);
        this.context = context;
    }

    @Override
    String valueText(Spo2Info info) {
        // The two parts are joined as text: tempInteger 36 and tempDouble 5 read as 36.5.
        float celsius = Float.parseFloat(info.tempInteger + "." + info.tempDouble);
        if (Tools.readUnit(4, context) == 1) {
            // For example, 36.5 × 1.8 + 32 = 97.7, shown as 97.7°F.
            return String.format("%.1f", celsius * 1.8f + 32) + "°F";
        }
        return String.format("%.1f", celsius) + "°C";
    }
}
