/*
 * Lists recorded workouts, one row per RunInfo, with start time, distance in km, duration, and a
 * sport type shown with its own label, text colour and icon. getView reuses rows through a
 * TwoViewHolder tag, formats the distance to two decimals and the duration through makeTime, then
 * picks the type styling in a switch. onItemClick opens RunActivity for the tapped workout and
 * treats list position 0 as a header row, so list positions run one ahead of this adapter's data
 * indexes.
 */
package com.zalderia.health.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalderia.health.R;
import com.zalderia.health.model.RunInfo;
import com.zalderia.health.sport.RunActivity;

import java.text.DecimalFormat;
import java.util.List;

public class RunningAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private List<RunInfo> list; //.存运行信息
    private Context context;
    private LayoutInflater mInflater;

    public RunningAdapter(Context context, List<RunInfo> list) {
        this.list = list;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView never indexes into it then.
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
    public int getViewTypeCount() {//.返回视图种类，与getItemViewType()方法一起使用
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Works only when registered as the list's item click listener; list position 1 maps to data
     * index 0, so a tap at position 3 opens list.get(2).
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 1) { //.position的值为0，说明点击的是第一行的模块，就不用增加什么事件
            return;
        }
        position = position - 1; //.减去列表首行，得到数据下标
        final RunInfo runInfo = list.get(position); //.用list存了存放运行信息列表（包括运行数据/时间等）
        Intent intent = new Intent(context, RunActivity.class);
        // RunInfo travels whole under the runInfo key, which putExtra only accepts because it is
        // Serializable or Parcelable.
        intent.putExtra("runInfo", runInfo); //.将runInfo提交到RunActivity
        intent.putExtra("from", 2); //.将常量2 提交到RunActivity
        context.startActivity(intent); //.依据intent进行界面跳转
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TwoViewHolder viewholder;
        View view;
        // A new row is inflated only when nothing can be recycled; otherwise the holder in
        // convertView's tag and the view itself are reused.
        if (convertView == null) {
            viewholder = new TwoViewHolder();
            view = mInflater.inflate(R.layout.item_two, parent, false);
            viewholder.timelal = view.findViewById(R.id.timelal);//.时间TextView
            viewholder.runtimelal = view.findViewById(R.id.runtimelal);//.持续时间TextView
            viewholder.deslal = view.findViewById(R.id.deslal);//.运动里程TextView
            viewholder.tvType = view.findViewById(R.id.tv_sport_type);//.运动类型TextView
            viewholder.ivType = view.findViewById(R.id.iv_sport_type);//.运动类型iv
            view.setTag(viewholder);
        } else {
            viewholder = (TwoViewHolder) convertView.getTag();
            view = convertView;
        }
        final RunInfo runInfo = list.get(position);//.注意viewholder和runinfo 均已经指向了列表中表现为position的对象（用于获取所需信息）
        viewholder.timelal.setText(runInfo.timeFormat);

        // The pattern always prints two decimals using the default locale's separator and
        // DecimalFormat's default half-even rounding, so 3.456 shows as 3.46km and 5 as 5.00km.
        DecimalFormat df = new DecimalFormat("0.00");
        viewholder.deslal.setText(String.format("%skm", df.format(runInfo.desSize)));

        makeTime(runInfo, viewholder.runtimelal);
        // Types 1 to 4 and 6 to 12 each get their own label, colour and icon; 5 and any other
        // value fall to the default, which looks the same as type 1.
        switch (runInfo.type) {
            case 1:
                viewholder.tvType.setText(R.string.start_run);
                viewholder.tvType.setTextColor(Color.parseColor("#00BE94"));
                viewholder.ivType.setImageResource(R.drawable.ico_run);
                break;
            case 2:
                viewholder.tvType.setText(R.string.Swim);
                viewholder.tvType.setTextColor(Color.parseColor("#8449ef"));
                viewholder.ivType.setImageResource(R.mipmap.icon_swim);
                break;
            case 3:
                viewholder.tvType.setText(R.string.start_ride);
                viewholder.tvType.setTextColor(Color.parseColor("#F3A000"));
                viewholder.ivType.setImageResource(R.drawable.ico_bicycle);
                break;
            case 4:
                viewholder.tvType.setText(R.string.start_fitness);
                viewholder.tvType.setTextColor(Color.parseColor("#4A90E2"));
                viewholder.ivType.setImageResource(R.drawable.ico_fitness);
                break;
            case 6:
                viewholder.tvType.setText(R.string.rope_skipping);
                viewholder.tvType.setTextColor(Color.parseColor("#ff3559"));
                viewholder.ivType.setImageResource(R.mipmap.icon_rope_skip);
                break;
            case 7:
                viewholder.tvType.setText(R.string.Play_ball);
                viewholder.tvType.setTextColor(Color.parseColor("#adeb00"));
                viewholder.ivType.setImageResource(R.mipmap.icon_basketball);
                break;
            case 8:
                viewholder.tvType.setText(R.string.strong_walking);
                viewholder.tvType.setTextColor(Color.parseColor("#ffe701"));
                viewholder.ivType.setImageResource(R.mipmap.icon_strong_walking);
                break;
            case 9:
                viewholder.tvType.setText(R.string.badminton);
                viewholder.tvType.setTextColor(Color.parseColor("#ff7db5"));
                viewholder.ivType.setImageResource(R.mipmap.icon_badminton);
                break;
            case 10:
                viewholder.tvType.setText(R.string.football);
                viewholder.tvType.setTextColor(Color.parseColor("#fd8243"));
                viewholder.ivType.setImageResource(R.mipmap.icon_football);
                break;
            case 11:
                viewholder.tvType.setText(R.string.mountaineering);
                viewholder.tvType.setTextColor(Color.parseColor("#ee4793"));
                viewholder.ivType.setImageResource(R.mipmap.icon_mountaineering);
                break;
            case 12:
                viewholder.tvType.setText(R.string.table_tennis);
                viewholder.tvType.setTextColor(Color.parseColor("#d8a2f8"));
                viewholder.ivType.setImageResource(R.mipmap.icon_table_tennis);
                break;
            default:
                viewholder.tvType.setText(R.string.start_run);
                viewholder.tvType.setTextColor(Color.parseColor("#00BE94"));
                viewholder.ivType.setImageResource(R.drawable.ico_run);
                break;
        }
        return view;
    }

    /**
     * 将runInfo包含的时间模块的值使用tv显示
     */
    private void makeTime(RunInfo runInfo, TextView tv) {
        // Splits runTime seconds into hours, minutes and seconds, with minutes and seconds padded
        // to two digits and hours padded only below 10. For 3725, second is 5, minute is (3720 /
        // 60) % 60 = 2 and hour is (3725 - 5 - 120) / 3600 = 1, giving 01:02:05; 36000 gives
        // 10:00:00 and 90000 gives 25:00:00, since hours do not wrap at a day.
        int second = runInfo.runTime % 60;
        int minute = ((runInfo.runTime - second) / 60) % 60;
        int hour = (runInfo.runTime - second - minute * 60) / 3600;
        String secondStr = second < 10 ? ":0" + second : ":" + second;
        String minuteStr = minute < 10 ? ":0" + minute + secondStr : ":" + minute + secondStr;
        String timeStr = hour < 10 ? "0" + hour + minuteStr : hour + minuteStr;
        tv.setText(timeStr);
    }

    /**
     * Holds the five views of an item_two row so a recycled row skips the findViewById lookups.
     */
    public static class TwoViewHolder {
        TextView timelal;
        TextView runtimelal;
        TextView deslal;
        TextView tvType;
        ImageView ivType;
    }
}
