package com.zalderia.health.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OkHttp wrapper for the vendor server. Every callback runs on the main thread with the reply body,
 * or null when the request failed or the server answered with a non-zero JSON "code" (its message
 * is shown as a toast). setBaseUrl (or the system property "vendor.server") sends every request to
 * another server, keeping the path and query of the URL as given.
 */
public class HttpUtils {

    public interface HttpCallback {
        void onSuccess(String result);
    }

    private static final String TAG = "HttpUtils";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final int ANY = -1, CARE_HOME = -2;
    private static volatile HttpUtils instance;
    private static volatile String baseUrl = System.getProperty("vendor.server");

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    public static HttpUtils getInstance() {
        if (instance == null) {
            synchronized (HttpUtils.class) {
                if (instance == null) instance = new HttpUtils();
            }
        }
        return instance;
    }

    /** e.g. "http://127.0.0.1:8080": every URL then goes there with its own path; null restores the URLs as given. */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /** The URL a request for url really goes to (see setBaseUrl). */
    public static String redirect(String url) {
        String base = baseUrl;
        HttpUrl u = HttpUrl.parse(url);
        if (TextUtils.isEmpty(base) || u == null) return url;
        String query = u.encodedQuery();
        return base.replaceAll("/+$", "") + u.encodedPath() + (query == null ? "" : "?" + query);
    }

    public void postMsgAsynHttp(Context context, String url, Map<String, ?> params, HttpCallback callback) {
        send(context, post(url, form(params)), ANY, callback);
    }

    /** As above, but a reply whose JSON code equals {@code code} is delivered as the text "1". */
    public void postMsgAsynHttp(int code, Context context, String url, Map<String, ?> params, HttpCallback callback) {
        send(context, post(url, form(params)), code, callback);
    }

    /** Friend list: "1" for a server error, null when not logged in or unreachable. */
    public void postMsgCareHomeAsynHttp(Context context, String url, Map<String, ?> params, HttpCallback callback) {
        send(context, post(url, form(params)), CARE_HOME, callback);
    }

    public void postJsonMsgAsynHttp(Context context, String url, String json, HttpCallback callback) {
        send(context, post(url, RequestBody.create(JSON, json == null ? "" : json)), ANY, callback);
    }

    public void getMsgAsynHttp(Context context, String url, Map<String, ?> params, HttpCallback callback) {
        HttpUrl u = HttpUrl.parse(redirect(url));
        if (u == null) {
            deliver(callback, null);
            return;
        }
        HttpUrl.Builder b = u.newBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) b.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
        }
        send(context, new Request.Builder().url(b.build()).get().build(), ANY, callback);
    }

    /** Multipart: the params as fields and each file under fileKey (files may be null). */
    public void upload(Context context, String url, Map<String, ?> params, String fileKey, List<File> files, HttpCallback callback) {
        if ((params == null || params.isEmpty()) && (files == null || files.isEmpty())) {
            deliver(callback, null);
            return;
        }
        MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                b.addFormDataPart(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
            }
        }
        if (files != null) {
            for (File f : files) b.addFormDataPart(fileKey, f.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), f));
        }
        send(context, post(url, b.build()), ANY, callback);
    }

    /** Multipart: the file under fileKey, with the logged-in user's token. */
    public void upload(Context context, String url, String fileKey, File file, HttpCallback callback) {
        if (file == null || !file.isFile()) {
            deliver(callback, null);
            return;
        }
        Object token = context == null ? "" : SPUtils.get(context, "token", "");
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", token == null ? "" : String.valueOf(token))
                .addFormDataPart(fileKey, file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                .build();
        send(context, post(url, body), ANY, callback);
    }

    private static RequestBody form(Map<String, ?> params) {
        FormBody.Builder b = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                if (e.getKey() != null) b.add(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
            }
        }
        return b.build();
    }

    private static Request post(String url, RequestBody body) {
        HttpUrl u = HttpUrl.parse(redirect(url));
        return u == null ? null : new Request.Builder().url(u).post(body).build();
    }

    private void send(final Context context, Request request, final int mode, final HttpCallback callback) {
        if (request == null) {
            deliver(callback, null);
            return;
        }
        final Context app = context == null ? null : context.getApplicationContext();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, call.request().url() + " failed: " + e);
                deliver(callback, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() == null ? "" : response.body().string();
                int status = response.code();
                response.close();
                deliver(callback, judge(app, status, body, mode));
            }
        });
    }

    /** The text handed to the caller: the body, "1" (see the variants), or null. */
    private String judge(Context app, int status, String body, int mode) {
        if (status < 200 || status >= 300) {
            return mode == CARE_HOME && status >= 500 ? "1" : null;
        }
        int code = 0;
        String message = null;
        try {
            JSONObject json = new JSONObject(body);
            if (!json.has("code")) return body;
            code = json.getInt("code");
            message = json.optString("message", null);
        } catch (Exception e) {
            return body;
        }
        if (code == 0) return body;
        if (mode >= 0 && code == mode) return "1";
        if (mode == CARE_HOME) return code == 401 ? null : "1";
        final String text = message;
        if (app != null && !TextUtils.isEmpty(text)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
        return null;
    }

    private void deliver(final HttpCallback callback, final String result) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }
}
