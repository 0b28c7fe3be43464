package com.zalderia.health.login.qq;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.zalderia.health.R;

/**
 * QQ sign-in. A sign-in cannot start and is reported as failed; no result comes back (the
 * branch calling this does not run while NetTools.isMecare() is true). A success would be broadcast as "com.login.qq" with "accessToken" and
 * "openID", as WeiboLogin does.
 */
public class QQLogin {

    public static QQLogin qqLogin;

    private Activity context;

    /**
     * The first activity passed is kept until clear(); later calls with another activity get the
     * same instance and context.
     */
    public static QQLogin getInstance(Activity activity) {
        if (qqLogin == null) {
            qqLogin = new QQLogin(activity);
        }
        return qqLogin;
    }

    private QQLogin(Activity activity) {
        this.context = activity;
    }

    public void qqLogin() {
        Toast.makeText(context, context.getString(R.string.authorization_failed), Toast.LENGTH_SHORT).show();
    }

    /** Activity results of request code 11101; none can arrive, since no sign-in starts. */
    public void setCallBack(int requestCode, int resultCode, Intent data) {
    }

    public void clear() {
        qqLogin = null;
    }
}
