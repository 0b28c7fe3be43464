package com.zalderia.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.HttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubband.StandInBand;
import stubserver.VendorServer;

/**
 * What the area rigs share: the main looper, waiting for other threads, the server replacement and its
 * accounts, a connected stand-in band, screens opened as the system opens them and closed again, views by text.
 */
public class TestRig {
    public final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private static String serverBase;

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds (HTTP replies and worker threads are real); idles at least once. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** The server replacement on a free port with its data in dir; the app is pointed at it. Returns its base URL. */
    public static String startServer(File dir) throws Exception {
        serverBase = "http://127.0.0.1:" + VendorServer.start(dir);
        HttpUtils.setBaseUrl(serverBase);
        return serverBase;
    }

    /** Creates an account on the server directly (a plain register without a code) and returns its profile. */
    public static JsonObject register(String username, String password) throws Exception {
        Request request = new Request.Builder().url(serverBase + "/smartam/register")
                .post(new FormBody.Builder().add("username", username).add("password", password).add("vcode", "").build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JsonParser().parse(response.body().string()).getAsJsonObject().getAsJsonObject("data");
        }
    }

    /** The server's account with this user name, or null. */
    public static JsonObject account(String username) {
        for (JsonElement e : VendorServer.snapshot().getAsJsonArray("accounts")) {
            if (username.equals(e.getAsJsonObject().get("username").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    /** A band bound by the app; its connect-time requests (clock, features) time out; its frames so far are dropped. */
    public StandInBand connectBand(String name, String mac) {
        StandInBand band = StandInBand.add(name, mac);
        BleHandler.getInstance(app).conBle(mac);
        idle();
        assertTrue(BleHandler.iscon);
        idleFor(10000);
        band.clearWritten();
        return band;
    }

    /** Whether the band received this frame. */
    public static boolean wrote(StandInBand band, byte[] frame) {
        for (byte[] w : band.written()) {
            if (Arrays.equals(w, frame)) return true;
        }
        return false;
    }

    /** Starts a screen with a copy of intent, as the system hands it over (extras copied), kept for closeScreens(). */
    public <T extends Activity> T open(Class<T> type, Intent intent) {
        Intent copy = null;
        if (intent != null) {
            Parcel p = Parcel.obtain();
            intent.writeToParcel(p, 0);
            p.setDataPosition(0);
            copy = Intent.CREATOR.createFromParcel(p);
            p.recycle();
        }
        ActivityController<T> c = Robolectric.buildActivity(type, copy).setup();
        opened.add(c);
        idle();
        return c.get();
    }

    /** Opens the screen that from started last, checking that it is of type. */
    public <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** The screen comes to the front again (another one on top closed). */
    public void resume(Activity activity) {
        for (ActivityController<?> c : opened) {
            if (c.get() == activity) c.pause().resume();
        }
        idle();
    }

    public void closeScreens() {
        for (ActivityController<?> c : opened) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        opened.clear();
    }

    /** The view under root showing exactly this text, or null. */
    public static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = find(g.getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Clicks the view under root showing text. */
    public static void clickText(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view shows " + text, v);
        v.performClick();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
