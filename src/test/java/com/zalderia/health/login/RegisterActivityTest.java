/*
 * Tests account creation against the stub vendor server. It covers registration with a mailed
 * code, a wrong code, and the fast path from the cannot-get-a-code page, which needs no code.
 * openFromLogin reaches the register screen through the login link and ticks the agreement. fill
 * types a code and two matching passwords, then taps finish.
 */
package com.zalderia.health.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.zalderia.health.MainActivity;
import com.zalderia.health.R;
import com.zalderia.health.tools.MySharedPf;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubserver.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends AccountTestBase {

    private RegisterActivity openFromLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_register).performClick();
        // The intent started by the login screen is reused, so RegisterActivity gets the same
        // extras as when opened from that link.
        Intent next = shadowOf(login).getNextStartedActivity();
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        reg.findViewById(R.id.cb).performClick();
        return reg;
    }

    private void fill(RegisterActivity reg, String code) {
        type(reg, R.id.edt_code, code);
        type(reg, R.id.edt_field_password, "pass12345");
        type(reg, R.id.edt_confirm_password, "pass12345");
        reg.findViewById(R.id.btn_register_finish).performClick();
    }

    @Test
    public void registerWithMailedCodeCreatesTheAccountAndOpensMain() throws Exception {
        RegisterActivity reg = openFromLogin();
        type(reg, R.id.edt_field_account, "newcomer@mail.test");
        reg.findViewById(R.id.codebtn).performClick();
        // Waiting for the code-sent toast makes sure the server has issued the code before
        // issuedCode reads it.
        await(() -> reg.getString(R.string.register_send_code_success).equals(ShadowToast.getTextOfLatestToast()));
        fill(reg, VendorServer.issuedCode("newcomer@mail.test"));
        await(() -> startedClass(reg) != null);

        assertEquals(MainActivity.class.getName(), startedClass(reg));
        assertTrue(reg.isFinishing());
        JsonObject held = account("newcomer@mail.test");
        assertEquals("pass12345", held.get("password").getAsString());
        // The server's codes map must be empty afterwards, so a code is no longer held once it has
        // been used.
        assertEquals(0, VendorServer.snapshot().getAsJsonObject("codes").size());
        assertEquals(held.get("token").getAsString(), SPUtils.get(app, "token", ""));
        assertEquals(held.get("devId").getAsString(), MySharedPf.getInstance(app).getUid());
        assertEquals("newcomer@mail.test", Tools.readString("phonexxx", app, ""));
        assertTrue(Tools.readLogin(app));
    }

    @Test
    public void wrongCodeCreatesNothing() throws Exception {
        RegisterActivity reg = openFromLogin();
        type(reg, R.id.edt_field_account, "newcomer@mail.test");
        // No code was ever requested, so 123456 is refused, and the toast carries the server's
        // message.
        fill(reg, "123456");
        await(() -> "wrong code".equals(ShadowToast.getTextOfLatestToast()));

        assertNull(account("newcomer@mail.test"));
        assertNull(startedClass(reg));
        assertFalse(Tools.readLogin(app));
    }

    /** Register → "can't get a code" page → its fast-register link → fast registration without a code. */
    @Test
    public void fastRegisterCreatesTheAccountWithoutACode() throws Exception {
        // The register screen is built directly here, since this path only uses its
        // cannot-get-a-code link.
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        reg.findViewById(R.id.tv_cant_get_code).performClick();
        CodeActivity codePage = Robolectric.buildActivity(CodeActivity.class, shadowOf(reg).getNextStartedActivity()).setup().get();
        ShadowWebView web = shadowOf((WebView) codePage.findViewById(R.id.webview));
        // The code page must load the verification help page from the server.
        assertTrue(web.getLastLoadedUrl().endsWith("/app/policy/about/verification_code_en.html"));
        ((CodeActivity.AndroidJs) web.getJavascriptInterface("AndroidJs")).fastRegister();
        assertTrue(codePage.isFinishing());
        Intent next = shadowOf(codePage).getNextStartedActivity();
        FastRegisterActivity fast = Robolectric.buildActivity(FastRegisterActivity.class, next).setup().get();

        fast.findViewById(R.id.cb).performClick();
        type(fast, R.id.edt_field_account, "quickone@mail.test");
        type(fast, R.id.edt_field_password, "quick1234");
        type(fast, R.id.edt_confirm_password, "quick1234");
        fast.findViewById(R.id.btn_register_finish).performClick();
        // Waits until the server has the account and its token is the one stored on the device.
        await(() -> account("quickone@mail.test") != null
                && account("quickone@mail.test").get("token").getAsString().equals(SPUtils.get(app, "token", "")));

        JsonObject held = account("quickone@mail.test");
        assertEquals("quick1234", held.get("password").getAsString());
        assertEquals(held.get("devId").getAsString(), MySharedPf.getInstance(app).getUid());
        // The age from the server's account must also be stored on the device.
        assertEquals(held.get("age").getAsInt(), Tools.readAge(app));
        // the login is not completed: no login flag, and the screen stays
        assertFalse(Tools.readLogin(app));
        assertNull(startedClass(fast));
    }
}
