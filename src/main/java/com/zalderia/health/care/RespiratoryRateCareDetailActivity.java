/*
 * Supplies CareValueDetailActivity with the respiratory rate measure: its title, its day endpoint
 * and hourly chart type 6. It also turns each record's mlist into readings, keeps only the valid
 * 6..50 range and formats values as whole breaths per minute.
 */
package com.zalderia.health.care;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalderia.health.R;
import com.zalderia.health.care.bean.FriendCareRateBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A friend's respiratory rate (breaths/min) for a day; readings outside 6..50 are dropped.
 */
public class RespiratoryRateCareDetailActivity extends CareValueDetailActivity {

    @Override
    String title() {
        return getString(R.string.care_respiratory_rate);
    }

    @Override
    String dayUrl() {
        return "https://web-api.care.example/smartam/respiratoryRateDay";
    }

    @Override
    int hourType() {
        return 6;
    }

    @Override
    List<Reading> parse(Gson gson, String mlist) {
        List<FriendCareRateBean> beans = gson.fromJson(mlist, new TypeToken<List<FriendCareRateBean>>() {
        }.getType());
        List<Reading> list = new ArrayList<>();
        for (FriendCareRateBean bean : beans) {
            list.add(new Reading(bean.rtime, bean.hour, bean.respiratoryrate));
        }
        return list;
    }

    @Override
    boolean valid(Reading reading) {
        // Both bounds are inclusive: 6 and 50 are kept, while 5.9 is dropped.
        return reading.value >= 6 && reading.value <= 50;
    }

    @Override
    String text(float value) {
        // The cast truncates rather than rounds, so 16.9 shows as "16".
        return String.format("%d", (int) value);
    }
}
