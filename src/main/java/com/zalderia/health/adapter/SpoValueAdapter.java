/*
 * Shared row binding for the per-measure spo2 adapters. getView reuses HeartSecAdapter's row
 * layout and holder, fills the time from the reading and the measure from the subclass's
 * valueText. Each subclass therefore only formats its one field.
 */
package com.zalderia.health.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalderia.health.R;
import com.zalderia.health.model.Spo2Info;

import java.util.List;

/**
 * Rows of spo2-table readings in the item_heart_sec row: time and one measure with its unit.
 */
abstract class SpoValueAdapter extends ListBaseAdapter<Spo2Info> {


    SpoValueAdapter(Context context, List<Spo2Info> list) {
        super(context, list);
    }

    /** the text of the row's measure */
    abstract String valueText(Spo2Info info);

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
        // valueText runs on every bind, so a unit setting changed while the list is open shows
        // after the next notifyDataSetChanged.
        holder.heardlal.setText(valueText(info));
        // Cleared on every bind, so the state column stays empty for these measures whatever text
        // the layout gives it.
        holder.tv_state.setText("");
        return convertView;
    }
}
