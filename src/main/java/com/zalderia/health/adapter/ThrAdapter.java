package com.zalderia.health.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalderia.health.R;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.Tools;

import java.util.List;

/**
 * The settings tab's rows (item_set). Row 0 shows the connected band's name, row 1 the step
 * target, row 2 the sleep target in hours; the others are titles only. The fragment handles taps.
 */
public class ThrAdapter extends BaseAdapter {

    private final List<String> list;
    private final Context context;
    private final LayoutInflater mInflater;

    public ThrAdapter(Context context, List<String> list) {
        this.list = list;
        this.context = context;
        mInflater = LayoutInflater.from(context);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        SetAdapter.SetViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_set, parent, false);
            holder = new SetAdapter.SetViewHolder();
            holder.brader = convertView.findViewById(R.id.brader);
            holder.title = convertView.findViewById(R.id.title);
            holder.contxt = convertView.findViewById(R.id.comtxt);
            holder.switchButton = convertView.findViewById(R.id.switchButton);
            holder.skinColor = convertView.findViewById(R.id.iv_content);
            holder.img_icon = convertView.findViewById(R.id.img_icon);
            convertView.setTag(holder);
        } else {
            holder = (SetAdapter.SetViewHolder) convertView.getTag();
        }
        holder.brader.setVisibility(View.GONE);
        holder.switchButton.setVisibility(View.GONE);
        holder.skinColor.setVisibility(View.GONE);
        holder.img_icon.setVisibility(View.GONE);
        holder.title.setText(list.get(position));
        String value = "";
        if (position == 0) {
            value = deviceName();
        } else if (position == 1) {
            value = String.valueOf(Tools.readStep(context));
        } else if (position == 2) {
            value = Tools.readSleep(context) + "h";
        }
        holder.contxt.setVisibility(View.VISIBLE);
        holder.contxt.setText(value);
        return convertView;
    }

    private String deviceName() {
        BluetoothDevice device = BleHandler.getInstance(context).myDevice;
        if (!BleHandler.iscon || device == null) {
            return "";
        }
        try {
            String name = device.getName();
            return name != null ? name : device.getAddress();
        } catch (SecurityException e) {
            return device.getAddress();
        }
    }
}
