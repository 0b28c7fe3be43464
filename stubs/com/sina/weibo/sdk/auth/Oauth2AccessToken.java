// Stand-in for the Weibo Android SDK 4.x (not served by any registry): only the members this app calls.
// Plain: the Weibo sign-in service is not rebuilt.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {

    private final String token;
    private final String uid;

    public Oauth2AccessToken(String token, String uid) {
        this.token = token;
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }
}
