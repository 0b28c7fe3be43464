package com.zalderia.health.care;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalderia.health.TestRig;
import com.zalderia.health.TestState;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.Tools;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** The server replacement for the care tests, accounts on it, and waiting for the app's replies. */
class CareServer extends TestRig {

    private static String base;

    static void start(File dir) throws Exception {
        TestState.reset();
        base = startServer(dir);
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

    /** The app is logged in as this account. */
    static void signIn(JsonObject profile) {
        Context app = RuntimeEnvironment.getApplication();
        SPUtils.put(app, "token", profile.get("token").getAsString());
        Tools.saveLogin(true, app);
    }

    /** The text of view id in the list's row at position (header rows not counted). */
    static String row(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
