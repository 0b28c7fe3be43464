// Stand-in for the Weibo Android SDK 4.x (not served by any registry): only the members this app calls.
// Plain: the Weibo sign-in service is not rebuilt.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

/**
 * Client sign-in: without the Weibo client it reports "not install weibo client!!!!!"; with it,
 * it reports that client sign-in is not available in this build. authorizeCallBack turns a
 * returned result (extras "access_token", "uid") into the listener's answer.
 */
public class SsoHandler {

    public static final int REQUEST_CODE_SSO_AUTH = 32973;
    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    private final Activity activity;
    private WbAuthListener listener;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorizeClientSso(WbAuthListener listener) {
        this.listener = listener;
        if (!isClientInstalled()) {
            listener.onFailure(new WbConnectErrorMessage("not install weibo client!!!!!"));
        } else {
            listener.onFailure(new WbConnectErrorMessage("client sign-in is not available in this build"));
        }
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (listener == null || requestCode != REQUEST_CODE_SSO_AUTH) return;
        if (resultCode == Activity.RESULT_OK && data != null
                && data.getStringExtra("access_token") != null && data.getStringExtra("uid") != null) {
            listener.onSuccess(new Oauth2AccessToken(data.getStringExtra("access_token"), data.getStringExtra("uid")));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.cancel();
        } else {
            listener.onFailure(new WbConnectErrorMessage("sign-in failed"));
        }
    }

    private boolean isClientInstalled() {
        try {
            activity.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
