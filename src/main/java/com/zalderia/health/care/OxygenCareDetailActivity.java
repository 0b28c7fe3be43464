/*
 * Supplies CareValueDetailActivity with the blood oxygen measure: its title, its day endpoint and
 * hourly chart type 5. It also turns each record's mlist into readings, keeps only the valid
 * 70..100 range and formats values as whole percentages.
 */
package com.zalderia.health.care;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalderia.health.R;
import com.zalderia.health.care.bean.FriendCareSpo2Bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A friend's blood oxygen (%) for a day; readings outside 70..100 are dropped.
 */
public class OxygenCareDetailActivity extends CareValueDetailActivity {

    @Override
    String title() {
        return getString(R.string.care_blood_oxygen);
    }

    @Override
    String dayUrl() {
        return "https://web-api.care.example/smartam/bloodOxygenDay";
    }

    @Override
    int hourType() {
        return 5;
    }

    @Override
    List<Reading> parse(Gson gson, String mlist) {
        List<FriendCareSpo2Bean> beans = gson.fromJson(mlist, new TypeToken<List<FriendCareSpo2Bean>>() {
        }.getType());
        List<Reading> list = new ArrayList<>();
        for (FriendCareSpo2Bean bean : beans) {
            list.add(new Reading(bean.rtime, bean.hour, bean.bloodoxygen));
        }
        return list;
    }

    @Override
    boolean valid(Reading reading) {
        // Both bounds are inclusive: 70 and 100 are kept, while 69.5 is dropped.
        return reading.value >= 70 && reading.value <= 100;
    }

    @Override
    String text(float value) {
        // The cast truncates rather than rounds, so 97.8 shows as "97%".
        return String.format("%d%%", (int) value);
    }
}
