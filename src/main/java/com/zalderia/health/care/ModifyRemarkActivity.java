/*
 * Edits the remark (nickname) for a friend whose id, current remark and phone come from the
 * intent. The save icon is enabled only while the typed text differs from the remark the screen
 * opened with. Pressing it checks the text is not blank, posts the stored token, the friend id and
 * the trimmed text, and on a non-null reply shows a toast, returns the trimmed remark with
 * RESULT_OK and closes.
 */
package com.zalderia.health.care;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.Tools;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ModifyRemarkActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Friend id from the intent; 0 when the extra is missing.
     */
    private int userId;
    /**
     * Remark as it was on entry, set to "" when the extra is missing, so the equals check in
     * afterTextChanged never sees null.
     */
    private String nickname = "";
    private EditText editRemark;
    private OkHttpClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_modify_remark);
        ImageView backImg = findViewById(R.id.iv_back);
        TextView titleText = findViewById(R.id.tv_title);
        TextView phoneText = findViewById(R.id.tv_phone);
        ImageView action = findViewById(R.id.iv_action);
        // Stays disabled until the text differs from the starting remark.
        action.setEnabled(false);
        editRemark = findViewById(R.id.edt_remark);
        // Styling depends on NetTools.isMecare(): dark status and navigation icons with a black
        // title when true, otherwise a colored line on R.id.view.
        if (NetTools.isMecare()) {
            ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
            titleText.setTextColor(Color.parseColor("#000000"));
        } else {
            Tools.setHeartLineColor(this, findViewById(R.id.view), R.color.around_in_2);
        }
        userId = getIntent().getIntExtra("userId", 0);
        nickname = getIntent().getStringExtra("remark");
        if (nickname == null) {
            nickname = "";
        }
        String phone = getIntent().getStringExtra("phone");
        titleText.setText(getString(R.string.modify_remark));
        phoneText.setText(phone);
        if (!TextUtils.isEmpty(nickname)) {
            editRemark.setText(nickname);
            // Puts the cursor after the existing text.
            editRemark.setSelection(nickname.length());
        }
        backImg.setOnClickListener(this);
        action.setOnClickListener(this);
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        editRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Compares the untrimmed text, so appending a space to "Bob" enables saving
                // although the trimmed value sent would still be "Bob".
                if (nickname.equals(editRemark.getText().toString())) {
                    action.setEnabled(false);
                } else {
                    action.setEnabled(true);
                }
            }
        });
    }

    private void requestModifyRemark() {
        // Blank or whitespace-only input only shows a toast; no request is sent.
        if ("".equals(editRemark.getEditableText().toString().trim())) {
            Toast.makeText(ModifyRemarkActivity.this, getString(R.string.please_input_remark), Toast.LENGTH_SHORT).show();
            return;
        }
        Map params = new HashMap();
        // Token read from shared preferences, with "" when none is stored.
        Object token = SPUtils.get(ModifyRemarkActivity.this, "token", "");
        params.put("token", token);
        params.put("friendid", "" + userId);
        params.put("nickName", editRemark.getText().toString().trim());
        HttpUtils.getInstance().postMsgAsynHttp(this, "https://web-api.health-service.example/smartam/friend/nickName", params, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // Any non-null reply counts as success; the body's content is not inspected.
                if (result != null) {
                    doModifyRemark();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_action: {
                requestModifyRemark();
            }
            break;
        }
    }

    private void doModifyRemark() {
        Toast.makeText(ModifyRemarkActivity.this, getString(R.string.modify_success), Toast.LENGTH_SHORT).show();
        Intent i = new Intent();
        // The result carries the trimmed text, matching what the server was sent.
        i.putExtra("remark", editRemark.getText().toString().trim());
        // The caller reads the new remark from the "remark" extra.
        setResult(RESULT_OK, i);
        finish();
    }
}
