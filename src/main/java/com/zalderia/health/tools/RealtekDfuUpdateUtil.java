package com.zalderia.health.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The Realtek firmware update path. This class does not talk to the band: dfuInit checks its
 * input, reports init() and then failed(...) through the CallBack on the main thread, so the
 * update screen runs its failure path.
 */
public class RealtekDfuUpdateUtil {
    private static RealtekDfuUpdateUtil instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CallBack callBack;

    public interface CallBack {
        void progress(int percent);

        void success();

        void failed(String msg);

        void disconnect();

        void init();

        void readySuccess();
    }

    public static synchronized RealtekDfuUpdateUtil getInstance() {
        if (instance == null) {
            instance = new RealtekDfuUpdateUtil();
        }
        return instance;
    }

    public void dfuInit(Context context, String mac, String zipPath, CallBack callBack) {
        this.callBack = callBack;
        final String reason;
        if (mac == null || zipPath == null || !new java.io.File(zipPath).isFile()) {
            reason = "firmware file or device missing";
        } else {
            reason = "Realtek DFU is not available";
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                CallBack cb = RealtekDfuUpdateUtil.this.callBack;
                if (cb != null) {
                    cb.init();
                    cb.failed(reason);
                }
            }
        });
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        callBack = null;
    }
}
