/*
 * Reports which features the connected wearable supports, so screens can decide what to show.
 * Nearly every method reads one integer flag by key through SupportFunctionSPUtils.get, passing 0
 * as the third argument, and turns it into a boolean. Most of them return true only when the value
 * is exactly 1, and two compare with 0 instead. alarmCount returns the stored number itself, and
 * getDeviceName reads the name of the Bluetooth device held by BleHandler rather than a flag. The
 * class holds no state of its own, so each call does a fresh lookup, and a flag written later is
 * seen by the next call; the short methods at the end reuse the other checks instead of reading
 * keys.
 */
package com.zalderia.health.product;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.SupportFunctionSPUtils;

/**
 * Has only static methods and no fields, so nothing needs creating or setting up before a call,
 * and callers only need a Context to pass on.
 */
public class ProductUtil {
    /**
     * 获取设备名称
     */
    public static String getDeviceName(Context mContext) {

        // Stays null when there is no device or the device reports no name, so every caller must
        // be ready for a null result.
        String mDeviceName = null;
        // Reads the myDevice field of the object that BleHandler.getInstance returns, so the name
        // belongs to whichever device that field holds at the moment of the call.
        BluetoothDevice myDevice = BleHandler.getInstance(mContext).myDevice;
        if (myDevice != null) {
            // getName() may return null, for example before the name is known, so it is checked
            // first; without this check replaceAll below would throw a NullPointerException.
            if (myDevice.getName() != null) {

                mDeviceName = myDevice.getName();
                // Collapses every run of whitespace, tabs and repeated spaces included, into one
                // space, so the split does not produce empty pieces between words. Example:
                // "Band\t\tX7  Pro" becomes "Band X7 Pro".
                String normalizedName = mDeviceName.replaceAll("\\s+", " ");
                String[] nameParts = normalizedName.split(" ");

                // Keeps only the first word: "Band X7 Pro" splits into [Band, X7, Pro], and "Band"
                // is returned, so any model suffix after a space is dropped.
                mDeviceName = nameParts[0];
            }
        }

        return mDeviceName;
    }

    /**
     * 设备是否支持显示计步数据
     */
    public static boolean isShowStepCount(Context mContext) {
        // The result starts false and changes only on an exact 1, so a stored 0, 2 or negative
        // value all hide step counting.
        boolean isShowStepCount = false;
        int isHasStepCount = (int) SupportFunctionSPUtils.get(mContext, "isHasStepCount", 0);
        if (isHasStepCount == 1) {
            isShowStepCount = true;
        }
        return isShowStepCount;
    }

    /**
     * 设备是否支持显示睡眠数据
     */
    public static boolean isShowSleep(Context mContext) {
        // Reads "isHasSleep"; sleep screens are allowed only when it equals 1, and every other
        // integer returns false.
        boolean isShowSleep = false;
        int isHasSleep = (int) SupportFunctionSPUtils.get(mContext, "isHasSleep", 0);
        if (isHasSleep == 1) {
            isShowSleep = true;
        }
        return isShowSleep;
    }

    /**
     * 设备是否支持显示实时数据
     */
    public static boolean isShowRealData(Context mContext) {
        // Applies the same exact-1 test to "isHasRealData", so a stored 2 does not count as
        // supported.
        boolean isShowRealData = false;
        int isHasRealData = (int) SupportFunctionSPUtils.get(mContext, "isHasRealData", 0);
        if (isHasRealData == 1) {
            isShowRealData = true;
        }
        return isShowRealData;
    }

    /**
     * 设备是否支持显示固件升级
     */
    public static boolean isShowFirmwareUpdate(Context mContext) {
        // True only for a stored 1 under "isHasFirmwareUpdate", so the upgrade entry stays hidden
        // for any other value.
        boolean isShowFirmwareUpdate = false;
        int isHasFirmwareUpdate = (int) SupportFunctionSPUtils.get(mContext, "isHasFirmwareUpdate", 0);
        if (isHasFirmwareUpdate == 1) {
            isShowFirmwareUpdate = true;
        }
        return isShowFirmwareUpdate;
    }

    /**
     * 设备是否支持显示心率手表界面
     */
    public static boolean isShowHeartRate(Context mContext) {
        // Checks "isHasHeartRate"; only the value 1 enables the heart-rate watch screen.
        boolean isShowHeartRate = false;
        int isHasHeartRate = (int) SupportFunctionSPUtils.get(mContext, "isHasHeartRate", 0);
        if (isHasHeartRate == 1) {
            isShowHeartRate = true;
        }
        return isShowHeartRate;
    }

    /**
     * 设备是否支持显示消息推送界面
     */
    public static boolean isShowInformation(Context mContext) {
        // Reads "isHasInformation" for the message push screen, with true only for a stored 1.
        boolean isShowInformation = false;
        int isHasInformation = (int) SupportFunctionSPUtils.get(mContext, "isHasInformation", 0);
        if (isHasInformation == 1) {
            isShowInformation = true;
        }
        return isShowInformation;
    }

    /**
     * 设备是否支持显示多语言
     */
    public static boolean isShowManyLanguage(Context mContext) {
        // Checks "isHasManyLanguage"; a value other than 1 leaves the language choice hidden.
        boolean isShowManyLanguage = false;
        int isHasManyLanguage = (int) SupportFunctionSPUtils.get(mContext, "isHasManyLanguage", 0);
        if (isHasManyLanguage == 1) {
            isShowManyLanguage = true;
        }
        return isShowManyLanguage;
    }

    /**
     * 设备是否支持显示血压
     */
    public static boolean isShowBlood(Context mContext) {
        // Also backs isShowBloodView near the end, so changing this test changes the
        // blood-pressure card as well.
        boolean isShowBlood = false;
        int isHasBlood = (int) SupportFunctionSPUtils.get(mContext, "isHasBlood", 0);
        if (isHasBlood == 1) {
            isShowBlood = true;
        }
        return isShowBlood;
    }

    /**
     * 设备是否支持显示心率警报
     */
    public static boolean isShowHeartAlarm(Context mContext) {
        // Reads "isHasHeartAlarm"; only an exact 1 shows the heart-rate alarm setting.
        boolean isShowHeartAlarm = false;
        int isHasHeartAlarm = (int) SupportFunctionSPUtils.get(mContext, "isHasHeartAlarm", 0);
        if (isHasHeartAlarm == 1) {
            isShowHeartAlarm = true;
        }
        return isShowHeartAlarm;
    }

    /**
     * 设备是否支持显示血压警报
     */
    public static boolean isShowBloodAlarm(Context mContext) {
        // Reads "isHasBloodAlarm"; only an exact 1 shows the blood-pressure alarm setting.
        boolean isShowBloodAlarm = false;
        int isHasBloodAlarm = (int) SupportFunctionSPUtils.get(mContext, "isHasBloodAlarm", 0);
        if (isHasBloodAlarm == 1) {
            isShowBloodAlarm = true;
        }
        return isShowBloodAlarm;
    }

    /**
     * 设备是否支持心电实时上传
     */
    public static boolean isShowEcgRealUpload(Context mContext) {
        // Checks "isHasEcgRealUpload", the flag for live ECG upload; true only for a stored 1.
        boolean isShowEcgRealUpload = false;
        int isHasEcgRealUpload = (int) SupportFunctionSPUtils.get(mContext, "isHasEcgRealUpload", 0);
        if (isHasEcgRealUpload == 1) {
            isShowEcgRealUpload = true;
        }
        return isShowEcgRealUpload;
    }

    /**
     * 设备是否支持心电历史上传
     */
    public static boolean isShowEcgHistoryUpload(Context mContext) {
        // Checks "isHasEcgHistoryUpload", kept separate from the live-upload flag, so a device can
        // report one without the other.
        boolean isShowEcgHistoryUpload = false;
        int isHasEcgHistoryUpload = (int) SupportFunctionSPUtils.get(mContext, "isHasEcgHistoryUpload", 0);
        if (isHasEcgHistoryUpload == 1) {
            isShowEcgHistoryUpload = true;
        }
        return isShowEcgHistoryUpload;
    }

    /**
     * 设备是否支持显示血氧
     */
    public static boolean isShowBloodOxygen(Context mContext) {
        // Also used by isShowSpo2View, which returns this result unchanged, so both answers move
        // together.
        boolean isShowBloodOxygen = false;
        int isHasBloodOxygen = (int) SupportFunctionSPUtils.get(mContext, "isHasBloodOxygen", 0);
        if (isHasBloodOxygen == 1) {
            isShowBloodOxygen = true;
        }
        return isShowBloodOxygen;
    }

    /**
     * 设备是否支持显示呼吸率
     */
    public static boolean isShowRespiratoryRate(Context mContext) {
        // Reads "isHasRespiratoryRate"; isShowResRateView returns this same result, so the card
        // and the feature share one flag.
        boolean isRespiratoryRate = false;
        int isHasRespiratoryRate = (int) SupportFunctionSPUtils.get(mContext, "isHasRespiratoryRate", 0);
        if (isHasRespiratoryRate == 1) {
            isRespiratoryRate = true;
        }
        return isRespiratoryRate;
    }

    /**
     * 设备是否支持显示HRV
     */
    public static boolean isShowHRV(Context mContext) {
        // The key is written "isHasHrv" with lower-case "rv", not matching the method name; keys
        // are looked up exactly as written, so a flag stored as "isHasHRV" would not be found
        // here.
        boolean isShowHRV = false;
        int isHasHRV = (int) SupportFunctionSPUtils.get(mContext, "isHasHrv", 0);
        if (isHasHRV == 1) {
            isShowHRV = true;
        }
        return isShowHRV;
    }

    /**
     * 设备是否支持多运动模式
     */
    public static boolean isShowMoreSport(Context mContext) {
        // Checked through "isHasMoreSport"; isShowMoreMovementView delegates here, so both answer
        // from this one flag.
        boolean isShowMoreSport = false;
        int isHasMoreSport = (int) SupportFunctionSPUtils.get(mContext, "isHasMoreSport", 0);
        if (isHasMoreSport == 1) {
            isShowMoreSport = true;
        }
        return isShowMoreSport;
    }


    /**
     * 设备支持的闹钟个数
     */
    public static int alarmCount(Context mContext) {
        // No comparison is made: whatever integer is stored, 0 or negative included, goes straight
        // to the caller, who should bound any list of alarm slots by it.
        return (int) SupportFunctionSPUtils.get(mContext, "alarmCount", 0);
    }

    /**
     * 设备是否支持自定义消息
     */
    public static boolean isShowCustom(Context mContext) {
        // Reads "isHasCustom" for custom message support; true only when the stored value is
        // exactly 1.
        boolean isShowCustom = false;
        int isHasCustom = (int) SupportFunctionSPUtils.get(mContext, "isHasCustom", 0);
        if (isHasCustom == 1) {
            isShowCustom = true;
        }
        return isShowCustom;
    }

    /**
     * 设备是否支持会议提醒
     */
    public static boolean isShowMeeting(Context mContext) {
        // Reads "isHasMeeting"; a stored 1 shows the meeting reminder and any other value hides
        // it.
        boolean isShowMeeting = false;
        int isHasMeeting = (int) SupportFunctionSPUtils.get(mContext, "isHasMeeting", 0);
        if (isHasMeeting == 1) {
            isShowMeeting = true;
        }
        return isShowMeeting;
    }

    /**
     * 设备是否支持聚会提醒
     */
    public static boolean isShowParty(Context mContext) {
        // Reads "isHasParty"; only a stored 1 enables the party reminder.
        boolean isShowParty = false;
        int isHasParty = (int) SupportFunctionSPUtils.get(mContext, "isHasParty", 0);
        if (isHasParty == 1) {
            isShowParty = true;
        }
        return isShowParty;
    }

    /**
     * 设备是否支持约会提醒
     */
    public static boolean isShowAppoint(Context mContext) {
        // Reads "isHasAppoint" for the appointment reminder, with the same exact-1 rule.
        boolean isShowAppoint = false;
        int isHasAppoint = (int) SupportFunctionSPUtils.get(mContext, "isHasAppoint", 0);
        if (isHasAppoint == 1) {
            isShowAppoint = true;
        }
        return isShowAppoint;
    }

    /**
     * 设备是否支持吃药提醒
     */
    public static boolean isShowTakePills(Context mContext) {
        // Reads "isHasTakePills"; the pill reminder is supported only when the value is exactly 1.
        boolean isShowMeeting = false;
        int isHasTakePills = (int) SupportFunctionSPUtils.get(mContext, "isHasTakePills", 0);
        if (isHasTakePills == 1) {
            isShowMeeting = true;
        }
        return isShowMeeting;
    }

    /**
     * 设备是否支持运动提醒
     */
    public static boolean isShowTakeExercise(Context mContext) {
        // Reads "isHasTakeExercise"; true only for a stored 1.
        boolean isShowTakeExercise = false;
        int isHasTakeExercise = (int) SupportFunctionSPUtils.get(mContext, "isHasTakeExercise", 0);
        if (isHasTakeExercise == 1) {
            isShowTakeExercise = true;
        }
        return isShowTakeExercise;
    }

    /**
     * 设备是否支持睡觉提醒
     */
    public static boolean isShowTakeSleep(Context mContext) {
        // Reads "isHasTakeSleep" for the bedtime reminder, which is a separate flag from
        // "isHasSleep" used for sleep data above.
        boolean isShowTakeSleep = false;
        int isHasTakeSleep = (int) SupportFunctionSPUtils.get(mContext, "isHasTakeSleep", 0);
        if (isHasTakeSleep == 1) {
            isShowTakeSleep = true;
        }
        return isShowTakeSleep;
    }

    /**
     * 设备是否支持起床提醒
     */
    public static boolean isShowGetUp(Context mContext) {
        // Reads "isHasGetUp" for the wake-up reminder; true only for a stored 1.
        boolean isShowGetUp = false;
        int isHasGetUp = (int) SupportFunctionSPUtils.get(mContext, "isHasGetUp", 0);
        if (isHasGetUp == 1) {
            isShowGetUp = true;
        }
        return isShowGetUp;
    }


    /**
     * 设备是否支持来电提醒
     */
    public static boolean isShowCallPhone(Context mContext) {
        // Reads "isHasCallPhone"; incoming-call alerts are offered only when it equals 1.
        boolean isShowCallPhone = false;
        int isHasCallPhone = (int) SupportFunctionSPUtils.get(mContext, "isHasCallPhone", 0);
        if (isHasCallPhone == 1) {
            isShowCallPhone = true;
        }
        return isShowCallPhone;
    }

    /**
     * 设备是否支持短信提醒
     */
    public static boolean isShowMessage(Context mContext) {
        // Reads "isHasMessage" for text message alerts; any value but 1 returns false.
        boolean isShowMessage = false;
        int isHasMessage = (int) SupportFunctionSPUtils.get(mContext, "isHasMessage", 0);
        if (isHasMessage == 1) {
            isShowMessage = true;
        }
        return isShowMessage;
    }

    /**
     * 设备是否支持邮件提醒
     */
    public static boolean isShowEmail(Context mContext) {
        // Reads "isHasEmail"; only an exact 1 enables email alerts.
        boolean isShowEmail = false;
        int isHasEmail = (int) SupportFunctionSPUtils.get(mContext, "isHasEmail", 0);
        if (isHasEmail == 1) {
            isShowEmail = true;
        }
        return isShowEmail;
    }

    /**
     * 设备是否支持QQ提醒
     */
    public static boolean isShowQQ(Context mContext) {
        // Reads "isHasQQ"; true only for a stored 1.
        boolean isShowQQ = false;
        int isHasQQ = (int) SupportFunctionSPUtils.get(mContext, "isHasQQ", 0);
        if (isHasQQ == 1) {
            isShowQQ = true;
        }
        return isShowQQ;
    }

    /**
     * 设备是否支持微信提醒
     */
    public static boolean isShowWeChat(Context mContext) {
        // Reads "isHasWeChat" for chat alerts; this is a different flag from "isHasWeChatSport"
        // further down.
        boolean isShowWeChat = false;
        int isHasWeChat = (int) SupportFunctionSPUtils.get(mContext, "isHasWeChat", 0);
        if (isHasWeChat == 1) {
            isShowWeChat = true;
        }
        return isShowWeChat;
    }

    /**
     * 设备是否支持新浪微博提醒
     */
    public static boolean isShowSina(Context mContext) {
        // Reads "isHasSina" for the microblog alert switch; true only for a stored 1.
        boolean isShowSina = false;
        int isHasSina = (int) SupportFunctionSPUtils.get(mContext, "isHasSina", 0);
        if (isHasSina == 1) {
            isShowSina = true;
        }
        return isShowSina;
    }

    /**
     * 设备是否支持facebook提醒
     */
    public static boolean isShowFacebook(Context mContext) {
        // The key is spelled "isHasFaceBook" with a capital B, so the stored flag must use that
        // exact spelling to be found.
        boolean isShowFacebook = false;
        int isHasFacebook = (int) SupportFunctionSPUtils.get(mContext, "isHasFaceBook", 0);
        if (isHasFacebook == 1) {
            isShowFacebook = true;
        }
        return isShowFacebook;
    }

    /**
     * 设备是否支持twitter提醒
     */
    public static boolean isShowTwitter(Context mContext) {
        // Reads "isHasTwitter"; true only when the stored value equals 1.
        boolean isShowTwitter = false;
        int isHasTwitter = (int) SupportFunctionSPUtils.get(mContext, "isHasTwitter", 0);
        if (isHasTwitter == 1) {
            isShowTwitter = true;
        }
        return isShowTwitter;
    }

    /**
     * 设备是否支持whatAPP提醒
     */
    public static boolean isShowWhatsAPP(Context mContext) {
        // Reads "isHasWhatsAPP", capital "APP" as written; only a stored 1 returns true.
        boolean isShowWhatsAPP = false;
        int isHasWhatsAPP = (int) SupportFunctionSPUtils.get(mContext, "isHasWhatsAPP", 0);
        if (isHasWhatsAPP == 1) {
            isShowWhatsAPP = true;
        }
        return isShowWhatsAPP;
    }

    /**
     * 设备是否支持Messenger提醒
     */
    public static boolean isShowMessenger(Context mContext) {
        // Reads "isHasMessenger"; separate from "isHasOtherMessenger" below, so each has its own
        // switch.
        boolean isShowMessenger = false;
        int isHasMessenger = (int) SupportFunctionSPUtils.get(mContext, "isHasMessenger", 0);
        if (isHasMessenger == 1) {
            isShowMessenger = true;
        }
        return isShowMessenger;
    }

    /**
     * 设备是否支持Instagram提醒
     */
    public static boolean isShowInstagram(Context mContext) {
        // Reads "isHasInstagram"; true only for a stored 1.
        boolean isShowInstagram = false;
        int isHasInstagram = (int) SupportFunctionSPUtils.get(mContext, "isHasInstagram", 0);
        if (isHasInstagram == 1) {
            isShowInstagram = true;
        }
        return isShowInstagram;
    }

    /**
     * 设备是否支持LinkedIn提醒
     */
    public static boolean isShowLinkedIn(Context mContext) {
        // Reads "isHasLinkedIn"; any value other than 1 hides this alert.
        boolean isShowLinkedIn = false;
        int isHasLinkedIn = (int) SupportFunctionSPUtils.get(mContext, "isHasLinkedIn", 0);
        if (isHasLinkedIn == 1) {
            isShowLinkedIn = true;
        }
        return isShowLinkedIn;
    }

    /**
     * 设备是否支持Line提醒
     */
    public static boolean isShowLine(Context mContext) {
        // Reads "isHasLine"; true only when the stored value is exactly 1.
        boolean isShowLine = false;
        int isHasLine = (int) SupportFunctionSPUtils.get(mContext, "isHasLine", 0);
        if (isHasLine == 1) {
            isShowLine = true;
        }
        return isShowLine;
    }

    /**
     * 设备是否支持SnapChat提醒
     */
    public static boolean isShowSnapChat(Context mContext) {
        // Reads "isHasSnapChat"; true only for a stored 1.
        boolean isShowSnapChat = false;
        int isHasSnapChat = (int) SupportFunctionSPUtils.get(mContext, "isHasSnapChat", 0);
        if (isHasSnapChat == 1) {
            isShowSnapChat = true;
        }
        return isShowSnapChat;
    }

    /**
     * 设备是否支持Skype提醒
     */
    public static boolean isShowSkype(Context mContext) {
        // Reads "isHasSkype"; true only for a stored 1.
        boolean isShowSkype = false;
        int isHasSkype = (int) SupportFunctionSPUtils.get(mContext, "isHasSkype", 0);
        if (isHasSkype == 1) {
            isShowSkype = true;
        }
        return isShowSkype;
    }

    /**
     * 设备是否支持OtherMessenger提醒
     */
    public static boolean isShowOtherMessenger(Context mContext) {
        // Reads "isHasOtherMessenger", the catch-all alert switch; only an exact 1 returns true.
        boolean isShowOtherMessenger = false;
        int isHasOtherMessenger = (int) SupportFunctionSPUtils.get(mContext, "isHasOtherMessenger", 0);
        if (isHasOtherMessenger == 1) {
            isShowOtherMessenger = true;
        }
        return isShowOtherMessenger;
    }

    /**
     * 设备是否支持长时间静坐提醒
     */
    public static boolean isShowLongSitting(Context mContext) {
        // Reads "isHasLongSitting" for the sitting-too-long reminder; true only for a stored 1.
        boolean isShowLongSitting = false;
        int isHasLongSitting = (int) SupportFunctionSPUtils.get(mContext, "isHasLongSitting", 0);
        if (isHasLongSitting == 1) {
            isShowLongSitting = true;
        }
        return isShowLongSitting;
    }

    /**
     * 设备是否支持防丢器
     */
    public static boolean isShowAntiLost(Context mContext) {
        // Reads "isHasAntiLost"; a stored 1 enables the anti-loss alert and anything else disables
        // it.
        boolean isShowAntiLost = false;
        int isHasAntiLost = (int) SupportFunctionSPUtils.get(mContext, "isHasAntiLost", 0);
        if (isHasAntiLost == 1) {
            isShowAntiLost = true;
        }
        return isShowAntiLost;
    }

    /**
     * 设备是否支持寻找手机
     */
    public static boolean isShowFindPhone(Context mContext) {
        // Reads "isHasFindPhone", the phone-finding direction; the reverse direction has its own
        // flag below.
        boolean isShowFindPhone = false;
        int isHasFindPhone = (int) SupportFunctionSPUtils.get(mContext, "isHasFindPhone", 0);
        if (isHasFindPhone == 1) {
            isShowFindPhone = true;
        }
        return isShowFindPhone;
    }

    /**
     * 设备是否支持寻找手环
     */
    public static boolean isShowFindDevice(Context mContext) {
        // Reads "isHasFindDevice", used to ring the band from the phone; true only for a stored 1.
        boolean isShowFindDevice = false;
        int isHasFindDevice = (int) SupportFunctionSPUtils.get(mContext, "isHasFindDevice", 0);
        if (isHasFindDevice == 1) {
            isShowFindDevice = true;
        }
        return isShowFindDevice;
    }

    /**
     * 设备是否支持恢复出厂设置
     */
    public static boolean isShowFactorySetting(Context mContext) {
        // Reads "isHasFactorySetting"; the factory reset entry shows only when it equals 1.
        boolean isShowFactorySetting = false;
        int isHasFactorySetting = (int) SupportFunctionSPUtils.get(mContext, "isHasFactorySetting", 0);
        if (isHasFactorySetting == 1) {
            isShowFactorySetting = true;
        }
        return isShowFactorySetting;
    }

    /**
     * 设备是否展示血压等级
     */
    public static boolean isShowBloodLevel(Context mContext) {
        // Reads "isHasBloodLevel"; blood-pressure grading is shown only for a stored 1.
        boolean isShowBloodLevel = false;
        int isHasBloodLevel = (int) SupportFunctionSPUtils.get(mContext, "isHasBloodLevel", 0);
        if (isHasBloodLevel == 1) {
            isShowBloodLevel = true;
        }
        return isShowBloodLevel;
    }

    /**
     * 设备是否展示通知开关
     */
    public static boolean isShowNotitoggle(Context mContext) {
        // The key is "isHasNotiToggle" with a capital T; only a stored 1 under that exact name
        // returns true.
        boolean isShowBloodLevel = false;
        int isHasNotitoggle = (int) SupportFunctionSPUtils.get(mContext, "isHasNotiToggle", 0);
        if (isHasNotitoggle == 1) {
            isShowBloodLevel = true;
        }
        return isShowBloodLevel;
    }

    /**
     * 设备是否展示亮屏
     */
    public static boolean isShowLiftBright(Context mContext) {
        // Reads "isHasLiftBright" for wrist-raise screen wake; true only for a stored 1.
        boolean isShowLiftBright = false;
        int isHasLiftBright = (int) SupportFunctionSPUtils.get(mContext, "isHasLiftBright", 0);
        if (isHasLiftBright == 1) {
            isShowLiftBright = true;
        }
        return isShowLiftBright;
    }

    /**
     * 设备是否展示屏幕肤色设置
     */
    public static boolean isShowSkincolor(Context mContext) {
        // The key is "isHasSkinColor" with a capital C; the result is true only when that value is
        // 1.
        boolean isShowSkincolor = false;
        int isHasSkincolor = (int) SupportFunctionSPUtils.get(mContext, "isHasSkinColor", 0);
        if (isHasSkincolor == 1) {
            isShowSkincolor = true;
        }
        return isShowSkincolor;
    }

    /**
     * 设备是否展示微信运动
     */
    public static boolean isShowWechatsport(Context mContext) {
        // Reads "isHasWeChatSport"; true only for a stored 1.
        boolean isShowWechatsport = false;
        int isHasWeChatSport = (int) SupportFunctionSPUtils.get(mContext, "isHasWeChatSport", 0);
        if (isHasWeChatSport == 1) {
            isShowWechatsport = true;
        }
        return isShowWechatsport;
    }

    /**
     * 设备是否展示查找周边
     */
    public static boolean isShowSearcharound(Context mContext) {
        // The key is "isHasSearchAround" with a capital A; only a stored 1 returns true.
        boolean isShowSearcharound = false;
        int isHasSearchAround = (int) SupportFunctionSPUtils.get(mContext, "isHasSearchAround", 0);
        if (isHasSearchAround == 1) {
            isShowSearcharound = true;
        }
        return isShowSearcharound;
    }

    /**
     * 是否有明天天气
     */
    public static boolean isHasTomorrowWeather(Context mContext) {
        // Also one of the two inputs to isShowWeather at the end, so a 1 here alone makes the
        // weather view show.
        boolean isHasTomorrowWeather = false;
        int isHas = (int) SupportFunctionSPUtils.get(mContext, "isHasTomorrowWeather", 0);
        if (isHas == 1) {
            isHasTomorrowWeather = true;
        }
        return isHasTomorrowWeather;
    }

    /**
     * 是否有今天的天气
     */
    public static boolean isHasTodayWeather(Context mContext) {
        // Checked first inside isShowWeather, so when this returns true the tomorrow flag is not
        // read there.
        boolean IsHasTodayWeather = false;
        int isHas = (int) SupportFunctionSPUtils.get(mContext, "isHasTodayWeather", 0);
        if (isHas == 1) {
            IsHasTodayWeather = true;
        }
        return IsHasTodayWeather;
    }

    /**
     * Answers from the "isHasECGDiagnosis" key, and isShowelEctrocardiogramView returns this same
     * result.
     */
    public static boolean isShowECG(Context mContext) {
        boolean isShowECG = false;
        int isHasECGDiagnosis = (int) SupportFunctionSPUtils.get(mContext, "isHasECGDiagnosis", 0);
        if (isHasECGDiagnosis == 1) {
            isShowECG = true;
        }
        return isShowECG;
    }


    /**
     * Reads "isHasPhoneSupport"; true only for a stored 1.
     */
    public static boolean isShowPhoneSupport(Context mContext) {
        boolean isShowPhoneSupport = false;
        int isHasPhoneSupport = (int) SupportFunctionSPUtils.get(mContext, "isHasPhoneSupport", 0);
        if (isHasPhoneSupport == 1) {
            isShowPhoneSupport = true;
        }
        return isShowPhoneSupport;
    }

    /**
     * Reads "isHasEncryption"; returns true only when the stored value is exactly 1.
     */
    public static boolean isEncryption(Context mContext) {
        boolean isEncryption = false;
        int isHasEncryption = (int) SupportFunctionSPUtils.get(mContext, "isHasEncryption", 0);
        if (isHasEncryption == 1) {
            isEncryption = true;
        }
        return isEncryption;
    }

    /**
     * Reads "isHasTempAlarm" for the temperature alarm setting; true only for a stored 1.
     */
    public static boolean isShowTempAlarm(Context mContext) {
        boolean isShowTempAlarm = false;
        int isHasTempAlarm = (int) SupportFunctionSPUtils.get(mContext, "isHasTempAlarm", 0);
        if (isHasTempAlarm == 1) {
            isShowTempAlarm = true;
        }
        return isShowTempAlarm;
    }


    /**
     * Reads "isHasTempAxillaryTest", a separate switch from the general "isHasTemp" flag, so each
     * can be set on its own.
     */
    public static boolean isShowTempAxillaryTest(Context mContext) {
        boolean isShowTempAxillaryTest = false;
        int isHasTempAxillaryTest = (int) SupportFunctionSPUtils.get(mContext, "isHasTempAxillaryTest", 0);
        if (isHasTempAxillaryTest == 1) {
            isShowTempAxillaryTest = true;
        }
        return isShowTempAxillaryTest;
    }


    /**
     * Reads "isHasCVRR"; true only for a stored 1.
     */
    public static boolean isShowCVRR(Context mContext) {
        boolean isHasCVRR = false;
        int isHas = (int) SupportFunctionSPUtils.get(mContext, "isHasCVRR", 0);
        if (isHas == 1) {
            isHasCVRR = true;
        }
        return isHasCVRR;
    }

    /**
     * Reads "isHasBloodPressureCalibration"; the calibration entry shows only when it equals 1.
     */
    public static boolean isShowBloodPressureCalibration(Context mContext) {
        boolean isBloodPressureCalibration = false;
        int isHasBloodPressureCalibration = (int) SupportFunctionSPUtils.get(mContext, "isHasBloodPressureCalibration", 0);
        if (isHasBloodPressureCalibration == 1) {
            isBloodPressureCalibration = true;
        }
        return isBloodPressureCalibration;
    }


    /**
     * Reads "isHasECGRightElectrode"; true only for a stored 1.
     */
    public static boolean isShowECGRightElectrode(Context mContext) {
        boolean isECGRightElectrode = false;
        int isHasECGRightElectrode = (int) SupportFunctionSPUtils.get(mContext, "isHasECGRightElectrode", 0);
        if (isHasECGRightElectrode == 1) {
            isECGRightElectrode = true;
        }
        return isECGRightElectrode;
    }

    /**
     * Reads "isHasTheme"; only an exact 1 enables theme selection.
     */
    public static boolean isShowTheme(Context mContext) {
        boolean isShowTheme = false;
        int isHasTheme = (int) SupportFunctionSPUtils.get(mContext, "isHasTheme", 0);
        if (isHasTheme == 1) {
            isShowTheme = true;
        }
        return isShowTheme;
    }

    /**
     * Reads "isHasMusic"; true only for a stored 1.
     */
    public static boolean isShowMusic(Context mContext) {
        boolean isShowMusic = false;
        int isHasMusic = (int) SupportFunctionSPUtils.get(mContext, "isHasMusic", 0);
        if (isHasMusic == 1) {
            isShowMusic = true;
        }
        return isShowMusic;
    }

    /**
     * Reads "isHasTemp", the general temperature flag; true only when it is exactly 1.
     */
    public static boolean isShowTemp(Context mContext) {
        boolean isShowTemp = false;
        int isHasTemp = (int) SupportFunctionSPUtils.get(mContext, "isHasTemp", 0);
        if (isHasTemp == 1) {
            isShowTemp = true;
        }
        return isShowTemp;
    }

    /**
     * Unlike most checks here, this returns true when the stored "ecgTestMode" value is 0, and
     * false for 1 or any other value.
     */
    public static boolean isEcgTestMode(Context mContext) {
        boolean isEcgTestMode = false;
        int ecgTestMode = (int) SupportFunctionSPUtils.get(mContext, "ecgTestMode", 0);
        if (ecgTestMode == 0) {
            isEcgTestMode = true;
        }
        return isEcgTestMode;
    }

    /**
     * Reads "isHasContacts"; true only for a stored 1.
     */
    public static boolean isShowContacts(Context mContext) {
        boolean isShowContacts = false;
        int isHasContacts = (int) SupportFunctionSPUtils.get(mContext, "isHasContacts", 0);
        if (isHasContacts == 1) {
            isShowContacts = true;
        }
        return isShowContacts;
    }

    /**
     * Reads "isHasDial"; a different key from "isHasCustomDial" further down, so each dial feature
     * has its own switch.
     */
    public static boolean isShowDial(Context mContext) {
        boolean isShowDial = false;
        int isHasDial = (int) SupportFunctionSPUtils.get(mContext, "isHasDial", 0);
        if (isHasDial == 1) {
            isShowDial = true;
        }
        return isShowDial;
    }


    /**
     * Reads "isHasFemalePhysiologicalCycle"; true only for a stored 1.
     */
    public static boolean isShowFemalePhysiologicalCycle(Context mContext) {
        boolean ishasFemalePhysiological = false;
        int isHasFemalePhysiologicalCycle = (int) SupportFunctionSPUtils.get(mContext, "isHasFemalePhysiologicalCycle", 0);
        if (isHasFemalePhysiologicalCycle == 1) {
            ishasFemalePhysiological = true;
        }
        return ishasFemalePhysiological;
    }

    /**
     * Either photo mode is enough: shake 0 with manual 1 gives true. The || short-circuits, so the
     * manual key is read only when the shake flag is not 1.
     */
    public static boolean isShowTakePhoto(Context mContext) {
        return (int) SupportFunctionSPUtils.get(mContext, "isHasShakeTakePhoto", 0) == 1 || (int) SupportFunctionSPUtils.get(mContext, "isHasManualTakePhoto", 0) == 1;
    }

    /**
     * Reads "isHasSetInfo"; true only when the stored value is exactly 1.
     */
    public static boolean isShowSetInfo(Context mContext) {
        boolean ishasSetInfo = false;
        int isHasSetInfo = (int) SupportFunctionSPUtils.get(mContext, "isHasSetInfo", 0);
        if (isHasSetInfo == 1) {
            ishasSetInfo = true;
        }
        return ishasSetInfo;
    }

    /**
     * Reads "isHasTempCalibration"; true only for a stored 1.
     */
    public static boolean isShowTempCalibration(Context mContext) {
        boolean ishasTempCalibration = false;
        int isHasTempCalibration = (int) SupportFunctionSPUtils.get(mContext, "isHasTempCalibration", 0);
        if (isHasTempCalibration == 1) {
            ishasTempCalibration = true;
        }
        return ishasTempCalibration;
    }

    /**
     * Reads "isHasIndoorWalking"; each sport mode from here on has its own key, so the modes can
     * be turned on one at a time.
     */
    public static boolean isShowIndoorWalking(Context mContext) {
        boolean ishasIndoorWalking = false;
        int isHasIndoorWalking = (int) SupportFunctionSPUtils.get(mContext, "isHasIndoorWalking", 0);
        if (isHasIndoorWalking == 1) {
            ishasIndoorWalking = true;
        }
        return ishasIndoorWalking;
    }

    /**
     * Reads "isHasOutdoorWalking"; true only for a stored 1.
     */
    public static boolean isShowOutdoorWalking(Context mContext) {
        boolean ishasOutdoorWalking = false;
        int isHasOutdoorWalking = (int) SupportFunctionSPUtils.get(mContext, "isHasOutdoorWalking", 0);
        if (isHasOutdoorWalking == 1) {
            ishasOutdoorWalking = true;
        }
        return ishasOutdoorWalking;
    }

    /**
     * Reads the key "isHasIndoorRuning", spelled as written; a flag stored under another spelling
     * is not found.
     */
    public static boolean isShowIndoorRuning(Context mContext) {
        boolean ishasIndoorRuning = false;
        int isHasIndoorRuning = (int) SupportFunctionSPUtils.get(mContext, "isHasIndoorRuning", 0);
        if (isHasIndoorRuning == 1) {
            ishasIndoorRuning = true;
        }
        return ishasIndoorRuning;
    }

    /**
     * Reads the key "isHasOutdoorRuning", spelled as written; true only for a stored 1.
     */
    public static boolean isShowOutdoorRuning(Context mContext) {
        boolean ishasOutdoorRuning = false;
        int isHasOutdoorRuning = (int) SupportFunctionSPUtils.get(mContext, "isHasOutdoorRuning", 0);
        if (isHasOutdoorRuning == 1) {
            ishasOutdoorRuning = true;
        }
        return ishasOutdoorRuning;
    }

    /**
     * Answers from the "isHasPingPong" key, so only a flag stored under that name affects this
     * result.
     */
    public static boolean isShowTennis(Context mContext) {
        boolean ishasTennis = false;
        int isHasPingPong = (int) SupportFunctionSPUtils.get(mContext, "isHasPingPong", 0);
        if (isHasPingPong == 1) {
            ishasTennis = true;
        }
        return ishasTennis;
    }

    /**
     * The key is "isHasFootBall" with a capital B; true only for a stored 1.
     */
    public static boolean isShowFootball(Context mContext) {
        boolean ishasFootball = false;
        int isHasFootball = (int) SupportFunctionSPUtils.get(mContext, "isHasFootBall", 0);
        if (isHasFootball == 1) {
            ishasFootball = true;
        }
        return ishasFootball;
    }

    /**
     * Reads "isHasMountainClimbing"; true only for a stored 1.
     */
    public static boolean isShowMountainClimbing(Context mContext) {
        boolean ishasMountainClimbing = false;
        int isHasMountainClimbing = (int) SupportFunctionSPUtils.get(mContext, "isHasMountainClimbing", 0);
        if (isHasMountainClimbing == 1) {
            ishasMountainClimbing = true;
        }
        return ishasMountainClimbing;
    }

    /**
     * Reads "isHasRunning"; separate from the indoor and outdoor running keys above.
     */
    public static boolean isShowRunning(Context mContext) {
        boolean ishasRunning = false;
        int isHasRunning = (int) SupportFunctionSPUtils.get(mContext, "isHasRunning", 0);
        if (isHasRunning == 1) {
            ishasRunning = true;
        }
        return ishasRunning;
    }

    /**
     * Reads "isHasFitness"; true only when it equals 1.
     */
    public static boolean isShowFitness(Context mContext) {
        boolean ishasFitness = false;
        int isHasFitness = (int) SupportFunctionSPUtils.get(mContext, "isHasFitness", 0);
        if (isHasFitness == 1) {
            ishasFitness = true;
        }
        return ishasFitness;
    }

    /**
     * Reads "isHasRiding"; a separate flag from "isHasIndoorRiding" below.
     */
    public static boolean isShowRiding(Context mContext) {
        boolean ishasRiding = false;
        int isHasRiding = (int) SupportFunctionSPUtils.get(mContext, "isHasRiding", 0);
        if (isHasRiding == 1) {
            ishasRiding = true;
        }
        return ishasRiding;
    }

    /**
     * Reads "isHasRopeSkipping"; true only for a stored 1.
     */
    public static boolean isShowRopeSkipping(Context mContext) {
        boolean ishasRopeSkipping = false;
        int isHasRopeSkipping = (int) SupportFunctionSPUtils.get(mContext, "isHasRopeSkipping", 0);
        if (isHasRopeSkipping == 1) {
            ishasRopeSkipping = true;
        }
        return ishasRopeSkipping;
    }

    /**
     * Reads "isHasBasketball"; true only for a stored 1.
     */
    public static boolean isShowBasketball(Context mContext) {
        boolean ishasBasketball = false;
        int isHasBasketball = (int) SupportFunctionSPUtils.get(mContext, "isHasBasketball", 0);
        if (isHasBasketball == 1) {
            ishasBasketball = true;
        }
        return ishasBasketball;
    }

    /**
     * Reads "isHasSwimming"; true only for a stored 1.
     */
    public static boolean isShowSwimming(Context mContext) {
        boolean ishasSwimming = false;
        int isHasSwimming = (int) SupportFunctionSPUtils.get(mContext, "isHasSwimming", 0);
        if (isHasSwimming == 1) {
            ishasSwimming = true;
        }
        return ishasSwimming;
    }

    /**
     * Reads "isHasWalking"; separate from the indoor and outdoor walking keys.
     */
    public static boolean isShowWalking(Context mContext) {
        boolean ishasWalking = false;
        int isHasWalking = (int) SupportFunctionSPUtils.get(mContext, "isHasWalking", 0);
        if (isHasWalking == 1) {
            ishasWalking = true;
        }
        return ishasWalking;
    }

    /**
     * Reads "isHasBadminton"; true only for a stored 1.
     */
    public static boolean isShowBadminton(Context mContext) {
        boolean ishasBadminton = false;
        int isHasBadminton = (int) SupportFunctionSPUtils.get(mContext, "isHasBadminton", 0);
        if (isHasBadminton == 1) {
            ishasBadminton = true;
        }
        return ishasBadminton;
    }

    /**
     * Reads "isHasRowingMachine"; true only for a stored 1.
     */
    public static boolean isShowRowingMachine(Context mContext) {
        boolean ishasRowingMachine = false;
        int isHasRowingMachine = (int) SupportFunctionSPUtils.get(mContext, "isHasRowingMachine", 0);
        if (isHasRowingMachine == 1) {
            ishasRowingMachine = true;
        }
        return ishasRowingMachine;
    }

    /**
     * Reads "isHasStepper"; true only for a stored 1.
     */
    public static boolean isShowStepper(Context mContext) {
        boolean ishasStepper = false;
        int isHasStepper = (int) SupportFunctionSPUtils.get(mContext, "isHasStepper", 0);
        if (isHasStepper == 1) {
            ishasStepper = true;
        }
        return ishasStepper;
    }

    /**
     * Reads "isHasIndoorRiding"; true only for a stored 1.
     */
    public static boolean isShowIndoorRiding(Context mContext) {
        boolean ishasIndoorRiding = false;
        int isHasIndoorRiding = (int) SupportFunctionSPUtils.get(mContext, "isHasIndoorRiding", 0);
        if (isHasIndoorRiding == 1) {
            ishasIndoorRiding = true;
        }
        return ishasIndoorRiding;
    }



    /**
     * Reads "isHasRealExerciseData"; separate from "isHasRealData" near the top, so live exercise
     * data and general live data are switched on their own.
     */
    public static boolean isHasRealExerciseData(Context mContext) {
        boolean ishasReal = false;
        int isHasRealExerciseData = (int) SupportFunctionSPUtils.get(mContext, "isHasRealExerciseData", 0);
        if (isHasRealExerciseData == 1) {
            ishasReal = true;
        }
        return ishasReal;
    }

    /**
     * Reads "isHasTestHeart"; true only for a stored 1.
     */
    public static boolean isHasTestHeart(Context mContext) {
        boolean ishasTestHeart = false;
        int isHasTestHeart = (int) SupportFunctionSPUtils.get(mContext, "isHasTestHeart", 0);

        if (isHasTestHeart == 1) {
            ishasTestHeart = true;
        }
        return ishasTestHeart;
    }


    /**
     * Reads "isHasTestBlood"; distinct from "isHasBlood", which governs showing blood-pressure
     * data.
     */
    public static boolean isHasTestBlood(Context mContext) {
        boolean ishasTestBlood = false;
        int isHasTestBlood = (int) SupportFunctionSPUtils.get(mContext, "isHasTestBlood", 0);

        if (isHasTestBlood == 1) {
            ishasTestBlood = true;
        }
        return ishasTestBlood;
    }


    /**
     * Reads "isHasTestSpo2"; true only when it equals 1.
     */
    public static boolean isHasTestSpo2(Context mContext) {
        boolean ishasTestSpo2 = false;
        int isHasTestSpo2 = (int) SupportFunctionSPUtils.get(mContext, "isHasTestSpo2", 0);

        if (isHasTestSpo2 == 1) {
            ishasTestSpo2 = true;
        }
        return ishasTestSpo2;
    }


    /**
     * Reads "isHasTestTemp"; true only for a stored 1.
     */
    public static boolean isHasTestTemp(Context mContext) {
        boolean ishasTestTemp = false;
        int isHasTestTemp = (int) SupportFunctionSPUtils.get(mContext, "isHasTestTemp", 0);

        if (isHasTestTemp == 1) {
            ishasTestTemp = true;
        }
        return ishasTestTemp;
    }


    /**
     * Reads "isHasTestRespirationRate"; true only for a stored 1.
     */
    public static boolean isHasTestRespirationRate(Context mContext) {
        boolean ishasTestRespirationRate = false;
        int isHasTestRespirationRate = (int) SupportFunctionSPUtils.get(mContext, "isHasTestRespirationRate", 0);

        if (isHasTestRespirationRate == 1) {
            ishasTestRespirationRate = true;
        }
        return ishasTestRespirationRate;
    }


    /**
     * Reads "isHasKindsInformationPush"; true only for a stored 1.
     */
    public static boolean isHasKindsInformationPush(Context mContext) {
        boolean ishasKindsInformationPush = false;
        int isHasKindsInformationPush = (int) SupportFunctionSPUtils.get(mContext, "isHasKindsInformationPush", 0);

        if (isHasKindsInformationPush == 1) {
            ishasKindsInformationPush = true;
        }
        return ishasKindsInformationPush;
    }

    /**
     * Reads "isHasCustomDial"; true only when the stored value is exactly 1.
     */
    public static boolean isHasCustomDial(Context mContext) {
        boolean ishasCustomDial = false;
        int isHasCustomDial = (int) SupportFunctionSPUtils.get(mContext, "isHasCustomDial", 0);

        if (isHasCustomDial == 1) {
            ishasCustomDial = true;
        }
        return ishasCustomDial;
    }


    /**
     * Reads "isHasInflated"; true only for a stored 1.
     */
    public static boolean isHasInflated(Context mContext) {
        boolean ishasInflated = false;
        int isHasInflated = (int) SupportFunctionSPUtils.get(mContext, "isHasInflated", 0);

        if (isHasInflated == 1) {
            ishasInflated = true;
        }
        return ishasInflated;
    }

    /**
     * Reads "isHasSos"; only an exact 1 returns true.
     */
    public static boolean isHasSos(Context mContext) {
        boolean ishasSos = false;
        int isHasSos = (int) SupportFunctionSPUtils.get(mContext, "isHasSos", 0);

        if (isHasSos == 1) {
            ishasSos = true;
        }
        return ishasSos;
    }

    /**
     * Reads "isHasUploadInflateBlood"; true only for a stored 1.
     */
    public static boolean isHasUploadInflateBlood(Context mContext) {
        boolean ishasUploadInflateBlood = false;
        int isHasUploadInflateBlood = (int) SupportFunctionSPUtils.get(mContext, "isHasUploadInflateBlood", 0);

        if (isHasUploadInflateBlood == 1) {
            ishasUploadInflateBlood = true;
        }
        return ishasUploadInflateBlood;
    }

    /**
     * Reads "isHasViberNotify"; true only for a stored 1.
     */
    public static boolean isHasViberNotify(Context mContext) {
        boolean ishasViberNotify = false;
        int isHasViberNotify = (int) SupportFunctionSPUtils.get(mContext, "isHasViberNotify", 0);

        if (isHasViberNotify == 1) {
            ishasViberNotify = true;
        }
        return ishasViberNotify;
    }

    /**
     * The key read is "isHasOtherNotify", spelled differently from the method name; true only when
     * it equals 1.
     */
    public static boolean isHasOthreNotify(Context mContext) {
        boolean isHasOthreNotify = false;
        int isHasOtherNotify = (int) SupportFunctionSPUtils.get(mContext, "isHasOtherNotify", 0);

        if (isHasOtherNotify == 1) {
            isHasOthreNotify = true;
        }
        return isHasOthreNotify;
    }

    /**
     * Reads "isFlipDialImage", a flag without the "isHas" prefix; true only for a stored 1.
     */
    public static boolean isFlipDialImage(Context mContext) {
        boolean isFlipDialImage = false;
        int isFlipDialImageInt = (int) SupportFunctionSPUtils.get(mContext, "isFlipDialImage", 0);

        if (isFlipDialImageInt == 1) {
            isFlipDialImage = true;
        }
        return isFlipDialImage;
    }

    /**
     * Returns a boolean, not a brightness level: true only when the "dialBrightness" value is
     * exactly 1. This key is separate from "isHasDialBrightness" below.
     */
    public static boolean dialBrightness(Context mContext) {
        boolean dialBrightness = false;
        int dialBrightnessInt = (int) SupportFunctionSPUtils.get(mContext, "dialBrightness", 0);

        if (dialBrightnessInt == 1) {
            dialBrightness = true;
        }
        return dialBrightness;
    }

    /**
     * Reads "isHasVibrationIntensity"; true only for a stored 1.
     */
    public static boolean isHasVibrationIntensity(Context mContext) {
        boolean isHasVibrationIntensity = false;
        int isHasVibrationIntensityInt = (int) SupportFunctionSPUtils.get(mContext, "isHasVibrationIntensity", 0);

        if (isHasVibrationIntensityInt == 1) {
            isHasVibrationIntensity = true;
        }
        return isHasVibrationIntensity;
    }

    /**
     * Reads "isHasSetScreenTime"; true only when the stored value is exactly 1.
     */
    public static boolean isHasSetScreenTime(Context mContext) {
        boolean isSetScreenTime = false;
        int isSetScreenTimeInt = (int) SupportFunctionSPUtils.get(mContext, "isHasSetScreenTime", 0);

        if (isSetScreenTimeInt == 1) {
            isSetScreenTime = true;
        }
        return isSetScreenTime;
    }

    public static boolean isHasDialBrightness(Context mContext) {
        boolean setIsHasDialBrightness = false;
        int isHasDialBrightness = (int) SupportFunctionSPUtils.get(mContext, "isHasDialBrightness", 0);

        if (isHasDialBrightness == 0) {
            setIsHasDialBrightness = true;
        }
        return setIsHasDialBrightness;
    }

    /**
     * Reads "isHasBloodSugar"; true only for a stored 1.
     */
    public static boolean isHasBloodSugar(Context mContext) {
        boolean isHasBloodSugar = false;
        int isHasBloodSugarInt = (int) SupportFunctionSPUtils.get(mContext, "isHasBloodSugar", 0);
        if (isHasBloodSugarInt == 1) {
            isHasBloodSugar = true;
        }
        return isHasBloodSugar;
    }

    /**
     * Card and view flags of the dashboards, each the capability flag of its feature.
     */
    public static boolean isShowBloodView(Context mContext) {
        // Returns the result of isShowBlood, so the card shows exactly when the blood-pressure
        // flag is 1.
        return isShowBlood(mContext);
    }

    /**
     * Returns the result of isShowBloodOxygen unchanged.
     */
    public static boolean isShowSpo2View(Context mContext) {
        return isShowBloodOxygen(mContext);
    }

    /**
     * Returns the result of isShowRespiratoryRate unchanged.
     */
    public static boolean isShowResRateView(Context mContext) {
        return isShowRespiratoryRate(mContext);
    }

    /**
     * Returns the result of isShowECG, which reads the "isHasECGDiagnosis" key.
     */
    public static boolean isShowelEctrocardiogramView(Context mContext) {
        return isShowECG(mContext);
    }

    /**
     * Returns the result of isShowMoreSport unchanged.
     */
    public static boolean isShowMoreMovementView(Context mContext) {
        return isShowMoreSport(mContext);
    }

    public static boolean isShowWeather(Context mContext) {
        // Either day is enough: today 0 and tomorrow 1 gives true. Today is checked first and
        // short-circuits, so the tomorrow key is read only when today's flag is not 1.
        return isHasTodayWeather(mContext) || isHasTomorrowWeather(mContext);
    }
}
