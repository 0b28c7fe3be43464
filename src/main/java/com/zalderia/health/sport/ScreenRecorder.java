/*
 * Turns a screen-capture grant into a MediaProjection that lives inside a bound service. The
 * binding client passes the grant's result code and Intent as extras of the bind Intent. onBind
 * first promotes the service to the foreground on API 29 and later, then asks
 * MediaProjectionManager for the projection, and the binder returns it to the client. onDestroy
 * stops the projection and leaves the foreground, so the capture ends with the service.
 */
package com.zalderia.health.sport;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.zalderia.health.R;

/**
 * Bound service holding the screen capture granted to the run screens (extras "code" = result
 * code, "data" = result Intent). From API 29 a capture must live in a foreground service.
 */
public class ScreenRecorder extends Service {
    private static final String CHANNEL_ID = "screen_capture";
    private static final int NOTIFICATION_ID = 2841;
    private MediaProjection mediaProjection;
    private final MyBinder binder = new MyBinder();

    public class MyBinder extends Binder {
        public MediaProjection getMediaProjection() {
            return mediaProjection;
        }
    }

    /**
     * On API 29+ the projection can only be obtained by a foreground service of media-projection
     * type, so the foreground step must come first. If data is missing or getMediaProjection
     * throws, the binder is still returned with mediaProjection unset, so clients must check
     * getMediaProjection() for null.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startInForeground();
        }
        int code = intent.getIntExtra("code", 0);
        Intent data = intent.getParcelableExtra("data");
        MediaProjectionManager mpm = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (mpm != null && data != null) {
            try {
                mediaProjection = mpm.getMediaProjection(code, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return binder;
    }

    private void startInForeground() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels are needed from API 26; creating an existing channel id again
            // does not duplicate it.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.tools_screen_capture), NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_menu_camera)
                .setContentTitle(getString(R.string.tools_screen_capture))
                .build();
        // The three-argument startForeground exists from API 29, which matches the caller's guard.
        // A failure is only logged, and onBind still requests the projection.
        try {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the capture before the service goes away and drops the reference, so the binder no
        // longer hands it out.
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        stopForeground(true);
        super.onDestroy();
    }
}
