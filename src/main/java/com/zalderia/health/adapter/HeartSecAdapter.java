/*
 * Shows a list of heart-rate readings, one row per HeartInfo, with its time text, the rate
 * followed by a localized unit, and a status label derived from the rate. getView inflates
 * item_heart_sec only when no row is recycled, keeps the three text views in a HeartSecViewHolder
 * stored as the row's tag, and rebinds them on every call.
 */
package com.zalderia.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalderia.health.R;
import com.zalderia.health.model.HeartInfo;

import java.util.List;

public class HeartSecAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

	private List<HeartInfo> list;
	private Context context;
	/**
	 * the inflater to generate the view of each item
	 */
	private LayoutInflater mInflater;


	public HeartSecAdapter(Context context,List<HeartInfo> list) {
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}


	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView and getItem are not asked for a position
		// then; otherwise positions are assumed to be within the list.
		return list != null ? list.size():0;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {


		// Row ids are the positions themselves, so they shift when the list changes order.
		return position;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		HeartSecViewHolder viewholder;
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.item_heart_sec, parent, false);
			viewholder = new HeartSecViewHolder();
			viewholder.timelal = (TextView)convertView.findViewById(R.id.timelal);
			viewholder.heardlal = (TextView) convertView.findViewById(R.id.heardlal);
            viewholder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			convertView.setTag(viewholder);
		}else{
			viewholder = (HeartSecViewHolder) convertView.getTag();
		}

		HeartInfo heartInfo = list.get(position);
		viewholder.timelal.setText(heartInfo.timeStr);
		// String.format with %d formats the rate using the default locale's digits before the unit
		// text is appended.
		viewholder.heardlal.setText(String.format("%d", heartInfo.heartTimes)+" "+context.getString(R.string.new_bpm_unit));
        // Both bounds count as normal: 49 gives the slow label, 50 and 100 give normal, and 101
        // gives the quick label.
        if (heartInfo.heartTimes < 50){
            viewholder.tv_state.setText(context.getString(R.string.note_slow));
        }else if (heartInfo.heartTimes > 100) {
            viewholder.tv_state.setText(context.getString(R.string.note_quick));
        }else {
            viewholder.tv_state.setText(context.getString(R.string.normal));
        }
		return convertView;
	}
	public static class HeartSecViewHolder{
		TextView timelal;
		TextView heardlal;
        TextView tv_state;
	}
}
