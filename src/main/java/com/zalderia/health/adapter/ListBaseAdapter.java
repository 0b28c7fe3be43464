/*
 * Base class for the app's list adapters. Subclasses supply getView and read rows from the shared
 * list field, while the count, item and id come from here. The two row builders inflate a layout
 * only when convertView is null and store a holder class from another adapter on the view's tag.
 * Callers read that holder back with getTag and fill in the visible parts.
 */
package com.zalderia.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalderia.health.R;

import java.util.List;

/**
 * Rows of the caller's own list, so the caller's changes appear on notifyDataSetChanged; item ids
 * are positions. Also builds the item_set and item_unit_select rows several lists share.
 */
public abstract class ListBaseAdapter<T> extends BaseAdapter {

    protected final List<T> list;
    protected final LayoutInflater mInflater;

    protected ListBaseAdapter(Context context, List<T> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions, so after an insert the same item gets a new id.
        return position;
    }

    /** convertView or a new item_set row (SetAdapter's holder as tag), showing only title and text */
    protected View setRow(View convertView, ViewGroup parent) {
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
        // Visibility is reset on every call, not only when the row is inflated. That way a
        // recycled row always starts from the same title-and-text state.
        holder.brader.setVisibility(View.GONE);
        holder.switchButton.setVisibility(View.GONE);
        holder.skinColor.setVisibility(View.GONE);
        holder.img_icon.setVisibility(View.GONE);
        holder.contxt.setVisibility(View.VISIBLE);
        return convertView;
    }

    /** convertView or a new item_unit_select row (LanguageSelectAdapter's holder as tag) */
    View selectRow(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_unit_select, parent, false);
            LanguageSelectAdapter.LauSelectViewHolder holder = new LanguageSelectAdapter.LauSelectViewHolder();
            holder.notitle = convertView.findViewById(R.id.notitle);
            holder.brader = convertView.findViewById(R.id.brader);
            holder.dagou = convertView.findViewById(R.id.dagou);
            holder.title = convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        }
        // Unlike setRow, nothing is reset here. Each caller has to set header, title and checkmark
        // visibility itself on every bind.
        return convertView;
    }
}
