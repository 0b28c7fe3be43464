/*
 * Shows the sign-in screen and runs each way a user can get a session: account and password, a
 * guest account tied to a device UUID, and third-party providers whose results arrive as local
 * broadcasts. Each of these paths ends in an asynchronous POST to a login endpoint. On success,
 * its callback copies the returned profile (device id, token, nickname, avatar, age, sex, weight,
 * height) into preferences through the helper classes, marks the user logged in and opens
 * MainActivity. Button handlers that start a login first check an agreement flag stored in
 * preferences under IS_READ_PROTOCOL, not the checkbox view itself. The receiver is registered in
 * init and released in onDestroy, which also clears the provider singletons.
 */
package com.zalderia.health.login;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.MainActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.aidiagnosis.AIWebActivity;
import com.zalderia.health.login.facebook.FaceBookLogin;
import com.zalderia.health.login.google.GoogleLogin;
import com.zalderia.health.login.qq.QQLogin;
import com.zalderia.health.login.wechat.WeChatLogin;
import com.zalderia.health.login.weibo.WeiboLogin;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.MySharedPf;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.ToastUtil;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.UUIDUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private EditText field_account;
    private EditText field_password;
    /**
     * Shared by every network path. Each path shows a new dialog here, and its callback dismisses
     * whichever dialog is current. The guest path relies on this: the dialog opened in login is
     * dismissed by registerAccount's callback.
     */
    private ProgressDialog progressDialog;
    private CheckBox cb;
    /**
     * Preference key for whether the user accepted the agreement and privacy policy. The checkbox
     * listener writes it, each login button reads it before acting, and onResume copies it back
     * into the checkbox.
     */
    public final static String IS_READ_PROTOCOL = "isReadProtocol";

    /**
     * Created and registered in init and unregistered in onDestroy, so it hears provider result
     * actions only while this activity exists.
     */
    private MBroadcastReceiver mBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init branches on the same check. For this layout it wires only the jump button, and it
        // skips the title bar, locale switch and provider buttons.
        if (NetTools.isMecare()) {
            setContentView(R.layout.activity_ai_mecare_login);
            ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        } else {
            setContentView(R.layout.activity_ai_login);
            Tools.setBarColor(this, findViewById(R.id.view));
        }
        // init must run first because initData attaches a listener to cb, which only init looks
        // up.
        init();
        initData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1010) {
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }
    }

    /**
     * Looks up the shared views, wires the layout-specific controls and registers the broadcast
     * receiver for the six provider actions.
     */
    private void init() {
        cb = findViewById(R.id.cb);
        field_account = (EditText) findViewById(R.id.field_account);
        field_password = (EditText) findViewById(R.id.field_password);
        if (NetTools.isMecare()) {
            // Skipping login goes straight to MainActivity and closes this screen, with nothing
            // stored in preferences.
            findViewById(R.id.btn_jump).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goMain();
                }
            });
        } else {
            changeTitle(getString(R.string.login));
            showRightText(getString(R.string.skip), new MyOnClickListener() {
                @Override
                public void onClick(View v) {
                    goMain();
                }
            });
            TextView textView = findViewById(R.id.tv_no_account);
            // Upper-casing the language code makes "zh" match. Any Chinese locale, whatever its
            // region, shows login_in_china and the no-account text. Every other language hides
            // both and shows login_out_china.
            if (Locale.getDefault().getLanguage().toUpperCase().equals("ZH")) {
                textView.setVisibility(View.VISIBLE);
                findViewById(R.id.login_in_china).setVisibility(View.VISIBLE);
                findViewById(R.id.login_out_china).setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.GONE);
                findViewById(R.id.login_in_china).setVisibility(View.GONE);
                findViewById(R.id.login_out_china).setVisibility(View.VISIBLE);
            }
            // Each view gets its own OnClickListenerImpl, but the class keeps no state of its own,
            // so the action depends only on the clicked view's id.
            findViewById(R.id.is_show_password).setOnClickListener(new OnClickListenerImpl());
            findViewById(R.id.login_qq).setOnClickListener(new OnClickListenerImpl());
            findViewById(R.id.login_wechat).setOnClickListener(new OnClickListenerImpl());
            findViewById(R.id.login_weibo).setOnClickListener(new OnClickListenerImpl());
            findViewById(R.id.login_facebook).setOnClickListener(new OnClickListenerImpl());
            findViewById(R.id.login_google).setOnClickListener(new OnClickListenerImpl());
            findViewById(R.id.login_twitter).setOnClickListener(new OnClickListenerImpl());
        }
        mBroadcastReceiver = new MBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // These action strings must match the cases in MBroadcastReceiver.onReceive; an action
        // registered here but missing there would be dropped by its default branch.
        intentFilter.addAction("com.login.qq");
        intentFilter.addAction("com.login.wechat");
        intentFilter.addAction("com.login.weibo");
        intentFilter.addAction("com.login.facebook");
        intentFilter.addAction("com.login.google");
        intentFilter.addAction("com.login.twitter");
        // From API 33 a receiver for non-system broadcasts must declare whether it is exported.
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out. Older versions use the plain
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, intentFilter);
        }
    }

    /**
     * Wires the buttons common to both layouts, plus the agreement checkbox.
     */
    private void initData() {
        findViewById(R.id.btn_no_account_login).setOnClickListener(new OnClickListenerImpl());
        findViewById(R.id.btn_login).setOnClickListener(new OnClickListenerImpl());
        findViewById(R.id.tv_register).setOnClickListener(new OnClickListenerImpl());
        findViewById(R.id.tv_forgetPassword).setOnClickListener(new OnClickListenerImpl());
        findViewById(R.id.tv_user_agreement).setOnClickListener(new OnClickListenerImpl());
        findViewById(R.id.tv_protocal).setOnClickListener(new OnClickListenerImpl());
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The choice is saved at once, so the flag outlives this screen and is the value
                // every login button reads, not cb.isChecked().
                SPUtils.put(LoginActivity.this, IS_READ_PROTOCOL, b);
            }
        });
    }

    /**
     * Dispatches all button clicks by view id. Login buttons act at once; navigation buttons only
     * build an Intent, which is started after the switch.
     */
    private class OnClickListenerImpl implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Stays null for every case except the four navigation ones, so the check after the
            // switch starts at most one activity.
            Intent intent = null;
            switch (v.getId()) {
                case R.id.btn_no_account_login:
                    // Guest login. Without the saved agreement flag, the user gets a toast and no
                    // request is sent.
                    if ((Boolean) SPUtils.get(LoginActivity.this, IS_READ_PROTOCOL, false))
                        login();
                    else
                        Toast.makeText(LoginActivity.this, getString(R.string.please_read_protocol), Toast.LENGTH_SHORT).show();
                    break;
                case R.id.btn_login:
                    // Account and password login, gated on the same flag.
                    if ((Boolean) SPUtils.get(LoginActivity.this, IS_READ_PROTOCOL, false))
                        loginNet();
                    else
                        Toast.makeText(LoginActivity.this, getString(R.string.please_read_protocol), Toast.LENGTH_SHORT).show();
                    break;

                case R.id.tv_register:

                    intent = new Intent(LoginActivity.this, RegisterActivity.class);
                    break;
                case R.id.tv_forgetPassword:
                    intent = new Intent(LoginActivity.this, ForwodActivity.class);
                    break;
                case R.id.tv_user_agreement:
                    // The page path is built from the flavor name and a language suffix. When the
                    // lan string resource equals "cn" the cn page is used; any other value picks
                    // en.
                    intent = new Intent(LoginActivity.this, AIWebActivity.class)
                            .putExtra("title", getString(R.string.webview_user_agreement))
                            .putExtra("url", "https://staticpage.vendor.example/app/policy/" + NetTools.getNameFromFlavor() + "/user_agreement_smart_" + (getString(R.string.lan).equals("cn") ? "cn" : "en") + ".html");
                    break;
                case R.id.tv_protocal:
                    // Same construction as the user agreement, but for the privacy policy page.
                    intent = new Intent(LoginActivity.this, AIWebActivity.class)
                            .putExtra("title", getString(R.string.webview_protocal))
                            .putExtra("url", "https://staticpage.vendor.example/app/policy/" + NetTools.getNameFromFlavor() + "/privacy_policy_smart_" + (getString(R.string.lan).equals("cn") ? "cn" : "en") + ".html");
                    break;
                case R.id.is_show_password:
                    // is_show records whether the password is currently shown. The icon and the
                    // transformation method are switched together so they stay in step.
                    // HideReturnsTransformationMethod displays the text as typed.
                    if (is_show) {
                        is_show = false;
                        ImageView imageView = (ImageView) findViewById(R.id.is_show_password);
                        imageView.setImageResource(R.mipmap.invisible_password);
                        field_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else {
                        is_show = true;
                        ImageView imageView = (ImageView) findViewById(R.id.is_show_password);
                        imageView.setImageResource(R.mipmap.visible_password);
                        field_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }
                    break;
                case R.id.login_qq:
                    // Provider logins check the same agreement flag, then hand off to the
                    // provider's singleton; this handler does nothing more.
                    if ((Boolean) SPUtils.get(LoginActivity.this, IS_READ_PROTOCOL, false)) {
                        QQLogin.getInstance(LoginActivity.this).qqLogin();
                    } else {
                        Toast.makeText(LoginActivity.this, getString(R.string.please_read_protocol), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.login_wechat:
                    if ((Boolean) SPUtils.get(LoginActivity.this, IS_READ_PROTOCOL, false))
                        WeChatLogin.getInstance(LoginActivity.this).loginWeChat();
                    else
                        Toast.makeText(LoginActivity.this, getString(R.string.please_read_protocol), Toast.LENGTH_SHORT).show();
                    break;
                case R.id.login_weibo:
                    if ((Boolean) SPUtils.get(LoginActivity.this, IS_READ_PROTOCOL, false))
                        WeiboLogin.getInstance(LoginActivity.this).Wblogin();
                    else
                        Toast.makeText(LoginActivity.this, getString(R.string.please_read_protocol), Toast.LENGTH_SHORT).show();
                    break;
                case R.id.login_facebook:
                    if ((Boolean) SPUtils.get(LoginActivity.this, IS_READ_PROTOCOL, false))
                        FaceBookLogin.getInstance(LoginActivity.this).login();
                    else
                        Toast.makeText(LoginActivity.this, getString(R.string.please_read_protocol), Toast.LENGTH_SHORT).show();
                    break;
                case R.id.login_google:
                    if ((Boolean) SPUtils.get(LoginActivity.this, IS_READ_PROTOCOL, false)) {
                        // 1435 is the request code passed to GoogleLogin; onActivityResult matches
                        // this same number to route the result back to it.
                        String CLIENT_ID = getString(R.string.client_id);
                        GoogleLogin.getInstance(LoginActivity.this).login(CLIENT_ID, 1435);
                    } else
                        Toast.makeText(LoginActivity.this, getString(R.string.please_read_protocol), Toast.LENGTH_SHORT).show();
                    break;
            }
            // Only the navigation cases reach this with a non-null intent; the login cases have
            // already acted or shown a toast.
            if (intent != null)
                startActivity(intent);
        }
    }

    /**
     * Trims both fields before checking them. An input of only spaces becomes "" and is rejected
     * with an alert before any dialog or request starts.
     */
    public void loginNet() {
        final String account = field_account.getText().toString().trim();
        final String password = field_password.getText().toString().trim();
        if (account.equals("")) {
            Tools.showAlert3(_context, getString(R.string.username_cannot_be_null));
            return;
        }

        if (password.equals("")) {
            Tools.showAlert3(_context, getString(R.string.password_cannot_be_null));
            return;
        }

        // The dialog is indeterminate and not cancelable, so it stays up until the callback
        // dismisses it.
        progressDialog = ProgressDialog.show(LoginActivity.this, getString(R.string.prompt), getString(R.string.l_loading), true, false);
        Map<String, String> map = new HashMap<>();
        map.put("username", account);
        map.put("password", password);

        // Only onSuccess is overridden here; the response arrives as a string and is parsed below.
        HttpUtils.getInstance().postMsgAsynHttp(this, "https://web-api.vendor.example/smartam/login", map, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                // Dismissing before parsing means a null response or a parse failure still clears
                // the dialog and leaves the user on this screen.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (response == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    // Any missing key or wrong type throws into the catch below. In that case
                    // saveLogin and goMain never run, and any values already saved stay saved.
                    String uId = json.getJSONObject("data").getString("devId");
                    MySharedPf.getInstance(getApplicationContext()).setUid(uId);
                    // This path saves the account as typed (trimmed) under "phonexxx"; the other
                    // paths save data.username from the response.
                    Tools.saveString("phonexxx", field_account.getText().toString().trim(), _context);
                    JSONObject data = json.getJSONObject("data");
                    SPUtils.put(_context, "token", data.getString("token"));
                    SPUtils.put(_context, "nickname", data.getString("nickname"));
                    SPUtils.put(_context, "headimg", data.getString("headimg"));
                    Tools.saveAge(data.getInt("age"), LoginActivity.this);
                    Tools.saveSex(data.getInt("sex"), LoginActivity.this);
                    Tools.saveKg(data.getInt("weight"), LoginActivity.this);
                    // Converts kilograms to pounds by dividing by 0.45, and the added 0.5 makes
                    // the int cast round to nearest. For example, 70 kg gives 155.56 + 0.5 =
                    // 156.06, saved as 156.
                    Tools.saveLbKg((int) (data.getInt("weight") / 0.45f + 0.5f), LoginActivity.this);
                    Tools.saveCm(data.getInt("height"), LoginActivity.this);
                    // Set only after every profile field has been read without error.
                    Tools.saveLogin(true, _context);
                    Tools.showAlert3(_context, getString(R.string.login_success));
                    goMain();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * finish() removes this screen, so Back from MainActivity does not return here.
     */
    public void goMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }


    /**
     * Time of the last Back press that showed the exit toast; 0 makes the first press always show
     * the toast.
     */
    private long exitTime = 0;

    /**
     * Back must be pressed twice within 2000 ms to close the screen. A press at t shows the toast
     * and records t. A second press at t+1500 finishes the activity, while one at t+2500 only
     * shows the toast again. Requiring repeat count 0 ignores the auto-repeat events from holding
     * the key down.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), getString(R.string.login_press_again_back), Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        } else {
            // All other keys keep the default handling.
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Whether the password field currently shows plain text; only the is_show_password click
     * toggles it.
     */
    private boolean is_show = false;

    /**
     * Guest login using a device UUID as the username. If UUIDUtils returns null, the method
     * returns before any dialog is shown.
     */
    public void login() {
        String uuid = UUIDUtils.generateUUID(this);
        if (uuid == null) return;
        progressDialog = ProgressDialog.show(LoginActivity.this, getString(R.string.prompt), getString(R.string.l_loading), true, false);
        Map<String, String> post = new HashMap<>();
        post.put("username", uuid);
        post.put("password", "12345678");
        HttpUtils.getInstance().postMsgAsynHttp(100, this, "https://web-api.vendor.example/smartam/login", post, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                // "1" means the guest account does not exist yet
                if (response != null && response.equals("1")) {
                    // The dialog stays up on this branch. registerAccount's callback dismisses it,
                    // so the user sees one loading state across both requests.
                    registerAccount();
                    return;
                }
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                // Any other response, null included, first dismisses the dialog and is then
                // handled like the account login response.
                if (response == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject data = json.getJSONObject("data");
                    MySharedPf.getInstance(getApplicationContext()).setUid(data.getString("devId"));
                    SPUtils.put(LoginActivity.this, "token", data.getString("token"));
                    Tools.saveString("phonexxx", data.getString("username"), LoginActivity.this);
                    SPUtils.put(_context, "token", data.getString("token"));
                    SPUtils.put(_context, "nickname", data.getString("nickname"));
                    SPUtils.put(_context, "headimg", data.getString("headimg"));
                    Tools.saveAge(data.getInt("age"), LoginActivity.this);
                    Tools.saveSex(data.getInt("sex"), LoginActivity.this);
                    Tools.saveKg(data.getInt("weight"), LoginActivity.this);
                    Tools.saveLbKg((int) (data.getInt("weight") / 0.45f + 0.5f), LoginActivity.this);
                    Tools.saveCm(data.getInt("height"), LoginActivity.this);
                    Tools.saveLogin(true, _context);
                    Tools.showAlert3(_context, getString(R.string.login_success));
                    goMain();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Creates the guest account after the login endpoint replied "1", then saves the returned
     * profile as the other paths do. It calls generateUUID again for the username rather than
     * taking it from login.
     */
    private void registerAccount() {
        Map<String, String> post = new HashMap<>();
        post.put("username", UUIDUtils.generateUUID(this));
        post.put("password", "12345678");
        post.put("vcode", "223355");
        post.put("device", "2");
        HttpUtils.getInstance().postMsgAsynHttp(this, "https://web-api.vendor.example/smartam/register", post, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (response == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject data = json.getJSONObject("data");
                    MySharedPf.getInstance(getApplicationContext()).setUid(data.getString("devId"));
                    SPUtils.put(LoginActivity.this, "token", data.getString("token"));
                    Tools.saveString("phonexxx", data.getString("username"), LoginActivity.this);
                    SPUtils.put(_context, "token", data.getString("token"));
                    // The nickname comes from a string resource, not from the response.
                    SPUtils.put(_context, "nickname", getString(R.string.login_default_nick_name));
                    SPUtils.put(_context, "headimg", data.getString("headimg"));
                    Tools.saveAge(data.getInt("age"), LoginActivity.this);
                    Tools.saveSex(data.getInt("sex"), LoginActivity.this);
                    Tools.saveKg(data.getInt("weight"), LoginActivity.this);
                    Tools.saveLbKg((int) (data.getInt("weight") / 0.45f + 0.5f), LoginActivity.this);
                    Tools.saveCm(data.getInt("height"), LoginActivity.this);
                    Tools.saveLogin(true, LoginActivity.this);
                    Tools.showAlert3(LoginActivity.this, getString(R.string.login_success));
                    // Sends the saved profile back to the server with the nickname "Guests" and an
                    // empty device name. The response is ignored, and goMain runs right away
                    // without waiting for it.
                    Map<String, String> map = new HashMap<>();
                    map.put("token", data.getString("token"));
                    map.put("age", "" + data.getInt("age"));
                    // Reads back the device id saved a few lines above, so it must come after
                    // setUid.
                    map.put("devId", MySharedPf.getInstance(getApplicationContext()).getUid());
                    map.put("deviceName", "");
                    map.put("height", "" + data.getInt("height"));
                    map.put("nickName", "Guests");
                    map.put("sex", "" + data.getInt("sex"));
                    map.put("weight", "" + data.getInt("weight"));
                    HttpUtils.getInstance().postMsgAsynHttp(LoginActivity.this, "https://web-api.vendor.example/smartam/updateUserInfo", map, new HttpUtils.HttpCallback() {
                        @Override
                        public void onSuccess(String s) {

                        }
                    });
                    goMain();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Copies the saved flag back into the checkbox each time the screen resumes, so the view
        // matches the value the login buttons check.
        cb.setChecked((Boolean) SPUtils.get(LoginActivity.this, IS_READ_PROTOCOL, false));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in init; each onCreate registers once and each onDestroy
        // unregisters once.
        unregisterReceiver(mBroadcastReceiver);
        // Releases the provider singletons once this screen is gone.
        clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes each result by request code: the numbers checked here are matched to the QQ,
        // Weibo and Google handlers in that order. 1435 is the same code given to GoogleLogin in
        // the click handler.
        if (requestCode == 11101) {
            QQLogin.getInstance(LoginActivity.this).setCallBack(requestCode, resultCode, data);
        } else if (requestCode == 32973) {
            WeiboLogin.getInstance(LoginActivity.this).setCallBack(requestCode, resultCode, data);
        } else if (requestCode == 1435) {
            GoogleLogin.getInstance(LoginActivity.this).callBack(requestCode, data, 1435);
        } else {
            // Any request code not matched above goes to the Facebook callback manager.
            FaceBookLogin.getInstance(LoginActivity.this).getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
        System.out.println("chong------------requestCode==" + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Turns a provider result broadcast into a server login. It maps the action to a loginType
     * value and requires both token extras before calling otherLogin.
     */
    private class MBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            // A broadcast with no action is ignored without a toast.
            if (intent == null || intent.getAction() == null) return;
            Map<String, String> map = new HashMap<>();
            // Each registered action sets a fixed loginType string for the OAuth endpoint; an
            // action not listed returns without sending anything.
            switch (intent.getAction()) {
                case "com.login.qq":
                    map.put("loginType", "10");
                    break;
                case "com.login.wechat":
                    map.put("loginType", "20");
                    break;
                case "com.login.weibo":
                    map.put("loginType", "70");
                    break;
                case "com.login.facebook":
                    map.put("loginType", "30");
                    break;
                case "com.login.twitter":
                    map.put("loginType", "40");
                    break;
                case "com.login.google":
                    map.put("loginType", "60");
                    break;
                default:
                    return;
            }
            // Both extras must be present. The "openID" extra is sent under the key "openId". If
            // either extra is missing, the user sees the login-failed toast and no request is
            // made.
            if (intent.getStringExtra("accessToken") != null && intent.getStringExtra("openID") != null) {
                map.put("accessToken", intent.getStringExtra("accessToken"));
                map.put("openId", intent.getStringExtra("openID"));
                map.put("device", "2");
                otherLogin(map);
            } else {
                ToastUtil.getInstance(LoginActivity.this).getToast(getString(R.string.login_failed));
            }
        }
    }

    /**
     * Posts the provider credentials from MBroadcastReceiver and saves the returned profile the
     * same way the other paths do.
     */
    private void otherLogin(Map map) {
        if (map == null) return;
        progressDialog = ProgressDialog.show(LoginActivity.this, getString(R.string.prompt), getString(R.string.l_loading), true, false);
        HttpUtils.getInstance().postMsgAsynHttp(this, "https://oauth-app.vendor.example/smartam/oauth/login", map, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                // The dialog is dismissed only while the activity is not finishing.
                if (!isFinishing() && progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (response == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject data = json.getJSONObject("data");
                    MySharedPf.getInstance(getApplicationContext()).setUid(data.getString("devId"));
                    // Unlike loginNet, the saved account comes from data.username in the response.
                    Tools.saveString("phonexxx", data.getString("username"), LoginActivity.this);
                    SPUtils.put(_context, "token", data.getString("token"));
                    SPUtils.put(_context, "nickname", data.getString("nickname"));
                    SPUtils.put(_context, "headimg", data.getString("headimg"));
                    Tools.saveAge(data.getInt("age"), LoginActivity.this);
                    Tools.saveSex(data.getInt("sex"), LoginActivity.this);
                    Tools.saveKg(data.getInt("weight"), LoginActivity.this);
                    Tools.saveLbKg((int) (data.getInt("weight") / 0.45f + 0.5f), LoginActivity.this);
                    Tools.saveCm(data.getInt("height"), LoginActivity.this);
                    Tools.saveLogin(true, _context);
                    Tools.showAlert3(_context, getString(R.string.login_success));
                    goMain();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each provider singleton is cleared only if it was created; a provider that was never used
     * leaves its static field null.
     */
    private void clear() {
        if (QQLogin.qqLogin != null)
            QQLogin.qqLogin.clear();
        if (WeChatLogin.weChatLogin != null)
            WeChatLogin.weChatLogin.clear();
        if (WeiboLogin.weiboLogin != null)
            WeiboLogin.weiboLogin.clear();
        if (FaceBookLogin.faceBookLogin != null)
            FaceBookLogin.faceBookLogin.clear();
        if (GoogleLogin.googleLogin != null)
            GoogleLogin.googleLogin.clear();
    }


    /**
     * Shows a short toast for each Facebook outcome. It saves no preferences and does not call
     * otherLogin.
     */
    private class FaceBookCallBackImpl implements FacebookCallback<LoginResult> {

        @Override
        public void onSuccess(LoginResult loginResult) {
            Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(LoginActivity.this, "登录取消", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(FacebookException e) {
            Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
        }
    }

}
