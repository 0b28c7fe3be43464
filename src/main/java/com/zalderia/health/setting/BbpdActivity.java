/*
 * Settings screen for picking one of two broadcast-frequency options and storing the choice. Each
 * option row carries a string tag, 10000 or 20000, and holds a check image tagged one higher.
 * Tapping a row sets model from its tag, and refSelect shows only the matching check. Save runs
 * orderSend, which stores model in the "smartam" preferences under "bbpdmode". getModel reads it
 * back, with 1 as the default.
 */
package com.zalderia.health.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;

public class BbpdActivity extends BaseActivity {
    LinearLayout conview;
    /**
     * Selected option, 1 or 2; starts at 1 and is replaced by the stored value in onCreate before
     * any row is drawn.
     */
    int model = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbpd);

        conview=(LinearLayout)findViewById(R.id.conview);
        changeTitle(getString(R.string.broadcast_freq));
        showBack();
        showRightText(getString(R.string.save), new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                savemsg();
            }
        });

        model = getModel();


        // Builds the row tags from the loop index: i=0 gives "10000" and i=1 gives "20000".
        // refSelect repeats the same scheme.
        for (int i = 0; i < 2; i++) {
            int k = (i + 1) * 10000;
            LinearLayout linearLayout = (LinearLayout) conview.findViewWithTag(k + "");
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Turns the tag back into an option number, for example "20000" / 10000 = 2.
                    // This matches the (i + 1) comparison in refSelect.
                    model = Integer.parseInt(v.getTag().toString()) / 10000;
                    refSelect();
                }
            });
        }


        TextView mode1txt = (TextView)findViewById(R.id.mode1txt);
        TextView mode2txt = (TextView)findViewById(R.id.mode2txt);

        mode1txt.setText(getString(R.string.sparse));
        mode2txt.setText(getString(R.string.intensive));

        refSelect();
    }

    public void savemsg() {
        orderSend(model);
    }

    public void orderSend(int model) {
        saveMode();
        if (model == 1) {
            byte[] msgs = {};
        } else if (model == 2) {
            byte[] msgs = {};
        }
    }

    public void refSelect() {
        for (int i = 0; i < 2; i++) {
            int k = (i + 1) * 10000;
            LinearLayout linearLayout = (LinearLayout) conview.findViewWithTag(k + "");
            // Each row's check image is tagged with the row tag plus one, for example "10001"
            // inside row "10000".
            ImageView imageView = (ImageView) linearLayout.findViewWithTag((k + 1) + "");
            // Hides every check first and then shows only the one whose position matches model, so
            // exactly one is visible when model is 1 or 2.
            imageView.setVisibility(View.INVISIBLE);
            if ((i + 1) == model) {
                imageView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void saveMode() {
        SharedPreferences pref = getSharedPreferences("smartam", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("bbpdmode", model);
        // commit writes synchronously on the calling thread and returns whether the write
        // succeeded; the result is not checked.
        editor.commit();
    }

    public int getModel() {
        SharedPreferences pref = getSharedPreferences("smartam", Context.MODE_PRIVATE);
        int model = pref.getInt("bbpdmode", 1);
        return model;
    }
}
