/*
 * Fetches one URL asynchronously with a shared OkHttpClient (15 s to connect, 60 s per read) and
 * streams the body to a file named after the URL's last path segment. Each failure path reports
 * onDownloadFailed exactly once: a bad URL, a network error, a non-success response, or an I/O
 * error while writing. A success reports after the streams are closed. Progress is reported in
 * percent only when the server sends a length.
 */
package com.zalderia.health.tools;

import com.zalderia.health.HealthApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a file (OkHttp) into the app's download folder + saveDir. The URL goes where
 * HttpUtils.redirect sends it. The listener is called on OkHttp's background thread; filePath holds
 * the file of the last finished download.
 */
public class DownloadUtil {
    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient;
    public String filePath;

    public interface OnDownloadListener {
        void onDownloadSuccess();

        void onDownloading(int progress);

        void onDownloadFailed();
    }

    private DownloadUtil() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    /**
     * A single lazily made instance shares one client and its connection pool across downloads.
     */
    public static synchronized DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    public void download(final String url, final String saveDir, final OnDownloadListener listener) {
        Request request;
        try {
            // A malformed URL makes Request.Builder.url throw. The failure is then reported on the
            // caller's thread and no request is made.
            request = new Request.Builder().url(HttpUtils.redirect(url)).build();
        } catch (Exception e) {
            e.printStackTrace();
            listener.onDownloadFailed();
            return;
        }
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                // A non-success status or missing body closes the response to free the connection;
                // no file is created.
                if (!response.isSuccessful() || body == null) {
                    response.close();
                    listener.onDownloadFailed();
                    return;
                }
                // The file name comes from the URL as passed in, not from the redirected one.
                File file = new File(isExistDir(saveDir), getNameFromUrl(url));
                InputStream is = null;
                FileOutputStream fos = null;
                boolean ok = false;
                try {
                    is = body.byteStream();
                    long total = body.contentLength();
                    fos = new FileOutputStream(file);
                    byte[] buf = new byte[4096];
                    long sum = 0;
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // contentLength is -1 when the length is unknown, and then no progress is
                        // sent. The multiplication is done in long, so 250000 of 1000000 bytes
                        // gives 25 without overflow on large files.
                        if (total > 0) {
                            listener.onDownloading((int) (sum * 100 / total));
                        }
                    }
                    fos.flush();
                    ok = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (is != null) is.close();
                        if (fos != null) fos.close();
                    } catch (IOException ignored) {
                    }
                    response.close();
                }
                if (ok) {
                    filePath = file.getAbsolutePath();
                    listener.onDownloadSuccess();
                } else {
                    // A partial file is removed so a failure leaves no truncated file behind;
                    // filePath keeps its earlier value.
                    file.delete();
                    listener.onDownloadFailed();
                }
            }
        });
    }

    /**
     * Uses NetTools.SAVEPATH, or the app's files directory when that is null, and creates missing
     * folders. If creation fails, opening the FileOutputStream fails and the download reports
     * failure.
     */
    private static File isExistDir(String saveDir) {
        String base = NetTools.SAVEPATH;
        if (base == null) {
            base = HealthApplication.getInstance().getFilesDir().getAbsolutePath();
        }
        File dir = new File(base, saveDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The query string is cut before taking the last segment: "/fw/app.bin?x=1" gives "app.bin". A
     * URL ending in "/" gives "download".
     */
    private static String getNameFromUrl(String url) {
        String path = url;
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.isEmpty() ? "download" : name;
    }
}
