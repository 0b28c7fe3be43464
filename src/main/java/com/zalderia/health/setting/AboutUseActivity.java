/*
 * Shows the about screen: the app version, the current cache size, and entry points for firmware
 * recovery, device update, app update checking, the two policy web pages and account deletion.
 * onCreate styles the bars, fills in the title and version, then attaches one shared click
 * listener to every row. The account-deletion row is hidden when no login is stored. onResume
 * refreshes the cache size each time the screen returns, and the clear-cache dialog refreshes it
 * again after clearing. Clearing the cache and deleting the account both use the same
 * confirm-dialog layout before acting, and a deletion that gets a non-null reply broadcasts a
 * logout and closes the screen.
 */
package com.zalderia.health.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.aidiagnosis.AIWebActivity;
import com.zalderia.health.tools.CacheUtil;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.UpdateVersionService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AboutUseActivity extends BaseActivity {

    /**
     * Shows the total cache size. It is looked up in init, which onCreate runs before onResume
     * reads it, and it is updated again after a clear.
     */
    private TextView tv_clear_cache_size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abouta);
        // When NetTools.isMecare is true, the immersion library sets dark status and navigation
        // icons; otherwise the shared Tools helper colours the view placeholder.
        if(NetTools.isMecare()){
            ImmersionBar.with(this)
                    .statusBarDarkFont(true, 0.2f)
                    .navigationBarDarkIcon(true, 0.2f)
                    .init();
        }else{
            Tools.setBarColor(AboutUseActivity.this, findViewById(R.id.view));
        }
        init();
        setListener();
    }

    private void init() {
        changeTitle(getString(R.string.about_us));
        showBack();
        tv_clear_cache_size = findViewById(R.id.tv_clear_cache_size);
        ((TextView) findViewById(R.id.findtxt)).setText(getAppInfo());
    }

    private void setListener() {
        // Every row shares one listener type that switches on the view id, so a new row needs both
        // a registration here and a case in OnClickListenerImpl.
        findViewById(R.id.restore).setOnClickListener(new OnClickListenerImpl());
        findViewById(R.id.ll_dfu).setOnClickListener(new OnClickListenerImpl());
        findViewById(R.id.about_app_version).setOnClickListener(new OnClickListenerImpl());
        findViewById(R.id.ll_clear_cache).setOnClickListener(new OnClickListenerImpl());
        findViewById(R.id.tv_protocal).setOnClickListener(new OnClickListenerImpl());
        findViewById(R.id.tv_user_agreement).setOnClickListener(new OnClickListenerImpl());
        findViewById(R.id.destroy_account).setOnClickListener(new OnClickListenerImpl());
        // The deletion row is removed from layout entirely (GONE) when no login is recorded, so
        // logged-out users never reach destroyAccount.
        if(!Tools.readLogin(this)) findViewById(R.id.destroy_account).setVisibility(View.GONE);
    }

    private void checkedVersion() {
        // Hands the remote version descriptor to the singleton update service, which does the
        // comparison and any prompting itself.
        UpdateVersionService.getInstance().checkUpdate("https://static.vendor.example/app/app_version.xml", this, true);
    }

    /**
     * Reads versionName from the package manager for this app's own package; on any exception it
     * logs and falls back to the literal "1.0".
     */
    private String getAppInfo() {
        try {
            String pkName = this.getPackageName();
            String versionName = getPackageManager().getPackageInfo(
                    pkName, 0).versionName;
            int versionCode = getPackageManager()
                    .getPackageInfo(pkName, 0).versionCode;
            return versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "1.0";
    }

    @Override
    protected void onResume() {
        super.onResume();
        //当前页面初始化缓存大小显示
        tv_clear_cache_size.setText(CacheUtil.getTotalCacheSize(this));
    }

    /**
     * Single handler for all rows registered in setListener, dispatching on the clicked view's id.
     */
    private class OnClickListenerImpl implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.restore:
                    // Recovery needs the file at Tools.getFilePath. A null path and a path with no
                    // file show the same no-device-software toast, and only an existing file opens
                    // RecoveryActivity.
                    String path = Tools.getFilePath(AboutUseActivity.this);
                    if (path != null) {
                        boolean islog = false;
                        File files = new File(path);
                        if (files.exists()) {
                            islog = true;
                        }
                        if (islog) {
                            Intent intent = new Intent(AboutUseActivity.this, RecoveryActivity.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(AboutUseActivity.this, getString(R.string.no_device_soft), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(AboutUseActivity.this, getString(R.string.no_device_soft), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.ll_dfu:
                    Intent intent5 = new Intent(AboutUseActivity.this, SoftUpdateActivity.class);
                    startActivity(intent5);
                    break;
                case R.id.about_app_version:
                    checkedVersion();
                    break;
                case R.id.ll_clear_cache:
                    // The size text is compared with the exact string "0KB"; only that value
                    // counts as empty and skips the confirm dialog, so this check depends on how
                    // CacheUtil formats zero.
                    if ("0KB".equals(CacheUtil.getTotalCacheSize(AboutUseActivity.this))) {
                        Toast.makeText(AboutUseActivity.this, getString(R.string.clear_cache_no_data), Toast.LENGTH_SHORT).show();
                    } else {
                        showDialog();
                    }
                    break;
                case R.id.tv_protocal:
                    // Builds the page address from the flavor name and a language suffix: the lan
                    // string resource equal to "cn" gives the _cn page, and any other value gives
                    // _en. For example, lan "de" loads the English page.
                    startActivity(new Intent(AboutUseActivity.this, AIWebActivity.class)
                            .putExtra("title", getString(R.string.webview_protocal))
                            .putExtra("url", "https://static.vendor.example/app/policy/"+NetTools.getNameFromFlavor()+"/privacy_policy_smart_" + (getString(R.string.lan).equals("cn") ? "cn" : "en") + ".html")
                    );
                    break;
                case R.id.tv_user_agreement:
                    // Same address scheme as the privacy page, pointing at the user agreement file
                    // instead.
                    startActivity(new Intent(AboutUseActivity.this, AIWebActivity.class)
                            .putExtra("title", getString(R.string.webview_user_agreement))
                            .putExtra("url", "https://static.vendor.example/app/policy/"+NetTools.getNameFromFlavor()+"/user_agreement_smart_" + (getString(R.string.lan).equals("cn") ? "cn" : "en") + ".html")
                    );
                    break;
                case R.id.destroy_account:
                    showDestoryDialog();
                    break;

            }
        }
    }

    /**
     * 清除缓存对话框
     */
    private void showDialog() {
        // Inflated with a null parent because it becomes the whole dialog window content below,
        // not a child of some layout.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);
        TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
        dialog_title.setText(getString(R.string.clear_cache_title));
        TextView dialog_content = (TextView) view.findViewById(R.id.dialog_content);
        dialog_content.setText(getString(R.string.clear_cache_content));
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.loading_dialog).create();
        dialog.setCanceledOnTouchOutside(false);
        // The dialog is shown before its window content is replaced. If getWindow returns null,
        // the method returns with the dialog shown but without the custom view and button
        // handlers.
        dialog.show();
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.setContentView(view);
        view.findViewById(R.id.dialog_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears first, then re-reads the size, so the label shows the post-clear value
                // before the dialog closes.
                CacheUtil.clearAllCache(AboutUseActivity.this);
                tv_clear_cache_size.setText(CacheUtil.getTotalCacheSize(AboutUseActivity.this));
                dialog.dismiss();
                Toast.makeText(AboutUseActivity.this, getString(R.string.clear_cache_success), Toast.LENGTH_SHORT).show();
            }
        });
        view.findViewById(R.id.dialog_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 注销账号自定义对话框
     */
    private void showDestoryDialog() {
        // Built the same way as showDialog, with account-deletion texts; only the confirm action
        // differs.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);
        TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
        dialog_title.setText(getString(R.string.destroy_account_title));
        TextView dialog_content = (TextView) view.findViewById(R.id.dialog_content);
        dialog_content.setText(getString(R.string.destroy_account_content));
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.loading_dialog).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.setContentView(view);
        view.findViewById(R.id.dialog_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the confirm dialog before destroyAccount opens its own progress dialog.
                dialog.dismiss();
                destroyAccount();
            }
        });
        view.findViewById(R.id.dialog_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void destroyAccount() {
        // Indeterminate and not cancelable by the user; the code here dismisses it only inside
        // onSuccess.
        ProgressDialog progressDialog = ProgressDialog.show(this, getString(R.string.prompt), getString(R.string.destroying), true, false);
        Map<String, Object> params = new HashMap<>();
        params.put("key", "yucheng-delete-user-by-username");
        // The token comes from SPUtils with an empty default, and the username from Tools under
        // the key phonexxx; both go into the POST parameters alongside the fixed key entry.
        params.put("token", SPUtils.get(this, "token", ""));
        params.put("username", Tools.readString("phonexxx", this, ""));
        HttpUtils.getInstance().postMsgAsynHttp(this, "https://api.vendor.example/smartam/deleteUserByUsername", params, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    // Any non-null result counts as success without its body being parsed: a
                    // logout broadcast is sent, a success toast shows and the screen finishes. A
                    // null result shows the failure toast and keeps the screen open.
                    if (result != null) {
                        sendBroadcast(new Intent("intent.logout"));
                        Toast.makeText(AboutUseActivity.this, getString(R.string.destroyed_success), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(AboutUseActivity.this, getString(R.string.destroyed_failed), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
