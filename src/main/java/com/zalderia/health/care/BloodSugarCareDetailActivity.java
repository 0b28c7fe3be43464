/*
 * Supplies CareValueDetailActivity with the blood sugar measure: its title, its day endpoint and
 * hourly chart type 9. It also turns each record's mlist into readings, keeps only the valid
 * 2.0..12.0 range and formats values as mmol/L text.
 */
package com.zalderia.health.care;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalderia.health.R;
import com.zalderia.health.care.bean.FriendCareBloodSugarBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A friend's blood sugar (mmol/L) for a day; readings outside 2.0..12.0 are dropped.
 */
public class BloodSugarCareDetailActivity extends CareValueDetailActivity {

    @Override
    String title() {
        return getString(R.string.care_blood_sugar);
    }

    @Override
    String dayUrl() {
        return "https://web-api.care.example/smartam/bloodSugarDay";
    }

    @Override
    int hourType() {
        return 9;
    }

    @Override
    List<Reading> parse(Gson gson, String mlist) {
        List<FriendCareBloodSugarBean> beans = gson.fromJson(mlist, new TypeToken<List<FriendCareBloodSugarBean>>() {
        }.getType());
        List<Reading> list = new ArrayList<>();
        for (FriendCareBloodSugarBean bean : beans) {
            // The reading's time and hour are used for de-duplication, sorting and chart
            // placement.
            list.add(new Reading(bean.rtime, bean.hour, bean.bloodSugar));
        }
        return list;
    }

    @Override
    boolean valid(Reading reading) {
        // Both bounds are inclusive: 12.0 is kept and 12.1 is dropped.
        return reading.value >= 2.0f && reading.value <= 12.0f;
    }

    @Override
    String text(float value) {
        // Rounded to one decimal, for example 5.46 shows as "5.5 mmol/L".
        return String.format("%.1f mmol/L", value);
    }
}
