/*
 * Turns SMS, outgoing-call and other phone broadcasts into this app's
 * "com.health.communication.SENDMSG" broadcasts and the "isPhone" preference. onReceive stores the
 * Context in a field and dispatches on the action. Every action other than SMS and outgoing call
 * goes to sendPhoneState, which reads the current call state from TelephonyManager rather than
 * from the intent.
 */
package com.zalderia.health.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.zalderia.health.HealthApplication;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.SystemUiUtil;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.Utils;
import com.zalderia.health.tools.YCBTLog;

import java.util.List;

public class PhoneReceiver extends BroadcastReceiver {
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored before dispatch because sendPhoneState reads this.context for the switch list,
        // the listener-access check and the contact lookup.
        this.context = context;
        if(intent == null || intent.getAction() == null){
            return;
        }
        String action = intent.getAction();
        switch (action) {
            case "android.provider.Telephony.SMS_RECEIVED": //短信
                Intent sendMsg = new Intent("com.health.communication.SENDMSG");
                sendMsg.setPackage(context.getPackageName());
                // Only the type is sent for SMS; no sender or body is read from the intent.
                sendMsg.putExtra("type", 18);
                if(!HealthApplication.isStartECG){
                    context.sendBroadcast(sendMsg);
                    YCBTLog.e("来电接通2==");
                }
                System.out.println("chong-------短信监听");
                break;
             case Intent.ACTION_NEW_OUTGOING_CALL: // 拨出电话
             System.out.println("chong-------拨出电话");
                 // Marks a call in progress; within this receiver, only the idle branch of
                 // sendPhoneState clears it.
                 SPUtils.put(context, "isPhone", true);
                 break;
            default: //来电等其他状态
                // Null when the intent has no incoming-number extra, in which case the ringing
                // branch sends nothing.
                String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                sendPhoneState(context, incomingNumber);

                break;
        }
    }

    private void sendPhoneState(Context context, String incomingNumber) {
        TelephonyManager tm =
                (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        Intent intent =new Intent("com.health.communication.SENDMSG");
        intent.setPackage(context.getPackageName());
        // Idle clears "isPhone". Ringing sends a caller alert under the same switch and access
        // checks as MPhoneStateListener. Off-hook and other states match no case and do nothing.
        switch (tm.getCallState()) {
            case TelephonyManager.CALL_STATE_IDLE: //挂断
                SPUtils.put(context, "isPhone", false);
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                if(HealthApplication.isSyncing){ //通讯录同步中
                    return;
                }
                List<Integer> listNoti = Tools.readNoti(this.context);
                if(listNoti.get(1)==0)
                    return;
                if(!SystemUiUtil.notificationListenerEnable(this.context)){
                    return;
                }
                if(listNoti.get(0)==0)
                    return;
                if(incomingNumber==null) {
                    return;
                }
                try {

                    String name = Utils.getContactNameFromPhoneNum(this.context,incomingNumber);
                    // Same naming rule as MPhoneStateListener: a contact name becomes pushname
                    // with the number as pushmsg. Otherwise the number is pushname and pushmsg is
                    // a single space.
                    if(name!=null&&!name.equals(incomingNumber)) { //已保存为联系人的
                        intent.putExtra("pushname", name);
                        intent.putExtra("pushmsg", incomingNumber);
                    } else {
                        intent.putExtra("pushname", incomingNumber);
                        intent.putExtra("pushmsg", " ");
                    }
                    intent.putExtra("type", 6);
                    if(!HealthApplication.isStartECG){
                        context.sendBroadcast(intent);
                        YCBTLog.e("来电响铃2==");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
