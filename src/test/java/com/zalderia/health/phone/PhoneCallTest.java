/*
 * Checks how incoming calls, outgoing calls and SMS broadcasts reach the band service and the
 * band. Each test changes the phone state through the TelephonyManager shadow or through app
 * broadcasts, runs the main looper, and then reads three results from PhoneRig: the decoded pushes
 * the band received, the SENDMSG broadcasts with their "type" extra, and the "isPhone" flag in
 * shared preferences. Every test builds its own rig, and tearDown closes it so the service and
 * static state don't carry into the next test.
 */
package com.zalderia.health.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zalderia.health.HealthApplication;
import com.zalderia.health.service.MPhoneStateListener;
import com.zalderia.health.service.PhoneReceiver;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.Tools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneCallTest {
    /**
     * A field initializer, so JUnit builds a new rig for each test method, which also resets
     * TestState. It must come before tm, which reads rig.app.
     */
    private final PhoneRig rig = new PhoneRig();
    private final TelephonyManager tm = (TelephonyManager) rig.app.getSystemService(Context.TELEPHONY_SERVICE);

    @After
    public void tearDown() {
        // Disconnects the band, destroys the service and resets TestState. Without it the next
        // test would start with this test's static state.
        rig.close();
    }

    private boolean isPhone() {
        // False is the default, so a key that was never written reads as "not in a call".
        return (Boolean) SPUtils.get(rig.app, "isPhone", false);
    }

    private int lastType() {
        List<Intent> sent = rig.sendMsgs();
        // Only the latest SENDMSG broadcast is read, and a missing extra reads as 0. With no
        // broadcast at all, get(-1) throws.
        return sent.get(sent.size() - 1).getIntExtra("type", 0);
    }

    @Test
    public void callFromAContactRingsWithItsNameThenOffHookAndIdle() {
        // registered with the phone as the app does at its start
        tm.listen(MPhoneStateListener.getInstance(rig.app), PhoneStateListener.LISTEN_CALL_STATE);
        // Runs the main looper so the registration is processed before the first state change.
        PhoneRig.idle();

        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, PhoneRig.CONTACT_NUMBER);
        PhoneRig.idle();
        // Contacts maps CONTACT_NUMBER to CONTACT_NAME, so the only push is "Anna|5550101", with
        // the name in the title and the number as its text.
        assertEquals(Collections.singletonList(PhoneRig.CONTACT_NAME + "|" + PhoneRig.CONTACT_NUMBER), rig.pushes());
        assertTrue(isPhone());

        // answered and hung up: told to the band service, which sends no frame for them
        int frames = rig.band.written().size();
        // Offhook is expected to leave type 12 as the latest SENDMSG with isPhone still set. Idle
        // should leave type 13 and clear the flag.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        PhoneRig.idle();
        assertEquals(12, lastType());
        assertTrue(isPhone());
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        PhoneRig.idle();
        assertEquals(13, lastType());
        assertEquals(false, isPhone());
        // Same frame count as before offhook, so neither state change wrote anything to the band.
        assertEquals(frames, rig.band.written().size());
    }

    private void ring(String number) {
        // The number is set both in the telephony shadow and in the PHONE_STATE broadcast, so both
        // the listener path and the receiver path read the same number.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        rig.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        PhoneRig.idle();
    }

    @Test
    public void unknownNumberRingsWithTheNumberUnlessCallsAreSwitchedOffOrSyncing() throws Exception {
        // declared in the manifest, so the phone's broadcasts reach it
        assertNotNull(rig.app.getPackageManager().getReceiverInfo(new ComponentName(rig.app, PhoneReceiver.class), 0));
        ring("5550199");
        // 5550199 has no row in Contacts, so the number becomes the title and the text is a single
        // space.
        assertEquals(Collections.singletonList("5550199| "), rig.pushes());

        // Later checks only see frames from the rings that follow.
        rig.band.clearWritten();
        // Syncing is set only around this ring and cleared right after. The next ring is then held
        // back by the switched-off call slot alone.
        HealthApplication.isSyncing = true;
        ring("5550199");
        HealthApplication.isSyncing = false;
        // NotificationActivity: calls (slot 1) switched off
        List<Integer> slots = Tools.readNoti(rig.app);
        // Index 1 of the saved notification list is set to 0 and saved back.
        slots.set(1, 0);
        Tools.saveNoti(slots, rig.app);
        ring(PhoneRig.CONTACT_NUMBER);
        assertTrue(rig.band.written().isEmpty());
        // Across all three rings, exactly one SENDMSG broadcast was sent.
        assertEquals(1, rig.sendMsgs().size());
    }

    @Test
    public void smsIsToldToTheBandServiceExceptDuringAnEcgAndAnOutgoingCallSetsIsPhone() {
        rig.app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        PhoneRig.idle();
        // The SMS broadcast should end in a SENDMSG with type 18.
        assertEquals(18, lastType());
        // an SMS: no band frame
        assertTrue(rig.band.written().isEmpty());

        HealthApplication.isStartECG = true;
        rig.app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        PhoneRig.idle();
        // While isStartECG is set, a second SMS adds no SENDMSG, so the count stays at 1.
        assertEquals(1, rig.sendMsgs().size());

        rig.app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
        PhoneRig.idle();
        // The outgoing-call broadcast alone sets isPhone, with no TelephonyManager state change.
        assertTrue(isPhone());
    }
}
