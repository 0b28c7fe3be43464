/*
 * Puts a registered account's login state on the device by hand and opens the main screen's
 * Settings tab. It then checks two exits. The logout button clears the device state but leaves the
 * server account untouched. Deleting the account removes it on the server and also returns the app
 * to the login screen.
 */
package com.zalderia.health.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.zalderia.health.MainActivity;
import com.zalderia.health.R;
import com.zalderia.health.setting.AboutUseActivity;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Leaving the account from Settings: the logout button, and deleting the account (which broadcasts intent.logout). */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends AccountTestBase {

    /** What a login leaves behind, then the Settings tab of the main screen. */
    private MainActivity settingsOf(JsonObject user) {
        // These values are written before MainActivity is built, so the screen starts in the
        // logged-in state.
        SPUtils.put(app, "token", user.get("token").getAsString());
        SPUtils.put(app, "headimg", user.get("headimg").getAsString());
        Tools.saveString("phonexxx", user.get("username").getAsString(), app);
        Tools.saveLogin(true, app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(3).select();
        return main;
    }

    @Test
    public void logoutButtonClearsTheLoginAndOpensLogin() throws Exception {
        JsonObject user = register("sitter@mail.test", "sitter123");
        MainActivity main = settingsOf(user);
        // No await follows the click, so the test expects the logout to clear state and start
        // LoginActivity within the click itself.
        main.findViewById(R.id.btn_login_out).performClick();

        assertFalse(Tools.readLogin(app));
        assertEquals("", SPUtils.get(app, "token", ""));
        assertEquals(LoginActivity.class.getName(), startedClass(main));
        assertTrue(main.isFinishing());
        // The server's token is expected to be unchanged by a logout.
        assertEquals(user.get("token").getAsString(), account("sitter@mail.test").get("token").getAsString());
    }

    @Test
    public void deleteAccountRemovesItFromTheServerAndLogsOut() throws Exception {
        MainActivity main = settingsOf(register("leaver@mail.test", "leave1234"));
        ((ListView) main.findViewById(R.id.listview)).performItemClick(null, 6, 6);
        AboutUseActivity about = Robolectric.buildActivity(AboutUseActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        about.findViewById(R.id.destroy_account).performClick();
        // Confirms the dialog that the destroy button opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_done).performClick();
        await(about::isFinishing);

        assertNull(account("leaver@mail.test"));
        assertEquals(about.getString(R.string.destroyed_success), ShadowToast.getTextOfLatestToast());
        // The login flag clears only after the about screen finishes, through the logout
        // broadcast, so it is awaited on its own.
        await(() -> !Tools.readLogin(app));
        assertEquals("", SPUtils.get(app, "token", ""));
        assertEquals(LoginActivity.class.getName(), startedClass(main));
        assertTrue(main.isFinishing());
    }
}
