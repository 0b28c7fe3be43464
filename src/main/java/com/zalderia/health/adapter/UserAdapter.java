/*
 * Fills the six profile rows of the settings list, taking each row's title from the list at its
 * position and its value from fields of the owning UserActivity or from settings read through
 * Tools. getView reuses the holder that setRow attaches as the row's view tag, and it rewrites the
 * value text on every call. The skin row shows a swatch image in place of text.
 */
package com.zalderia.health.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.zalderia.health.R;
import com.zalderia.health.setting.UserActivity;
import com.zalderia.health.tools.Tools;

import java.util.List;

/**
 * The profile rows (item_set): age, sex, height, weight, blood pressure level and skin colour,
 * with the values UserActivity holds (height and weight in the units chosen in the unit
 * settings). The activity handles taps.
 */
public class UserAdapter extends ListBaseAdapter<String> {

    /**
     * Indexed by the stored "bp" setting: 0 is the lowest level and 4 the most severe. Any index
     * outside 0..4 leaves the row's value empty.
     */
    private static final int[] BLOOD_LEVELS = {R.string.Lows, R.string.normal, R.string.Slightly_High,
            R.string.Moderately_High, R.string.Severely_High};
    /**
     * Indexed by the stored "skincolor" setting, 0..5; the chosen swatch image is shown in place
     * of text.
     */
    private static final int[] SKINS = {R.drawable.skin_color_01, R.drawable.skin_color_02, R.drawable.skin_color_03,
            R.drawable.skin_color_04, R.drawable.skin_color_05, R.drawable.skin_color_06};

    private final UserActivity activity;

    public UserAdapter(UserActivity activity, List<String> list) {
        super(activity, list);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = setRow(convertView, parent);
        SetAdapter.SetViewHolder holder = (SetAdapter.SetViewHolder) convertView.getTag();
        holder.title.setText(list.get(position));
        // Starts empty, so the skin row and any out-of-range setting show no value text.
        String value = "";
        switch (position) {
            case 0:
                value = String.valueOf(activity.age);
                break;
            case 1:
                // Only 1 means female; any other value shows male.
                value = activity.getString(activity.sex == 1 ? R.string.wg_female : R.string.wg_male);
                break;
            case 2:
                // Setting 5 equal to 1 selects the inch suffix, and any other value selects
                // centimetres.
                value = activity.cm + (Tools.readUnit(5, activity) == 1 ? " in" : " cm");
                break;
            case 3:
                value = activity.kg + (Tools.readUnit(2, activity) == 1 ? " lb" : " kg");
                break;
            case 4:
                // With no stored value this defaults to 1, the normal entry of BLOOD_LEVELS.
                int bp = Tools.readInt("bp", activity, 1);
                if (bp >= 0 && bp < BLOOD_LEVELS.length) {
                    value = activity.getString(BLOOD_LEVELS[bp]);
                }
                break;
            case 5:
                // With no stored value this defaults to 2, the third swatch.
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
