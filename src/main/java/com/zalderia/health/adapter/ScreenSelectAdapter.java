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

/**
 * Screen brightness levels (low, middle, high). select1 is the checked row (-1 none) and starts
 * from the "screenintensity" preference, 1 when unset as the settings list reads it.
 */
public class ScreenSelectAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private final List<String> list;
    private final LayoutInflater mInflater;
    public int select1;

    public ScreenSelectAdapter(Context context, List<String> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
        select1 = Tools.readInt("screenintensity", context, 1);
    }

    @Override
    public int getCount() {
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position >= 0 && position < getCount()) {
            select1 = position;
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LanguageSelectAdapter.LauSelectViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_unit_select, parent, false);
            holder = new LanguageSelectAdapter.LauSelectViewHolder();
            holder.notitle = (TextView) convertView.findViewById(R.id.notitle);
            holder.brader = (LinearLayout) convertView.findViewById(R.id.brader);
            holder.dagou = (ImageView) convertView.findViewById(R.id.dagou);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (LanguageSelectAdapter.LauSelectViewHolder) convertView.getTag();
        }
        // no group headers in this list
        holder.brader.setVisibility(View.GONE);
        holder.title.setText(list.get(position));
        holder.dagou.setVisibility(position == select1 ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
