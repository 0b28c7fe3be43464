/*
 * Airplane-mode screen with one button that calls openair. openair passes a two-byte payload to
 * Tools.makeCRC16 and collects the result in a list.
 */
package com.zalderia.health.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class FlyModelActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fly_model);
        changeTitle(getString(R.string.airplane_mode));
        showBack();
        TextView openbtn = (TextView)findViewById(R.id.openbtn);
        openbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openair();
            }
        });
    }

    public void openair(){
        // The payload is the two bytes 0xd1 and 2; the (byte) cast is needed because 0xd1 is above
        // 127 and does not fit a signed byte without it.
        byte[] msgs = Tools.makeCRC16(new byte[]{(byte)0xd1,2});
        List<byte[]> datals = new ArrayList<>();
        datals.add(msgs);

    }
}
