/*
 * Shows a list of friend names using the friend application row layout, hiding the agree button
 * and the tv_please text so only the name remains. Row views are reused through a FriendViewHolder
 * kept in the tag. setNewData swaps in a new list, with null treated as empty, and refreshes the
 * view. getItem returns null, so the position is the only way to find an entry.
 */
package com.zalderia.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zalderia.health.R;
import com.zalderia.health.model.FriendListBean;

import java.util.ArrayList;
import java.util.List;

public class FriendListAdapter extends BaseAdapter {
    private List<FriendListBean.DataBean> dataList;
    Context context;

    public FriendListAdapter(List<FriendListBean.DataBean> data, Context context) {
        dataList = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        FriendViewHolder friendViewHolder;
       View  convertView;
        if (view == null) {
            friendViewHolder = new FriendViewHolder();
            // This reuses adapter_friendapplylist, the layout of the application list, instead of
            // a layout of its own.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_friendapplylist, viewGroup, false);
            friendViewHolder.tv_apply_name = convertView.findViewById(R.id.tv_apply_name);
            friendViewHolder.btn_agree = convertView.findViewById(R.id.btn_agree);
            friendViewHolder.tv_please = convertView.findViewById(R.id.tv_please);
            convertView.setTag(friendViewHolder);
        } else {
            friendViewHolder = (FriendViewHolder) view.getTag();
            convertView = view;
        }
        if(dataList!=null){
            friendViewHolder.tv_apply_name.setText(dataList.get(i).friendName);
        }
        // Both views are hidden on every bind, recycled rows included, so no row ever shows the
        // apply controls.
        friendViewHolder.btn_agree.setVisibility(View.GONE);
        friendViewHolder.tv_please.setVisibility(View.GONE);
        return convertView;
    }

    public void setNewData(List<FriendListBean.DataBean> data) {
        // A null list becomes an empty one, so later getView calls are never given a null list; a
        // non-null list is kept by reference.
        dataList = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    /**
     * Caches the name text and the two views hidden on each bind.
     */
    static class FriendViewHolder {
        TextView tv_apply_name;
        Button btn_agree;
        TextView tv_please;
    }
}
