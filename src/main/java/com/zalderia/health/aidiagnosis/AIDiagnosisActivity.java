/*
 * Shows one ECG analysis result built from the launching intent. A non-empty "timeStr" marks a
 * locally stored record: its HRV, blood pressure and sex come from the hrv table and its samples
 * from the record file. Otherwise every value comes from extras. The result text and labelled
 * values are then set, and the samples are drawn as a strip through HeartMsgActivity.showStrip.
 */
package com.zalderia.health.aidiagnosis;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.jni.ecganaly.AIDataBean;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.one.HeartMsgActivity;
import com.zalderia.health.tools.DBHelper;
import com.zalderia.health.tools.Tools;

import java.util.List;

/**
 * The ECG analysis result. A record stored here comes with "timeStr" (its key), "data" (the
 * AIDataBean), "heart" and "age"; HRV, blood pressure and sex are read from its hrv row and the
 * samples from its record file. A friend's record comes with "afflag", "qrstype", "heart", "hrv",
 * "bp", "age", "sex", "lists" (samples) and "phone".
 */
public class AIDiagnosisActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_diagnosis);
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        changeTitle(getString(R.string.ecg_diagnosis_title));
        showBack();

        Intent intent = getIntent();
        AIDataBean data = (AIDataBean) intent.getSerializableExtra("data");
        // When the AIDataBean is present it decides both flags; the "afflag" and "qrstype" extras
        // are read only when it is absent.
        boolean afflag = data != null ? data.is_atrial_fibrillation : intent.getBooleanExtra("afflag", false);
        int qrstype = data != null ? data.qrstype : intent.getIntExtra("qrstype", 0);
        String heart = intent.getStringExtra("heart");
        int age = intent.getIntExtra("age", 0);
        String timeStr = intent.getStringExtra("timeStr");
        // These placeholders stay when a stored record has no matching hrv row.
        String hrv = "-", bp = "-/-";
        int sex = 0;
        List<Integer> samples;
        if (!TextUtils.isEmpty(timeStr)) {
            samples = Tools.readHrListMsg(timeStr, this);
            Cursor cursor = DBHelper.getInstance(this).rawQuery("select * from hrv where stimeFormat=?", new String[]{timeStr});
            // If several rows share the timestamp, the last one's values are shown.
            if (cursor.moveToLast()) {
                hrv = cursor.getString(cursor.getColumnIndex("hrv"));
                bp = cursor.getString(cursor.getColumnIndex("bp"));
                sex = cursor.getInt(cursor.getColumnIndex("sex"));
            }
            // Closed whether or not a row was found.
            cursor.close();
        } else {
            samples = intent.getIntegerArrayListExtra("lists");
            hrv = intent.getStringExtra("hrv");
            bp = intent.getStringExtra("bp");
            sex = intent.getIntExtra("sex", 0);
        }

        // Atrial fibrillation outranks the QRS type. Type 1 reads as normal, and any other type,
        // for example 3, is formatted into the ecg_result_type text.
        String result;
        if (afflag) {
            result = getString(R.string.ecg_result_af);
        } else if (qrstype == 1) {
            result = getString(R.string.normal);
        } else {
            result = getString(R.string.ecg_result_type, qrstype);
        }
        ((TextView) findViewById(R.id.tv_result)).setText(result);
        ((TextView) findViewById(R.id.tv_time)).setText(timeStr);
        ((TextView) findViewById(R.id.tv_heart)).setText(getString(R.string.ecg_label_heart, heart == null ? "-" : heart));
        ((TextView) findViewById(R.id.tv_hrv)).setText(getString(R.string.ecg_label_hrv, hrv));
        ((TextView) findViewById(R.id.tv_blood)).setText(getString(R.string.ecg_label_bp, bp));
        ((TextView) findViewById(R.id.tv_age)).setText(getString(R.string.ecg_label_age, age));
        ((TextView) findViewById(R.id.tv_sex)).setText(sex == 1 ? R.string.ecg_label_sex_female : R.string.ecg_label_sex_male);
        // The phone row stays hidden unless a non-empty "phone" extra is given.
        String phone = intent.getStringExtra("phone");
        if (!TextUtils.isEmpty(phone)) {
            TextView tvPhone = (TextView) findViewById(R.id.tv_phone);
            tvPhone.setText(getString(R.string.ecg_label_phone, phone));
            tvPhone.setVisibility(View.VISIBLE);
        }
        HeartMsgActivity.showStrip(this, (RelativeLayout) findViewById(R.id.car_relativelayout), samples);
    }
}
