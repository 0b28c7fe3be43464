package com.zalderia.health.weathers;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * While running, refreshes the weather and pushes it to the band (WeatherUtils) once an hour.
 */
public class TimerService extends Service {
    private static final long PERIOD = 60 * 60 * 1000L;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Runnable task;

    public static void stop(Context context) {
        if (task != null) {
            handler.removeCallbacks(task);
            task = null;
        }
        context.stopService(new Intent(context, TimerService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (task != null) {
            handler.removeCallbacks(task);
        }
        final Context context = getApplicationContext();
        task = new Runnable() {
            @Override
            public void run() {
                WeatherUtils.weatherFunction(context);
                handler.postDelayed(this, PERIOD);
            }
        };
        handler.post(task);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (task != null) {
            handler.removeCallbacks(task);
            task = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
