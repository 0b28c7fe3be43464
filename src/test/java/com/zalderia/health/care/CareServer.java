package com.zalderia.health.care;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalderia.health.TestState;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.Tools;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubserver.VendorServer;

/** The server replacement for the care tests, accounts on it, and waiting for the app's replies. */
class CareServer {

    private static String base;

    static void start(File dir) throws Exception {
        TestState.reset();
        base = "http://127.0.0.1:" + VendorServer.start(dir);
        HttpUtils.setBaseUrl(base);
    }

    static void stop() {
        TestState.reset();
    }

    /** A form POST straight to the server (test set-up); the reply's data. */
    static JsonObject post(String path, String... keyValues) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < keyValues.length; i += 2) form.add(keyValues[i], keyValues[i + 1]);
        return send(path, form.build());
    }

    /** Uploads records as the app's upload helper does (a JSON array body). */
    static void upload(String path, String json) throws Exception {
        send(path, RequestBody.create(MediaType.parse("application/json"), json));
    }

    /** A new picture for the account, sent as the settings screen sends it. */
    static void avatar(String token, byte[] png) throws Exception {
        send("/smartam/avatar", new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("token", token)
                .addFormDataPart("headImg", "me.png", RequestBody.create(MediaType.parse("image/*"), png)).build());
    }

    private static JsonObject send(String path, RequestBody body) throws Exception {
        String text = new OkHttpClient().newCall(new Request.Builder().url(base + path).post(body).build())
                .execute().body().string();
        JsonObject reply = new JsonParser().parse(text).getAsJsonObject();
        if (reply.get("code").getAsInt() != 0) throw new AssertionError(path + ": " + text);
        return reply.get("data").isJsonObject() ? reply.getAsJsonObject("data") : reply;
    }

    /** A new account: its profile (devId, token, username). */
    static JsonObject register(String username) throws Exception {
        return post("/smartam/register", "username", username, "password", "secret1");
    }

    /** The app is logged in as this account. */
    static void signIn(JsonObject profile) {
        Context app = RuntimeEnvironment.getApplication();
        SPUtils.put(app, "token", profile.get("token").getAsString());
        Tools.saveLogin(true, app);
    }

    /** Runs the main looper (where the app's HTTP replies land) until the condition holds. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(15);
        }
        fail("timed out");
    }

    /** The text of view id in the list's row at position (header rows not counted). */
    static String row(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The view in the tree showing exactly this text. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }
}
