// Stand-in for the Weibo Android SDK 4.x (not served by any registry): only the members this app calls.
// Plain: the Weibo sign-in service is not rebuilt.
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {

    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
