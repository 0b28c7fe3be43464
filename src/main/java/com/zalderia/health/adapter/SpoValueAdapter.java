package com.zalderia.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalderia.health.R;
import com.zalderia.health.model.Spo2Info;

import java.util.List;

/**
 * Rows of spo2-table readings in the item_heart_sec row: time and one measure with its unit.
 */
abstract class SpoValueAdapter extends BaseAdapter {

    private final List<Spo2Info> list;
    private final LayoutInflater mInflater;

    SpoValueAdapter(Context context, List<Spo2Info> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    /** the text of the row's measure */
    abstract String valueText(Spo2Info info);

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
    public View getView(int position, View convertView, ViewGroup parent) {
        HeartSecAdapter.HeartSecViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_heart_sec, parent, false);
            holder = new HeartSecAdapter.HeartSecViewHolder();
            holder.timelal = (TextView) convertView.findViewById(R.id.timelal);
            holder.heardlal = (TextView) convertView.findViewById(R.id.heardlal);
            holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
            convertView.setTag(holder);
        } else {
            holder = (HeartSecAdapter.HeartSecViewHolder) convertView.getTag();
        }
        Spo2Info info = list.get(position);
        holder.timelal.setText(info.timeStr);
        holder.heardlal.setText(valueText(info));
        holder.tv_state.setText("");
        return convertView;
    }
}
