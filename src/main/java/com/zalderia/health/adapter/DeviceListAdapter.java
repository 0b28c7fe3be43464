/*
 * Shows scanned SearchDeviceBle devices with their name, MAC and RSSI in dBm. Unlike the other
 * adapters, it keeps its own shallow copy of the list passed in, both in the constructor and in
 * setDataChanged. Later changes to the caller's list reach the screen only when setDataChanged is
 * called again, which copies the list and triggers a refresh. Item clicks are accepted but do
 * nothing.
 */
package com.zalderia.health.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalderia.health.R;
import com.zalderia.health.model.SearchDeviceBle;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private LayoutInflater mInflater;
    private List<SearchDeviceBle> deviceList;

    @SuppressWarnings("unchecked")
    public DeviceListAdapter(Context context, List<SearchDeviceBle> list) {
        // The clone is shallow: the list is new, but the SearchDeviceBle objects are shared. The
        // cast needs an ArrayList, so any other List type throws ClassCastException, which is
        // caught and leaves an empty list; a null list also gives an empty list.
        if (list != null) {
            try {
                this.deviceList = (List<SearchDeviceBle>) ((ArrayList<SearchDeviceBle>) list).clone();
            } catch (Exception e) {
                e.printStackTrace();
                deviceList = new ArrayList<>();
            }
        } else {
            deviceList = new ArrayList<>();
        }
        this.mInflater = LayoutInflater.from(context);

    }


    @SuppressWarnings("unchecked")
    public void setDataChanged(List<SearchDeviceBle> list) {
        if (list != null) {
            try {
                this.deviceList = (List<SearchDeviceBle>) ((ArrayList<SearchDeviceBle>) list).clone();
            } catch (Exception e) {
                e.printStackTrace();
                deviceList = new ArrayList<>();
            }
        } else {
            deviceList = new ArrayList<>();
        }
        this.notifyDataSetChanged();
    }

    public int getCount() {
        // Logs the device count at debug level each time the list asks for it.
        Log.d("蓝牙设备个数", "" + deviceList.size());

        if (deviceList != null) {
            return deviceList.size();
        } else {
            return 0;
        }
    }

    public Object getItem(int pos) {

        return deviceList.get(pos);
    }

    public long getItemId(int pos) {
        return pos;
    }

    public View getView(int pos, View arg1, ViewGroup arg2) {
        DevListViewHolder devListHolder;
        if (arg1 == null) {
            arg1 = mInflater.inflate(R.layout.item_dev_list, arg2, false);
            devListHolder = new DevListViewHolder();
            devListHolder.title = (TextView) arg1.findViewById(R.id.title);
            devListHolder.tv_rssi = (TextView) arg1.findViewById(R.id.tv_rssi);
            devListHolder.tv_mac = (TextView) arg1.findViewById(R.id.tv_mac);
            arg1.setTag(devListHolder);
        } else {
            devListHolder = (DevListViewHolder) arg1.getTag();
        }

        devListHolder.title.setText(deviceList.get(pos).getName());
        devListHolder.tv_mac.setText(deviceList.get(pos).getDevMac());
        // %d needs an integer type from getRssi; a value of -67 shows as "-67 dBm".
        devListHolder.tv_rssi.setText(String.format("%d dBm", deviceList.get(pos).getRssi()));
        // Visibility is set on every bind, so a recycled row always shows its RSSI.
        devListHolder.tv_rssi.setVisibility(View.VISIBLE);
        return arg1;
    }

    /**
     * 点击时触发
     */
    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {


    }

    /**
     * Caches the name, RSSI and MAC TextViews of one device row.
     */
    public static class DevListViewHolder {
        TextView title, tv_rssi, tv_mac;

    }

}
