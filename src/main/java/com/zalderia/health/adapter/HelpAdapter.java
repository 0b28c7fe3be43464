/*
 * Lists help entries by name. Each HelpBean becomes an item_help row whose title view is cached in
 * a SetViewHolder tag and refilled from the bean's name on every getView call.
 */
package com.zalderia.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalderia.health.R;
import com.zalderia.health.bean.HelpBean;

import java.util.List;

public class HelpAdapter extends BaseAdapter{

	private List<HelpBean> list;

	/**
	 * the inflater to generate the view of each item
	 */
	private LayoutInflater mInflater;

	public HelpAdapter(Context context,List<HelpBean> list) {
		this.list = list;

		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows; getItem and getView index the list directly and assume
		// the position is within its size.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		SetViewHolder viewholder;
		// Only a fresh row is inflated and given a holder; a recycled row reuses the holder kept
		// in its tag.
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.item_help, parent, false);
			viewholder = new SetViewHolder();
			viewholder.title = (TextView)convertView.findViewById(R.id.title);
			convertView.setTag(viewholder);
		}else{
			viewholder = (SetViewHolder) convertView.getTag();
		}
		HelpBean m = list.get(position);
		viewholder.title.setText(m.name);
		return convertView;
	}
	public static class SetViewHolder{
		TextView title;
	}
}
