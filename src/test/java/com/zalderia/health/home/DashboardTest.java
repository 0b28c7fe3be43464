/*
 * Checks what the Home tab cards show for rows written straight into the local database through
 * HomeTestBase's helpers, each card turned on by its isHas flag. The values traced here are the
 * latest, highest and lowest of today's rows and the leaving out of implausible readings. They
 * also cover the sleep night window and the step, calorie and distance figures posted on the event
 * bus after the band connects.
 */
package com.zalderia.health.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zalderia.health.R;
import com.zalderia.health.event.RealTimeSportData;
import com.zalderia.health.one.MainFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends HomeTestBase {

    @Test
    public void todaysRowsShowOnTheCardsTheBandOffers() {
        // Today's 72 then 95 give latest 95, max 95 and min 72; the 150 at 23:59 yesterday is not
        // today's and leaves the max at 95.
        heart(at(0, 8, 0), 72);
        heart(at(0, 9, 0), 95);
        // blood takes the higher value first, so 120,80 shows as 120/80 and the later 130,85 is
        // the latest.
        blood(at(0, 8, 0), 120, 80);
        blood(at(0, 9, 0), 130, 85);
        spo2(at(0, 8, 0), "SPo2", 97);
        spo2(at(0, 8, 30), "breathPer", 16);
        spo2(at(0, 8, 40), "hrv", 55);
        spo2(at(0, 8, 50), "cvrr", 30);
        // Blood sugar is kept in tenths, 56 showing as 5.6; the temperature row 36 and 5 shows as
        // 36.5.
        spo2(at(0, 10, 0), "bloodSugar", 56);
        temp(at(0, 9, 30), 36, 5);
        // Filed under today, 3600 deep plus 23400 light seconds is 27000 seconds, shown as 07
        // hours 30 minutes with 01 deep hour.
        sleep(0, at(1, 23, 0), at(0, 6, 30), 3600, 23400);
        heart(at(1, 23, 59), 150);

        View home = openHome("isHasHeartRate", "isHasBlood", "isHasSleep", "isHasBloodOxygen", "isHasRespiratoryRate",
                "isHasTemp", "isHasHrv", "isHasCVRR", "isHasBloodSugar").getView();
        connect();
        // The nine flagged cards show, while the ECG block stays gone.
        assertEquals(View.GONE, home.findViewById(R.id.ecg_layout).getVisibility());
        for (int card : new int[]{R.id.heartview, R.id.bloodview, R.id.sleepview, R.id.blood_oxygen_view, R.id.respiratory_rate_view,
                R.id.temp_view, R.id.hrv_view, R.id.cvrr_view, R.id.blood_sugar_view}) {
            assertEquals(View.VISIBLE, home.findViewById(card).getVisibility());
        }

        assertEquals("95", text(home, R.id.tv_heart_latest));
        assertEquals("95", text(home, R.id.tv_heart_max));
        assertEquals("72", text(home, R.id.tv_heart_min));
        assertEquals("130/85", text(home, R.id.tv_recently_blood));
        assertEquals("120/80", text(home, R.id.tv_min_blood_data));
        assertEquals("97", text(home, R.id.tv_oxygen_latest));
        assertEquals("16", text(home, R.id.tv_recently_respiratory_rate));
        assertEquals("55", text(home, R.id.tv_hrv_latest));
        assertEquals("30", text(home, R.id.tv_cvrr_latest));
        assertEquals("5.6", text(home, R.id.tv_blood_sugar_latest));
        assertEquals("36.5", text(home, R.id.tv_temp_latest));
        assertEquals("°C", text(home, R.id.tv_temp_latest_unit));
        assertEquals("07", text(home, R.id.tv_sleep_hour));
        assertEquals("30", text(home, R.id.tv_sleep_minute));
        assertEquals("01", text(home, R.id.tv_deep_sleep_hour));

        EventBus.getDefault().post(new RealTimeSportData(5000, 210, 3500));
        idle();
        assertEquals("5000", text(home, R.id.nowsetplal));
        assertEquals("210" + app.getString(R.string.kcal), text(home, R.id.tv_sport_kcal));
        // The distance 3500 is shown as 3.500 km, while steps and calories appear as given.
        assertEquals("3.500" + app.getString(R.string.km), text(home, R.id.tv_sport_mileage));
    }

    @Test
    public void cardsDropImplausibleReadings() {
        // The heart rates 39 and 201 are dropped. So are blood 100/95, SpO2 69, sugar 130,
        // breathing 51 and the later temperature row with tenth 15. Each card falls back on its
        // remaining rows, and breathing, left with none, shows --.
        heart(at(0, 7, 0), 39);
        heart(at(0, 8, 0), 72);
        heart(at(0, 10, 0), 201);
        blood(at(0, 8, 0), 120, 80);
        blood(at(0, 10, 0), 100, 95);
        spo2(at(0, 8, 0), "SPo2", 97);
        spo2(at(0, 9, 0), "SPo2", 69);
        spo2(at(0, 10, 0), "bloodSugar", 56);
        spo2(at(0, 10, 30), "bloodSugar", 130);
        spo2(at(0, 11, 0), "breathPer", 51);
        temp(at(0, 9, 0), 36, 5);
        temp(at(0, 11, 0), 37, 15);

        View home = openHome().getView();
        assertEquals("72", text(home, R.id.tv_heart_latest));
        assertEquals("72", text(home, R.id.tv_heart_max));
        assertEquals("120/80", text(home, R.id.tv_recently_blood));
        assertEquals("97", text(home, R.id.tv_oxygen_min));
        assertEquals("5.6", text(home, R.id.tv_blood_sugar_max));
        assertEquals("--", text(home, R.id.tv_recently_respiratory_rate));
        assertEquals("36.5", text(home, R.id.tv_temp_latest));
        // the SpO2 card keeps the time of its own latest reading, not the later blood sugar one
        assertTrue(text(home, R.id.home_oxygen_time), text(home, R.id.home_oxygen_time).startsWith(day(0) + " 08:00"));
    }

    @Test
    public void sleepCardCountsTheNightFromEightPmToEightAm() {
        // The 19:30 row filed yesterday is left out. The 23:00 to 06:00 night gives 7 hours and
        // the 07:50 to 08:20 row adds 30 minutes, while the row starting 08:30 is not counted, so
        // the night runs 23:00 to 08:20.
        sleep(1, at(1, 19, 30), at(1, 20, 30), 3600, 0);
        sleep(0, at(1, 23, 0), at(0, 6, 0), 3600, 21600);
        sleep(0, at(0, 7, 50), at(0, 8, 20), 0, 1800);
        sleep(0, at(0, 8, 30), at(0, 9, 0), 0, 1800);

        MainFragment home = openHome();
        assertEquals("07", text(home.getView(), R.id.tv_sleep_hour));
        assertEquals("30", text(home.getView(), R.id.tv_sleep_minute));
        assertEquals("23:00", text(home.getView(), R.id.tv_begin_sleep_time));
        assertEquals("08:20", text(home.getView(), R.id.tv_end_sleep_time));
    }
}
