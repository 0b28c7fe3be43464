package com.zalderia.health.one;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.tools.DBHelper;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.view.Cardiograph2View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A recorded ECG: a record stored here ("timeStr" = its key: samples from the record file, values
 * from the hrv table), or a friend's record ("timeLong", "heart", "hrv", "maxBP", "minBP",
 * "electrocardiograms"). The raw samples are drawn as a strip that scrolls sideways.
 */
public class HeartMsgActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_msg);
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        changeTitle(getString(R.string.ecg_record_title));
        showBack();

        Intent intent = getIntent();
        String timeStr = intent.getStringExtra("timeStr");
        String heart = "-", hrv = "-", bp = "-/-", time;
        List<Integer> samples;
        if (!TextUtils.isEmpty(timeStr)) {
            time = timeStr;
            samples = Tools.readHrListMsg(timeStr, this);
            Cursor cursor = DBHelper.getInstance(this).rawQuery("select * from hrv where stimeFormat=?", new String[]{timeStr});
            if (cursor.moveToLast()) {
                heart = cursor.getString(cursor.getColumnIndex("heart"));
                hrv = cursor.getString(cursor.getColumnIndex("hrv"));
                bp = cursor.getString(cursor.getColumnIndex("bp"));
            }
            cursor.close();
        } else {
            time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(intent.getLongExtra("timeLong", 0)));
            samples = intent.getIntegerArrayListExtra("electrocardiograms");
            heart = intent.getStringExtra("heart");
            hrv = intent.getStringExtra("hrv");
            bp = intent.getIntExtra("maxBP", 0) + "/" + intent.getIntExtra("minBP", 0);
        }
        ((TextView) findViewById(R.id.tv_time)).setText(time);
        ((TextView) findViewById(R.id.tv_heart)).setText(getString(R.string.ecg_label_heart, heart));
        ((TextView) findViewById(R.id.tv_hrv)).setText(getString(R.string.ecg_label_hrv, hrv));
        ((TextView) findViewById(R.id.tv_blood)).setText(getString(R.string.ecg_label_bp, bp));
        showStrip(this, (RelativeLayout) findViewById(R.id.car_relativelayout), samples);
    }

    /**
     * Raw 250 Hz samples as drawn on the live screen: baseline removed, scaled by 1/40, clamped to
     * ±1000, one point per three samples (their mean); the first 280 points (settling) are left out
     * when there are more.
     */
    public static List<Integer> stripOf(List<Integer> samples) {
        List<Integer> points = new ArrayList<>();
        if (samples == null || samples.isEmpty()) return points;
        double baseline = samples.get(0);
        int sum = 0;
        for (int i = 0; i < samples.size(); i++) {
            baseline += (samples.get(i) - baseline) / 250;
            int v = (int) ((samples.get(i) - baseline) / 40);
            sum += Math.max(-1000, Math.min(1000, v));
            if (i % 3 == 2) {
                points.add(sum / 3);
                sum = 0;
            }
        }
        return points.size() > 280 ? new ArrayList<>(points.subList(280, points.size())) : points;
    }

    /** Puts a strip of the samples, one dp per point, into the (sideways scrolling) container. */
    public static void showStrip(Context context, RelativeLayout container, List<Integer> samples) {
        container.removeAllViews();
        Cardiograph2View c2v = new Cardiograph2View(context);
        c2v.setDatas(stripOf(samples), true);
        int sized = (int) (c2v.getDatas().size() * context.getResources().getDisplayMetrics().density);
        container.addView(c2v, new RelativeLayout.LayoutParams(sized, ViewGroup.LayoutParams.MATCH_PARENT));
        c2v.make(sized);
        c2v.invalidate();
    }
}
