/*
 * Robolectric tests walk the Settings tab's rows, one test or more per row, and the screens they
 * open: step and sleep targets, units, WeChat sport binding, About with its cache and update
 * check, help, feedback mail and permissions. Targets and units are written to the band first, and
 * the new value is kept only once rig.reply delivers a frame built by Tools.makeSend. Until then
 * the old value stays. Tests that need the network start the server in the temporary folder and
 * log in, then poll with ProfileRig.await for results that arrive asynchronously.
 */
package com.zalderia.health.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalderia.health.R;
import com.zalderia.health.aidiagnosis.AIWebActivity;
import com.zalderia.health.instruct.InstructTools;
import com.zalderia.health.setting.AboutUseActivity;
import com.zalderia.health.setting.HelpActivity;
import com.zalderia.health.setting.SettingFragment;
import com.zalderia.health.setting.UnitSelectActivity;
import com.zalderia.health.setting.WeChatSportActivity;
import com.zalderia.health.setting.permission.PermissionActivity;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.write.ProtocolWriter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.VendorServer;

/** The Settings tab's rows and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Root folder for the server's files and for the update XML it serves.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * A new rig for each test, closed by tearDown.
     */
    private final ProfileRig rig = new ProfileRig();

    @After
    public void tearDown() {
        rig.close();
    }

    /**
     * Rows of the Settings tab, addressed by position: 2 step target, 3 sleep, 4 units, 5 WeChat,
     * 6 about, 7 help, 8 feedback, 9 permissions.
     */
    private static ListView list(SettingFragment settings) {
        return settings.getView().findViewById(R.id.listview);
    }

    @Test
    public void stepTargetGoesToTheBandAndIsKeptWhenTheBandAccepts() {
        rig.connect();
        SettingFragment settings = rig.settings();
        BandRig.clickRow(list(settings), 2);
        // Picker index 2 gives 15000 steps. The frame goes out at once, but the kept target stays
        // at its default of 8000 until the band replies.
        BandRig.pick(2, settings.getString(R.string.ok));
        assertArrayEquals(InstructTools.setSportTarget(15000), BandRig.last(rig.frames()));
        assertEquals(8000, Tools.readStep(rig.app));

        // After this reply the target becomes 15000 and the row text is refreshed; the sleep test
        // accepts its target with the same reply bytes.
        rig.reply(Tools.makeSend(new byte[]{0x01, 0x02, 0x00}));
        assertEquals(15000, Tools.readStep(rig.app));
        assertEquals("15000", ((TextView) BandRig.row(list(settings), 2).findViewById(R.id.comtxt)).getText().toString());
    }

    @Test
    public void sleepTargetGoesToTheBandAndIsKeptWhenTheBandAccepts() {
        rig.connect();
        SettingFragment settings = rig.settings();
        BandRig.clickRow(list(settings), 3);
        BandRig.pick(4, settings.getString(R.string.ok));
        // Picker index 4 gives 9 hours, carried as the third argument of the target frame with
        // kind 0x03.
        assertArrayEquals(ProtocolWriter.writeForTargetSetting((byte) 0x03, 0, (byte) 9, (byte) 0), BandRig.last(rig.frames()));
        rig.reply(Tools.makeSend(new byte[]{0x01, 0x02, 0x00}));
        assertEquals(9, Tools.readSleep(rig.app));
    }

    @Test
    public void targetWithoutABandAsksToConnectAndKeepsTheOldOne() {
        // With no band connected, choosing a target only shows the connect toast and the stored
        // 8000 is unchanged.
        SettingFragment settings = rig.settings();
        BandRig.clickRow(list(settings), 2);
        BandRig.pick(2, settings.getString(R.string.ok));
        assertEquals(settings.getString(R.string.please_connect_the_device), ShadowToast.getTextOfLatestToast());
        assertEquals(8000, Tools.readStep(rig.app));
    }

    @Test
    public void unitsGoToTheBandAndAreKeptWhenTheBandAccepts() {
        // The system clock is set to 12-hour before connecting, so that setting is already in
        // place when the unit frame is built.
        Settings.System.putString(rig.app.getContentResolver(), Settings.System.TIME_12_24, "12");
        rig.connect();
        SettingFragment settings = rig.settings();
        BandRig.clickRow(list(settings), 4);
        UnitSelectActivity units = rig.next(settings.getActivity(), UnitSelectActivity.class);
        ListView rows = units.findViewById(R.id.listview);
        BandRig.clickRow(rows, 1);   // Mile
        BandRig.clickRow(rows, 3);   // lb
        BandRig.clickText(units.bar, units.getString(R.string.save));
        // Mile and lb give a frame of (1, 1, 0, 1).
        assertArrayEquals(InstructTools.writeForSettingUnit((byte) 1, (byte) 1, (byte) 0, (byte) 1), BandRig.last(rig.frames()));

        // After the reply, unit kinds 1 and 2 read 1, kind 5 reads 0, and the unit screen
        // finishes.
        rig.reply(Tools.makeSend(new byte[]{0x01, 0x04, 0x00}));
        assertEquals(1, Tools.readUnit(1, rig.app));
        assertEquals(1, Tools.readUnit(2, rig.app));
        assertEquals(0, Tools.readUnit(5, rig.app));
        assertTrue(units.isFinishing());
    }

    @Test
    public void weChatSportBindsTheBandAndRebindsIt() throws Exception {
        ProfileRig.startServer(folder.getRoot());
        rig.login();
        rig.connect();
        SettingFragment settings = rig.settings();
        BandRig.clickRow(list(settings), 5);
        WeChatSportActivity wechat = rig.next(settings.getActivity(), WeChatSportActivity.class);
        Button bind = wechat.findViewById(R.id.btn_banding);
        String bound = wechat.getString(R.string.binded);
        // Binding is asynchronous, so the test waits for the "binded" text; the button then stops
        // being clickable and the QR image is set.
        bind.performClick();
        ProfileRig.await(() -> bound.contentEquals(bind.getText()));
        assertFalse(bind.isClickable());
        // The server keeps one QR per band MAC address, so a rebind shows up as a different QR for
        // the same address.
        String qr = wechatQr(rig.band.mac);
        assertNotNull(((ImageView) wechat.findViewById(R.id.wechat_qr_img)).getDrawable());

        TextView method = wechat.findViewById(R.id.tv_method5);
        ((Spanned) method.getText()).getSpans(0, method.length(), ClickableSpan.class)[0].onClick(method);
        // The first clickable span in tv_method5 asks for a rebind, and the test waits for the
        // server's QR to change.
        ProfileRig.await(() -> !qr.equals(wechatQr(rig.band.mac)));

        // the state is asked for when the screen opens again
        WeChatSportActivity again = rig.open(WeChatSportActivity.class, new Intent());
        Button button = again.findViewById(R.id.btn_banding);
        // A new screen shows the bound state only after its own query returns, hence the second
        // wait.
        ProfileRig.await(() -> bound.contentEquals(button.getText()));
    }

    private static String wechatQr(String mac) {
        // Reads the QR from the server's snapshot under wechat, then the MAC address, then "qr".
        return VendorServer.snapshot().getAsJsonObject("wechat").getAsJsonObject(mac).get("qr").getAsString();
    }

    @Test
    public void aboutShowsTheVersionAndClearsTheCache() throws Exception {
        // The package's version name is set through the package manager shadow, and a 3 ×
        // 1024-byte cache file makes the size read "3KB".
        shadowOf(rig.app.getPackageManager()).getInternalMutablePackageInfo(rig.app.getPackageName()).versionName = "2.1.0";
        Files.write(new File(rig.app.getCacheDir(), "pictures.tmp").toPath(), new byte[3 * 1024]);
        SettingFragment settings = rig.settings();
        BandRig.clickRow(list(settings), 6);
        AboutUseActivity about = rig.next(settings.getActivity(), AboutUseActivity.class);
        assertEquals("2.1.0", ((TextView) about.findViewById(R.id.findtxt)).getText().toString());
        TextView size = about.findViewById(R.id.tv_clear_cache_size);
        assertEquals("3KB", size.getText().toString());

        // Clearing needs the dialog's done button; afterwards the label reads "0KB" and the cache
        // folder is empty.
        about.findViewById(R.id.ll_clear_cache).performClick();
        BandRig.dialogRoot().findViewById(R.id.dialog_done).performClick();
        assertEquals("0KB", size.getText().toString());
        assertEquals(0, rig.app.getCacheDir().list().length);

        // nothing left to clear
        about.findViewById(R.id.ll_clear_cache).performClick();
        assertEquals(about.getString(R.string.clear_cache_no_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appUpdateCheckOffersTheNewerVersionFromTheServer() throws Exception {
        // startServer returns its base URL, and the update XML goes under static/app, where the
        // server serves it; version 99 is newer than the installed one.
        String base = ProfileRig.startServer(folder.getRoot());
        File xml = new File(folder.getRoot(), "static/app/app_version.xml");
        xml.getParentFile().mkdirs();
        Files.write(xml.toPath(), ("<update><version>99</version><name>9.9</name>"
                + "<url>https://static.vendor.example/app/health.apk</url></update>").getBytes(StandardCharsets.UTF_8));
        AboutUseActivity about = rig.open(AboutUseActivity.class, new Intent());
        about.findViewById(R.id.about_app_version).performClick();
        // The version check runs off the main thread, so the test waits for the dialog before
        // pressing its positive button.
        ProfileRig.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        rig.idle();
        Intent download = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(base + "/app/health.apk", download.getDataString());
    }

    @Test
    public void helpTopicOpensItsPage() {
        SettingFragment settings = rig.settings();
        BandRig.clickRow(list(settings), 7);
        HelpActivity help = rig.next(settings.getActivity(), HelpActivity.class);
        // Help topic 2 opens AIWebActivity with the help_about_connect title and a page named
        // connection_ plus the "lan" string plus ".html".
        BandRig.clickRow(help.findViewById(R.id.listview), 2);
        Intent page = shadowOf(help).getNextStartedActivity();
        assertEquals(AIWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(help.getString(R.string.help_about_connect), page.getStringExtra("title"));
        assertTrue(page.getStringExtra("url").endsWith("/app/help/connection/connection_" + help.getString(R.string.lan) + ".html"));
    }

    @Test
    public void feedbackMailCarriesTheVersionAndTheLog() throws Exception {
        // The log file sits at the root of external storage; its contents are appended to the mail
        // body.
        File log = new File(Environment.getExternalStorageDirectory().getPath() + "/MeCareLog.txt");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "band log".getBytes(StandardCharsets.UTF_8));
        SettingFragment settings = rig.settings();
        BandRig.clickRow(list(settings), 8);
        Intent chooser = shadowOf(settings.getActivity()).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        // The chooser wraps a SENDTO "mailto:" intent whose text is "App版本：" plus the app info, a
        // newline, then the log.
        assertEquals("App版本：" + Tools.getAppInfo(rig.app) + "\nband log", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void permissionScreenAsksForAMissingPermissionAndShowsItGranted() {
        SettingFragment settings = rig.settings();
        BandRig.clickRow(list(settings), 9);
        PermissionActivity screen = rig.next(settings.getActivity(), PermissionActivity.class);
        ListView rows = screen.findViewById(R.id.listview);
        // Position 2 in the permission list is the camera.
        int camera = 2;   // nearby devices, location, camera, …
        TextView state = BandRig.row(rows, camera).findViewById(R.id.comtxt);
        assertEquals(screen.getString(R.string.permission_not_granted), state.getText().toString());

        BandRig.clickRow(rows, camera);
        // Clicking a row whose permission is not granted asks only for CAMERA.
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked);
        shadowOf(rig.app).grantPermissions(Manifest.permission.CAMERA);
        // The result callback is called by hand with the request code the screen used, after the
        // permission was granted, and the row then shows it granted.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED});
        state = BandRig.row(rows, camera).findViewById(R.id.comtxt);
        assertEquals(screen.getString(R.string.permission_granted), state.getText().toString());

        BandRig.clickRow(rows, camera);
        // Clicking a granted row opens the app's details page in system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }
}
