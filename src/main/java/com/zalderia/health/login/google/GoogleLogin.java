package com.zalderia.health.login.google;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.zalderia.health.R;

/**
 * Google sign-in. A sign-in cannot start and is reported as failed; no result comes back (the
 * branch calling this does not run while NetTools.isMecare() is true). A success would be broadcast as "com.login.google" with "accessToken" and
 * "openID", as WeiboLogin does.
 */
public class GoogleLogin {

    public static GoogleLogin googleLogin;

    private Activity context;

    /**
     * The first activity passed is kept until clear(); later calls with another activity get the
     * same instance and context.
     */
    public static GoogleLogin getInstance(Activity activity) {
        if (googleLogin == null) {
            googleLogin = new GoogleLogin(activity);
        }
        return googleLogin;
    }

    private GoogleLogin(Activity activity) {
        this.context = activity;
    }

    /** clientId is the app's OAuth client id (R.string.client_id); requestCode the result code used. */
    public void login(String clientId, int requestCode) {
        Toast.makeText(context, context.getString(R.string.authorization_failed), Toast.LENGTH_SHORT).show();
    }

    /** Activity results of the sign-in request code; none can arrive, since no sign-in starts. */
    public void callBack(int requestCode, Intent data, int signInRequestCode) {
    }

    public void clear() {
        googleLogin = null;
    }
}
