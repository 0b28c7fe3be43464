/*
 * Runs a password-reset screen: the user asks for a verification code for an account, then submits
 * that code with a new password, and the screen closes once the server answers. Asking for a code
 * starts a worker thread that counts down once per second and posts each tick to a main-thread
 * Handler, which keeps codebtn disabled and shows the seconds left until a final message restores
 * it. onDestroy interrupts that thread and clears the Handler queue. NetTools.isMecare() picks the
 * layout and the bar styling. Two toggles switch the two password fields between masked and plain
 * text.
 */
package com.zalderia.health.login;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ForwodActivity extends BaseActivity {
    private EditText field_account;
    private EditText field_password;
    private EditText confirm_password;
    private EditText code;
    private Button btn_register_finish;
    private Button codebtn;
    /**
     * True while field_password shows plain text; it starts false, so the first tap on the eye
     * icon reveals the text.
     */
    private boolean is_show = false;
    private boolean is_show2 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both layouts must define every id looked up in init, or those fields stay null and later
        // taps fail.
        if(NetTools.isMecare()) {
            setContentView(R.layout.activity_ai_mecare_forwod);
        }else{
            setContentView(R.layout.activity_ai_forwod);
        }
        // init must run before setListener, which uses btn_register_finish and codebtn.
        init();
        initData();
        setListener();
    }

    private void init() {
        field_account = findViewById(R.id.edt_field_account);
        field_password = findViewById(R.id.edt_field_password);
        confirm_password = findViewById(R.id.edt_confirm_password);
        code = findViewById(R.id.edt_code);
        btn_register_finish = findViewById(R.id.btn_register_finish);
        codebtn = findViewById(R.id.codebtn);
    }

    private void initData() {
        changeTitle(getString(R.string.retrieve_password));
        showBack();
        if(NetTools.isMecare()) {
            ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        }else{
            // The non-Mecare layout must contain a view with id view for the bar colour to apply
            // to.
            Tools.setBarColor(this, findViewById(R.id.view));
        }
    }

    private void setListener() {
        findViewById(R.id.is_show_password).setOnClickListener(new OnClickListenerImpl());
        findViewById(R.id.is_show_password2).setOnClickListener(new OnClickListenerImpl());
        btn_register_finish.setOnClickListener(new OnClickListenerImpl());
        codebtn.setOnClickListener(new OnClickListenerImpl());
    }

    private class OnClickListenerImpl implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Dispatch is by view id; each of the four wired views has its own case, and any other
            // id does nothing.
            switch (v.getId()) {
                case R.id.codebtn:
                    codeAction();
                    break;
                case R.id.is_show_password:
                    if (is_show) {
                        is_show = false;
                        ((ImageView) findViewById(R.id.is_show_password)).setImageResource(R.mipmap.invisible_password);
                        field_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else {
                        is_show = true;
                        ((ImageView) findViewById(R.id.is_show_password)).setImageResource(R.mipmap.visible_password);
                        field_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }
                    break;
                case R.id.is_show_password2:
                    if (is_show2) {
                        is_show2 = false;
                        ((ImageView) findViewById(R.id.is_show_password2)).setImageResource(R.mipmap.invisible_password);
                        confirm_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else {
                        is_show2 = true;
                        ((ImageView) findViewById(R.id.is_show_password2)).setImageResource(R.mipmap.visible_password);
                        confirm_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }
                    break;
                case R.id.btn_register_finish:
                    // length counts every character, spaces included, so "1234567" (7) stops here
                    // while eight spaces pass on to backActionaa, where the blank check catches
                    // them.
                    if (field_account.length() < 8) {
                        Tools.showAlert3(ForwodActivity.this, getString(R.string.username_is_too_short));
                        return;
                    }
                    if (field_password.length() < 8) {
                        Tools.showAlert3(ForwodActivity.this, getString(R.string.password_length_must_be_less_than_8));
                        return;
                    }
                    backActionaa();
                    break;
            }

        }
    }

    /**
     * Requests a reset code for the typed account, using the same endpoint as registration but
     * with a different smsType.
     */
    public void codeAction() {
        String account = field_account.getText().toString();
        if (account.trim().equals("")) {
            Tools.showAlert3(this, getString(R.string.username_cannot_be_null));
            return;
        }
        // The countdown starts before the request goes out and runs whatever the server answers.
        waitCode();
        // Chinese locales send the country code instead, with Hong Kong mapped to "tw"
        String lan = Locale.getDefault().getLanguage().toLowerCase();
        // Example: en_US sends "en", zh_CN sends "cn" and zh_TW sends "tw".
        if ("zh".equals(lan.toLowerCase())) {
            if ("hk".equals(Locale.getDefault().getCountry().toLowerCase())) {
                lan = "tw";
            } else {
                lan = Locale.getDefault().getCountry().toLowerCase();
            }
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("username", account);
        map.put("title", "MeCareGooglePlay");
        map.put("language", lan);
        // The registration screen sends "1" to the same endpoint; "3" is this screen's value.
        map.put("smsType", "3");
        HttpUtils.getInstance().postMsgAsynHttp(this, "https://web-api.health-service.example/smartam/blvcode", map, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(final String result) {
                // A null result ends silently; any non-null body counts as sent without being
                // parsed.
                if (result == null) {
                    return;
                }
                Toast.makeText(ForwodActivity.this, getString(R.string.register_send_code_success), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts 61 ticks ("60s" down to "0s") one second apart, then message 101 to re-enable the
     * button, about 61 seconds in all. An interrupt prints the trace and ends the countdown.
     */
    public void waitCode() {
        // Each call replaces codeThread, so onDestroy can interrupt only the thread from the
        // latest call.
        codeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 60; i >= 0; i--) {

                    Message msg = new Message();
                    msg.what = 100;
                    msg.obj = i + "s";
                    // The Handler was created with the activity on the main thread, so
                    // handleMessage runs there and may touch codebtn even though this loop runs on
                    // the worker thread.
                    handler.sendMessage(msg);

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                handler.sendEmptyMessage(101);
            }
        });
        codeThread.start();
    }

    private Thread codeThread;

    @Override
    protected void onDestroy() {
        if (codeThread != null) {
            // The interrupt wakes the worker from sleep, and the catch block returns, so the
            // thread stops without posting 101.
            codeThread.interrupt();
        }
        // Drops ticks already queued so that none reach codebtn after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Values other than 100 and 101 are ignored; returning false lets the Handler's own
            // handleMessage run afterwards.
            if (msg.what == 100) {
                codebtn.setText(msg.obj.toString());
                codebtn.setEnabled(false);
            } else if (msg.what == 101) {
                codebtn.setEnabled(true);
                codebtn.setText(getString(R.string.get_code));
            }

            return false;
        }
    });

    /**
     * Checks run in order: account, code, password, then confirmation. The match is exact, and
     * the untrimmed password is what gets sent.
     */
    public void backActionaa() {
        String account = field_account.getText().toString();
        if (account.trim().equals("")) {
            Tools.showAlert3(this, getString(R.string.username_cannot_be_null));
            return;
        }
        String code_1 = code.getText().toString();
        if (code_1.trim().equals("")) {
            Tools.showAlert3(this, getString(R.string.code_cannot_be_null));
            return;
        }
        String pw = field_password.getText().toString();
        String pw2 = confirm_password.getText().toString();
        if (pw.trim().equals("")) {
            Tools.showAlert3(this, getString(R.string.password_cannot_be_null));
            return;
        }
        if (!(pw.equals(pw2))) {
            Tools.showAlert3(this, getString(R.string.confirm_password_inconsistent));
            return;
        }


        // The dialog is indeterminate and cannot be cancelled, so only the callback below removes
        // it.
        progressDialog = ProgressDialog.show(this, getString(R.string.prompt), getString(R.string.l_reseting), true, false);

        Map<String, String> map = new HashMap<String, String>();
        map.put("username", account);
        map.put("password", pw);
        map.put("code", code_1);
        HttpUtils.getInstance().postMsgAsynHttp(this, "https://web-api.health-service.example/smartam/password", map, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(final String result) {
                // The dialog is dismissed before the null check so it closes even when the result
                // is null.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (result == null) {
                    return;
                }
                Tools.showAlert3(ForwodActivity.this, getString(R.string.success));
                // Closing here returns the user to the previous screen straight after the success
                // alert.
                ForwodActivity.this.finish();
            }
        });

    }

    private ProgressDialog progressDialog;
}
