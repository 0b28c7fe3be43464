package com.zalderia.health.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.zalderia.health.HealthApplication;
import com.zalderia.health.event.CloseRealStep;
import com.zalderia.health.event.DeviceBaseInfoData;
import com.zalderia.health.event.DonotDisturbeData;
import com.zalderia.health.event.OpenRealStep;
import com.zalderia.health.event.SkinColorData;
import com.zalderia.health.event.SyncData;
import com.zalderia.health.event.TargetSettingData;
import com.zalderia.health.event.UnitSettingData;
import com.zalderia.health.instruct.InstructTools;
import com.zalderia.health.tools.BLEsendMsg;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.weathers.WeatherUtils;
import com.zalderia.health.write.ProtocolWriter;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * The band's command queue: one frame at a time, the next one after the reply (same group and
 * command as the request) or after a timeout. Turns the replies whose layout the app shows into
 * events and broadcasts.
 */
public class MyBleService extends Service {
    private static final String TAG = "MyBleService";
    private static final int REPLY_TIMEOUT_MS = 3000;
    private static final int NOTICE_ID = 1;
    private static final String CHANNEL = "band";
    public static final String ACTION_SENDMSG = "com.health.communication.SENDMSG";

    private static MyBleService instance;
    /** The band came back in DFU mode; the upgrade is to be resumed. */
    public static boolean is_auto_upgrade;
    /** A user-started scan is running. */
    public static boolean is_initiative_scan;

    private static final int NO_TAG = -1;

    private static class Request {
        final byte[] frame;
        final int tag;
        final Runnable done;

        Request(byte[] frame, int tag, Runnable done) {
            this.frame = frame;
            this.tag = tag;
            this.done = done;
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final LinkedList<Request> queue = new LinkedList<>();
    private Request pending;
    private Request features;

    public static MyBleService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ContextCompat.registerReceiver(this, sendMsgReceiver, new IntentFilter(ACTION_SENDMSG),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL,
                    getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_LOW));
            Notification notice = new Notification.Builder(this, CHANNEL)
                    .setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
                    .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                    .build();
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startForeground(NOTICE_ID, notice, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
                } else {
                    startForeground(NOTICE_ID, notice);
                }
            } catch (RuntimeException e) {
                // Bluetooth permission not granted yet: runs as a plain started service
                Log.w(TAG, "no foreground: " + e);
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(sendMsgReceiver);
        main.removeCallbacksAndMessages(null);
        if (instance == this) instance = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static byte[] byteMerger(byte[] a, byte[] b) {
        return Tools.byteMerger(a, b);
    }

    /** src in pieces of at most size bytes. */
    public static List<byte[]> splitAry(byte[] src, int size) {
        List<byte[]> list = new ArrayList<>();
        for (int i = 0; i < src.length; i += size) {
            list.add(Arrays.copyOfRange(src, i, Math.min(src.length, i + size)));
        }
        return list;
    }

    public void pushQueue(byte[] frame) {
        add(new Request(frame, NO_TAG, null));
    }

    /** Live-data switch: tag 1 = off before a sync, 2 = on at the end of a sync, 0 = on after a failed one. */
    public void pushRealDataQueue(byte[] frame, int tag) {
        add(new Request(frame, tag, null));
    }

    /** Anti-lost setting (type 1); queued like any other command. */
    public void pushAntiLostTypeQueue(byte[] frame, int type) {
        add(new Request(frame, NO_TAG, null));
    }

    /** Drops queued commands and the wait for a reply, so the next command goes out at once. */
    public void resetSend() {
        onMain(new Runnable() {
            @Override
            public void run() {
                clearQueue();
            }
        });
    }

    /** The band is ready: set its clock, ask for its features, then start the first sync. */
    public void onConnected() {
        onMain(new Runnable() {
            @Override
            public void run() {
                clearQueue();
                HealthApplication.isInit = true;
                queue.add(new Request(timeFrame(), NO_TAG, null));
                features = new Request(InstructTools.writeForGetFuncationList(), NO_TAG, null);
                queue.add(features);
                queue.add(new Request(null, NO_TAG, new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new SyncData());
                    }
                }));
                sendNext();
            }
        });
    }

    public void onDisconnected() {
        onMain(new Runnable() {
            @Override
            public void run() {
                clearQueue();
            }
        });
    }

    private void clearQueue() {
        queue.clear();
        pending = null;
        main.removeCallbacks(timeout);
    }

    /** A whole frame from the band (main thread). */
    public void onFrame(byte[] f) {
        if (f == null || f.length < 2) return;
        int result = f.length > 4 ? f[4] : -1;
        Object event = null;
        Request r = pending;
        if (r != null && r.frame.length >= 2 && r.frame[0] == f[0] && r.frame[1] == f[1]) {
            pending = null;
            main.removeCallbacks(timeout);
            if (r.tag == 1) {
                EventBus.getDefault().post(new CloseRealStep());
                afterLiveDataOff();
            } else if (r.tag == 2) {
                EventBus.getDefault().post(new OpenRealStep());
            } else if (r == features) {
                // the feature list has been read
                BleHandler.isRead = true;
                sendBroadcast(new Intent("intent.checked.info").setPackage(getPackageName()));
            }
            event = ProtocolWriter.replyEvent(r.frame, result);
        }
        if (event == null) event = resultEvent(f[0], f[1], result);
        if (event != null) EventBus.getDefault().post(event);

        if (f[0] == 0x06 && f[1] == 0x01) {
            // live heart rate at [4]
            Intent intent = new Intent("heart.intent.action").setPackage(getPackageName());
            intent.putExtra("", f);
            sendBroadcast(intent);
        } else if (f[0] == 0x02 && f[1] == 0x00 && f.length >= 8) {
            // base information: firmware version main at [4], sub at [5]
            EventBus.getDefault().post(new DeviceBaseInfoData(f[4] & 0xFF, f[5] & 0xFF));
        } else if (f[0] == 0x02 && f[1] == 0x03 && f.length >= 7) {
            // device name at [4 .. length-4]
            SPUtils.put(this, "deviceType", new String(f, 4, f.length - 7));
            Intent intent = new Intent("action.device.type").setPackage(getPackageName());
            intent.putExtra("data", f);
            sendBroadcast(intent);
        }
        sendNext();
    }

    /** Setting replies with group and command known to this code; result at [4]. */
    private static Object resultEvent(byte group, byte cmd, int result) {
        if (group != 0x01) return null;
        switch (cmd) {
            case 0x02:
                return new TargetSettingData(result);
            case 0x04:
                return new UnitSettingData(result);
            case 0x0F:
                return new DonotDisturbeData(result);
            case 0x15:
                return new SkinColorData(result);
            default:
                return null;
        }
    }

    /** Live data is off: push the weather, whose step ends the sync by switching live data on (tag 2). */
    private void afterLiveDataOff() {
        HealthApplication.isSend = true;
        try {
            WeatherUtils.weatherFunction(getApplicationContext());
        } catch (RuntimeException | LinkageError e) {
            // no weather here: end the sync at once
            Log.w(TAG, "weather: " + e);
            pushRealDataQueue(InstructTools.openRealTimeStep(), 2);
        }
    }

    private void add(final Request request) {
        if (request.frame == null) return;
        onMain(new Runnable() {
            @Override
            public void run() {
                queue.add(request);
                sendNext();
            }
        });
    }

    private void sendNext() {
        while (pending == null && BleHandler.iscon && !queue.isEmpty()) {
            Request r = queue.poll();
            if (r.frame == null) {
                if (r.done != null) r.done.run();
                continue;
            }
            pending = r;
            BleHandler.getInstance(this).sendMsg(r.frame);
            // the time of the battery request; the feature request has the same bytes
            if (r.tag == NO_TAG && r != features && Arrays.equals(r.frame, InstructTools.getElectricity())) {
                SPUtils.put(this, "electricity_time", System.currentTimeMillis() / 1000);
            }
            main.postDelayed(timeout, REPLY_TIMEOUT_MS);
        }
    }

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            pending = null;
            sendNext();
        }
    };

    private void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            main.post(r);
        }
    }

    /** Set time: year LE, month, day, hour, minute, second, weekday (Monday 0 .. Sunday 6). */
    private static byte[] timeFrame() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int week = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        return Tools.makeSend(new byte[]{(byte) 0x01, (byte) 0x00, (byte) year, (byte) (year >> 8),
                (byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DAY_OF_MONTH),
                (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND),
                (byte) week});
    }

    /**
     * Phone events to show on the band (type 4 notification, 6 call, 12 answered, 13 hung up,
     * 18 SMS). A name with a text (4, 6) goes out as the push frames of BLEsendMsg.makepushmsg
     * (name, then the text in pieces), written one after the other; the app code ("data") has no
     * place in them. The code shows no frame for 12, 13 and 18, so those are only logged.
     */
    private final BroadcastReceiver sendMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            String name = intent.getStringExtra("pushname");
            String msg = intent.getStringExtra("pushmsg");
            if ((type == 4 || type == 6) && name != null) {
                for (byte[] frame : BLEsendMsg.makepushmsg(name + "a@&8" + msg)) {
                    BleHandler.getInstance(context).sendMsg(frame);
                }
            } else {
                Log.i(TAG, "phone event type " + type + ": no band frame");
            }
        }
    };
}
