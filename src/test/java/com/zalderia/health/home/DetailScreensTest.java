/*
 * Walks every Home card into its day screen and checks the day paging. Each row of the table names
 * the card, the view searched in the opened screen, today's text and yesterday's text. After the
 * click, the started activity is opened from its intent and must show today's text and date but
 * not yesterday's. The left arrow swaps both the text and the date, and two right presses bring
 * today's text back.
 */
package com.zalderia.health.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zalderia.health.R;
import com.zalderia.health.one.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest extends HomeTestBase {

    @Test
    public void eachCardOpensItsDayScreenAndTheArrowsWalkTheDays() {
        sport(at(0, 8, 0), 1200, 900, 40);
        sport(at(1, 8, 0), 2345, 1700, 80);
        heart(at(0, 8, 0), 72);
        heart(at(1, 8, 0), 88);
        blood(at(0, 8, 0), 120, 80);
        blood(at(1, 8, 0), 135, 88);
        sleep(0, at(1, 23, 0), at(0, 6, 30), 3600, 23400);
        sleep(1, at(2, 22, 0), at(1, 6, 0), 7200, 21600);
        // Yesterday's value differs from today's for every measure, so each screen can be checked
        // to show one day and not the other.
        for (int d = 0; d < 2; d++) {
            spo2(at(d, 8, 0), "SPo2", d == 0 ? 97 : 95);
            spo2(at(d, 8, 10), "breathPer", d == 0 ? 17 : 23);
            spo2(at(d, 8, 20), "hrv", d == 0 ? 55 : 61);
            spo2(at(d, 8, 30), "cvrr", d == 0 ? 30 : 42);
            spo2(at(d, 8, 40), "bloodSugar", d == 0 ? 56 : 71);
            temp(at(d, 8, 50), d == 0 ? 36 : 37, d == 0 ? 5 : 1);
        }
        String bpm = " " + app.getString(R.string.new_bpm_unit);
        // Sleep sums deep and light seconds, 27000 today as 07h30m and 28800 yesterday as 08h00m;
        // sugar 56 and 71 show as 5.6 and 7.1 mmol/L, and temperature 37 and 1 as 37.1°C.
        Object[][] screens = {
                {R.id.conview, R.id.tv_sport_step, "1200" + app.getString(R.string.step), "2345" + app.getString(R.string.step)},
                {R.id.heartview, R.id.listview, "72" + bpm, "88" + bpm},
                {R.id.bloodview, R.id.listview, "120/80", "135/88"},
                {R.id.sleepview, R.id.lal1, "07h30m", "08h00m"},
                {R.id.blood_oxygen_view, R.id.listview, "97%", "95%"},
                {R.id.respiratory_rate_view, R.id.listview, "17", "23"},
                {R.id.hrv_view, R.id.listview, "55", "61"},
                {R.id.cvrr_view, R.id.listview, "30", "42"},
                {R.id.blood_sugar_view, R.id.listview, "5.6 mmol/L", "7.1 mmol/L"},
                {R.id.temp_view, R.id.listview, "36.5°C", "37.1°C"},
        };

        MainFragment home = openHome();
        for (Object[] s : screens) {
            home.getView().findViewById((int) s[0]).performClick();
            // The card starts its screen through the Home activity; the intent is taken from
            // there, and the screen is built with that intent so whatever it carries reaches the
            // screen.
            Intent intent = shadowOf(home.getActivity()).getNextStartedActivity();
            Activity screen = open(intentClass(intent), intent);
            String where = screen.getClass().getSimpleName();
            int id = (int) s[1];

            assertShows(where, screen, id, (String) s[2], (String) s[3]);
            assertEquals(day(0), text(screen.getWindow().getDecorView(), R.id.timelal));
            screen.findViewById(R.id.letfBtn).performClick();
            assertShows(where, screen, id, (String) s[3], (String) s[2]);
            assertEquals(day(1), text(screen.getWindow().getDecorView(), R.id.timelal));
            screen.findViewById(R.id.rightBtn).performClick();
            // Two presses from yesterday; only the shown values are checked after them, today's
            // being expected again.
            screen.findViewById(R.id.rightBtn).performClick();
            assertShows(where, screen, id, (String) s[2], (String) s[3]);
        }
    }

    /**
     * The class comes from the intent's component name, and an unknown name fails the test as an
     * AssertionError.
     */
    @SuppressWarnings("unchecked")
    private static Class<Activity> intentClass(Intent intent) {
        try {
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * texts reads list rows from the adapter, so a row's value is found without a layout pass; the
     * failure message names the screen and lists every text found.
     */
    private static void assertShows(String where, Activity screen, int id, String shown, String notShown) {
        List<String> texts = texts(screen.findViewById(id));
        assertTrue(where + " " + texts, texts.contains(shown));
        assertFalse(where + " " + texts, texts.contains(notShown));
    }
}
