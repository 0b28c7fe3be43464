/*
 * Checks that phone notifications seen by the listener service reach the band. Each test installs
 * apps into PhoneRig, posts notifications through post, and reads three results: the texts pushed,
 * the frames written to the band and the sendMsg intents broadcast. Per-app slots saved through
 * Tools.saveNoti switch forwarding on or off. HealthApplication's isSyncing and isStartECG flags
 * hold forwarding back. tearDown destroys the service before closing the rig.
 */
package com.zalderia.health.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import com.zalderia.health.HealthApplication;
import com.zalderia.health.service.NotificationMonitor;
import com.zalderia.health.tools.Tools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationForwardTest {
    private final PhoneRig rig = new PhoneRig();
    /**
     * The service is only created, so post calls onNotificationPosted itself to deliver each
     * notification.
     */
    private final ServiceController<NotificationMonitor> monitor =
            Robolectric.buildService(NotificationMonitor.class).create();

    @After
    public void tearDown() {
        monitor.destroy();
        rig.close();
    }

    /** The system shows a notification of pkg (replacing the one with that id) and tells the listener. */
    private void post(String pkg, int id, String title, String text) {
        Notification n = new Notification.Builder(rig.app, "chat")
                .setContentTitle(title).setContentText(text).build();
        // First cancels any active notification with the same package and id, as the system does
        // when replacing one, so only one entry per id stays active.
        for (StatusBarNotification old : monitor.get().getActiveNotifications()) {
            if (old.getPackageName().equals(pkg) && old.getId() == id) monitor.get().cancelNotification(old.getKey());
        }
        // addActiveNotification returns the new entry's key. The key is used to find the
        // StatusBarNotification object to pass to the listener.
        String key = shadowOf(monitor.get()).addActiveNotification(pkg, id, n);
        for (StatusBarNotification sbn : monitor.get().getActiveNotifications()) {
            if (sbn.getKey().equals(key)) monitor.get().onNotificationPosted(sbn);
        }
        // Idling lets the forwarding work queued by the listener run before the test reads the
        // results.
        PhoneRig.idle();
    }

    @Test
    public void notificationOfASwitchedOnAppReachesTheBandOneSwitchedOffDoesNot() {
        rig.install("com.tencent.mm", "WeChat");
        rig.install("com.tencent.mobileqq", "QQ");
        // NotificationActivity: QQ (slot 4) switched off
        List<Integer> slots = Tools.readNoti(rig.app);
        slots.set(4, 0);
        Tools.saveNoti(slots, rig.app);

        post("com.tencent.mobileqq", 1, "Bo", "lunch?");
        post("com.tencent.mm", 2, "Carla", "See you at eight in the park by the lake");

        // Only WeChat's push arrives, formatted as the app name, a bar, then the title and text
        // joined by two spaces.
        assertEquals(Collections.singletonList("WeChat|Carla  See you at eight in the park by the lake"), rig.pushes());
        // 47 bytes of text: four pieces of at most 15, then the closing frame
        assertEquals(1 + 4 + 1, rig.band.written().size());
        List<Intent> sent = rig.sendMsgs();
        assertEquals(1, sent.size());
        assertEquals(0x05, sent.get(0).getByteExtra("data", (byte) 0)); // WeChat's app code
    }

    @Test
    public void aNotificationWithoutTextReachesTheBandAsTheAppsName() {
        rig.install("com.whatsapp", "WhatsApp");
        post("com.whatsapp", 1, null, null);
        // With no title and no text, the push is the app name followed by a bar and nothing after
        // it.
        assertEquals(Arrays.asList("WhatsApp|"), rig.pushes());
    }

    @Test
    public void nothingIsSentWhileSyncingOrMeasuringAnEcg() {
        rig.install("com.whatsapp", "WhatsApp");
        // Each flag is set around one post only, so each is shown to block forwarding on its own.
        HealthApplication.isSyncing = true;
        post("com.whatsapp", 1, "Dan", "call me");
        HealthApplication.isSyncing = false;
        HealthApplication.isStartECG = true;
        post("com.whatsapp", 1, "Dan", "again");
        assertTrue(rig.band.written().isEmpty());
        assertTrue(rig.sendMsgs().isEmpty());

        HealthApplication.isStartECG = false;
        post("com.whatsapp", 1, "Dan", "now");
        // Only the last text is pushed, so notifications blocked earlier are not held back and
        // sent later.
        assertEquals(Arrays.asList("WhatsApp|Dan  now"), rig.pushes());
    }

    @Test
    public void otherAppsOnlyWhenSwitchedOnAndTheBandShowsThem() {
        rig.install("org.example.notes", "Notes");
        post("org.example.notes", 1, "Reminder", "water the plants");
        // slot 18 ("other") is off by default
        assertTrue(rig.band.written().isEmpty());

        List<Integer> slots = Tools.readNoti(rig.app);
        slots.set(18, 1);
        Tools.saveNoti(slots, rig.app);
        // Both the saved slot and the isHasOtherNotify feature flag are set before the second
        // post, which is the one forwarded.
        com.zalderia.health.tools.SupportFunctionSPUtils.put(rig.app, "isHasOtherNotify", 1);
        post("org.example.notes", 1, "Reminder", "feed the cat");
        assertEquals(Arrays.asList("Notes|Reminder  feed the cat"), rig.pushes());
        // The other-app notification goes out with data byte 0x14, not WeChat's 0x05.
        assertEquals(0x14, rig.sendMsgs().get(0).getByteExtra("data", (byte) 0));
    }

    @Test
    public void cancelAllCommandClearsTheShownNotifications() {
        post("com.tencent.mm", 1, "Carla", "hi");
        post("com.tencent.mm", 2, "Carla", "there");
        // The listener takes commands as an NLSCONTROL broadcast with a command extra. cancel_all
        // must leave no active notifications.
        rig.app.sendBroadcast(new Intent("com.zalderia.health.NLSCONTROL").putExtra("command", "cancel_all"));
        PhoneRig.idle();
        assertEquals(0, monitor.get().getActiveNotifications().length);
    }
}
