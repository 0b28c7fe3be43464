/*
 * About screen that shows the app's version name and has a row that opens RecoveryActivity.
 * getAppInfo reads the version name from the PackageManager and returns "1.0" if the lookup
 * throws.
 */
package com.zalderia.health.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;

public class AboutaActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abouta);
        changeTitle(getString(R.string.about_us));
        showBack();


        TextView findtxt = (TextView)findViewById(R.id.findtxt);
        findtxt.setText(getAppInfo());

        LinearLayout restore = (LinearLayout)findViewById(R.id.restore);
        restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutaActivity.this, RecoveryActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 获取当前应用的版本名
     */
    private String getAppInfo() {
        try {
            // Looks up the package info of this app itself, by its own package name, with no extra
            // flags.
            String pkName = this.getPackageName();
            String versionName = this.getPackageManager().getPackageInfo(
                    pkName, 0).versionName;
            int versionCode = this.getPackageManager()
                    .getPackageInfo(pkName, 0).versionCode;
            return versionName;

        } catch (Exception e) {

        }
        // Reached only when the package lookup throws; the exception is swallowed and this fixed
        // text is shown.
        return "1.0";
    }
}
