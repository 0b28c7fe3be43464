/*
 * Checks the menstrual cycle setting from start to end. With the cycle feature on and sex saved as
 * 1, settings row 16 opens the setup screen. Its date, period and cycle pickers are filled and
 * confirmed, then the frame sent to the band, the saved flag and the overview screen's text are
 * checked. Once a cycle is set, the same row opens the overview directly.
 */
package com.zalderia.health.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalderia.health.R;
import com.zalderia.health.setting.SetActivity;
import com.zalderia.health.setting.female_physiological_cycle.FemalePhysiologicalCycleActivity;
import com.zalderia.health.setting.female_physiological_cycle.FemalePhysiologicalCycleSetActivity;
import com.zalderia.health.tools.Tools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.ZoneId;

@RunWith(RobolectricTestRunner.class)
public class BandCycleTest {
    private final BandRig rig = new BandRig();

    @After
    public void tearDown() {
        rig.close();
    }

    @Test
    public void menstrualCycleIsSentAndShown() {
        rig.connect();
        rig.feature("isHasFemalePhysiologicalCycle");
        Tools.saveSex(1, rig.app);
        // The start day is 10 days back from today and is saved where the setup screen reads its
        // date from.
        LocalDate start = LocalDate.now().minusDays(10);
        Tools.saveString("menstrual_date_value", start.toString(), rig.app);

        SetActivity set = rig.open(SetActivity.class, new Intent());
        BandRig.clickRow((ListView) set.findViewById(R.id.listview), 16);
        FemalePhysiologicalCycleSetActivity cycle = rig.next(set, FemalePhysiologicalCycleSetActivity.class);
        String ok = cycle.getString(android.R.string.ok);
        cycle.findViewById(R.id.female_physiological_cycle_date).performClick();
        // Confirming the date dialog unchanged keeps the saved start day.
        BandRig.clickText(BandRig.dialogRoot(), cycle.getString(R.string.ok));
        cycle.findViewById(R.id.female_physiological_cycle_day).performClick();
        // Wheel index 3 has to yield the 6 days in the frame, and index 9 on the next wheel has to
        // yield the 30-day cycle.
        BandRig.pick(3, ok);
        cycle.findViewById(R.id.female_physiological_cycle_cycle).performClick();
        BandRig.pick(9, ok);
        cycle.findViewById(R.id.female_physiological_cycle_done).performClick();

        // seconds from 2000-01-01 to the start day, little-endian; 6 days; a 30-day cycle
        long stamp = start.atStartOfDay(ZoneId.systemDefault()).toEpochSecond() - 946684800L;
        // Four bytes, low byte first. For example, stamp 0x2A3B4C5D is sent as 5D 4C 3B 2A. The
        // start day is taken at midnight in the device's time zone.
        byte[] data = {3, 42, (byte) stamp, (byte) (stamp >> 8), (byte) (stamp >> 16), (byte) (stamp >> 24), 6, 30, 0, 0, 0, 0, 0};
        assertArrayEquals(Tools.makeSend(data), rig.frames().get(0));
        // The flag is saved as soon as the setting is sent.
        assertTrue(Tools.readBoolean("is_menstrual_setting", cycle, false));
        assertTrue(cycle.isFinishing());

        FemalePhysiologicalCycleActivity overview = rig.next(cycle, FemalePhysiologicalCycleActivity.class);
        String period = ((TextView) overview.findViewById(R.id.female_cycle_period)).getText().toString();
        // A 6-day period runs from the start to start + 5, both days included.
        assertEquals(overview.getString(R.string.female_cycle_period, start.toString(), start.plusDays(5).toString()), period);
        String next = ((TextView) overview.findViewById(R.id.female_cycle_next)).getText().toString();
        // The next period is expected 30 days after the start.
        assertEquals(overview.getString(R.string.female_cycle_next, start.plusDays(30).toString()), next);

        // set once, the settings row opens the overview
        BandRig.clickRow((ListView) set.findViewById(R.id.listview), 16);
        // rig.next checks that the overview, not the setup screen, was started.
        rig.next(set, FemalePhysiologicalCycleActivity.class);
    }
}
