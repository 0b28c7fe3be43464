package com.zalderia.health.login.wechat;

import android.app.Activity;
import android.widget.Toast;

import com.zalderia.health.R;

/**
 * WeChat sign-in. A sign-in cannot start and is reported as failed; no result comes back (the
 * branch calling this does not run while NetTools.isMecare() is true). A success would be broadcast as "com.login.wechat" with "accessToken" and
 * "openID", as WeiboLogin does.
 */
public class WeChatLogin {

    public static WeChatLogin weChatLogin;

    private Activity context;

    /**
     * The first activity passed is kept until clear(); later calls with another activity get the
     * same instance and context.
     */
    public static WeChatLogin getInstance(Activity activity) {
        if (weChatLogin == null) {
            weChatLogin = new WeChatLogin(activity);
        }
        return weChatLogin;
    }

    private WeChatLogin(Activity activity) {
        this.context = activity;
    }

    public void loginWeChat() {
        Toast.makeText(context, context.getString(R.string.authorization_failed), Toast.LENGTH_SHORT).show();
    }

    public void clear() {
        weChatLogin = null;
    }
}
