package com.zalderia.health.setting.female_physiological_cycle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The current cycle from the stored settings: this period, the fertile window, ovulation (14 days
 * before the next period) and the next period. "Edit" goes back to the set screen.
 */
public class FemalePhysiologicalCycleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_female_physiological_cycle);
        changeTitle(getString(R.string.female_cycle_title));
        showBack();
        if (NetTools.isMecare()) {
            ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        } else {
            Tools.setBarColor(this, findViewById(R.id.view));
        }
        showRightText(getString(R.string.female_cycle_edit), new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FemalePhysiologicalCycleActivity.this, FemalePhysiologicalCycleSetActivity.class));
                finish();
            }
        });
        initData();
    }

    private void initData() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        int days = Tools.readInt("menstrual_day_value", this, 5);
        int cycle = Tools.readInt("menstrual_cycle_value", this, 28);
        Calendar start = Calendar.getInstance();
        try {
            start.setTime(format.parse(Tools.readString("menstrual_date_value", this, format.format(new Date()))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // the latest start, by whole cycles, that is not after today (as the set screen does)
        Date now = new Date();
        if (cycle > 0) {
            while (true) {
                Calendar next = (Calendar) start.clone();
                next.add(Calendar.DATE, cycle);
                if (next.getTime().after(now)) break;
                start = next;
            }
        }
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DATE, days - 1);
        Calendar next = (Calendar) start.clone();
        next.add(Calendar.DATE, cycle);
        Calendar ovulation = (Calendar) next.clone();
        ovulation.add(Calendar.DATE, -14);
        Calendar fertileStart = (Calendar) ovulation.clone();
        fertileStart.add(Calendar.DATE, -5);
        Calendar fertileEnd = (Calendar) ovulation.clone();
        fertileEnd.add(Calendar.DATE, 4);

        ((TextView) findViewById(R.id.female_cycle_period)).setText(getString(R.string.female_cycle_period,
                format.format(start.getTime()), format.format(end.getTime())));
        ((TextView) findViewById(R.id.female_cycle_fertile)).setText(getString(R.string.female_cycle_fertile,
                format.format(fertileStart.getTime()), format.format(fertileEnd.getTime())));
        ((TextView) findViewById(R.id.female_cycle_ovulation)).setText(getString(R.string.female_cycle_ovulation,
                format.format(ovulation.getTime())));
        ((TextView) findViewById(R.id.female_cycle_next)).setText(getString(R.string.female_cycle_next,
                format.format(next.getTime())));
    }
}
