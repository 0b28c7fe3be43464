/*
 * Lists ClockInfo alarms, each row with a zero-padded HH:MM time, a title plus weekday text, and
 * an on/off SwitchButton. Toggling a switch writes t_open on the shared ClockInfo and passes it to
 * the hosting ClockActivity's openClock, so the adapter must be built with a ClockActivity as its
 * context. Clicking a row starts ClockMakeActivity for a result with the clock and its position,
 * and the activity handles what comes back. The list is kept by reference.
 */
package com.zalderia.health.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalderia.health.R;
import com.zalderia.health.action.OnChangeListener;
import com.zalderia.health.model.ClockInfo;
import com.zalderia.health.setting.ClockActivity;
import com.zalderia.health.setting.ClockMakeActivity;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.ui.SwitchButton;

import java.util.List;

public class ClockAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private LayoutInflater mInflater;
    private List<ClockInfo> clockInfoList;
    private Context context;


    public ClockAdapter(Context context, List<ClockInfo> list) {
        this.clockInfoList = list;
        this.context = context;
        this.mInflater = LayoutInflater.from(context);

    }

    public int getCount() {

        // A null list counts as zero rows, so the ListView never calls getView for it.
        if (clockInfoList != null) {
            return clockInfoList.size();
        } else {
            return 0;
        }
    }

    public Object getItem(int pos) {

        return clockInfoList.get(pos);
    }

    public long getItemId(int pos) {
        return pos;
    }

    public View getView(final int pos, View arg1, ViewGroup arg2) {
        ClockViewHolder bloodHolder;
        if (arg1 == null) {
            arg1 = mInflater.inflate(R.layout.item_clock, arg2, false);
            bloodHolder = new ClockViewHolder();
            bloodHolder.timingtime = (TextView) arg1.findViewById(R.id.timingtime);
            bloodHolder.timinglal = (TextView) arg1.findViewById(R.id.timinglal);
            bloodHolder.button = (SwitchButton) arg1.findViewById(R.id.wiperSwitch1);
            arg1.setTag(bloodHolder);
        } else {
            bloodHolder = (ClockViewHolder) arg1.getTag();
        }
        final ClockInfo info = clockInfoList.get(pos);
        // Values under 10 get a leading zero: hour 7 and minute 5 become "07:05", while 13 and 30
        // stay "13:30".
        String h=info.c_hour<10?"0"+info.c_hour:""+info.c_hour;
        h+=":";
        h+=info.c_min<10?"0"+info.c_min:""+info.c_min;

        bloodHolder.timingtime.setText(h);
        // The title comes from Tools.readColckTitle for this position, and the weekday text from
        // Tools.weekname over the clock's valueArray.
        bloodHolder.timinglal.setText(String.format("%s %s", Tools.readColckTitle(context, pos), Tools.weekname(info.valueArray, context)));
        // The switch state is set on every bind, so a recycled switch shows this clock's state and
        // not that of the row it last showed.
        if (info.t_open) {
            bloodHolder.button.setmSwitchOn(true);
        } else {
            bloodHolder.button.setmSwitchOn(false);

        }
        // A new listener replaces the old one on each bind, so a recycled switch updates the clock
        // now at this position; info is final so the anonymous class can capture it.
        bloodHolder.button.setOnChangeListener(new OnChangeListener() {

            @Override
            public void onChange(SwitchButton sb, boolean state) {
                info.t_open = state;

                ((ClockActivity) context).openClock(info);
            }
        });

        return arg1;
    }

    /**
     * 点击时触发
     */
    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
        // The context is cast to Activity to start the editor, so it must be an Activity.
        final ClockInfo info = clockInfoList.get(pos);
        Intent intent = new Intent(context, ClockMakeActivity.class);
        intent.putExtra("clockInfo", info);
        // The position is sent as "index" along with the clock, and request code 10 marks this
        // launch when the result comes back to the activity.
        intent.putExtra("index", pos);
        ((Activity) context).startActivityForResult(intent, 10);
    }

    /**
     * Caches the time text, label text and switch of one alarm row.
     */
    public static class ClockViewHolder {
        TextView timingtime, timinglal;
        SwitchButton button;

    }

}
