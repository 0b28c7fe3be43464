/*
 * Fills the shared care value detail screen with body temperature. It supplies the title, the
 * request address and hour type, and a parser that turns the mlist text into Readings. It also
 * supplies the filter that drops readings and the formatting, which switches to Fahrenheit when
 * unit 4 reads 1.
 */
package com.zalderia.health.care;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalderia.health.R;
import com.zalderia.health.care.bean.FriendCareTempBean;
import com.zalderia.health.tools.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * A friend's body temperature for a day, in °F when that unit is chosen; readings outside 33..42 °C and those marked ".15" (none) are dropped.
 */
public class TempCareDetailActivity extends CareValueDetailActivity {

    @Override
    String title() {
        return getString(R.string.care_temperature);
    }

    @Override
    String dayUrl() {
        return "https://web-api.care.example/smartam/temperatureDay";
    }

    @Override
    int hourType() {
        return 9;
    }

    @Override
    List<Reading> parse(Gson gson, String mlist) {
        // mlist must be a JSON array of temperature beans.
        List<FriendCareTempBean> beans = gson.fromJson(mlist, new TypeToken<List<FriendCareTempBean>>() {
        }.getType());
        List<Reading> list = new ArrayList<>();
        for (FriendCareTempBean bean : beans) {
            list.add(new Reading(bean.rtime, bean.hour, bean.temperature));
        }
        return list;
    }

    @Override
    boolean valid(Reading reading) {
        // 36.5 passes, 36.15 is dropped by its string suffix, and 42.5 is dropped by the range
        // check.
        return !(reading.value + "").endsWith(".15") && reading.value >= 33.0f && reading.value <= 42.0f;
    }

    @Override
    String text(float value) {
        return String.format("%.1f", shown(value)) + (fahrenheit() ? "°F" : "°C");
    }

    @Override
    float shown(float value) {
        // Filtering works on Celsius values and only display converts: 37.0 becomes 1.8 × 37 + 32
        // = 98.6, shown as "98.6°F".
        return fahrenheit() ? 1.8f * value + 32 : value;
    }

    private boolean fahrenheit() {
        return Tools.readUnit(4, this) == 1;
    }
}
