/*
 * Checks for an app update by fetching an XML version file with OkHttp, reading its version, name
 * and url, and comparing the version with the installed versionCode. checkUpdate starts the
 * request, and its callback runs off the main thread. Parsed results and failure toasts are
 * therefore posted through mainHandler to the main looper, where onResult shows a download dialog
 * or a toast. showResult decides whether failures and the up-to-date case are shown to the user or
 * stay silent.
 */
package com.zalderia.health.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;
import android.widget.Toast;

import com.zalderia.health.R;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.StringReader;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * App update check. Reads a version file like
 * {@code <update><version>12</version><name>1.2.0</name><url>https://…/app.apk</url></update>}
 * and, when its version is above the installed versionCode, offers to open the download url.
 * Both URLs go through HttpUtils.redirect, as every request to the vendor's servers does.
 */
public class UpdateVersionService {
    private static UpdateVersionService instance;
    /**
     * One client serves the single instance, so all checks share its connection pool; only the
     * connect timeout is set.
     */
    private final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Lazily creates the single instance; synchronized so that two first calls cannot each create
     * one.
     */
    public static synchronized UpdateVersionService getInstance() {
        if (instance == null) {
            instance = new UpdateVersionService();
        }
        return instance;
    }

    public void checkUpdate(String xmlUrl, final Context context, final boolean showResult) {
        Request request;
        try {
            // An invalid URL, or an exception from HttpUtils.redirect, is reported as a failure
            // before any request is made.
            request = new Request.Builder().url(HttpUtils.redirect(xmlUrl)).build();
        } catch (Exception e) {
            e.printStackTrace();
            showFailed(context, showResult);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showFailed(context, showResult);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String[] info = null;
                try {
                    // A non-2xx status or a missing body leaves info null, which ends in the
                    // failure path.
                    if (response.isSuccessful() && response.body() != null) {
                        info = parse(response.body().string());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closed in finally so the response is released even when reading or parsing
                    // throws.
                    response.close();
                }
                if (info == null) {
                    showFailed(context, showResult);
                    return;
                }
                final String[] result = info;
                // OkHttp calls back on a worker thread, but the dialog and toasts need the main
                // thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResult(context, result, showResult);
                    }
                });
            }
        });
    }

    /** Returns {version, name, url} or null when the file has no version. */
    private static String[] parse(String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        // The version starts as null so a missing version can be detected; name and url default to
        // empty so onResult can call isEmpty and format them without null checks.
        String[] info = new String[]{null, "", ""};
        String tag = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                // tag holds the element whose text is being read; clearing it at each end tag
                // stops whitespace between elements from being taken as a value.
                tag = parser.getName();
            } else if (event == XmlPullParser.END_TAG) {
                tag = null;
            } else if (event == XmlPullParser.TEXT && tag != null) {
                String text = parser.getText().trim();
                if ("version".equals(tag)) {
                    // For <version>12</version> this stores "12"; a repeated element overwrites
                    // the earlier value.
                    info[0] = text;
                } else if ("name".equals(tag)) {
                    info[1] = text;
                } else if ("url".equals(tag)) {
                    info[2] = text;
                }
            }
        }
        return info[0] == null ? null : info;
    }

    private void onResult(final Context context, String[] info, boolean showResult) {
        // A finishing activity can no longer show a dialog, so the result is dropped.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // Stays 0 if the package lookup fails, so any positive remote version then counts as
        // newer.
        long localCode = 0;
        try {
            localCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        long remoteCode;
        try {
            // Non-numeric text such as "1.2" fails here and is reported as a failed check.
            remoteCode = Long.parseLong(info[0]);
        } catch (NumberFormatException e) {
            if (showResult) Toast.makeText(context, R.string.tools_check_version_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // For example, remote 12 against installed 11 offers the update; installed 12 or higher
        // gives the latest-version toast when showResult is set.
        if (remoteCode > localCode && !info[2].isEmpty()) {
            final String url = HttpUtils.redirect(info[2]);
            new AlertDialog.Builder(context)
                    .setTitle(R.string.prompt)
                    .setMessage(context.getString(R.string.tools_new_app_version, info[1]))
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            // Starting an activity from a non-activity context needs a new task.
                            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                // Throws when no app can open the url; the exception is only
                                // logged.
                                context.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .show();
        } else if (showResult) {
            Toast.makeText(context, R.string.the_latest_version, Toast.LENGTH_SHORT).show();
        }
    }

    private void showFailed(final Context context, boolean showResult) {
        // Silent checks report nothing on failure.
        if (!showResult) {
            return;
        }
        // Posted because this runs both on the caller's thread and on OkHttp's worker thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, R.string.tools_check_version_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
