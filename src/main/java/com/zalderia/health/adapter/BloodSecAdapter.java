/*
 * Binds BloodInfo entries to the same row layout used for history blood records: the time string,
 * a DBP/SBP reading, a high, low or normal label and an icon picked by isInflated. Row views are
 * reused through a BloodViewHolder stored in the view tag. The list is kept by reference, so the
 * caller must call notifyDataSetChanged after changing it. Item clicks are accepted but ignored.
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
import com.zalderia.health.model.BloodInfo;

import java.util.List;

public class BloodSecAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private LayoutInflater mInflater;
    private List<BloodInfo> bloodList;
    private Context context;

    public BloodSecAdapter(Context context, List<BloodInfo> bloodList) {
        // There is no null check in getCount, so the list passed in must not be null.
        this.bloodList = bloodList;
        this.context = context;
        this.mInflater = LayoutInflater.from(context);

    }

    public int getCount() {

        return bloodList.size();
    }

    public Object getItem(int pos) {

        return bloodList.get(pos);
    }

    public long getItemId(int pos) {
        return pos;
    }

    public View getView(int pos, View arg1, ViewGroup arg2) {
        BloodViewHolder bloodHolder;
        if (arg1 == null) {
            arg1 = mInflater.inflate(R.layout.item_blood_sec, arg2, false);
            bloodHolder = new BloodViewHolder();
            bloodHolder.timelal = (TextView) arg1.findViewById(R.id.timelal);
            bloodHolder.bloodlal = (TextView) arg1.findViewById(R.id.bloodlal);
            bloodHolder.tv_ok = (TextView) arg1.findViewById(R.id.tv_ok);
            arg1.setTag(bloodHolder);
        } else {
            bloodHolder = (BloodViewHolder) arg1.getTag();
        }
        BloodInfo bloodInfo = bloodList.get(pos);
        // timeStr is shown as-is, with no extra formatting, so it must already be display-ready.
        bloodHolder.timelal.setText(bloodInfo.timeStr);
        // The fields are read directly, DBP first: DBP 130 and SBP 85 show as "130/85".
        bloodHolder.bloodlal.setText(String.format("%d/%d",bloodInfo.DBP,bloodInfo.SBP));
        // high is tested before low, so 150/40 counts as high, 85/70 as low (DBP under 90), and
        // 120/80 as normal.
        if (bloodInfo.DBP > 140 || bloodInfo.SBP > 90) {
            bloodHolder.tv_ok.setText(context.getResources().getString(R.string
                    .high));
        } else if (bloodInfo.DBP < 90 || bloodInfo.SBP < 50) {
            bloodHolder.tv_ok.setText(context.getResources().getString(R.string
                    .low));
        } else {
            bloodHolder.tv_ok.setText(context.getResources().getString(R.string.normal));
        }
        // Prints isInflated to standard output each time a row is bound.
        System.out.println("chong2----------isInflated==" + bloodInfo.isInflated);
        // isInflated equal to 2 gives bo_icon3, and any other value gives bo_icon4; setting it on
        // every bind clears a recycled row's old icon.
        if (bloodInfo.isInflated == 2) {
            bloodHolder.bloodlal.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.mipmap.bo_icon3, null), null, null, null);
        } else {
            bloodHolder.bloodlal.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.mipmap.bo_icon4, null), null, null, null);

        }
        return arg1;
    }


    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
    }
    /**
     * Holds the row's time, reading and status TextViews between binds.
     */
    public static class BloodViewHolder {
        TextView timelal, bloodlal, tv_ok;

    }
}
