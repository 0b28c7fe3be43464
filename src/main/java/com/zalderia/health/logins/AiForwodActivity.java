/*
 * Lets a user reset a password in two steps. The code button posts the account to /blvcode and
 * starts a countdown on itself. The submit button checks the input and posts the account, new
 * password and code to /changePwd. Both requests share one OkHttp client and run asynchronously,
 * and their callbacks move to the main thread through runOnUiThread before touching views or
 * showing alerts. The countdown runs on a worker thread that posts ticks to a main-thread Handler;
 * onDestroy interrupts that thread and clears the Handler queue.
 */
package com.zalderia.health.logins;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;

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

public class AiForwodActivity extends BaseActivity {

    private EditText field_account;
    private EditText field_password;
    private CheckBox check_show_pwd;
    Button btn_register_finish;
    Button codebtn;
    private EditText code;

    OkHttpClient client;

    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_forwod);

        // Both requests use this client, so a connect or read that takes over 10 seconds ends in
        // onFailure, which shows the exception message.
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();


        field_account = (EditText)findViewById(R.id.field_account);
        field_password = (EditText)findViewById(R.id.field_password);
        code = (EditText)findViewById(R.id.code);

        btn_register_finish = (Button) findViewById(R.id.btn_register_finish);
        codebtn= findViewById(R.id.codebtn);
        changeTitle(getString(R.string.retrieve_password));
        showBack();

        // Must be set before any click can run, because both listeners and every validation alert
        // pass it; it refers to this same Activity.
        context =this;
        btn_register_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // length() counts raw characters, whitespace included, so an account of 8 spaces
                // passes here and is then stopped by the blank check in backActionaa. Each branch
                // shows one alert and returns, so only the first failing rule is reported.
                if(field_account.length()<8){
                    Tools.showAlert3(context,getString(R.string.username_is_too_short));
                    return;
                }else if(field_password.length()<8){
                    Tools.showAlert3(context,getString(R.string.password_length_must_be_less_than_8));
                    return;
                }else {
                    backActionaa();
                }
            }
        });


        codebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeAction();
            }
        });

    }

    Context context;

    /**
     * Only the account is checked here; the code field and the password are not needed to ask for
     * a code.
     */
    public void codeAction(){
        final String username= field_account.getText().toString();
        if(username == null|| username.trim().equals("")){
            Tools.showAlert3(context, getString(R.string.username_cannot_be_null));
            return;
        }

        // The countdown starts before the request is sent, and neither a failure nor an error code
        // stops it, so the button stays disabled for about 61 seconds in every case.
        waitCode();
        RequestBody formBody = new FormBody.Builder()
                .add("username", username)
                .build();
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(NetTools.BASEURL + "/blvcode")
                .post(formBody)
                .build();

        //step 3：创建 Call 对象
        Call call = client.newCall(request);
        //step 4: 开始异步请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // OkHttp runs callbacks on its own worker thread, so the alert is posted to the
                // main thread.
                AiForwodActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Tools.showAlert3(_context,""+e.getMessage());
                    }
                });
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // string() reads the whole body and closes it, so it is read once here, off the
                // main thread, and only the text is passed on. Any HTTP status reaches this point,
                // and a body that is not JSON ends in the JSONException branch.
                final String responseBody = response.body().string();
                AiForwodActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            JSONObject item = new JSONObject(responseBody);
                            // This int shadows the EditText field code inside this block. getInt
                            // throws JSONException when "code" is missing or not numeric, and the
                            // catch below handles that.
                            int code = item.getInt("code");
                            // On 100000 nothing is shown, so the running countdown is the only
                            // visible result.
                            if(code==100000){
                            }else if(code==100002){
                                Tools.showAlert3(_context,getString(R.string.username_does_not_exist));
                            }else if(code==100009){
                                Tools.showAlert3(_context,getString(R.string.please_enter_a_mobile_phone_or_mailbox));
                            }else if(code==100004){
                                Tools.showAlert3(_context,getString(R.string.password_error));
                            }else{
                                // Codes not listed are shown as the bare number; for example,
                                // 100006 shows "100006".
                                Tools.showAlert3(_context,""+code);
                            }

                        } catch (JSONException e) {
                            Tools.showAlert3(_context,""+e.getMessage());
                        }
                    }
                });

            }
        });

    }

    Dialog loadDialog;
    /**
     * Created on the main thread during construction with no Looper argument, so it uses the main
     * Looper and handleMessage may update codebtn. Message 100 carries the tick label in obj, and
     * message 101 restores the button.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 100){
                codebtn.setText(msg.obj+"");
                codebtn.setEnabled(false);
            }else if(msg.what == 101){
                codebtn.setEnabled(true);
                codebtn.setText(getString(R.string.get_code));
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Posts 61 ticks, from "60s" down to "0s", one second apart, then message 101. The button is
     * re-enabled about 61 seconds after the tap. An interrupt, sent at destroy, ends the ticks
     * without message 101.
     */
    public void waitCode(){
        // Each call replaces countdownThread, so onDestroy interrupts only the most recent thread.
        countdownThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int ci=60;
                while (ci>=0){
                    Message msg = new Message();
                    msg.what=100;
                    msg.obj=ci+"s";
                    // The tick is sent before the sleep, so "60s" shows at once, and the last tick
                    // "0s" is followed by one more second of sleep before message 101.
                    handler.sendMessage(msg);
                    ci--;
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
        // Null when no code was ever requested on this screen.
        if (countdownThread != null) {
            // The interrupt wakes the sleep, whose catch returns, so no message 101 follows.
            countdownThread.interrupt();
        }
        // Drops ticks already queued, so handleMessage does not touch codebtn after destroy. A
        // null token removes every message and callback of this Handler. The interrupt comes first
        // so the thread stops adding new ticks.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * Checks the account, the code and the password for blank text, in that order, and shows only
     * the first failure; it then posts all three to /changePwd. Values are sent untrimmed, so
     * leading or trailing spaces reach the server.
     */
    public void backActionaa(){
        final String username= field_account.getText().toString();
        if(username == null|| username.trim().equals("")){
            Tools.showAlert3(context, getString(R.string.username_cannot_be_null));
            return;
        }

        String vcode= code.getText().toString();
        if(vcode == null|| vcode.trim().equals("")){
            Tools.showAlert3(context, getString(R.string.code_cannot_be_null));
            return;
        }

        final String password = field_password.getText().toString();
        if(password== null || password.trim().equals("")){
            Tools.showAlert3(context, getString(R.string.password_cannot_be_null));
            return;
        }
        // Indeterminate and not cancelable, so the user cannot close it. Both callback paths
        // dismiss it on the main thread before any alert is shown.
        progressDialog =  ProgressDialog.show(this,  getString(R.string.prompt),
                getString(R.string.l_loading), true, false);
        //表单
        RequestBody formBody = new FormBody.Builder()
                .add("username", username)
                .add("password", password)
                .add("vcode",vcode)
                .build();
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(NetTools.BASEURL + "/changePwd")
                .post(formBody)
                .build();

        //step 3：创建 Call 对象
        Call call = client.newCall(request);
        //step 4: 开始异步请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                AiForwodActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Tools.showAlert3(_context,""+e.getMessage());
                    }
                });
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseBody = response.body().string();
                // Logs the full reply at error level under the tag "login".
                Log.e("login",responseBody);
                AiForwodActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();

                        try {
                            JSONObject item = new JSONObject(responseBody);
                            // Shadows the code EditText inside this block; a missing or
                            // non-numeric "code" jumps to the catch.
                            int code = item.getInt("code");

                            // "data" is optional; a reply without it still reaches the
                            // code checks below.
                            String data=  item.optString("data");
                            // On success an alert is shown and finish() closes this screen right
                            // away.
                            if(code==100000){
                                Tools.showAlert3(_context,getString(R.string.success));
                                finish();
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
                                // Any code not matched above is shown as its number.
                                Tools.showAlert3(_context,""+code);
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON, or that lacks "code", shows the parser's
                            // message.
                            Tools.showAlert3(_context,""+e.getMessage());
                        }
                    }
                });

            }
        });

    }

}
