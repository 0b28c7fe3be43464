/*
 * Shows a list of HistoryBlood records as rows, each holding a formatted time, a DBP/SBP reading,
 * a high, low or normal label and an icon chosen by isInflated. getView recycles row views through
 * a BloodViewHolder kept in each view's tag, so the findViewById lookups run only when a row is
 * first inflated. The list is kept by reference and not copied, so a caller that changes it must
 * call notifyDataSetChanged itself. Item clicks reach the listener method, which does nothing.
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
import com.zalderia.health.model.HistoryBlood;
import com.zalderia.health.tools.Tools;

import java.util.List;

public class BloodCareSecAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private LayoutInflater mInflater;
    private List<HistoryBlood> bloodList;
    private Context context;

    /**
     * 构造方法
     *
     * @param context
     * @param bloodList
     */
    public BloodCareSecAdapter(Context context, List<HistoryBlood> bloodList) {

        // The list is stored as given, and getCount has no null check, so the caller must pass a
        // non-null list.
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

    /**
     * A row's id is just its position.
     */
    public long getItemId(int pos) {
        return pos;
    }

    public View getView(int pos, View arg1, ViewGroup arg2) {
        BloodViewHolder bloodHolder;
        if (arg1 == null) {
            // attachToRoot is false because the ListView attaches the returned row itself, and the
            // new holder is saved in the tag so recycled views can skip the lookups.
            arg1 = mInflater.inflate(R.layout.item_blood_sec, arg2, false);
            bloodHolder = new BloodViewHolder();
            bloodHolder.timelal = (TextView) arg1.findViewById(R.id.timelal);
            bloodHolder.bloodlal = (TextView) arg1.findViewById(R.id.bloodlal);
            bloodHolder.tv_ok = (TextView) arg1.findViewById(R.id.tv_ok);
            arg1.setTag(bloodHolder);
        } else {
            bloodHolder = (BloodViewHolder) arg1.getTag();
        }
        HistoryBlood bloodInfo = bloodList.get(pos);

        // The time text is Tools.fameDate applied to the record's rtime.
        bloodHolder.timelal.setText(Tools.fameDate(bloodInfo.getRtime()));
        // DBP is printed first, so DBP 120 and SBP 80 show as "120/80".
        bloodHolder.bloodlal.setText(String.format("%d/%d", bloodInfo.getDBP(), bloodInfo.getSBP()));
        // The high test runs first, so a reading that crosses both bounds, such as 150/40, is
        // labelled high; 120/80 fails both tests and is normal; 85/70 is low because DBP is under
        // 90.
        if (bloodInfo.getDBP() > 140 || bloodInfo.getSBP() > 90) {
            bloodHolder.tv_ok.setText(context.getResources().getString(R.string
                    .high));
        } else if (bloodInfo.getDBP() < 90 || bloodInfo.getSBP() < 50) {
            bloodHolder.tv_ok.setText(context.getResources().getString(R.string
                    .low));
        } else {
            bloodHolder.tv_ok.setText(context.getResources().getString(R.string.normal));
        }
        // An isInflated value of 2 picks bo_icon3 and any other value picks bo_icon4. Both
        // branches set the drawable, so a recycled row never keeps the previous row's icon.
        if (bloodInfo.isInflated == 2) {
            bloodHolder.bloodlal.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.mipmap.bo_icon3, null), null, null, null);
        } else {
            bloodHolder.bloodlal.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.mipmap.bo_icon4, null), null, null, null);

        }
        return arg1;
    }


    /**
     * 点击时触发
     */
    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
    }


    /**
     * Caches the three TextViews of one row so getView can rebind them without searching the
     * layout again.
     */
    public static class BloodViewHolder {
        TextView timelal, bloodlal, tv_ok;

    }
}
