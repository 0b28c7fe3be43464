package com.zalderia.health.home;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalderia.health.MainActivity;
import com.zalderia.health.TestRig;
import com.zalderia.health.TestState;
import com.zalderia.health.one.MainFragment;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.DBHelper;
import com.zalderia.health.tools.MySharedPf;
import com.zalderia.health.tools.SupportFunctionSPUtils;
import com.zalderia.health.tools.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubband.StandInBand;

/** Shared setup of the Home tab tests: a logged-in user, the server replacement, the local database, the Home tab. */
public abstract class HomeTestBase extends TestRig {

    static final String MAC = "C0:11:22:33:44:55";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ServiceController<MyBleService> service;

    @Before
    public void setUpHome() throws Exception {
        TestState.reset();
        startServer(folder.getRoot());
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        Tools.saveLogin(true, app);
        MySharedPf.getInstance(app).setUid("u1");
    }

    @After
    public void tearDownHome() {
        closeScreens();
        if (service != null) service.destroy();
        TestState.reset();
    }

    /** The app as it starts for a logged-in user: the band service and MainActivity on its Home tab. */
    MainFragment openHome(String... flags) {
        for (String flag : flags) SupportFunctionSPUtils.put(app, flag, 1);
        service = Robolectric.buildService(MyBleService.class).create().startCommand(0, 1);
        MainActivity main = open(MainActivity.class, null);
        return (MainFragment) main.getSupportFragmentManager().getFragments().get(0);
    }

    // ---- the stand-in band

    StandInBand band;

    /** Connects the stand-in band and answers the clock and feature requests; the first sync then starts. */
    void connect() {
        band = StandInBand.add("Band", MAC);
        BleHandler.getInstance(app).conBle(MAC);
        idle();
        ack();
        ack();
    }

    /** The band answers the last frame it got with the same group and command and result 0. */
    void ack() {
        List<byte[]> written = band.written();
        byte[] last = written.get(written.size() - 1);
        band.send(Tools.makeSend(new byte[]{last[0], last[1], 0}));
        idle();
    }

    // ---- the local database

    static Calendar at(int daysAgo, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    static String day(int daysAgo) {
        return new SimpleDateFormat("yyyy-MM-dd").format(at(daysAgo, 12, 0).getTime());
    }

    void sql(String sql, Object... args) {
        DBHelper.getInstance(app).getWritableDatabase().execSQL(sql, args);
    }

    private static Object[] when(Calendar c) {
        return new Object[]{c.getTimeInMillis(), new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()),
                new SimpleDateFormat("HH:mm").format(c.getTime()), c.get(Calendar.HOUR_OF_DAY)};
    }

    void heart(Calendar c, int bpm) {
        Object[] w = when(c);
        sql("insert into heart (rtime, rtimeFormat, timeStr, hour, heartTimes) values (?,?,?,?,?)", w[0], w[1], w[2], w[3], bpm);
    }

    /** DBP is the higher value in this app. */
    void blood(Calendar c, int dbp, int sbp) {
        Object[] w = when(c);
        sql("insert into blood (rtime, rtimeFormat, timeStr, SBP, DBP) values (?,?,?,?,?)", w[0], w[1], w[2], sbp, dbp);
    }

    /** A spo2-table row with one measure set, e.g. spo2(c, "SPo2", 97). */
    void spo2(Calendar c, String column, int value) {
        Object[] w = when(c);
        sql("insert into spo2 (stime, stimeFormat, timeStr, hour, " + column + ") values (?,?,?,?,?)", w[0], w[1], w[2], w[3], value);
    }

    void temp(Calendar c, int whole, int tenth) {
        Object[] w = when(c);
        sql("insert into spo2 (stime, stimeFormat, timeStr, hour, tempInteger, tempDouble) values (?,?,?,?,?,?)", w[0], w[1], w[2], w[3], whole, tenth);
    }

    void sport(Calendar c, int step, int des, int kcal) {
        Object[] w = when(c);
        sql("insert into sport (timeFormet, begindate, enddate, step, cakl, des, hour, beginhhmm, endhhmm) values (?,?,?,?,?,?,?,?,?)",
                w[1], w[0], (long) w[0] + 3600000L, step, kcal, des, w[3], w[2], w[2]);
    }

    /** A night filed under fileDaysAgo: deep and light seconds as totals. */
    void sleep(int fileDaysAgo, Calendar begin, Calendar end, int deep, int light) {
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        sql("insert into sleep (timeFormet, beginTime, endTime, beginFormet, endFormet, dsTimes, qsTimes, mlist) values (?,?,?,?,?,?,?,?)",
                day(fileDaysAgo), begin.getTimeInMillis(), end.getTimeInMillis(), hm.format(begin.getTime()), hm.format(end.getTime()),
                deep, light, "[]");
    }

    int count(String sql) {
        android.database.Cursor c = DBHelper.getInstance(app).rawQuery(sql, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    // ---- what a screen shows

    /** Every text of the view tree, list rows included (built from the adapter, so no layout pass is needed; headers left out). */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            Adapter a = list.getAdapter();
            for (int i = list.getHeaderViewsCount(); a != null && i < a.getCount(); i++) out.addAll(texts(a.getView(i, null, list)));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
