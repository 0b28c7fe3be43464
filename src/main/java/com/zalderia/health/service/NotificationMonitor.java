/*
 * Forwards notifications posted by other apps to the rest of this app as broadcasts. It also keeps
 * a static snapshot of the active notifications, which other code reads through
 * getCurrentNotifications. onCreate registers a non-exported receiver for cancel commands and
 * queues a first snapshot through a main-looper handler; every post and removal refreshes the
 * snapshot. For each posted notification, the posting package is matched against per-app switches
 * from Tools.readNoti to choose a category byte. When the ticker is empty, text is recovered from
 * the notification extras, and the result is sent on "com.health.communication.SENDMSG" to this
 * app's package.
 */
package com.zalderia.health.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import androidx.core.content.ContextCompat;

import com.zalderia.health.HealthApplication;
import com.zalderia.health.product.ProductUtil;
import com.zalderia.health.tools.SystemUiUtil;
import com.zalderia.health.tools.Tools;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class NotificationMonitor extends NotificationListenerService {
    private static final String ACTION_NLS_CONTROL = "com.zalderia.health.NLSCONTROL";
    private CancelNotificationReceiver mReceiver = new CancelNotificationReceiver();
    private static final int EVENT_UPDATE_CURRENT_NOS = 0;
    /**
     * Holds at most one element. Slot 0 is the latest array from getActiveNotifications and is
     * replaced on each refresh. It is static so getCurrentNotifications works without a service
     * reference.
     */
    private static List<StatusBarNotification[]> mCurrentNotifications = new ArrayList<StatusBarNotification[]>();
    /**
     * Length of the array in slot 0, used by the cancel_last command to locate the last entry.
     */
    private static int mCurrentNotificationsCounts = 0;
    /**
     * A single Intent is reused for every forward; each send sets all four extras again, so no
     * value from an earlier notification carries over.
     */
    private Intent intent = new Intent("com.health.communication.SENDMSG");

    @Override
    public void onCreate() {
        super.onCreate();
        intent.setPackage(getPackageName());
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_NLS_CONTROL);
        ContextCompat.registerReceiver(this, mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Queues the initial snapshot on the main looper, so it runs after onCreate returns rather
        // than inside it.
        mMonitorHandler.sendMessage(mMonitorHandler.obtainMessage(EVENT_UPDATE_CURRENT_NOS));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the single registration made in onCreate for this service instance.
        unregisterReceiver(mReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @SuppressLint("NewApi")
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // The snapshot is refreshed before any filtering, so it stays current even for
        // notifications that are not forwarded.
        updateCurrentNotifications();
        if(sbn == null )
            return;
        if(sbn.getNotification() == null){
            return;
        }
        System.out.println("chong--------通知--"+ sbn.getNotification().tickerText );
        String text = "";
        // Ticker text is the first choice; if it is missing or blank, the extras lookup further
        // down replaces it.
        if(sbn.getNotification().tickerText != null) {
            text = sbn.getNotification().tickerText.toString();
        }
        if(HealthApplication.isSyncing){ //通讯录同步中
            return;
        }
        String name = "";
        // name ends as the label of the last installed package whose name ends with the posting
        // package's name. An exact match always qualifies; if nothing matches, name stays empty.
        PackageManager pckMan = this.getPackageManager();
        List<PackageInfo> packageInfo = pckMan.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (PackageInfo pInfo : packageInfo) {
            if( pInfo.packageName.endsWith(sbn.getPackageName())) {
                name = pInfo.applicationInfo.loadLabel(pckMan).toString();
            }
        }
        // Calls and SMS from these packages are not forwarded here; MPhoneStateListener and
        // PhoneReceiver handle call states and SMS.
        if(sbn.getPackageName().equals("com.android.phone") ||
                sbn.getPackageName().equals("com.android.mms")){ //来电不在此处，短信不在此处
            return;
        }
        List<Integer> listNoti = Tools.readNoti(this.getApplicationContext());
        // Pads the stored switch list to 19 entries so indices 0 to 18 are always readable. Added
        // entries are 1, except index 18, which gets 0. For example, a stored list of 17 gains
        // index 17 = 1 and index 18 = 0.
        for(int i=listNoti.size();i<19;i++) {
            if(i==18) {
                listNoti.add(0);
            } else
                listNoti.add(1);
        }
        // The first branch whose switch is 1 and whose package matches sets the category; each
        // switch index covers one package group.
        int type = 5;
        if(listNoti.get(2)==1&&sbn.getPackageName().equals("com.android.mms") &&
                com.zalderia.health.tools.SystemUiUtil.notificationListenerEnable(this.getApplicationContext())){ //短信
            type = 0x01;
        }else if(listNoti.get(3)==1&&sbn.getPackageName().equals("com.tencent.mm")) {//微信
            type = 0x05;
        } else if(listNoti.get(4)==1&&sbn.getPackageName().equals("com.tencent.mobileqq")) {//Qq
            type = 0x04;
        } else if(listNoti.get(5)==1&&(sbn.getPackageName().equals("com.sina.weibo") || sbn.getPackageName().equals("com.sina.weibog3"))) {//微博
            type = 0x06;
        } else if(listNoti.get(6)==1&&sbn.getPackageName().equals("com.facebook.katana")) {//facebook
            type = 0x08;
        } else if(listNoti.get(7)==1&&sbn.getPackageName().equals("com.twitter.android")) {//twitter
            type = 0x07;
        } else if(listNoti.get(8)==1&&sbn.getPackageName().equals("com.whatsapp")) {//whatsapp
            type = 0x0a;
        } else if(listNoti.get(9)==1&&sbn.getPackageName().equals("com.facebook.orca")) {//messenger
            type = 0x09;
        } else if(listNoti.get(10)==1&&sbn.getPackageName().equals("com.instagram.android")) {//instagram
            type = 0x0c;
        } else if(listNoti.get(11)==1&&sbn.getPackageName().equals("com.linkedin.android")) {//linkedin
            type = 0x0b;
        } else if(listNoti.get(12)==1&&(sbn.getPackageName().equals("com.skype.rover") ||
                sbn.getPackageName().equals("com.skype.raider"))) {//skype
            type = 0x0d;
        } else if(listNoti.get(13)==1&&sbn.getPackageName().equals("jp.naver.line.android")) {//line
            type = 0x0e;
        } else if(listNoti.get(14)==1&&sbn.getPackageName().equals("com.snapchat.android")) { //snapchat
            type = 0x0f;
        } else if(listNoti.get(15)==1&&sbn.getPackageName().equals("org.telegram.messenger")) {//Telegram
            type = 0x12;
        } else if(listNoti.get(16)==1&&(sbn.getPackageName().equals("com.tencent.androidqqmail") ||  //邮件
                sbn.getPackageName().equals("com.android.email") ||
                sbn.getPackageName().equals("com.htc.android.mail") ||
                sbn.getPackageName().equals("com.google.android.gm") ||
                sbn.getPackageName().equals("com.lge.email") ||
                sbn.getPackageName().equals("com.samsung.android.email.composer") ||
                sbn.getPackageName().equals("com.yahoo.mobile.client.android.mail") ||
                sbn.getPackageName().equals("com.netease.mobimail"))) {
            type = 0x02;
        } else if(listNoti.get(17)==1&&sbn.getPackageName().equals("com.viber.voip") && ProductUtil.isHasViberNotify(this)) { //viber
            type = 0x13;
        } else { //其他APP
            // Reached when no enabled branch matched. Packages in this list are dropped, so a
            // known app whose own switch is off is never forwarded as "other". Any other package
            // is sent with category 0x14 only when switch 18 is 1 and ProductUtil.isHasOthreNotify
            // allows it.
            List<String> listPackname = new ArrayList<>();
            listPackname.add("com.viber.voip"); //viber
            listPackname.add("com.netease.mobimail"); //网易邮件
            listPackname.add("com.yahoo.mobile.client.android.mail"); //雅虎邮件
            listPackname.add("com.samsung.android.email.composer"); //三星自带邮件
            listPackname.add("com.lge.email");  //LG 自带邮件
            listPackname.add("com.google.android.gm");  //谷歌邮件
            listPackname.add("com.htc.android.mail"); //HTC邮件
            listPackname.add("com.android.email");  //oppo手机自带邮件
            listPackname.add("com.tencent.androidqqmail"); //QQ邮件
            listPackname.add("org.telegram.messenger"); //Telegram
            listPackname.add("com.snapchat.android"); //snapchat
            listPackname.add("jp.naver.line.android"); //Line
            listPackname.add("com.skype.rover"); //skype
            listPackname.add("com.skype.raider");
            listPackname.add("com.linkedin.android"); //linkedin
            listPackname.add("com.instagram.android"); //instagram
            listPackname.add("com.facebook.orca"); //facebook messenger
            listPackname.add("com.whatsapp"); //whatsapp
            listPackname.add("com.twitter.android"); //twitter
            listPackname.add("com.facebook.katana"); //facebook
            listPackname.add("com.sina.weibo"); //微博
            listPackname.add("com.sina.weibog3"); //微博
            listPackname.add("com.tencent.mobileqq"); //qq
            listPackname.add("com.tencent.mm"); //微信
            if(listNoti.get(18)!=1 || !ProductUtil.isHasOthreNotify(this)
                    || listPackname.contains(sbn.getPackageName()))
                return;
            type = 0x14;
        }
        System.out.println("chong------other=="+(listNoti.get(18)==1)+"--"+(ProductUtil.isHasOthreNotify(this)));
            // When the product lacks per-kind pushes, every category chosen above collapses to
            // 0x03.
            if(!ProductUtil.isHasKindsInformationPush(this)) type = 0x03;
        // Falls back to the extras when the ticker text is blank, on API 19 and above only. It
        // scans active notifications from the same package in order and joins title, text and sub
        // text with two spaces. The first non-blank result wins: title "Ann", text "hi" and no sub
        // text give "Ann  hi". If every result is blank, text stays blank.
        if(text.trim().isEmpty()&& Build.VERSION.SDK_INT>=19) {
            StatusBarNotification[] statusBarNotifications = getActiveNotifications();
            for (StatusBarNotification statusBarNotification : statusBarNotifications) {
                if(sbn.getPackageName().equals(statusBarNotification.getPackageName())){
                    long time = System.currentTimeMillis();
                    System.out.println("chong-----time=="+time+"--"+statusBarNotification.getPostTime());
                    Bundle extras = statusBarNotification.getNotification().extras;
                    CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
                    CharSequence text1 = extras.getCharSequence(Notification.EXTRA_TEXT);
                    CharSequence subText = extras.getCharSequence(Notification.EXTRA_SUB_TEXT);
                    String text2 = "";
                    if(title != null){
                        text2 += title.toString();
                    }
                    if(text1 != null){
                        text2 += "  "+text1.toString();
                    }
                    if(subText != null){
                        text2 += "  "+subText.toString();
                    }
                    if(!"".equals(text2.trim())){
                        text = text2;
                        break;
                    }
                }
            }
        }
        System.out.println("chong--------通知2--"+ text +"--"+type);
        // Index 0 is the master switch. The "type" extra is fixed at 0x04, and the category chosen
        // above travels as a byte in "data". Nothing is sent while HealthApplication.isStartECG is
        // true.
        if (listNoti.get(0) == 1&&!HealthApplication.isStartECG) {
                intent.putExtra("pushname", name);
                intent.putExtra("pushmsg", text);
                intent.putExtra("type", 0x04);
                intent.putExtra("data", (byte)type);
                sendBroadcast(intent);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        updateCurrentNotifications();

    }

    /**
     * Creates slot 0 on first use, then replaces it and the count. If getActiveNotifications
     * throws, the exception is caught and the previous count is kept.
     */
    private void updateCurrentNotifications() {
        try {
            StatusBarNotification[] activeNotifications = this.getActiveNotifications();
            if(mCurrentNotifications.size() == 0){
                mCurrentNotifications.add(null);
            }
            mCurrentNotifications.set(0, activeNotifications);
            mCurrentNotificationsCounts = activeNotifications.length;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns null until a first snapshot has been stored.
     */
    public static StatusBarNotification[] getCurrentNotifications() {
        if(mCurrentNotifications.size() == 0){
            return null;
        }
        return mCurrentNotifications.get(0);
    }

    /**
     * 接收Notification的控制命令的广播
     */
    class CancelNotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            if (intent.getAction().equals(ACTION_NLS_CONTROL)) {
                String command = intent.getStringExtra("command");
                // "cancel_last" cancels, by package, tag and id, the entry at index count-1 of the
                // stored array; with a count of 3 it cancels element 2. "cancel_all" hands off to
                // cancelAllNotifications. Any other command is ignored.
                if (TextUtils.equals(command, "cancel_last")) {
                    if (mCurrentNotifications != null
                            && mCurrentNotificationsCounts >= 1) {
                        StatusBarNotification sbnn = getCurrentNotifications()[mCurrentNotificationsCounts - 1];
                        cancelNotification(sbnn.getPackageName(), sbnn.getTag(),
                                sbnn.getId());
                    }
                } else if (TextUtils.equals(command, "cancel_all")) {
                    cancelAllNotifications();
                }

            }
        }
    }

    private Handler mMonitorHandler =  new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only EVENT_UPDATE_CURRENT_NOS is handled; other message codes are ignored.
            switch (msg.what) {
                case EVENT_UPDATE_CURRENT_NOS:
                    updateCurrentNotifications();
                    break;
            }
        }
    };
}
