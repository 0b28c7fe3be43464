/*
 * Shows a grid or list of skin images and marks the chosen one. The chosen position is held in
 * select1, which starts from the saved "skincolor" value (default 2). onItemClick updates select1
 * and redraws the list, so the mark moves to the new row.
 */
package com.zalderia.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalderia.health.R;
import com.zalderia.health.tools.Tools;

import java.util.List;

public class SkinSelectAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private LayoutInflater mInflater;
	private List<Integer> list;
	private Context context;
	public int select1;


	public SkinSelectAdapter(Context context, List<Integer> list) {
		this.list=list;
		this.context=context;
		mInflater = LayoutInflater.from(context);
		// Holds a list position, not a resource; getView compares it with i.
		select1 = Tools.readInt("skincolor", context, 2);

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

		SkinSelectViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_skin_select, parent, false);
			holder = new SkinSelectViewHolder();
			holder.brader = (LinearLayout) convertView.findViewById(R.id.brader);
			holder.dagou = (ImageView) convertView.findViewById(R.id.dagou);
			holder.ivSkin = (ImageView) convertView.findViewById(R.id.iv_skin_color);
			convertView.setTag(holder);

		} else {
			holder = (SkinSelectViewHolder) convertView.getTag();
		}
		// Only the first row keeps a 40dp spacer. Other rows are set to zero height, so recycled
		// views lose the spacer.
		boolean isBrader = i == 0;
		if (isBrader) {
			holder.brader.setVisibility(View.VISIBLE);
		} else {
			holder.brader.setVisibility(View.INVISIBLE);
		}
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.brader.getLayoutParams();
		if (isBrader) {
			layoutParams.height = Tools.dip2px(context,40.0F);
		} else {
			layoutParams.height = 0;
		}
		holder.brader.setLayoutParams(layoutParams);
		int skin = list.get(i);
		if (i == select1) {
			holder.dagou.setVisibility(View.VISIBLE);
		} else {
			holder.dagou.setVisibility(View.INVISIBLE);
		}
		holder.ivSkin.setImageResource(skin);
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int i, long arg3) {

		// Only positions 0 to 5 can be picked; clicks at higher positions leave select1 unchanged
		// but still redraw the list.
		if (i < 6) {
			select1 = i;
		}
		notifyDataSetChanged();

	}

	public static class SkinSelectViewHolder {
		LinearLayout brader;
		ImageView dagou;
		ImageView ivSkin;
	}
}
