package com.zalderia.health.login.facebook;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zalderia.health.R;

import java.util.Collections;

/**
 * Facebook sign-in through the Facebook login SDK. A success is broadcast as "com.login.facebook"
 * with "accessToken" and "openID" (the user id), as WeiboLogin does for Weibo.
 */
public class FaceBookLogin {

    public static FaceBookLogin faceBookLogin;

    private Activity context;
    private CallbackManager callbackManager;
    private boolean registered;

    /**
     * The first activity passed is kept until clear(); later calls with another activity get the
     * same instance and context.
     */
    public static FaceBookLogin getInstance(Activity activity) {
        if (faceBookLogin == null) {
            faceBookLogin = new FaceBookLogin(activity);
        }
        return faceBookLogin;
    }

    private FaceBookLogin(Activity activity) {
        this.context = activity;
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * The LoginManager callback is registered here, on the first sign-in, so an instance made only
     * to forward an activity result does not need the Facebook SDK set up.
     */
    public void login() {
        if (!registered) {
            LoginManager.getInstance().registerCallback(callbackManager, new SelfFacebookCallback());
            registered = true;
        }
        LoginManager.getInstance().logInWithReadPermissions(context, Collections.singletonList("public_profile"));
    }

    /** The host activity forwards its results to this manager. */
    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public void clear() {
        if (registered) {
            LoginManager.getInstance().unregisterCallback(callbackManager);
            registered = false;
        }
        faceBookLogin = null;
    }

    private class SelfFacebookCallback implements FacebookCallback<LoginResult> {
        @Override
        public void onSuccess(LoginResult loginResult) {
            Toast.makeText(context, context.getString(R.string.authorization_succeeded), Toast.LENGTH_SHORT).show();
            AccessToken token = loginResult.getAccessToken();
            context.sendBroadcast(new Intent("com.login.facebook")
                    .setPackage(context.getPackageName())
                    .putExtra("accessToken", token.getToken())
                    .putExtra("openID", token.getUserId()));
        }

        @Override
        public void onCancel() {
            Toast.makeText(context, context.getString(R.string.authorization_cancle), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(FacebookException error) {
            Toast.makeText(context, context.getString(R.string.authorization_failed), Toast.LENGTH_SHORT).show();
        }
    }
}
