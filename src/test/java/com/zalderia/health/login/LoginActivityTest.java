/*
 * Tests the login screen against the stub vendor server. It covers account login, the agreement
 * checkbox gate, a rejected password, guest login and the two policy links. Accounts are created
 * through register, and the screen is driven by typing and clicks. Results are read from the
 * server's account record and from what the app stored through SPUtils, Tools and MySharedPf.
 */
package com.zalderia.health.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.zalderia.health.MainActivity;
import com.zalderia.health.R;
import com.zalderia.health.aidiagnosis.AIWebActivity;
import com.zalderia.health.tools.MySharedPf;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.UUIDUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AccountTestBase {

    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void accountLoginStoresTheProfileAndOpensMain() throws Exception {
        // The token from registration is kept so the test can check that the login issued a new
        // one.
        String firstToken = register("walker@mail.test", "secret123").get("token").getAsString();
        LoginActivity login = open();
        // R.id.cb is the agreement checkbox. Without it ticked the login is refused, as
        // unreadAgreementSendsNothing shows.
        login.findViewById(R.id.cb).performClick();
        type(login, R.id.field_account, "walker@mail.test");
        type(login, R.id.field_password, "secret123");
        login.findViewById(R.id.btn_login).performClick();
        // The login completes asynchronously, so the test waits for the next started activity
        // before checking which one it is.
        await(() -> startedClass(login) != null);

        assertEquals(MainActivity.class.getName(), startedClass(login));
        assertTrue(login.isFinishing());
        // Each stored value must match the server's account: the token, the device id kept as uid,
        // the account name under phonexxx, the nickname, the height in cm and the login flag.
        JsonObject held = account("walker@mail.test");
        assertNotEquals(firstToken, held.get("token").getAsString());
        assertEquals(held.get("token").getAsString(), SPUtils.get(app, "token", ""));
        assertEquals(held.get("devId").getAsString(), MySharedPf.getInstance(app).getUid());
        assertEquals("walker@mail.test", Tools.readString("phonexxx", app, ""));
        assertEquals(held.get("nickname").getAsString(), SPUtils.get(app, "nickname", ""));
        assertEquals(held.get("height").getAsInt(), Tools.readCm(app));
        assertTrue(Tools.readLogin(app));
    }

    @Test
    public void unreadAgreementSendsNothing() throws Exception {
        String token = register("walker@mail.test", "secret123").get("token").getAsString();
        LoginActivity login = open();
        type(login, R.id.field_account, "walker@mail.test");
        type(login, R.id.field_password, "secret123");
        login.findViewById(R.id.btn_login).performClick();
        // Without the checkbox no request is made, so idling the main looper is enough. The server
        // token staying the one from registration shows the server was never asked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(login.getString(R.string.please_read_protocol), ShadowToast.getTextOfLatestToast());
        assertEquals(token, account("walker@mail.test").get("token").getAsString());
        assertNull(startedClass(login));
        assertFalse(Tools.readLogin(app));
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndStays() throws Exception {
        register("walker@mail.test", "secret123");
        LoginActivity login = open();
        login.findViewById(R.id.cb).performClick();
        type(login, R.id.field_account, "walker@mail.test");
        type(login, R.id.field_password, "secret999");
        login.findViewById(R.id.btn_login).performClick();
        // The toast shows the server's own error text.
        await(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));

        assertNull(startedClass(login));
        assertFalse(Tools.readLogin(app));
        // The "" default means no token was stored.
        assertEquals("", SPUtils.get(app, "token", ""));
    }

    @Test
    public void guestLoginRegistersTheDeviceAccount() throws Exception {
        LoginActivity login = open();
        login.findViewById(R.id.cb).performClick();
        login.findViewById(R.id.btn_no_account_login).performClick();
        // The guest account is keyed by the device UUID, so the test computes the same UUID to
        // look it up.
        String uuid = UUIDUtils.generateUUID(app);
        await(() -> startedClass(login) != null);
        // The test waits for both the account and its Guests nickname, not only for the started
        // activity.
        await(() -> account(uuid) != null && "Guests".equals(account(uuid).get("nickname").getAsString()));

        assertEquals(MainActivity.class.getName(), startedClass(login));
        JsonObject held = account(uuid);
        assertTrue(held.get("guest").getAsBoolean());
        assertEquals("12345678", held.get("password").getAsString());
        assertEquals(held.get("token").getAsString(), SPUtils.get(app, "token", ""));
        assertEquals(held.get("devId").getAsString(), MySharedPf.getInstance(app).getUid());
        assertEquals(uuid, Tools.readString("phonexxx", app, ""));
        // On the device the nickname is the localized default name, while the server record holds
        // Guests.
        assertEquals(login.getString(R.string.login_default_nick_name), SPUtils.get(app, "nickname", ""));
        assertTrue(Tools.readLogin(app));
    }

    @Test
    public void agreementAndPolicyOpenTheServersPages() {
        // Each row pairs a link's view id with the title string expected on the web screen. files
        // holds the expected page for the same index.
        int[][] links = {{R.id.tv_user_agreement, R.string.webview_user_agreement}, {R.id.tv_protocal, R.string.webview_protocal}};
        String[] files = {"user_agreement_smart_en.html", "privacy_policy_smart_en.html"};
        for (int i = 0; i < 2; i++) {
            LoginActivity login = open();
            login.findViewById(links[i][0]).performClick();
            Intent next = shadowOf(login).getNextStartedActivity();
            // The intent the link started is replayed to build the web activity, so it gets the
            // extras the link set.
            AIWebActivity web = Robolectric.buildActivity(AIWebActivity.class, next).setup().get();

            assertNotNull(find(web.getWindow().getDecorView(), web.getString(links[i][1])));
            String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
            // The page URL must start with the stub server's base, so the address follows the
            // configured server.
            assertEquals(base + "/app/policy/MeCare/" + files[i], url);
        }
    }
}
