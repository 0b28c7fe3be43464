/*
 * Screen for entering a standard morning heart rate. It shows the stored value, 60 if none is
 * stored, and an explanatory text in English or Chinese. On save, saveAction accepts only whole
 * numbers from 30 to 200. It then calls saveBle and writes the value to the "smartam" preferences.
 * saveMode and getModel use the same preference key, so a saved value is what the screen shows
 * next time.
 */
package com.zalderia.health.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class BzcmActivity extends BaseActivity {

    EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bzcm);
        changeTitle(getString(R.string.std_morning_hr));
        showBack();
        showRightText(getString(R.string.save), new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                saveAction();
            }
        });
        editText = (EditText) findViewById(R.id.edittxt);
        // Fills the field with the stored value; the + "" converts the int to text.
        editText.setText(getModel() + "");

        TextView textView = (TextView) findViewById(R.id.cmnot);
        if (getString(R.string.e).equals("")) {
            textView.setText("STD morning HR is your heart rate which be measured when you just woke up and still lying on bed, and you must be healthy and relax at that time.\n\nMorning HR can be refined to reflect the change of physical state, Through continuous morning HR monitoring can master the subtle changes in the body state.");
        } else {
            textView.setText("标准晨脉是指在身心健康，睡眠充足，清晨刚醒来，尚未起床或坐起活动情况下，静躺测得的心率值。\n\n持续的晨脉监测，可以直观反应身体状态的细微变化，是特殊保健人群和专业运动员普遍采用的身体监测手段。");
        }


    }

    public void saveAction() {
        if (editText.getText() == null || editText.getText().toString().equals("")) {
            // Empty input is rejected with the same range prompt used for out-of-range values.
            Tools.showAlert3(this, getString(R.string.input) + "30-200");
        } else {
            int model = Integer.parseInt(editText.getText().toString());
            // Both ends are inclusive: 30 and 200 are accepted, while 29 or 201 shows the prompt
            // and saves nothing.
            if (model < 30 || model > 200) {
                Tools.showAlert3(this, getString(R.string.input) + "30-200");
            } else {
                saveBle(model);
                saveMode(model);
            }
        }
    }

    public void saveBle(int model) {

        byte[] msgs = Tools.makeCRC16(new byte[]{});
        List<byte[]> datals = new ArrayList<>();
        datals.add(msgs);
    }

    public void saveMode(int model) {
        SharedPreferences pref = getSharedPreferences("smartam", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("", model);
        editor.commit();
    }

    public int getModel() {
        SharedPreferences pref = getSharedPreferences("smartam", Context.MODE_PRIVATE);
        // Falls back to 60 when nothing has been saved under this key yet.
        int model = pref.getInt("", 60);

        return model;
    }

}
