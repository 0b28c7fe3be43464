/*
 * Lists HistoryHeart records as rows holding a formatted time, the heart rate with its bpm unit,
 * and a slow, quick or normal label. Rows are reused through a HeartSecViewHolder kept in the view
 * tag. The list is kept by reference, and a null list shows as empty. Item clicks are accepted but
 * ignored.
 */
package com.zalderia.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalderia.health.R;
import com.zalderia.health.model.HistoryHeart;
import com.zalderia.health.tools.Tools;

import java.util.List;

public class HeartCareDetailAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private Context context;
    private List<HistoryHeart> list;
    private LayoutInflater mInflater;

    public HeartCareDetailAdapter(Context context, List<HistoryHeart> list) {
        this.context = context;
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // getCount treats a null list as empty, but getItem has no such check and reads the list
        // directly.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int pos, View arg1, ViewGroup arg2) {
        HeartSecViewHolder secViewHolder;
        if (arg1 == null) {
            arg1 = mInflater.inflate(R.layout.item_heart_sec, arg2, false);
            secViewHolder = new HeartSecViewHolder();
            secViewHolder.timelal = (TextView) arg1.findViewById(R.id.timelal);
            secViewHolder.heardlal = (TextView) arg1.findViewById(R.id.heardlal);
            secViewHolder.tv_state = (TextView) arg1.findViewById(R.id.tv_state);
            arg1.setTag(secViewHolder);
        } else {
            secViewHolder = (HeartSecViewHolder) arg1.getTag();
        }
        HistoryHeart historyHeart = list.get(pos);
        // A null entry skips binding, so the row keeps whatever text its view already showed.
        if (historyHeart != null) {
            secViewHolder.timelal.setText(Tools.fameDate(historyHeart.getRtime()));
            // The rate text joins getHeartTimes, a space and the new_bpm_unit string.
            secViewHolder.heardlal.setText(historyHeart.getHeartTimes() + " " + context.getString(R.string.new_bpm_unit));
            // The label reads the heartTimes field: below 50 is slow, above 100 is quick, and 50
            // to 100 inclusive is normal, so 45 is slow, 100 is normal and 101 is quick.
            if (historyHeart.heartTimes < 50) {
                secViewHolder.tv_state.setText(context.getString(R.string.note_slow));
            } else if (historyHeart.heartTimes > 100) {
                secViewHolder.tv_state.setText(context.getString(R.string.note_quick));
            } else {
                secViewHolder.tv_state.setText(context.getString(R.string.normal));
            }
        }

        return arg1;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    /**
     * Caches the time, rate and status TextViews of one heart row.
     */
    public static class HeartSecViewHolder {
        TextView timelal, heardlal, tv_state;
    }
}
