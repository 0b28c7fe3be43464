/*
 * Collects static helpers used across screens; the only mutable state is the last accepted tap
 * time. Most persistence goes through the private "smartam" preferences file, where typed
 * read/save helpers back the profile and setting accessors. The ECG and run sections keep an index
 * in that file, while their samples and GPS tracks live in text files under the app's internal
 * files directory; an ECG save writes its sample file before it touches the index. Band commands
 * are framed by makeSend with a length header and a CRC-16 from makeCRC16. The de-dup and sort
 * helpers change the lists they are given in place and return the same list.
 */
package com.zalderia.health.tools;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.R;
import com.zalderia.health.care.bean.FriendCareBloodSugarBean;
import com.zalderia.health.care.bean.FriendCareHrvBean;
import com.zalderia.health.care.bean.FriendCareRateBean;
import com.zalderia.health.care.bean.FriendCareSpo2Bean;
import com.zalderia.health.care.bean.FriendCareTempBean;
import com.zalderia.health.model.BloodInfo;
import com.zalderia.health.model.HeartInfo;
import com.zalderia.health.model.HistoryBlood;
import com.zalderia.health.model.HistoryHeart;
import com.zalderia.health.model.HistorySleepResponse;
import com.zalderia.health.model.RunInfo;
import com.zalderia.health.model.SleepInfo;
import com.zalderia.health.model.Spo2Info;
import com.zalderia.health.model.SportInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * Static helpers shared by the screens: messages, sizes, band frames, dates and the "smartam"
 * preference file (profile, settings, ECG record index, saved runs).
 */
public class Tools {

    private static final String TAG = "Tools";
    private static final String PREFS = "smartam";
    /**
     * Used for both reading and writing record files, so samples and tracks round-trip with the
     * same encoding.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Keys inside the smartam file. unit is a prefix that readUnit and saveUnit extend with a
     * number, for example unit2.
     */
    private static final String KEY_LOGIN = "login";
    private static final String KEY_AGE = "age";
    private static final String KEY_SEX = "sex";
    private static final String KEY_CM = "cm";
    private static final String KEY_KG = "kg";
    private static final String KEY_LBKG = "lbKg";
    private static final String KEY_STEP = "step";
    private static final String KEY_SLEEP = "sleep";
    private static final String KEY_UNIT = "unit";
    private static final String KEY_DV = "dv";
    private static final String KEY_DVO = "dvo";
    private static final String KEY_FW = "fw";
    private static final String KEY_HAN = "han";
    private static final String KEY_SOS = "sos";
    private static final String KEY_FIRST_LOAD = "isFirstLoad";
    private static final String KEY_BLE_ADDRESS = "bleAddress";
    private static final String KEY_FILE_PATH = "filePath";
    private static final String KEY_NOTI = "noti";
    private static final String KEY_HR_LIST = "hrList";
    private static final String KEY_RUN_LIST = "runList";

    /** Number of notification switches: 0 master, 1 call, 2 SMS, 3..17 apps, 18 other. */
    private static final int NOTI_COUNT = 19;
    /**
     * Window for isFastClick. lastClickTime starts at -1, so the very first tap is always
     * accepted.
     */
    private static final long FAST_CLICK_MS = 500;
    private static long lastClickTime = -1;

    /**
     * Subfolders of getFilesDir(), created on demand by dir(), so ECG samples and run tracks never
     * share a folder.
     */
    private static final String ECG_DIR = "ecg";
    private static final String RUN_DIR = "run";

    // ---------------------------------------------------------------- UI helpers

    /** Short transient message; safe to call from any thread. */
    public static void showAlert3(final Context context, final String msg) {
        // A null context is ignored rather than thrown on. The application context is used so a
        // queued toast does not keep an Activity alive after it closes.
        if (context == null) return;
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Toasts need a Looper thread. Off the main thread the call is posted to the main looper,
        // so the method returns at once and the toast appears later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /** Confirm dialog: OK runs onOk, Cancel just closes. */
    public static void showAlert2(Context context, String msg, DialogInterface.OnClickListener onOk) {
        // The builder needs a context that can show a dialog window, normally an Activity. A null
        // onOk is allowed, and then OK only closes the dialog.
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, onOk)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive sizes to the nearest pixel. For example, 7 dp
        // at density 1.5 gives 10.5 + 0.5 = 11.0, which casts to 11.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /** Colours the status bar and sizes the strip view under it, using the theme's primary colour. */
    public static void setBarColor(Activity activity, View statusStrip) {
        int color = Color.BLACK;
        // Reads colorPrimary from the activity theme. The TypedArray must be recycled, hence the
        // finally block, and black stays when the theme does not define the attribute.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorPrimary});
        try {
            color = a.getColor(0, Color.BLACK);
        } finally {
            a.recycle();
        }
        ImmersionBar bar = ImmersionBar.with(activity).statusBarColorInt(color);
        if (statusStrip != null) bar.statusBarView(statusStrip);
        // init() applies everything configured on the builder, so it must come after
        // statusBarView.
        bar.init();
    }

    /** Like setBarColor with the given colour resource. */
    public static void setHeartLineColor(Activity activity, View statusStrip, int colorRes) {
        // colorRes is a colour resource id, not a colour int, unlike the statusBarColorInt call in
        // setBarColor.
        ImmersionBar bar = ImmersionBar.with(activity).statusBarColor(colorRes);
        if (statusStrip != null) bar.statusBarView(statusStrip);
        bar.init();
    }

    /** True when called again within 500 ms of the last accepted tap. */
    public static synchronized boolean isFastClick() {
        // elapsedRealtime is monotonic, so changing the wall clock cannot break the window. Only
        // accepted taps move lastClickTime: taps at 0, 300 and 600 ms give false, true, false,
        // because 600 − 0 ≥ 500.
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime >= 0 && now - lastClickTime < FAST_CLICK_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both count as offline.
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True when location is granted; otherwise asks for it and returns false. */
    public static boolean checkPermiss(Activity activity) {
        // A null activity returns false without asking for anything.
        if (activity == null) return false;
        boolean fine = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        // Either location grant is enough. Only when both are missing are both requested together,
        // with request code 1; the user's answer arrives later in the activity's
        // onRequestPermissionsResult.
        if (fine || coarse) return true;
        ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        return false;
    }

    /** Opens the mail app with a feedback mail carrying body. */
    public static void sendMail(Activity activity, String body) {
        // ACTION_SENDTO with a bare mailto: Uri limits the chooser to mail apps. No recipient is
        // set, so the user enters one.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.Improved_feedback));
        intent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.Improved_feedback)));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no mail app", e);
        }
    }

    /** The app's version name. */
    public static String getAppInfo(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // An empty string covers both a missing versionName and a failed package lookup.
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String readSDFile(String path) throws IOException {
        // Reads the whole file at path as UTF-8 text. A missing file surfaces as an IOException to
        // the caller.
        return readText(new File(path));
    }

    /** Day names of an alarm's "1,2,3" list (1 = Monday .. 7 = Sunday); "" when none. */
    public static String weekname(String valueArray, Context context) {
        if (valueArray == null) return "";
        // Day numbers 1..7 map onto this table at index day − 1.
        int[] names = {R.string.mon, R.string.tue, R.string.wed, R.string.thu, R.string.fri, R.string.sat, R.string.sun};
        StringBuilder sb = new StringBuilder();
        // Items that are not numbers or fall outside 1..7 are skipped. So "1,3,9,x" yields the mon
        // and wed strings joined by a single space.
        for (String item : valueArray.split(",")) {
            int day;
            try {
                day = Integer.parseInt(item.trim());
            } catch (NumberFormatException e) {
                continue;
            }
            if (day < 1 || day > 7) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(context.getString(names[day - 1]));
        }
        return sb.toString();
    }

    /** Title of the alarm at list position index ("Alarm 1", …); the bare title for a new one. */
    public static String readColckTitle(Context context, int index) {
        String title = context.getString(R.string.alarm_clock);
        // Positions are zero-based, so index 0 gives the title followed by " 1". Any negative
        // index yields the bare title used for a new alarm.
        return index >= 0 ? title + " " + (index + 1) : title;
    }

    // ---------------------------------------------------------------- protocol / bytes

    /**
     * Frames {type, cmd, payload…} as type, cmd, lenLo, lenHi, payload…, crcLo, crcHi; len counts
     * the whole frame (4-byte header + payload + 2-byte CRC).
     */
    public static byte[] makeSend(byte[] d) {
        // The first two bytes of d are type and cmd, and anything after them is payload. A shorter
        // d gets zeros for the missing header bytes, so an empty d still yields a 6-byte frame.
        int payload = d.length > 2 ? d.length - 2 : 0;
        // Worked example: d = {0x02, 0x05, 0x01} gives payload 1 and len 4 + 1 + 2 = 7. The frame
        // is 02 05 07 00 01 (5 bytes), and makeCRC16 appends two bytes for 7 in total, matching
        // len.
        int len = 4 + payload + 2;
        // The frame is built two bytes short because makeCRC16 returns a new array with the CRC
        // appended.
        byte[] frame = new byte[len - 2];
        frame[0] = d.length > 0 ? d[0] : 0;
        frame[1] = d.length > 1 ? d[1] : 0;
        // The length is little-endian, low byte first, the same order used for the CRC bytes.
        frame[2] = (byte) (len & 0xff);
        frame[3] = (byte) ((len >> 8) & 0xff);
        if (payload > 0) System.arraycopy(d, 2, frame, 4, payload);
        return makeCRC16(frame);
    }

    /** b followed by its CRC-16/CCITT-FALSE (poly 0x1021, init 0xFFFF), low byte first. */
    public static byte[] makeCRC16(byte[] b) {
        // The CRC covers every byte of b, header included, so the length field is protected too.
        int crc = crc16(b, b.length);
        byte[] out = new byte[b.length + 2];
        System.arraycopy(b, 0, out, 0, b.length);
        out[b.length] = (byte) (crc & 0xff);
        out[b.length + 1] = (byte) ((crc >> 8) & 0xff);
        return out;
    }

    /**
     * length allows checking just a prefix of b. makeCRC16 always passes the full length.
     */
    private static int crc16(byte[] b, int length) {
        // Bitwise MSB-first CRC: each byte is XORed into the high byte, then shifted eight times,
        // XORing in 0x1021 whenever the bit shifted out of bit 15 was set.
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= (b[i] & 0xff) << 8;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
                // Masks back to 16 bits after each shift, because an int keeps the bits pushed
                // past bit 15.
                crc &= 0xFFFF;
            }
        }
        return crc;
    }

    public static byte[] byteMerger(byte[] a, byte[] b) {
        // Neither argument may be null. The result is a new array holding a's bytes followed by
        // b's.
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /** Plain hex, two digits per byte, no separators. */
    public static String byteToHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        if (b == null) return "";
        // Masking with 0xff turns negative bytes into 0..255, so 0xFF prints as FF rather than a
        // sign-extended value. {0x0A, 0xFF} gives "0AFF".
        for (byte x : b) sb.append(String.format("%02X", x & 0xff));
        return sb.toString();
    }

    /** Hex dump for logs, bytes separated by spaces. */
    public static String logbyte(byte[] b) {
        // Differs from byteToHexString on null ("null" rather than "") and in its separators:
        // {0x0A, 0xFF} gives "0A FF".
        if (b == null) return "null";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            if (i > 0) sb.append(' ');
            sb.append(String.format("%02X", b[i] & 0xff));
        }
        return sb.toString();
    }

    /** Local time minus UTC, in ms. */
    public static long getTimeOffset() {
        // Uses the offset in force at this instant, daylight saving included, so a zone at UTC+8
        // yields 28,800,000.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis());
    }

    // ---------------------------------------------------------------- dates

    /** "yyyy-MM-dd" day key of millis. */
    public static String transformNowTime(long millis) {
        // A fresh SimpleDateFormat is made per call because the class is not thread-safe. It uses
        // the default time zone and locale.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    /** Epoch ms of a millisecond number or a "yyyy-MM-dd HH:mm:ss" / "yyyy-MM-dd HH:mm" / "yyyy-MM-dd" text; 0 if unreadable. */
    public static long getTime(String dateTime) {
        // Null, blank and unparseable input all give 0, so callers cannot tell a bad string from
        // the epoch.
        if (dateTime == null) return 0;
        String s = dateTime.trim();
        if (s.isEmpty()) return 0;
        try {
            // Pure digits are taken as epoch milliseconds first, so "20240102" is read as a
            // millisecond count, not as a date.
            return Long.parseLong(s);
        } catch (NumberFormatException ignored) {
        }
        // Longest pattern first: "2024-01-02 10:20" fails the seconds pattern and matches the
        // second. Non-lenient parsing rejects impossible fields such as month 13, and every
        // pattern is read in the default time zone.
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String p : patterns) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(p);
                f.setLenient(false);
                return f.parse(s).getTime();
            } catch (ParseException ignored) {
            }
        }
        return 0;
    }

    /** "HH:mm" of millis. */
    public static String fameDate(long millis) {
        // 24-hour clock in the default time zone, for example 14:05.
        return new SimpleDateFormat("HH:mm").format(new Date(millis));
    }

    // ---------------------------------------------------------------- typed preferences

    private static SharedPreferences prefs(Context context) {
        // The file name alone selects the store, so every helper below sees the same data
        // whichever context is passed.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int readInt(String key, Context context, int def) {
        // These typed helpers do not convert: reading a key stored under another type makes
        // getInt, getString or getBoolean throw ClassCastException.
        return prefs(context).getInt(key, def);
    }

    public static void saveInt(String key, int value, Context context) {
        // apply() writes to disk asynchronously, but the in-memory map is updated at once, so a
        // read right after sees the new value.
        prefs(context).edit().putInt(key, value).apply();
    }

    public static String readString(String key, Context context, String def) {
        return prefs(context).getString(key, def);
    }

    public static void saveString(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean readBoolean(String key, Context context, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static void saveBoolean(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    // ---------------------------------------------------------------- profile & settings

    public static boolean readLogin(Context context) {
        return readBoolean(KEY_LOGIN, context, false);
    }

    public static void saveLogin(boolean login, Context context) {
        saveBoolean(KEY_LOGIN, login, context);
    }

    public static int readAge(Context context) {
        // Defaults stay in effect until the profile is edited: age 25, sex 0, 170 cm and 60 kg.
        return readInt(KEY_AGE, context, 25);
    }

    public static void saveAge(int age, Context context) {
        saveInt(KEY_AGE, age, context);
    }

    /** 0 = male, 1 = female. */
    public static int readSex(Context context) {
        return readInt(KEY_SEX, context, 0);
    }

    public static void saveSex(int sex, Context context) {
        saveInt(KEY_SEX, sex, context);
    }

    /** Height, always in cm. */
    public static int readCm(Context context) {
        return readInt(KEY_CM, context, 170);
    }

    public static void saveCm(int cm, Context context) {
        saveInt(KEY_CM, cm, context);
    }

    public static int readKg(Context context) {
        return readInt(KEY_KG, context, 60);
    }

    public static void saveKg(int kg, Context context) {
        saveInt(KEY_KG, kg, context);
    }

    /** Weight in pounds. */
    public static int readLbKg(Context context) {
        return readInt(KEY_LBKG, context, 133);
    }

    public static void saveLbKg(int lb, Context context) {
        saveInt(KEY_LBKG, lb, context);
    }

    /** Daily step goal; never 0. */
    public static int readStep(Context context) {
        // A stored 0 or negative goal falls back to 8000, so callers can divide by the result.
        int step = readInt(KEY_STEP, context, 8000);
        return step > 0 ? step : 8000;
    }

    public static void saveStep(int step, Context context) {
        saveInt(KEY_STEP, step, context);
    }

    /** Sleep goal in hours (5..14). */
    public static int readSleep(Context context) {
        return readInt(KEY_SLEEP, context, 8);
    }

    public static void saveSleep(int hours, Context context) {
        saveInt(KEY_SLEEP, hours, context);
    }

    /** which: 1 distance, 2 weight, 4 temperature, 5 height; 0 = metric, 1 = imperial. */
    public static int readUnit(int which, Context context) {
        // The unit kind is appended to the key, so which = 2 reads "unit2". Every kind defaults to
        // 0.
        return readInt(KEY_UNIT + which, context, 0);
    }

    public static void saveUnit(int which, int value, Context context) {
        saveInt(KEY_UNIT + which, value, context);
    }

    /** Heart-rate alarm threshold (0 = off). */
    public static int readDv(Context context) {
        return readInt(KEY_DV, context, 120);
    }

    public static void saveDv(int value, Context context) {
        saveInt(KEY_DV, value, context);
    }

    public static boolean readDvo(Context context) {
        return readBoolean(KEY_DVO, context, false);
    }

    public static void saveDvo(boolean open, Context context) {
        saveBoolean(KEY_DVO, open, context);
    }

    public static boolean readFw(Context context) {
        return readBoolean(KEY_FW, context, false);
    }

    public static int readHan(Context context) {
        return readInt(KEY_HAN, context, 0);
    }

    public static boolean readSos(Context context) {
        return readBoolean(KEY_SOS, context, false);
    }

    public static boolean readIsFirstLoad(Context context) {
        // Defaults to true, so a fresh install reads as the first load until
        // saveIsFirstLoad(false, …) is called.
        return readBoolean(KEY_FIRST_LOAD, context, true);
    }

    public static void saveIsFirstLoad(boolean first, Context context) {
        saveBoolean(KEY_FIRST_LOAD, first, context);
    }

    /** Last connected band MAC ("" if none); written with saveString("bleAddress", …). */
    public static String readBleAddress(Context context) {
        return readString(KEY_BLE_ADDRESS, context, "");
    }

    /** Firmware file kept for recovery DFU, or null. */
    public static String getFilePath(Context context) {
        // Returns null rather than "" when no path has been saved.
        return readString(KEY_FILE_PATH, context, null);
    }

    public static void saveFilePath(String path, Context context) {
        saveString(KEY_FILE_PATH, path, context);
    }

    /** Notification switches (1 on, 0 off), at least 19 entries, mutable. */
    public static List<Integer> readNoti(Context context) {
        List<Integer> list = new ArrayList<>();
        String stored = readString(KEY_NOTI, context, null);
        // The stored form is a comma list such as "1,0,1". Any entry that is not a number is read
        // as 0, meaning off.
        if (stored != null && !stored.isEmpty()) {
            for (String s : stored.split(",")) {
                try {
                    list.add(Integer.parseInt(s.trim()));
                } catch (NumberFormatException e) {
                    list.add(0);
                }
            }
        }
        // Pads the list to NOTI_COUNT: missing switches default to on, except the last one at
        // index 18, which defaults to off. A stored 5-entry list gains 13 ones and a final 0; a
        // longer stored list is kept whole.
        for (int i = list.size(); i < NOTI_COUNT; i++) {
            list.add(i == NOTI_COUNT - 1 ? 0 : 1);
        }
        return list;
    }

    public static void saveNoti(List<Integer> list, Context context) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) sb.append(',');
            // Null entries are written as 0, so they read back as off.
            sb.append(list.get(i) == null ? 0 : list.get(i));
        }
        saveString(KEY_NOTI, sb.toString(), context);
    }

    // ---------------------------------------------------------------- ECG records (index in prefs, samples in files)

    /** Record keys ("yyyy-MM-dd HH:mm:ss"), newest first. */
    public static List<String> readHrList(Context context) {
        // The index is a JSON string array, "[]" when the key is absent. A null result from Gson
        // becomes an empty list.
        List<String> keys = new Gson().fromJson(readString(KEY_HR_LIST, context, "[]"),
                new TypeToken<List<String>>() {
                }.getType());
        if (keys == null) keys = new ArrayList<>();
        // Keys share the yyyy-MM-dd HH:mm:ss layout, so reverse string order is also reverse time
        // order.
        Collections.sort(keys, Collections.<String>reverseOrder());
        return keys;
    }

    public static List<Integer> readHrListMsg(String key, Context context) {
        List<Integer> samples = new ArrayList<>();
        // A key with no file gives an empty list rather than an error.
        File f = ecgFile(key, context);
        if (!f.exists()) return samples;
        try {
            String text = readText(f);
            for (String s : text.split(",")) {
                s = s.trim();
                // Empty pieces, such as one after a trailing comma, are skipped. On the first bad
                // number or read error, the samples parsed so far are returned.
                if (!s.isEmpty()) samples.add(Integer.parseInt(s));
            }
        } catch (IOException | NumberFormatException e) {
            Log.e(TAG, "readHrListMsg " + key, e);
        }
        return samples;
    }

    public static void saveHrList(List<Integer> samples, String key, Context context) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < samples.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append(samples.get(i));
        }
        try {
            // The sample file is written first. If that fails, the method returns before the index
            // changes, so the index only gains keys whose file was written.
            writeText(ecgFile(key, context), sb.toString());
        } catch (IOException e) {
            Log.e(TAG, "saveHrList " + key, e);
            return;
        }
        List<String> keys = readHrList(context);
        // Saving an existing key just overwrites its file. The index is rewritten, re-sorted
        // newest first, only when a new key is added.
        if (!keys.contains(key)) {
            keys.add(key);
            Collections.sort(keys, Collections.<String>reverseOrder());
            saveString(KEY_HR_LIST, new Gson().toJson(keys), context);
        }
    }

    public static void delHrList(String key, Context context) {
        List<String> keys = readHrList(context);
        // The index entry is removed first. A file that cannot be deleted is only logged, and it
        // no longer appears in readHrList.
        keys.remove(key);
        saveString(KEY_HR_LIST, new Gson().toJson(keys), context);
        File f = ecgFile(key, context);
        if (f.exists() && !f.delete()) Log.e(TAG, "delHrList could not delete " + f);
    }

    private static File ecgFile(String key, Context context) {
        // The file lives under files/ecg as safeName(key) plus ".txt", so keys that differ only in
        // characters replaced by '_' share one file.
        return new File(dir(context, ECG_DIR), safeName(key) + ".txt");
    }

    // ---------------------------------------------------------------- run records

    /** Saved runs, newest first. */
    public static List<RunInfo> getRunList(Context context) {
        List<RunInfo> list = null;
        // Any Gson failure on a damaged value is logged and treated as no saved runs. The list
        // comes back in stored order, and addRun keeps the newest at the front.
        try {
            list = new Gson().fromJson(readString(KEY_RUN_LIST, context, "[]"),
                    new TypeToken<List<RunInfo>>() {
                    }.getType());
        } catch (RuntimeException e) {
            Log.e(TAG, "getRunList", e);
        }
        return list == null ? new ArrayList<RunInfo>() : list;
    }

    public static void saveRunList(List<RunInfo> list, Context context) {
        saveString(KEY_RUN_LIST, new Gson().toJson(list), context);
    }

    /** Puts runInfo first, replacing a stored run with the same listUuid. */
    public static void addRun(RunInfo runInfo, Context context) {
        List<RunInfo> list = getRunList(context);
        // Walks backwards so a removal does not shift the elements still to visit. Every stored
        // run with the same listUuid is dropped; a stored run whose listUuid is null is never
        // matched.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).listUuid != null && list.get(i).listUuid.equals(runInfo.listUuid)) {
                list.remove(i);
            }
        }
        // Inserting at position 0 is what keeps the list newest first.
        list.add(0, runInfo);
        saveRunList(list, context);
    }

    /** Stores an AMap track (com.amap.api.maps or maps2d LatLng points) under uuid. */
    public static void addRunMsg(List<?> points, String uuid, Context context) {
        List<double[]> ps = new ArrayList<>();
        // Both AMap LatLng classes go into the same "amap" file. Elements of any other type are
        // skipped silently.
        for (Object p : points) {
            if (p instanceof com.amap.api.maps.model.LatLng) {
                com.amap.api.maps.model.LatLng l = (com.amap.api.maps.model.LatLng) p;
                ps.add(new double[]{l.latitude, l.longitude});
            } else if (p instanceof com.amap.api.maps2d.model.LatLng) {
                com.amap.api.maps2d.model.LatLng l = (com.amap.api.maps2d.model.LatLng) p;
                ps.add(new double[]{l.latitude, l.longitude});
            }
        }
        // Overwrites any earlier AMap track stored for this uuid.
        writePoints(runFile(uuid, "amap", context), ps);
    }

    public static List<com.amap.api.maps.model.LatLng> readRunMsg(String uuid, Context context) {
        List<com.amap.api.maps.model.LatLng> list = new ArrayList<>();
        // Points come back as the com.amap.api.maps LatLng type whichever class stored them. A
        // missing file gives an empty list.
        for (double[] p : readPoints(runFile(uuid, "amap", context))) {
            list.add(new com.amap.api.maps.model.LatLng(p[0], p[1]));
        }
        return list;
    }

    public static void addRunMsgGoogle(List<com.google.android.gms.maps.model.LatLng> points, String uuid, Context context) {
        List<double[]> ps = new ArrayList<>();
        for (com.google.android.gms.maps.model.LatLng l : points) {
            ps.add(new double[]{l.latitude, l.longitude});
        }
        // Kept in a separate ".google" file, so one uuid can hold one track per map provider.
        writePoints(runFile(uuid, "google", context), ps);
    }

    public static List<com.google.android.gms.maps.model.LatLng> readRunMsgGoolge(String uuid, Context context) {
        List<com.google.android.gms.maps.model.LatLng> list = new ArrayList<>();
        for (double[] p : readPoints(runFile(uuid, "google", context))) {
            list.add(new com.google.android.gms.maps.model.LatLng(p[0], p[1]));
        }
        return list;
    }

    /** Deletes both tracks of a run (the run list itself is saved by the caller). */
    public static void delRunMsg(String uuid, Context context) {
        // A file that is already gone is fine. Deletion failures are logged, not thrown.
        File a = runFile(uuid, "amap", context);
        File g = runFile(uuid, "google", context);
        if (a.exists() && !a.delete()) Log.e(TAG, "delRunMsg could not delete " + a);
        if (g.exists() && !g.delete()) Log.e(TAG, "delRunMsg could not delete " + g);
    }

    private static File runFile(String uuid, String kind, Context context) {
        // For example, uuid "ab:1" with kind "google" maps to files/run/ab_1.google.
        return new File(dir(context, RUN_DIR), safeName(uuid) + "." + kind);
    }

    private static void writePoints(File f, List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        // Writes one "lat,lng" line per point using Double's string form, which parses back to the
        // same value in readPoints.
        for (double[] p : points) sb.append(p[0]).append(',').append(p[1]).append('\n');
        try {
            writeText(f, sb.toString());
        } catch (IOException e) {
            Log.e(TAG, "writePoints " + f, e);
        }
    }

    private static List<double[]> readPoints(File f) {
        List<double[]> points = new ArrayList<>();
        if (!f.exists()) return points;
        try {
            for (String line : readText(f).split("\n")) {
                String[] xy = line.split(",");
                // Lines without exactly two comma fields are skipped. A number that fails to parse
                // ends the read, keeping the points gathered so far.
                if (xy.length == 2) {
                    points.add(new double[]{Double.parseDouble(xy[0]), Double.parseDouble(xy[1])});
                }
            }
        } catch (IOException | NumberFormatException e) {
            Log.e(TAG, "readPoints " + f, e);
        }
        return points;
    }

    // ---------------------------------------------------------------- de-dup (first row per time key, order kept)

    private interface Key<T> {
        /**
         * Returns the value two items are compared by; keys equal by equals and hashCode count as
         * duplicates.
         */
        Object of(T item);
    }

    /** Keeps the first item of each key in list itself, order kept; returns list. */
    private static <T> List<T> removeDuplicate(List<T> list, Key<T> key) {
        // HashSet.add returns false for a key already seen, so the first item per key stays and
        // later ones are removed through the iterator. The list must support removal, and a null
        // key counts as one value like any other.
        Set<Object> seen = new HashSet<>();
        Iterator<T> it = list.iterator();
        while (it.hasNext()) {
            if (!seen.add(key.of(it.next()))) it.remove();
        }
        return list;
    }

    public static List<SportInfo> removeSportDuplicate2(List<SportInfo> list) {
        return removeDuplicate(list, i -> i.begindate);
    }

    public static List<SleepInfo> removeModelSleepDuplicate(List<SleepInfo> list) {
        return removeRealTimeSleepDuplicate(list);
    }

    public static List<SleepInfo> removeRealTimeSleepDuplicate(List<SleepInfo> list) {
        return removeDuplicate(list, i -> i.beginTime);
    }

    public static List<HeartInfo> removeRealTimeHeartRateDuplicate(List<HeartInfo> list) {
        return removeDuplicate(list, i -> i.rtime);
    }

    public static List<BloodInfo> removeRealModelDuplicate(List<BloodInfo> list) {
        return removeRealTimeBloodDuplicate(list);
    }

    public static List<BloodInfo> removeRealTimeBloodDuplicate(List<BloodInfo> list) {
        return removeDuplicate(list, i -> i.rtime);
    }

    public static List<Spo2Info> removeRealTimeBloodOxygenDuplicate(List<Spo2Info> list) {
        return removeDuplicate(list, i -> i.stime);
    }

    public static List<HistoryBlood> removeBloodDuplicate(List<HistoryBlood> list) {
        return removeDuplicate(list, i -> i.getRtime());
    }

    public static List<HistoryHeart> removeHeartDuplicate(List<HistoryHeart> list) {
        return removeDuplicate(list, i -> i.getRtime());
    }

    public static List<HistorySleepResponse.SleepBean> removeSleepDuplicate(List<HistorySleepResponse.SleepBean> list) {
        // Keys by parsed time, so "2024-01-02 10:20" and "2024-01-02 10:20:00" collapse into one
        // entry. Unreadable times all become 0, and every such row after the first is dropped.
        return removeDuplicate(list, i -> getTime(i.beginTime));
    }

    public static List<FriendCareSpo2Bean> removeCareRealTimeBloodOxygenDuplicate(List<FriendCareSpo2Bean> list) {
        return removeDuplicate(list, i -> i.rtime);
    }

    public static List<FriendCareRateBean> removeCareRealTimeRate(List<FriendCareRateBean> list) {
        return removeDuplicate(list, i -> i.rtime);
    }

    public static List<FriendCareHrvBean> removeCareRealTimeHrv(List<FriendCareHrvBean> list) {
        return removeDuplicate(list, i -> i.rtime);
    }

    public static List<FriendCareTempBean> removeCareRealTimeTemp(List<FriendCareTempBean> list) {
        return removeDuplicate(list, i -> i.rtime);
    }

    public static List<FriendCareBloodSugarBean> removeCareRealTimeBloodSugar(List<FriendCareBloodSugarBean> list) {
        return removeDuplicate(list, i -> i.rtime);
    }

    // ---------------------------------------------------------------- sorting

    private interface Time<T> {
        long of(T item);
    }

    /** Sorts list itself, newest first; returns list. */
    private static <T> List<T> newestFirst(List<T> list, Time<T> time) {
        // Comparing b to a gives descending order, and Long.compare avoids the overflow a
        // subtraction could hit. Collections.sort is stable, so equal times keep their input
        // order.
        Collections.sort(list, (a, b) -> Long.compare(time.of(b), time.of(a)));
        return list;
    }

    /** Oldest first (first record gives the start, last the end). */
    public static List<HistorySleepResponse.SleepBean> sortListSleep(List<HistorySleepResponse.SleepBean> list) {
        Collections.sort(list, new Comparator<HistorySleepResponse.SleepBean>() {
            @Override
            public int compare(HistorySleepResponse.SleepBean a, HistorySleepResponse.SleepBean b) {
                // Ascending by parsed beginTime. Unreadable times become 0 and sort to the front.
                return Long.compare(getTime(a.beginTime), getTime(b.beginTime));
            }
        });
        return list;
    }

    /** Newest first. */
    public static List<HistoryBlood> sortListBlood(List<HistoryBlood> list) {
        return newestFirst(list, i -> i.getRtime());
    }

    /** Newest first. */
    public static List<HistoryHeart> sortListHeart(List<HistoryHeart> list) {
        return newestFirst(list, i -> i.getRtime());
    }

    /** Newest first. */
    public static List<Spo2Info> sortListBloodO2(List<Spo2Info> list) {
        return newestFirst(list, i -> i.stime);
    }

    /** Newest first. */
    public static List<BloodInfo> sortListRTBlood(List<BloodInfo> list) {
        return newestFirst(list, i -> i.rtime);
    }

    /** Newest first. */
    public static List<FriendCareSpo2Bean> sortCareListBloodO2(List<FriendCareSpo2Bean> list) {
        return newestFirst(list, i -> i.rtime);
    }

    /** Newest first. */
    public static List<FriendCareRateBean> sortCareListRate(List<FriendCareRateBean> list) {
        return newestFirst(list, i -> i.rtime);
    }

    /** Newest first. */
    public static List<FriendCareHrvBean> sortCareListHrv(List<FriendCareHrvBean> list) {
        return newestFirst(list, i -> i.rtime);
    }

    /** Newest first. */
    public static List<FriendCareTempBean> sortCareListTemp(List<FriendCareTempBean> list) {
        return newestFirst(list, i -> i.rtime);
    }

    /** Newest first. */
    public static List<FriendCareBloodSugarBean> sortCareListBloodSugar(List<FriendCareBloodSugarBean> list) {
        return newestFirst(list, i -> i.rtime);
    }

    // ---------------------------------------------------------------- files

    private static File dir(Context context, String name) {
        // The folder is created on first use. If mkdirs fails, the path is still returned and the
        // later file read or write fails instead.
        File d = new File(context.getFilesDir(), name);
        if (!d.exists() && !d.mkdirs()) Log.e(TAG, "could not create " + d);
        return d;
    }

    /** A file name from a record key ("2024-01-02 10:20:30" → "2024-01-02_10_20_30"). */
    private static String safeName(String key) {
        // Every character outside letters, digits, dot, underscore and hyphen becomes '_'.
        // String.valueOf turns a null key into "null".
        return String.valueOf(key).replaceAll("[^A-Za-z0-9._-]", "_");
    }

    private static String readText(File f) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Reads in 4096-char chunks until the end of the stream. Closing the reader in finally
        // also closes the file stream on errors.
        BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), UTF8));
        try {
            char[] buf = new char[4096];
            int n;
            while ((n = r.read(buf)) > 0) sb.append(buf, 0, n);
        } finally {
            r.close();
        }
        return sb.toString();
    }

    private static void writeText(File f, String text) throws IOException {
        // FileOutputStream truncates the file, so afterwards it holds only text. Closing in
        // finally flushes the encoder's buffered bytes.
        Writer w = new OutputStreamWriter(new FileOutputStream(f), UTF8);
        try {
            w.write(text);
        } finally {
            w.close();
        }
    }
}
