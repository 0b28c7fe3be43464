/*
 * Shows the privacy policy page in a web view: onCreate sets the layout, then init styles the
 * system bars and finds the WebView, then initData builds the policy URL and loads it; init must
 * run first because initData uses the webView field.
 */
package com.zalderia.health.login;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;

public class ProtocolActivity extends BaseActivity {
    /**
     * Assigned in init; still null if initData runs before init.
     */
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_protocol);
        init();
        initData();
    }

    private void init() {
        showBack();
        changeTitle(getString(R.string.label_protocal));
        // Mecare builds get dark bar icons through ImmersionBar; other builds colour the view with
        // id view instead.
        if (NetTools.isMecare()){
            ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        }else{
            Tools.setBarColor(this,findViewById(R.id.view));
        }
        webView = (WebView) findViewById(R.id.webview);

    }

    private void initData() {
        String url;
        String ds = NetTools.BASESTATICURL+"/app/policy";
        if (NetTools.isMecare()) {
            // Example: with lan "cn" this gives BASESTATICURL +
            // "/app/policy/privacy_policy_mecare_cn.html"; any other lan value selects the "en"
            // page.
            url = ds + "/privacy_policy_mecare_" + (getString(R.string.lan).equals("cn") ? "cn" : "en") + ".html";
            // The divider line is shown only in the Mecare branch.
            findViewById(R.id.view_line).setVisibility(View.VISIBLE);
        } else {
            url = ds + "/privacy_policy_smart_" + (getString(R.string.lan).equals("cn") ? "cn" : "en") + ".html";
        }
        webView.loadUrl(url);
    }
}
