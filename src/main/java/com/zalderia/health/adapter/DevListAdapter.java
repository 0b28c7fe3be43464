package com.zalderia.health.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zalderia.health.R;
import com.zalderia.health.model.SeachDevBle;

import java.util.List;

/**
 * Scanned bands of the legacy scan screen: name and signal strength. It shows the caller's own
 * list, so the caller's changes appear on notifyDataSetChanged.
 */
public class DevListAdapter extends ListBaseAdapter<SeachDevBle> {


    public DevListAdapter(Context context, List<SeachDevBle> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceListAdapter.DevListViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_dev_list, parent, false);
            holder = new DeviceListAdapter.DevListViewHolder();
            holder.title = convertView.findViewById(R.id.title);
            holder.tv_rssi = convertView.findViewById(R.id.tv_rssi);
            holder.tv_mac = convertView.findViewById(R.id.tv_mac);
            convertView.setTag(holder);
        } else {
            holder = (DeviceListAdapter.DevListViewHolder) convertView.getTag();
        }
        SeachDevBle device = list.get(position);
        holder.title.setText(device.getName());
        holder.tv_rssi.setText(String.format("%d dBm", device.getRssi()));
        holder.tv_rssi.setVisibility(View.VISIBLE);
        // the legacy scan reports no separate address
        holder.tv_mac.setVisibility(View.GONE);
        return convertView;
    }
}
