package com.zalderia.health.one;

import android.widget.BaseAdapter;

import com.zalderia.health.R;
import com.zalderia.health.adapter.SpoTemperatureAdapter;
import com.zalderia.health.model.Spo2Info;
import com.zalderia.health.tools.Tools;

import java.util.List;

/**
 * One day's body temperatures: whole part 33..42 and a fraction field other than 15, as the Home
 * card keeps them; drawn in °F when unit setting 4 is 1.
 */
public class TemperatureSecActivity extends SpoSecActivity {

    @Override
    String title() {
        return getString(R.string.home_temperature);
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
        return info.tempDouble != 15 && info.tempInteger >= 33 && info.tempInteger <= 42;
    }

    @Override
    float value(Spo2Info info) {
        float celsius = Float.parseFloat(info.tempInteger + "." + info.tempDouble);
        return Tools.readUnit(4, this) == 1 ? celsius * 1.8f + 32 : celsius;
    }

    @Override
    BaseAdapter createAdapter(List<Spo2Info> list) {
        return new SpoTemperatureAdapter(this, list);
    }
}
