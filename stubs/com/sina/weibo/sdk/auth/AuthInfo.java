// Stand-in for the Weibo Android SDK 4.x (not served by any registry): only the members this app calls.
// Plain: the Weibo sign-in service is not rebuilt.
package com.sina.weibo.sdk.auth;

import android.content.Context;

/** The app's key, redirect URL and scope (unused here: no sign-in service stands behind it). */
public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
