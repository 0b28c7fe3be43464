/*
 * Binds each settings row through ListBaseAdapter.setRow and fills its text column from the
 * current state at bind time. The band name, step target and sleep target therefore update after
 * notifyDataSetChanged without rebuilding the list.
 */
package com.zalderia.health.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.Tools;

import java.util.List;

/**
 * The settings tab's rows (item_set). Row 0 shows the connected band's name, row 1 the step
 * target, row 2 the sleep target in hours; the others are titles only. The fragment handles taps.
 */
public class ThrAdapter extends ListBaseAdapter<String> {

    private final Context context;

    public ThrAdapter(Context context, List<String> list) {
        super(context, list);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = setRow(convertView, parent);
        SetAdapter.SetViewHolder holder = (SetAdapter.SetViewHolder) convertView.getTag();
        holder.title.setText(list.get(position));
        // Rows past 2 keep this empty string, which also clears any text a recycled row carried.
        String value = "";
        if (position == 0) {
            value = deviceName();
        } else if (position == 1) {
            value = String.valueOf(Tools.readStep(context));
        } else if (position == 2) {
            value = Tools.readSleep(context) + "h";
        }
        holder.contxt.setText(value);
        return convertView;
    }

    private String deviceName() {
        BluetoothDevice device = BleHandler.getInstance(context).myDevice;
        // No name is shown while disconnected, even when a device object is still held.
        if (!BleHandler.iscon || device == null) {
            return "";
        }
        try {
            String name = device.getName();
            // Falls back to the address when the system has no name for the device.
            return name != null ? name : device.getAddress();
        } catch (SecurityException e) {
            return device.getAddress();
        }
    }
}
