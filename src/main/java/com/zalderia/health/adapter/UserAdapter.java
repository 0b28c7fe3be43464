package com.zalderia.health.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalderia.health.R;
import com.zalderia.health.setting.UserActivity;
import com.zalderia.health.tools.Tools;

import java.util.List;

/**
 * The profile rows (item_set): age, sex, height, weight, blood pressure level and skin colour,
 * with the values UserActivity holds (height and weight in the units chosen in the unit
 * settings). The activity handles taps.
 */
public class UserAdapter extends BaseAdapter {

    private static final int[] BLOOD_LEVELS = {R.string.Lows, R.string.normal, R.string.Slightly_High,
            R.string.Moderately_High, R.string.Severely_High};
    private static final int[] SKINS = {R.drawable.skin_color_01, R.drawable.skin_color_02, R.drawable.skin_color_03,
            R.drawable.skin_color_04, R.drawable.skin_color_05, R.drawable.skin_color_06};

    private final UserActivity activity;
    private final List<String> list;
    private final LayoutInflater mInflater;

    public UserAdapter(UserActivity activity, List<String> list) {
        this.activity = activity;
        this.list = list;
        mInflater = LayoutInflater.from(activity);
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
        holder.img_icon.setVisibility(View.GONE);
        holder.skinColor.setVisibility(View.GONE);
        holder.contxt.setVisibility(View.VISIBLE);
        holder.title.setText(list.get(position));
        String value = "";
        switch (position) {
            case 0:
                value = String.valueOf(activity.age);
                break;
            case 1:
                value = activity.getString(activity.sex == 1 ? R.string.wg_female : R.string.wg_male);
                break;
            case 2:
                value = activity.cm + (Tools.readUnit(5, activity) == 1 ? " in" : " cm");
                break;
            case 3:
                value = activity.kg + (Tools.readUnit(2, activity) == 1 ? " lb" : " kg");
                break;
            case 4:
                int bp = Tools.readInt("bp", activity, 1);
                if (bp >= 0 && bp < BLOOD_LEVELS.length) {
                    value = activity.getString(BLOOD_LEVELS[bp]);
                }
                break;
            case 5:
                int skin = Tools.readInt("skincolor", activity, 2);
                if (skin >= 0 && skin < SKINS.length) {
                    holder.skinColor.setImageResource(SKINS[skin]);
                    holder.skinColor.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
        holder.contxt.setText(value);
        return convertView;
    }
}
