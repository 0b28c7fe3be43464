package com.zalderia.health.weathers;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * The weather service the dashboard stops; nothing in the app starts it.
 */
public class TimerService extends Service {

    public static void stop(Context context) {
        context.stopService(new Intent(context, TimerService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
