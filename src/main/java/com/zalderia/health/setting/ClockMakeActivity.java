/*
 * Lets the user edit one alarm clock: two wheels pick the hour (0–23) and the minute (0–59), and a
 * row opens WeekActivity to choose the repeat days. All of it is written into a ClockInfo received
 * through the "clockInfo" extra, or a new one when none is passed. The wheel listeners and the
 * week result write straight into that object. The Save text in the title bar marks it open and
 * returns it, with the "index" extra it was launched with, as an OK result before finishing. One
 * scrolling flag, shared by both wheels, decides whether a change event or the end of a scroll
 * records the wheel position.
 */
package com.zalderia.health.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.kankan.widget.OnWheelChangedListener;
import com.kankan.widget.OnWheelScrollListener;
import com.kankan.widget.WheelView;
import com.kankan.widget.adapters.ArrayWheelAdapter;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.model.ClockInfo;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;

import java.util.Calendar;

public class ClockMakeActivity extends BaseActivity {
    /**
     * Edited in place by every listener; its c_hour and c_min are used directly as wheel
     * positions, so they are expected to lie in 0–23 and 0–59.
     */
    ClockInfo clockInfo;

    TextView repeattxt, ltimetxt;

    /**
     * Slot of this alarm as passed by the caller, or -1 when the extra is absent; it is returned
     * unchanged on save and also picks the title text shown in ltimetxt.
     */
    int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_make);

        changeTitle(getString(R.string.set_alarm_clock));
        showBack();
        if (NetTools.isMecare()) {
            ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        } else {
            Tools.setBarColor(this, findViewById(R.id.view));
        }

        // Saving always sets t_open to true, so an alarm edited here comes back switched on; the
        // caller gets the object and its index under the same extra keys used to launch this
        // screen.
        showRightText(getString(R.string.save), new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                clockInfo.t_open = true;
                intent.putExtra("clockInfo", clockInfo);
                intent.putExtra("index", index);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        repeattxt = findViewById(R.id.repeattxt);
        ltimetxt = findViewById(R.id.ltimetxt);
        // Without a clockInfo extra a new ClockInfo is used, so the screen also works for adding
        // an alarm.
        clockInfo = (ClockInfo) getIntent().getSerializableExtra("clockInfo");
        if (clockInfo == null) {
            clockInfo = new ClockInfo();
        }
        index = getIntent().getIntExtra("index", -1);
        repeattxt.setText(Tools.weekname(clockInfo.valueArray, this));
        ltimetxt.setText(Tools.readColckTitle(this, index));

        final Calendar calendar = Calendar.getInstance();

        final WheelView hour = findViewById(R.id.hour);
        final WheelView min = findViewById(R.id.min);

        // Labels are the plain numbers, so a wheel position equals its value: position 7 shows 7
        // and is stored as hour 7.
        String[] hours = new String[24];
        for (int i = 0; i < hours.length; i++)
        {
            hours[i] = i + "";
        }
        // The third argument 0 makes the item at position 0 the highlighted one in
        // DateArrayAdapter.
        hour.setViewAdapter(new DateArrayAdapter(this, hours, 0));
        hour.setCurrentItem(clockInfo.c_hour);
        hour.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

                // While a drag or fling is running, change events are ignored and the value is
                // taken once in onScrollingFinished instead; changes made without scrolling are
                // recorded here.
                if (!scrolling) {
                    clockInfo.c_hour = hour.getCurrentItem();
                }
            }
        });
        hour.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
                scrolling = true;

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Clearing the flag before reading lets later non-scroll changes be recorded
                // again.
                scrolling = false;
                clockInfo.c_hour = hour.getCurrentItem();
            }
        });


        String[] mins = new String[60];

        for (int i = 0; i < mins.length; i++)
        {
            mins[i] = i + "";
        }

        min.setViewAdapter(new DateArrayAdapter(this, mins, 0));
        min.setCurrentItem(clockInfo.c_min + 0);

        min.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

                if (!scrolling) {
                    clockInfo.c_min = min.getCurrentItem();
                }
            }
        });

        min.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
                scrolling = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                scrolling = false;
                clockInfo.c_min = min.getCurrentItem();
            }
        });


        LinearLayout currenttmeview = findViewById(R.id.repeatview);
        currenttmeview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Request code 10; the chosen days come back through onActivityResult as the week
                // extra.
                Intent intent = new Intent(ClockMakeActivity.this, WeekActivity.class);
                intent.putExtra("week", clockInfo.valueArray);
                ClockMakeActivity.this.startActivityForResult(intent, 10);
            }
        });

        LinearLayout ltimeview = findViewById(R.id.ltimeview);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A result without data leaves the repeat days unchanged; returning here also skips the
        // superclass call.
        if (data == null) {
            return;
        }

        // Any OK result with data replaces valueArray and refreshes the repeat text, whatever
        // request code it carries.
        if (resultCode == RESULT_OK) {
            clockInfo.valueArray = data.getStringExtra("week");
            repeattxt.setText(Tools.weekname(clockInfo.valueArray, this));
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shared by both wheels, so a scroll on either one stops change-event updates on both until it
     * finishes.
     */
    private boolean scrolling = false;

    /**
     * Wheel adapter for numeric labels that draws every item in a sans-serif face at 12 dp, and
     * the item whose index equals currentValue in blue.
     */
    private class DateArrayAdapter extends ArrayWheelAdapter<String> {
        // Index of current item
        int currentItem;
        // Index of item to be highlighted
        int currentValue;

        public DateArrayAdapter(Context context, String[] items, int current) {
            super(context, items);
            this.currentValue = current;
            setTextSize(Tools.dip2px(ClockMakeActivity.this, 12));
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            // 0xFF0000F0 is an opaque blue; with currentValue 0, only the label at position 0 gets
            // it.
            if (currentItem == currentValue) {
                view.setTextColor(0xFF0000F0);
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // The index is stored before the superclass builds the view, so a configureTextView
            // call made during that build compares this item's index with currentValue.
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }
}
