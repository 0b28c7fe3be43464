package com.zalderia.health;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalderia.health.login.LoginActivity;
import com.zalderia.health.tools.Tools;

/**
 * The launcher: the login gate. Logged out opens the login screen, logged in the main screen.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, Tools.readLogin(this) ? MainActivity.class : LoginActivity.class));
        finish();
    }
}
