/*
 * Lists nightly sleep records, one per row. Each row shows total hours, the time range, and the
 * deep and light durations. getView adds up the segment lengths of one SleepInfo and formats them,
 * using parseTime for the hour:minute values.
 */
package com.zalderia.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalderia.health.R;
import com.zalderia.health.model.SleepInfo;
import com.zalderia.health.model.SleepMegInfo;

import java.util.List;

public class SleepAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<SleepInfo> list;

	public SleepAdapter(Context context, List<SleepInfo> list) {
		this.list=list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_sleep_info, parent, false);
			holder.tvSleepLong=(TextView)convertView.findViewById(R.id.tv_sleep_long);
			holder.tvSleepTime=(TextView)convertView.findViewById(R.id.tv_sleep_time);

			holder.tvSleepDeep=(TextView)convertView.findViewById(R.id.tv_sleep_deep);
			holder.tvSleepLight=(TextView)convertView.findViewById(R.id.tv_sleep_light);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SleepInfo sleepInfo = list.get(i);
		int sleepLong=0;
		int sleepDeep = 0;
		int sleepLight = 0;
		// Segment lengths are treated as seconds. Type 1 counts as deep sleep, and every other
		// type counts as light. Both kinds add to the total.
		for (SleepMegInfo sleepMegInfo : sleepInfo.mlist) {
		sleepLong +=sleepMegInfo.sleepLong;

			if (sleepMegInfo.sleepType == 1) {
				sleepDeep +=sleepMegInfo.sleepLong;
			}else
			{
				sleepLight +=sleepMegInfo.sleepLong;
			}
		}
		// Total seconds become hours with one decimal, so 27000 becomes "7.5".
		String sleepTime = String.format("%.1f", (double)sleepLong / 3600d);
        holder.tvSleepLong.setText(sleepTime);
		String sleepTimeRange = sleepInfo.beginFormet + "-" + sleepInfo.endFormet;
		holder.tvSleepTime.setText(sleepTimeRange);
		String deep = parseTime(sleepDeep);
		holder.tvSleepDeep.setText(deep);
		String light = parseTime(sleepLight);
		holder.tvSleepLight.setText(light);

		return convertView;
	}

	/**
	 * Drops leftover seconds and formats the rest as hours:minutes. For 27045, time becomes 27000,
	 * minute is 450 % 60 = 30, and hour is (27000 − 1800) / 3600 = 7, giving "07:30". Hours do not
	 * wrap, so 90000 gives "25:00".
	 */
	public String parseTime(int time) {
		time -= time % 60;
		int minute = time / 60;
		minute = minute % 60;
		int hour = (time - minute * 60) / 3600;
		String formet = String.format("%02d:%02d", hour, minute);
		return formet;
	}
	private final class ViewHolder {
         TextView tvSleepLong;
         TextView tvSleepTime;
				 TextView tvSleepDeep;
         TextView tvSleepLight;
	}

}
