package com.zalderia.health.settings;

import android.content.Intent;

import com.google.android.material.tabs.TabLayout;
import com.zalderia.health.MainActivity;
import com.zalderia.health.R;
import com.zalderia.health.setting.SettingFragment;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.Tools;

/** The server replacement, a logged-in account on it, and the Settings tab of MainActivity. */
class ProfileRig extends BandRig {
    static final String USER = "rowan@example.org";

    /** Registers USER on the server and logs the app in as it. */
    void login() throws Exception {
        SPUtils.put(app, "token", register(USER, "secret1").get("token").getAsString());
        Tools.saveLogin(true, app);
        Tools.saveString("phonexxx", USER, app);
    }

    /** MainActivity on its Settings tab. */
    SettingFragment settings() {
        MainActivity main = open(MainActivity.class, new Intent());
        TabLayout tabs = main.findViewById(R.id.main_tabs);
        tabs.getTabAt(3).select();
        // the tab's battery request goes unanswered and times out
        idleFor(4000);
        if (band != null) band.clearWritten();
        return (SettingFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }
}
