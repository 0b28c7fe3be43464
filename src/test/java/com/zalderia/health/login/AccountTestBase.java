package com.zalderia.health.login;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalderia.health.TestState;
import com.zalderia.health.tools.HttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.VendorServer;

/** Shared setup of the account tests: the vendor server replacement on a free port, and small screen helpers. */
public abstract class AccountTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected String base;
    protected final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        TestState.reset();
        base = "http://127.0.0.1:" + VendorServer.start(folder.getRoot());
        HttpUtils.setBaseUrl(base);
    }

    @After
    public void stopServer() {
        TestState.reset();
    }

    /** Runs the main looper until the condition holds (HTTP replies arrive from OkHttp's threads). */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Creates an account on the server directly (a plain register without a code) and returns its profile. */
    protected JsonObject seedAccount(String username, String password) throws Exception {
        Request request = new Request.Builder().url(base + "/smartam/register")
                .post(new FormBody.Builder().add("username", username).add("password", password).add("vcode", "").build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JsonParser().parse(response.body().string()).getAsJsonObject().getAsJsonObject("data");
        }
    }

    /** The server's account with this user name, or null. */
    protected static JsonObject account(String username) {
        for (JsonElement e : VendorServer.snapshot().getAsJsonArray("accounts")) {
            if (e.getAsJsonObject().get("username").getAsString().equals(username)) return e.getAsJsonObject();
        }
        return null;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String startedClass(Activity activity) {
        android.content.Intent next = shadowOf(activity).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Whether a visible TextView of the screen shows this text. */
    protected static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
