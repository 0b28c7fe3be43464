package com.zalderia.health.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zalderia.health.tools.Tools;

import java.util.List;

/**
 * Screen brightness levels (low, middle, high). select1 is the checked row (-1 none) and starts
 * from the "screenintensity" preference, 1 when unset as the settings list reads it.
 */
public class ScreenSelectAdapter extends ListBaseAdapter<String> implements AdapterView.OnItemClickListener {

    public int select1;

    public ScreenSelectAdapter(Context context, List<String> list) {
        super(context, list);
        select1 = Tools.readInt("screenintensity", context, 1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position >= 0 && position < getCount()) {
            select1 = position;
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = selectRow(convertView, parent);
        LanguageSelectAdapter.LauSelectViewHolder holder = (LanguageSelectAdapter.LauSelectViewHolder) convertView.getTag();
        // no group headers in this list
        holder.brader.setVisibility(View.GONE);
        holder.title.setText(list.get(position));
        holder.dagou.setVisibility(position == select1 ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
