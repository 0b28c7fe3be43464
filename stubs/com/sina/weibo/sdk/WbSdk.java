// Stand-in for the Weibo Android SDK 4.x (not served by any registry): only the members this app calls.
// Plain: the Weibo sign-in service is not rebuilt.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {

    /** Nothing to set up: no sign-in service stands behind this stand-in. */
    public static void install(Context context, AuthInfo info) {
    }
}
