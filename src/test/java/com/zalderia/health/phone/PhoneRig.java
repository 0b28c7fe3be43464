/*
 * Builds the setup PhoneCallTest runs in. The constructor resets static test state, grants
 * Bluetooth, phone-state and contact permissions, and marks NotificationMonitor as an enabled
 * notification listener. It also turns on the band's per-app icon flag, registers a contacts
 * provider with a single entry, creates MyBleService and connects a band. sendMsgs and pushes then
 * read what the app produced, from the shadow app's broadcasts and from the frames the band wrote.
 * close disconnects the band before destroying the service.
 */
package com.zalderia.health.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;

import com.zalderia.health.TestRig;
import com.zalderia.health.TestState;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.service.NotificationMonitor;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.SupportFunctionSPUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubband.StandInBand;

/** The band service with a connected stand-in band, the notification listener switched on, one contact. */
class PhoneRig extends TestRig {
    /**
     * Used both by Contacts.query and by the push the test expects, so the two always agree.
     */
    static final String CONTACT_NUMBER = "5550101";
    static final String CONTACT_NAME = "Anna";

    /**
     * Kept so that close can destroy the same service instance.
     */
    ServiceController<MyBleService> service;
    StandInBand band;

    PhoneRig() {
        // Runs first, so the permissions, settings and preferences written next start from a reset
        // state.
        TestState.reset();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        // the user allowed the notification access (NotificationActivity's "authority")
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationMonitor.class).flattenToString());
        // the band can show each app's icon
        SupportFunctionSPUtils.put(app, "isHasKindsInformationPush", 1);
        // Registered under ContactsContract.AUTHORITY, so the app's contact lookups reach
        // Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // create() runs only onCreate. The service exists before the band is connected on the next
        // line.
        service = Robolectric.buildService(MyBleService.class).create();
        band = connectBand("B5", "C0:11:22:33:44:55");
    }

    void close() {
        // The disconnect runs and the looper idles while the service still exists. Only then is
        // the service destroyed.
        BleHandler.getInstance(app).disBle();
        idle();
        service.destroy();
        TestState.reset();
    }

    void install(String pkg, String label) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        // nonLocalizedLabel gives the package manager a label without any resources.
        p.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(p);
    }

    /** The SENDMSG broadcasts sent so far. */
    List<Intent> sendMsgs() {
        List<Intent> list = new ArrayList<>();
        // Keeps the broadcasts in the order they were sent and drops every action other than
        // SENDMSG.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (MyBleService.ACTION_SENDMSG.equals(i.getAction())) list.add(i);
        }
        return list;
    }

    /**
     * The pushes the band received, as "name|text": a 0xC8 frame with the name, 0xC9 frames with an
     * index and a piece of the text, and a closing 0xC9 frame of length 2, each with 2 CRC bytes.
     */
    List<String> pushes() {
        // Example of a text frame: C9 05 00 'A' 'B' c c has length 7 and f[1] = 5 = 7 - 2. It adds
        // the 7 - 5 = 2 bytes "AB", starting after the index byte at [2].
        List<String> out = new ArrayList<>();
        String name = null;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        for (byte[] f : band.written()) {
            // Every frame's second byte must equal its length minus the two header bytes. A
            // mismatch fails the test.
            assertEquals(f.length - 2, f[1]);
            if ((f[0] & 0xff) == 0xc8) {
                // Skips the 2 header bytes and drops the 2 CRC bytes.
                name = new String(f, 2, f.length - 4);
                // Clears text so that pieces of an earlier push can't join this one.
                text.reset();
            } else if ((f[0] & 0xff) == 0xc9 && f[1] == 2) {
                out.add(name + "|" + new String(text.toByteArray()));
                // Setting name back to null marks the push as finished, which the check after the
                // loop relies on.
                name = null;
            } else {
                assertEquals(0xc9, f[0] & 0xff);
                // Skips the header and index bytes and drops the 2 CRC bytes.
                text.write(f, 3, f.length - 5);
            }
        }
        // A C8 frame with no closing C9 frame fails the test.
        assertEquals("unfinished push", null, name);
        return out;
    }

    /** The phone's contacts: one saved number. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Ignores projection, selection and sort. The cursor has only DISPLAY_NAME, with one
            // row for CONTACT_NUMBER and no rows for any other last path segment.
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME});
            if (CONTACT_NUMBER.equals(uri.getLastPathSegment())) c.addRow(new Object[]{CONTACT_NAME});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
