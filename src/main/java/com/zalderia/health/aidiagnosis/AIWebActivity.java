/*
 * Opens the "url" extra, after passing it through HttpUtils.redirect, in an embedded WebView
 * titled with the "title" extra.
 */
package com.zalderia.health.aidiagnosis;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.tools.HttpUtils;

/**
 * A web page in a WebView: the extras "title" (bar title) and "url" (the page).
 */
public class AIWebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_protocol);
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        changeTitle(getIntent().getStringExtra("title"));
        showBack();
        WebView webView = findViewById(R.id.webview);
        // Pages that need scripts would not run without this setting.
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(HttpUtils.redirect(getIntent().getStringExtra("url")));
    }
}
