/*
 * Runs the account-registration screen, with the same code request, countdown thread and Handler
 * pattern as the password-reset screen. Submitting is gated by a protocol checkbox whose state is
 * stored under "isReadProtocol" and read back in onResume and checkContent. On a successful
 * response the fields of the "data" object are stored: uid, token, profile, weight in kg and lb,
 * and height. The login flag is then set and MainActivity replaces this screen. Other links open
 * the code-help screen, fast registration, or policy pages in AIWebActivity.
 */
package com.zalderia.health.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.MainActivity;
import com.zalderia.health.R;
import com.zalderia.health.aidiagnosis.AIWebActivity;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.MySharedPf;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.Tools;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    private EditText field_account;
    private EditText field_password;
    private EditText confirm_password;
    private EditText edt_code;
    private Button btn_register_finish;
    private Button codebtn;
    private boolean is_show = false;
    private boolean is_show2 = false;
    /**
     * Mirrors the stored "isReadProtocol" flag; its listener writes every change back to storage.
     */
    private CheckBox cb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(NetTools.isMecare()) {
            setContentView(R.layout.activity_ai_mecare_register);
            // Unlike the reset screen, bar styling is applied here, directly after setContentView.
            ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        }else{
            setContentView(R.layout.activity_ai_register);
            Tools.setBarColor(this, findViewById(R.id.view));
        }

        init();
        initData();
        setListener();
    }

    private void init() {
        field_account = findViewById(R.id.edt_field_account);
        field_password = findViewById(R.id.edt_field_password);
        confirm_password = findViewById(R.id.edt_confirm_password);
        edt_code = findViewById(R.id.edt_code);
        btn_register_finish = findViewById(R.id.btn_register_finish);
        codebtn = findViewById(R.id.codebtn);
        cb = findViewById(R.id.cb);
    }

    private void initData() {
        changeTitle(getString(R.string.register));
        showBack();
    }

    private void setListener() {
        findViewById(R.id.is_show_password).setOnClickListener(new OnClickListenerImpl());
        findViewById(R.id.is_show_password2).setOnClickListener(new OnClickListenerImpl());
        findViewById(R.id.tv_cant_get_code).setOnClickListener(new OnClickListenerImpl());
        findViewById(R.id.tv_fast_regirst).setOnClickListener(new OnClickListenerImpl());
        btn_register_finish.setOnClickListener(new OnClickListenerImpl());
        codebtn.setOnClickListener(new OnClickListenerImpl());
        findViewById(R.id.tv_protocal).setOnClickListener(new OnClickListenerImpl());
        findViewById(R.id.tv_user_agreement).setOnClickListener(new OnClickListenerImpl());
        // CompoundButton calls this listener when setChecked changes the state, so the onResume
        // sync writes the same value straight back.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPUtils.put(RegisterActivity.this,"isReadProtocol",isChecked);
            }
        });
    }

    private class OnClickListenerImpl implements View.OnClickListener {

        @Override
        public void onClick(View v) {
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
                // The code-help screen opens on top of this one, while fast registration replaces
                // it by finishing this activity.
                case R.id.tv_cant_get_code:
                    startActivity(new Intent(RegisterActivity.this,CodeActivity.class));
                    break;
                case R.id.tv_fast_regirst:
                    startActivity(new Intent(RegisterActivity.this,FastRegisterActivity.class));
                    finish();
                    break;
                case R.id.btn_register_finish:
                    checkContent();
                    break;
                case R.id.tv_protocal:
                    // The page name takes the flavor name and "cn" or "en": any lan resource other
                    // than "cn" (for example "de") gets the English page.
                    startActivity(new Intent(RegisterActivity.this, AIWebActivity.class)
                            .putExtra("title", getString(R.string.webview_protocal))
                            .putExtra("url", "https://staticpage.health-service.example/app/policy/" + NetTools.getNameFromFlavor() + "/privacy_policy_smart_" + (getString(R.string.lan).equals("cn") ? "cn" : "en")+".html"));
                    break;
                case R.id.tv_user_agreement:
                    startActivity(new Intent(RegisterActivity.this, AIWebActivity.class)
                            .putExtra("title", getString(R.string.webview_user_agreement))
                            .putExtra("url", "https://staticpage.health-service.example/app/policy/" + NetTools.getNameFromFlavor() + "/user_agreement_smart_" + (getString(R.string.lan).equals("cn") ? "cn" : "en")+".html"));
                    break;
            }
        }
    }

    private void checkContent(){
        // Defaults to false when the flag was never stored, so a first-time user must tick the box
        // before the length checks run.
        boolean isRead = (Boolean) SPUtils.get(RegisterActivity.this,"isReadProtocol",false);
        if (isRead){
            // These length gates run before regAction's blank and match checks, so a
            // seven-character account never reaches the network.
            if (field_account.length() < 8) {
                Tools.showAlert3(RegisterActivity.this, getString(R.string.username_is_too_short));
                return;
            }
            if (field_password.length() < 8) {
                Tools.showAlert3(RegisterActivity.this, getString(R.string.password_length_must_be_less_than_8));
                return;
            }
            regAction();
        }else {
            Toast.makeText(this, getString(R.string.please_read_protocol), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean isRead = (Boolean) SPUtils.get(RegisterActivity.this,
                "isReadProtocol",false);
        // Re-reads the stored flag each time the screen returns to the foreground, so the box
        // always shows the persisted value.
        cb.setChecked(isRead);
    }

    /**
     * 61 ticks from "60s" to "0s" one second apart, then 101. An interrupt, sent at destroy, is
     * printed and ends the loop without sending 101.
     */
    public void waitCode() {
        // Each call replaces countdownThread, so onDestroy interrupts only the thread from the
        // latest call.
        countdownThread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 60; i >= 0; i--) {
                    Message msg = new Message();
                    msg.what = 100;
                    msg.obj = i + "s";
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
        countdownThread.start();
    }

    private Thread countdownThread;

    @Override
    protected void onDestroy() {
        if (countdownThread != null) {
            countdownThread.interrupt();
        }
        // Clears queued ticks so that codebtn is not updated after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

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
        // The reset screen sends "3" to the same endpoint; "1" is this screen's value.
        map.put("smsType", "1");

        HttpUtils.getInstance().postMsgAsynHttp(this, "https://web-api.health-service.example/smartam/blvcode", map, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(final String result) {
                if (result == null) {
                    return;
                }
                Toast.makeText(RegisterActivity.this, getString(R.string.register_send_code_success), Toast.LENGTH_SHORT).show();
            }
        });

    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Any other what value with a non-null obj shows obj's text as an alert; one with a
            // null obj is ignored.
            switch (msg.what){
                case 100:
                    codebtn.setText(msg.obj.toString());
                    codebtn.setEnabled(false);
                    break;
                case 101:
                    codebtn.setEnabled(true);
                    codebtn.setText(getString(R.string.get_code));
                    break;
                default:
                    if (msg.obj!=null){
                        Tools.showAlert3(RegisterActivity.this,msg.obj.toString());
                    }
                    break;
            }
           return false;
        }
    });

    /**
     * The account is saved trimmed later but sent untrimmed here. The password match is exact,
     * and pw itself is sent as typed.
     */
    public void regAction() {
        String account = field_account.getText().toString();
        if (account.trim().equals("")) {
            Tools.showAlert3(this, getString(R.string.username_cannot_be_null));
            return;
        }
        String code_1 = edt_code.getText().toString();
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

        // The dialog cannot be cancelled, so only the callback below removes it.
        progressDialog = ProgressDialog.show(this, getString(R.string.prompt), getString(R.string.registing), true, false);

        Map<String, String> map = new HashMap<String, String>();
        map.put("username", account);
        map.put("password", pw);

        // Registration sends the code as "vcode" along with a fixed device value of "2", while the
        // reset endpoint takes it as "code".
        map.put("vcode", code_1);
        map.put("device", "2");

        HttpUtils.getInstance().postMsgAsynHttp(this, "https://web-api.health-service.example/smartam/register", map, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // Dismissed before the null check so that a null result does not leave the dialog
                // up.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (result == null) {
                    return;
                }
                // Saves run in order, so a missing key or wrong type throws midway: for example,
                // with no "headimg" the uid, phone, token and nickname are already stored, but age
                // onward, the login flag, the alert and navigation are all skipped.
                try {
                    JSONObject msgS = new JSONObject(result);
                    // The server's devId is what the app keeps as the user id.
                    String uid = msgS.getJSONObject("data").getString("devId");
                    MySharedPf.getInstance(getApplicationContext()).setUid(uid);


                    // Reads the field again at callback time, trimmed, instead of reusing the
                    // untrimmed value that was sent.
                    Tools.saveString("phonexxx", field_account.getText().toString().trim(), RegisterActivity.this);

                    JSONObject jsonArray = msgS.getJSONObject("data");

                    SPUtils.put(_context, "token", jsonArray.getString("token"));
                    SPUtils.put(_context, "nickname", jsonArray.getString("nickname"));
                    SPUtils.put(_context, "headimg", jsonArray.getString("headimg"));

                    Tools.saveAge( jsonArray.getInt("age"), RegisterActivity.this);
                    Tools.saveSex( jsonArray.getInt("sex"), RegisterActivity.this);

                    Tools.saveKg( jsonArray.getInt("weight"), RegisterActivity.this);
                    // Converts kilograms to pounds with round-half-up: 70 / 0.45 = 155.56, plus
                    // 0.5 gives 156.06, which the int cast truncates to 156.
                    Tools.saveLbKg( (int)(jsonArray.getInt("weight")/0.45f+0.5f), RegisterActivity.this);
                    Tools.saveCm( jsonArray.getInt("height"), RegisterActivity.this);

                    // The login flag is set only after every profile value above has been saved.
                    Tools.saveLogin( true , RegisterActivity.this);

                    Tools.showAlert3(RegisterActivity.this, getString(R.string.register_success));
                    goMain();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }



    private ProgressDialog progressDialog;

    /**
     * Finishing this activity after starting MainActivity keeps Back from returning to the
     * registration form.
     */
    public void goMain() {
        Intent it = new Intent(this, MainActivity.class);
        startActivity(it);
        this.finish();
    }
}
