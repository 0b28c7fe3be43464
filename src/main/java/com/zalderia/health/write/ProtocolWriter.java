package com.zalderia.health.write;

import com.zalderia.health.event.BloodPressureData;
import com.zalderia.health.event.BrightnessSettingData;
import com.zalderia.health.event.FindBandData;
import com.zalderia.health.event.HeartRateAlarmData;
import com.zalderia.health.event.UserInfoResultData;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.tools.Tools;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Setting frames for the band: group and command, then the arguments; frames with an empty header
 * start with their arguments. The band answers a frame with the same group and command and the
 * result at [4]; for the empty-header frames the reply is the one that answers the queued request,
 * and replyEvent names the event to post for it.
 */
public class ProtocolWriter {
    private static final byte[] FIND_BAND = {};
    private static final byte[] PREVENT_LOST = {};
    private static final byte[] HEART_RATE_ALARM = {};
    private static final byte[] USER_INFO = {};
    private static final byte[] BLOOD_PRESSURE = {};
    private static final byte[] BRIGHTNESS = {};

    private static final int FIND = 1, HEART_ALARM = 2, USER = 3, BLOOD = 4, LIGHT = 5;
    // which event answers a built frame (by identity; entries go with their frames)
    private static final Map<byte[], Integer> replies = Collections.synchronizedMap(new WeakHashMap<byte[], Integer>());

    /** Skin colour 0..5; reply 01 15. */
    public static byte[] setSkinColor(byte color) {
        return Tools.makeSend(new byte[]{(byte) 0x01, (byte) 0x15, color});
    }

    /** Do-not-disturb on/off with start and end time; reply 01 0F. */
    public static byte[] writeForDonotDisturbe(byte on, byte startHour, byte startMinute, byte endHour, byte endMinute) {
        return Tools.makeSend(new byte[]{(byte) 0x01, (byte) 0x0F, on, startHour, startMinute, endHour, endMinute});
    }

    /** Goal of goalType (0x00 steps, 0x03 sleep): target as u32 little-endian, then hours, minutes; reply 01 02. */
    public static byte[] writeForTargetSetting(byte goalType, int target, byte hours, byte minutes) {
        return Tools.makeSend(new byte[]{(byte) 0x01, (byte) 0x02, goalType, (byte) target, (byte) (target >> 8),
                (byte) (target >> 16), (byte) (target >> 24), hours, minutes});
    }

    public static byte[] writeForFindBand(byte a, byte b, byte c) {
        return expect(build(FIND_BAND, new byte[]{a, b, c}), FIND);
    }

    public static byte[] writeForPreventLostSetting(byte mode) {
        return build(PREVENT_LOST, new byte[]{mode});
    }

    public static byte[] writeForHeartRateAlarm(byte on, int threshold) {
        return expect(build(HEART_RATE_ALARM, new byte[]{on, (byte) threshold}), HEART_ALARM);
    }

    /** Height in cm and weight in kg as one unsigned byte each; null when a value does not fit. */
    public static byte[] writeForUserInfoSetting(int cm, int kg, byte sex, byte age) {
        if (cm <= 0 || cm > 255 || kg <= 0 || kg > 255) return null;
        return expect(build(USER_INFO, new byte[]{(byte) cm, (byte) kg, sex, age}), USER);
    }

    public static byte[] writeForBloodPressure(byte level) {
        return expect(build(BLOOD_PRESSURE, new byte[]{level}), BLOOD);
    }

    public static byte[] writeForBrightnessSetting(byte level) {
        return expect(build(BRIGHTNESS, new byte[]{level}), LIGHT);
    }

    /** The event for the band's reply to a frame built here, or null if that reply has none. */
    public static Object replyEvent(byte[] request, int result) {
        Integer kind = replies.get(request);
        if (kind == null) return null;
        switch (kind) {
            case FIND:
                return new FindBandData(result);
            case HEART_ALARM:
                return new HeartRateAlarmData(result);
            case USER:
                return new UserInfoResultData(result);
            case BLOOD:
                return new BloodPressureData(result);
            case LIGHT:
                return new BrightnessSettingData(result);
            default:
                return null;
        }
    }

    private static byte[] build(byte[] header, byte[] args) {
        return Tools.makeSend(MyBleService.byteMerger(header, args));
    }

    private static byte[] expect(byte[] frame, int kind) {
        if (frame != null) replies.put(frame, kind);
        return frame;
    }
}
