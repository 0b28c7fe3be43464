/*
 * Signs a user in by posting the trimmed account and password to /login. On reply code 100000 it
 * stores the returned dev_id, the account and a logged-in flag, then opens MainActivity and closes
 * this screen. Fields are prefilled from the "smartam_user" preferences that saveUserMsg writes.
 * Other buttons open registration or password reset, or skip sign-in by storing a fixed number
 * under the account's key. Back asks for confirmation before finishing, and a further group of
 * helpers checks notification-listener access and opens its settings page.
 */
package com.zalderia.health.logins;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalderia.health.BaseActivity;
import com.zalderia.health.MainActivity;
import com.zalderia.health.R;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.UserUdid;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**手机登录的界面*/
public class AiLoginActivity extends BaseActivity {
    /**
     * Settings.Secure key holding the enabled notification listener components, read by isEnabled.
     */
    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
    private Button btn_login;
    private ProgressDialog progressDialog;
    private EditText field_account;
    private EditText field_password;
    OkHttpClient client;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_login);

        // Connect and read are each limited to 10 seconds, and a timeout goes to onFailure.
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();

        context = this;
        field_account = (EditText) findViewById(R.id.field_account);
        field_password = (EditText) findViewById(R.id.field_password);
        btn_login =(Button)findViewById(R.id.btn_login);
        // Prefills the fields with whatever saveUserMsg last stored, or with empty text when
        // nothing is stored.
        SharedPreferences sharedPreferences = getSharedPreferences("smartam_user", MODE_PRIVATE);
        field_account.setText(sharedPreferences.getString("username",""));
        field_password.setText(sharedPreferences.getString("password",""));

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginNet();
            }
        });

        Button reg =(Button)findViewById(R.id.btn_register);
        reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,AiRegisterActivity.class);
                startActivity(intent);
            }
        });

        Button forwod =(Button)findViewById(R.id.btn_forwod);
        forwod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,AiForwodActivity.class);
                startActivity(intent);
            }
        });

        //跳过登录
        findViewById(R.id.btn_jump).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the fixed number under "phonexxx", the key a real login uses for the
                // account. It then opens the main screen without sending a request or calling
                // saveLogin.
                Tools.saveString("phonexxx","13812345678",_context);
                goMain();
            }
        });
    }

    public void loginNet(){
        // Both values are trimmed before checking and sending, so "  alice " is sent as "alice",
        // and whitespace-only input counts as blank.
        final String username= field_account.getText().toString().trim();
        if(username == null|| username.equals("")){

            Tools.showAlert3(_context, getString(R.string.username_cannot_be_null));
            return;
        }

        final String password = field_password.getText().toString().trim();
        if(password== null || password.equals("")){
            Tools.showAlert3(_context, getString(R.string.password_cannot_be_null));
            return;
        }
        // Not cancelable; every callback path dismisses it on the main thread.
        progressDialog =  ProgressDialog.show(this,  getString(R.string.prompt),
                getString(R.string.l_loading), true, false);
        //表单
        RequestBody formBody = new FormBody.Builder()
                .add("username", username)
                .add("password", password)
                .build();
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(NetTools.BASEURL + "/login")
                .post(formBody)
                .build();

        //step 3：创建 Call 对象
        Call call = client.newCall(request);
        //step 4: 开始异步请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AiLoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        // Network failures show a generic failure text, not the exception message.
                        Tools.showAlert3(_context,getString(R.string.Landing_failure));
                    }
                });
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The whole body is read on the OkHttp thread, and string() also closes it.
                final String responseBody = response.body().string();
                AiLoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();

                        try {
                            JSONObject item = new JSONObject(responseBody);
                            int code = item.getInt("code");

                            // Read as an optional string, so a response without "data" still
                            // reaches the code checks below.
                            String data=  item.optString("data");
                            if(code==100000){
                                // Unlike the optString above, this requires "data" to be an object
                                // that holds "dev_id". If it is not, a JSONException skips the
                                // saves and the navigation below and shows the failure alert.
                                UserUdid.saveudid(item.getJSONObject("data").getString("dev_id"),getApplicationContext());
                                // Reads the field again instead of the captured username; the
                                // value is the same trimmed text unless it was edited while the
                                // request ran.
                                Tools.saveString("phonexxx",field_account.getText().toString().trim(),_context);
                                Tools.saveLogin(true, _context);
                                goMain();
                            }else if(code==100002){
                                Tools.showAlert3(_context,getString(R.string.username_does_not_exist));
                            }else if(code==100009){
                                Tools.showAlert3(_context,getString(R.string.please_enter_a_mobile_phone_or_mailbox));
                            }else if(code==100004){
                                Tools.showAlert3(_context,getString(R.string.password_error));
                            }else if(code==100003){
                                Tools.showAlert3(_context,getString(R.string.User_name_already_exists));
                            }else if(code==100005){
                                Tools.showAlert3(_context,getString(R.string.Inconsistent_passwords));
                            }
                            else if(code==100008){
                                Tools.showAlert3(_context,getString(R.string.Landing_failure));
                            }
                            else if(code==100007){
                                Tools.showAlert3(_context,getString(R.string.incorrect_verification_code));
                            }
                            else{
                                Tools.showAlert3(_context,""+code);
                            }
                        } catch (JSONException e) {
                            // Bad JSON, a missing "code" and a missing dev_id all end here with
                            // the same alert.
                            Tools.showAlert3(_context,getString(R.string.Landing_failure));
                        }
                    }
                });

            }
        });

    }
    /**
     * finish() removes the login screen, so Back from MainActivity does not return here.
     */
    public void goMain(){
        Intent intent = new Intent(this,MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Only the first event of a held key opens the dialog, so holding Back does not stack
        // dialogs. Returning true consumes the press, so the screen closes only from the dialog's
        // confirm button.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            Tools.showAlert2(AiLoginActivity.this, getString(R.string.is_exit),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    AiLoginActivity.this.finish();
                }
            });

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Writes the raw, untrimmed field text under the keys that onCreate reads; commit() writes
     * synchronously and returns only when done.
     */
    public void saveUserMsg(){
        SharedPreferences sharedPreferences= getSharedPreferences("smartam_user",MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("username",field_account.getText().toString());
        editor.putString("password",field_password.getText().toString());
        editor.commit();
    }


    /**
     * 判断通知权限是否打开
     *
     * @return true 为已打开
     */
    private boolean isEnabled() {
        String pkgName = getPackageName();
        // The setting is a colon-separated list of flattened component names, such as
        // "a.b/.Svc:c.d/.Other". A null or empty value skips the loop and returns false.
        final String flat = Settings.Secure.getString(getContentResolver(),
                ENABLED_NOTIFICATION_LISTENERS);
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                // Entries that do not parse give null and are skipped. A match needs only the
                // package, not the service class, so "a.b/.Svc" matches when this app's package is
                // "a.b".
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 显示提示跳转到通知的设置界面
     */
    private void showConfirmDialog() {
        // Confirming opens the listener settings screen and then dismisses the dialog.
        Tools.showAlert2(this, this.getString(R.string.whether_to_open_push_notification),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                openNotificationAccess();
                dialogInterface.dismiss();
            }
        });
    }

    /**
     * Action string for the system notification listener settings screen, used by
     * openNotificationAccess.
     */
    private static final String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";

    /**
     * 打开通知监听设置页面
     */
    private void openNotificationAccess() {
        // Starts the system screen where the user grants notification listener access.
        startActivity(new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS));
    }

}
