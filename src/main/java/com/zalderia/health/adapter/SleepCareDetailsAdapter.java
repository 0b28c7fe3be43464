/*
 * Shows sleep history records from a server response in the same row layout as the local sleep
 * list. getView turns each bean's mlist string into a JSON array of segments. It adds up the deep
 * and light seconds, stores the segments in historySleeps and then fills the row. The total time
 * comes from the bean's begin and end times, not from the segments.
 */
package com.zalderia.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalderia.health.R;
import com.zalderia.health.model.HistorySleep;
import com.zalderia.health.model.HistorySleepResponse;
import com.zalderia.health.tools.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SleepCareDetailsAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<HistorySleepResponse.SleepBean> list;
	/**
	 * Cleared and refilled on every getView, so it holds only the segments of the row bound most
	 * recently.
	 */
	List<HistorySleep> historySleeps = new ArrayList<>();
    public SleepCareDetailsAdapter(Context context, List<HistorySleepResponse.SleepBean> list) {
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
	public View getView(int i, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.item_sleep_info, parent, false);
			holder.tvSleepLong=(TextView)view.findViewById(R.id.tv_sleep_long);
			holder.tvSleepTime=(TextView)view.findViewById(R.id.tv_sleep_time);
			holder.tvSleepDeep=(TextView)view.findViewById(R.id.tv_sleep_deep);
			holder.tvSleepLight=(TextView)view.findViewById(R.id.tv_sleep_light);
			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}
		HistorySleepResponse.SleepBean sleepBean = list.get(i);

		// Removes every bracket and backslash, then wraps the result in one pair of brackets.
		// Nested or escaped arrays become one flat array of objects, and escaped quotes become
		// plain quotes for JSONArray.
		String replaceStyle = sleepBean.mlist.replaceAll("\\[", "");
		String replaceStyle1 = replaceStyle.replaceAll("]", "");
		String replaceStyle2 = replaceStyle1.replaceAll("\\\\", "");
		String replaceStyle3 = "[" + replaceStyle2 + "]";

		int sleepDeep = 0;
		int sleepLight = 0;
		historySleeps.clear();
		// If parsing fails partway, the totals keep whatever was added up before the failure.
		try {
			JSONArray jsonArray = new JSONArray(replaceStyle3);
			for (int i1 = 0; i1 < jsonArray.length(); i1++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i1);

				int stime = jsonObject.getInt("stime");
				int sleepType = jsonObject.getInt("sleepType");
					int sleepLongTime = jsonObject.getInt("sleepLong");
				// Type 1 is deep sleep; any other type counts as light.
				if (sleepType == 1) {
					sleepDeep += sleepLongTime;
				} else {
					sleepLight += sleepLongTime;
				}

				HistorySleep historySleep = new HistorySleep();
				historySleep.setStime(stime);
				historySleep.setSleepType(sleepType);
				historySleep.setSleepLong(sleepLongTime);
				historySleeps.add(historySleep);

			}
		}catch (JSONException e){
			e.printStackTrace();
		}
		// The time difference is divided by 3,600,000, so getTime gives milliseconds; for example,
		// 27,000,000 ms shows as "7.5" hours.
		String sleepTime = String.format("%.1f", (Tools.getTime(sleepBean.endTime) - Tools.getTime(sleepBean.beginTime)) / 3600000d);
		holder.tvSleepLong.setText(sleepTime);
		String sleepTimeRange = Tools.fameDate(Tools.getTime(sleepBean.beginTime)) + "-" + Tools.fameDate(Tools.getTime(sleepBean.endTime));
		holder.tvSleepTime.setText(sleepTimeRange);
		String deep = parseTime(sleepDeep);
		holder.tvSleepDeep.setText(deep);
		String light = parseTime(sleepLight);
		holder.tvSleepLight.setText(light);

		return view;
	}

	/**
	 * Same result as in the local sleep list: 27045 seconds gives "07:30", and hours are not
	 * wrapped.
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
