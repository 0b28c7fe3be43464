/*
 * Runs Weibo client single sign-on for an activity and reports the outcome through toasts and an
 * app-local broadcast. getInstance builds one shared instance, which registers the app with the
 * Weibo SDK and creates the SSO handler and listener. Wblogin starts authorization, and the host
 * activity must forward its results to setCallBack so the handler can finish. clear drops the
 * handler, the listener and the shared reference.
 */
package com.zalderia.health.login.weibo;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.zalderia.health.R;

public class WeiboLogin {


    public static final int REQUEST_CODE_WB = 32973;

    private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";

    private static final String REDIRECT_URL = "http://www.sina.com";

    private static final String SCOPE = "email," + "direct_messages_read,direct_messages_write," + "friendships_groups_read,friendships_groups_write," + "statuses_to_me_read," + "follow_app_official_microblog," + "invitation_write";


    private Activity context;
    private SsoHandler ssoHandler;
    private SelfWbAuthListener selfWbAuthListener;
    /**
     * Shared instance, which only clear() sets back to null.
     */
    public static WeiboLogin weiboLogin;

    /**
     * The activity is used only when no instance exists, so a later call with a different activity
     * still gets the first one's context.
     */
    public static WeiboLogin getInstance(Activity activity) {
        if (weiboLogin == null) {
            weiboLogin = new WeiboLogin(activity);
        }
        return weiboLogin;
    }

    private WeiboLogin(Activity activity) {
        this.context = activity;
        AuthInfo authInfo = new AuthInfo(activity, APP_KEY, REDIRECT_URL, SCOPE);
        WbSdk.install(activity, authInfo);
        ssoHandler = new SsoHandler(activity);
        selfWbAuthListener = new SelfWbAuthListener();
    }

    public void Wblogin() {
        // With no context it clears state instead of starting; otherwise it recreates any handler
        // or listener nulled by clear() before authorizing.
        if (context == null) {
            clear();
            return;
        }
        if (selfWbAuthListener == null) {
            selfWbAuthListener = new SelfWbAuthListener();
        }
        if (ssoHandler == null) {
            this.ssoHandler = new SsoHandler(context);
        }
        ssoHandler.authorizeClientSso(selfWbAuthListener);
    }


    /**
     * Takes the activity's result arguments; they are ignored after clear() until Wblogin
     * recreates the handler.
     */
    public void setCallBack(int i, int i1, Intent intent) {
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(i, i1, intent);
        }
    }

    public void clear() {
        ssoHandler = null;
        selfWbAuthListener = null;
        weiboLogin = null;
    }

    private class SelfWbAuthListener implements WbAuthListener {
        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            Toast.makeText(context, context.getString(R.string.authorization_succeeded), Toast.LENGTH_SHORT).show();
            try {
                // setPackage limits delivery to receivers in this app; the extras carry the token
                // string and the uid under openID.
                context.sendBroadcast(new Intent("com.login.weibo")
                        .setPackage(context.getPackageName())
                        .putExtra("accessToken", token.getToken())
                        .putExtra("openID", token.getUid()));
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, context.getString(R.string.login_unknown_error), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void cancel() {
            Toast.makeText(context, context.getString(R.string.authorization_cancle), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            // A missing client is recognized only by this exact message text; any other error gets
            // the generic failure toast.
            if (errorMessage.getErrorMessage().equals("not install weibo client!!!!!")) {
                Toast.makeText(context, context.getString(R.string.you_have_not_installed_the_weibo_client), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, context.getString(R.string.authorization_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
