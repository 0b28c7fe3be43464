/*
 * Shows the verification-code help page in a WebView and lets page script open fast registration
 * through a JavaScript bridge.
 */
package com.zalderia.health.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;

public class CodeActivity extends BaseActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ai_code);
		init();
		initData();
	}
	private void init() {
		// NetTools.isMecare picks the bar style: dark status and navigation icons plus a visible
		// divider line, or otherwise a bar tinted by Tools.setBarColor.
		if (NetTools.isMecare()){
			ImmersionBar.with(this)
					.statusBarDarkFont(true, 0.2f)//原理：如果当前设备支持状态栏字体变色，会设置状态栏字体为黑色，如果当前设备不支持状态栏字体变色，会使当前状态栏加上透明度，否则不执行透明度
					.navigationBarDarkIcon(true, 0.2f) //原理：如果当前设备支持导航栏字体变色，会设置导航栏字体为黑色，如果当前设备不支持导航栏字体变色，会使当前导航栏加上透明度，否则不执行透明度
					.init();
			findViewById(R.id.view_line).setVisibility(View.VISIBLE);
		}else{
			Tools.setBarColor(this,findViewById(R.id.view));
		}
		webView = (WebView)findViewById(R.id.webview);
		changeTitle(getString(R.string.about_code));
		showBack();
	}
   @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
	private void initData() {
			// The page name ends in the lan string resource, so each language loads its own page.
			String cur_url = "https://static.health-app.example/app/policy/about/verification_code_" + getString(R.string.lan) + ".html";
        webView.loadUrl(cur_url);
		webView.getSettings().setJavaScriptEnabled(true);
		// Page scripts reach fastRegister through the name AndroidJs.
		webView.addJavascriptInterface(new AndroidJs(this), "AndroidJs");
	}

   public class AndroidJs {
	   private Context mContext;

	   public AndroidJs(Context context) {
		   mContext = context;
	   }

	   /**
	    * WebView calls this from page script on a background thread, not the UI thread. It opens
	    * FastRegisterActivity and finishes this activity, so back does not return to the help
	    * page.
	    */
	   @JavascriptInterface
	   public void fastRegister() {
		   mContext.startActivity(new Intent(CodeActivity.this, FastRegisterActivity.class));
		   CodeActivity.this.finish();
	   }

   }


	}
