/*
 * Shows a single-choice list of strings with a check mark on the selected row and an optional
 * group header above some rows. The selection starts from Tools.readUnit(5, context) and is
 * changed by onItemClick, which only works if this adapter is registered as the list's item click
 * listener. The glist entries decide which rows show a header and which title it carries.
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
import android.widget.TextView;

import com.zalderia.health.R;
import com.zalderia.health.tools.Tools;

import java.util.List;

public class LanguageSelectAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private List<String> list;
	private List<String> glist;
	/**
	 * Index of the checked row, compared with each position in getView; a value outside the list
	 * leaves every row unchecked.
	 */
	public int select1;
	private Context context;
	/**
	 * the inflater to generate the view of each item
	 */
	private LayoutInflater mInflater;


	public LanguageSelectAdapter(Context context,List<String> list,List<String> glist) {
		this.list = list;
		this.glist= glist;
		this.context = context;
		mInflater = LayoutInflater.from(context);
		select1 = Tools.readUnit(5,context);
	}


	@Override
	public int getCount() {
		return list != null ? list.size():0;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the first two rows can become selected; taps on later rows still refresh the list
		// but keep the old selection.
		if(position < 2){
			select1=position;
		}
		notifyDataSetChanged();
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
		LauSelectViewHolder viewholder;
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.item_unit_select, parent, false);
			viewholder = new LauSelectViewHolder();
			viewholder.notitle = (TextView)convertView.findViewById(R.id.notitle);
			viewholder.brader = (LinearLayout)convertView.findViewById(R.id.brader);
			viewholder.dagou = (ImageView)convertView.findViewById(R.id.dagou);
			viewholder.title = (TextView)convertView.findViewById(R.id.title);
			convertView.setTag(viewholder);
		}else{
			viewholder = (LauSelectViewHolder) convertView.getTag();
		}
		// glist entries have the form "groupTitle:position"
		boolean bl = false;
		// Every entry is checked, so when two entries name the same position the later title wins;
		// an entry without a colon or with a non-numeric position throws.
		for(String str:glist){
			String[] ss = str.split(":");
			if(position==Integer.parseInt(ss[1])){
				bl = true;
				viewholder.notitle.setText(ss[0]);
			}
		}
		if(bl){
			viewholder.brader.setVisibility(View.VISIBLE);
		}else{
			viewholder.brader.setVisibility(View.INVISIBLE);
		}
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewholder.brader.getLayoutParams();
		// Besides the visibility change, the header gets a 40dp height on header rows and 0
		// otherwise, so other rows take no header space and a recycled row always has its height
		// reset.
		if(bl){
			layoutParams.height = Tools.dip2px(context, 40);
		}else{
			layoutParams.height = 0;
		}
		viewholder.brader.setLayoutParams(layoutParams);
		String s = list.get(position);
		if(position==select1){
			viewholder.dagou.setVisibility(View.VISIBLE);
		}else{
			viewholder.dagou.setVisibility(View.INVISIBLE);
		}
		viewholder.title.setText(s);
		return convertView;
	}
	public static class LauSelectViewHolder{
		TextView title;
		TextView notitle;
		LinearLayout brader;
		ImageView dagou;
	}
}
