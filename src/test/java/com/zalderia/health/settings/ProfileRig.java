package com.zalderia.health.settings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalderia.health.MainActivity;
import com.zalderia.health.R;
import com.zalderia.health.setting.SettingFragment;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.Tools;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.VendorServer;

/** The server replacement, a logged-in account on it, and the Settings tab of MainActivity. */
class ProfileRig extends BandRig {
    static final String USER = "rowan@example.org";
    String base;

    void startServer(File dir) throws Exception {
        base = "http://127.0.0.1:" + VendorServer.start(dir);
        HttpUtils.setBaseUrl(base);
    }

    /** Registers USER on the server and logs the app in as it. */
    void login() throws Exception {
        Request request = new Request.Builder().url(base + "/smartam/register").post(new FormBody.Builder()
                .add("username", USER).add("password", "secret1").add("vcode", "").build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JsonObject data = new JsonParser().parse(response.body().string()).getAsJsonObject().getAsJsonObject("data");
            SPUtils.put(app, "token", data.get("token").getAsString());
        }
        Tools.saveLogin(true, app);
        Tools.saveString("phonexxx", USER, app);
    }

    static JsonObject account() {
        for (JsonElement e : VendorServer.snapshot().getAsJsonArray("accounts")) {
            if (USER.equals(e.getAsJsonObject().get("username").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    /** MainActivity on its Settings tab. */
    SettingFragment settings() {
        MainActivity main = open(MainActivity.class, new Intent());
        TabLayout tabs = main.findViewById(R.id.main_tabs);
        tabs.getTabAt(3).select();
        // the tab's battery request goes unanswered and times out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        if (band != null) band.clearWritten();
        return (SettingFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** Runs the main looper until the condition holds (HTTP replies come from OkHttp's threads). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
