/*
 * Turns telephony call-state changes into in-app broadcasts on the
 * "com.health.communication.SENDMSG" action, limited to this app's package. It also records in the
 * shared preference "isPhone" whether a call is in progress. One instance is kept in a static
 * field and handed out by getInstance. For a ringing call it looks up the caller in contacts, and
 * it only alerts when the stored notification switches and notification-listener access allow it.
 * No broadcast is sent while HealthApplication.isStartECG is true.
 */
package com.zalderia.health.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.zalderia.health.HealthApplication;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.SystemUiUtil;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.Utils;
import com.zalderia.health.tools.YCBTLog;

import java.util.List;

@SuppressLint("NewApi")
public class MPhoneStateListener extends PhoneStateListener {
    private Context context;
    private static MPhoneStateListener listener;
    /**
     * The first Context passed is kept for the life of the singleton; contexts passed on later
     * calls are ignored.
     */
    public static MPhoneStateListener getInstance(Context context){
        if(listener == null){
            listener = new MPhoneStateListener(context);
        }
        return listener;
    }

    private MPhoneStateListener(Context context) {
        this.context = context;
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        super.onServiceStateChanged(serviceState);
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        Intent intent =new Intent("com.health.communication.SENDMSG");
        intent.setPackage(context.getPackageName());
        // Ends false only for CALL_STATE_IDLE. The ringing branch's early returns skip the
        // preference write at the end, so "isPhone" keeps its previous value in those cases.
        boolean isPhone = false;
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                YCBTLog.e("来电挂断==");
                intent.putExtra("type", 13);
                if(!HealthApplication.isStartECG){
                    context.sendBroadcast(intent);
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                YCBTLog.e("来电响铃==");
                if(HealthApplication.isSyncing){ //通讯录同步中
                    return;
                }
                // Index 1 of the stored switch list gates call alerts and index 0 gates all
                // alerts; if either is 0, the method ends without a broadcast.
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
                    // A saved contact gives pushname "Home" with the number as pushmsg. An unknown
                    // number, or a lookup that returns the number itself, puts the number in
                    // pushname and a single space in pushmsg.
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
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Also reached when the contact lookup throws, because the exception is caught
                // above.
                isPhone = true;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                YCBTLog.e("来电接通==");
                intent.putExtra("type", 12);
                if(!HealthApplication.isStartECG){
                    context.sendBroadcast(intent);
                }
                isPhone = true;
                break;
            default:
                isPhone = true;
                break;
        }
            System.out.println("chong---------isPhone==" + isPhone + "--" + state);
            SPUtils.put(context, "isPhone", isPhone);
    }
}
