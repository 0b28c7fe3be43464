/*
 * Keeps one 0/1 choice per unit pair, loaded from stored unit settings 1, 2, 4 and 5 at
 * construction. Taps change only these fields; nothing in this class stores them. getView finds
 * each row's pair with position / 2 and its option with position % 2, and shows the checkmark
 * where the option matches that pair's choice.
 */
package com.zalderia.health.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.zalderia.health.tools.Tools;

import java.util.List;

/**
 * Unit choices in pairs: rows 0/1 distance (select1), 2/3 weight (select2), 4/5 temperature
 * (select4), 6/7 height (select5); 0 picks the pair's first unit, 1 the second. Group headers
 * come from "title:firstIndex" entries, as in LanguageSelectAdapter.
 */
public class UnitSelectAdapter extends ListBaseAdapter<String> implements AdapterView.OnItemClickListener {

    /**
     * An entry such as "Title:0" puts a header with that title above row 0. Entries without a
     * colon part are ignored.
     */
    private final List<String> glist;
    private final Context context;
    public int select1;
    public int select2;
    public int select4;
    public int select5;

    public UnitSelectAdapter(Context context, List<String> list, List<String> glist) {
        super(context, list);
        this.glist = glist;
        this.context = context;
        select1 = Tools.readUnit(1, context);
        select2 = Tools.readUnit(2, context);
        select4 = Tools.readUnit(4, context);
        select5 = Tools.readUnit(5, context);
    }

    /**
     * Group 3 and any higher group fall through to select5. With eight rows, groups run from 0 to
     * 3.
     */
    private int selected(int group) {
        switch (group) {
            case 0:
                return select1;
            case 1:
                return select2;
            case 2:
                return select4;
            default:
                return select5;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For example, row 5 gives choice 1 in group 2, so select4 becomes 1, the second
        // temperature unit.
        int choice = position % 2;
        switch (position / 2) {
            case 0:
                select1 = choice;
                break;
            case 1:
                select2 = choice;
                break;
            case 2:
                select4 = choice;
                break;
            case 3:
                select5 = choice;
                break;
            // Rows 8 and beyond change no choice but still refresh the list.
            default:
                break;
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = selectRow(convertView, parent);
        LanguageSelectAdapter.LauSelectViewHolder holder = (LanguageSelectAdapter.LauSelectViewHolder) convertView.getTag();
        boolean header = false;
        // Every entry is checked, so when two entries name the same row, the last one's title is
        // shown.
        for (String str : glist) {
            String[] ss = str.split(":");
            if (ss.length > 1 && String.valueOf(position).equals(ss[1])) {
                header = true;
                holder.notitle.setText(ss[0]);
            }
        }
        // INVISIBLE together with a zero height hides the header without leaving a gap. The 40dp
        // height is set back when a recycled row becomes a header row again.
        holder.brader.setVisibility(header ? View.VISIBLE : View.INVISIBLE);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.brader.getLayoutParams();
        lp.height = header ? Tools.dip2px(context, 40) : 0;
        holder.brader.setLayoutParams(lp);
        holder.title.setText(list.get(position));
        // For example, position 3 is group 1, option 1, and shows the checkmark when select2 is 1.
        holder.dagou.setVisibility(selected(position / 2) == position % 2 ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
