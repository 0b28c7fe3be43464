package com.zalderia.health.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalderia.health.R;

import java.util.List;

/**
 * ECG records by their time key. Records still on the band ("yyyy-MM-dd HH:mm") offer sync;
 * records stored here ("yyyy-MM-dd HH:mm:ss") offer the AI check and the viewer. Taps go to
 * OnCall with the row position.
 */
public class HeartListAdapter extends ListBaseAdapter<String> {

    public interface OnCall {
        void setInfo(View v, int position);
    }

    private OnCall onCall;

    public HeartListAdapter(Context context, List<String> list) {
        super(context, list);
    }

    public void setOnCall(OnCall onCall) {
        this.onCall = onCall;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HeartListViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_heart_list, parent, false);
            holder = new HeartListViewHolder();
            holder.time = convertView.findViewById(R.id.wg_record_time);
            holder.sync = convertView.findViewById(R.id.btn_sycn);
            holder.check = convertView.findViewById(R.id.tv_jiance);
            holder.view = convertView.findViewById(R.id.tv_jilu);
            convertView.setTag(holder);
        } else {
            holder = (HeartListViewHolder) convertView.getTag();
        }
        String key = list.get(position);
        holder.time.setText(key);
        // a key with seconds is a record stored on the phone
        boolean local = key != null && key.split(":").length > 2;
        holder.sync.setVisibility(local ? View.GONE : View.VISIBLE);
        holder.check.setVisibility(local ? View.VISIBLE : View.GONE);
        holder.view.setVisibility(local ? View.VISIBLE : View.GONE);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCall != null) {
                    onCall.setInfo(v, position);
                }
            }
        };
        holder.sync.setOnClickListener(click);
        holder.check.setOnClickListener(click);
        holder.view.setOnClickListener(click);
        return convertView;
    }

    static class HeartListViewHolder {
        TextView time;
        TextView sync;
        TextView check;
        TextView view;
    }
}
