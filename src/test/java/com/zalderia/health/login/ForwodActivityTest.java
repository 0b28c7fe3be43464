/*
 * Tests the password reset screen reached through the login screen's forgotten-password link,
 * against the stub vendor server. openWithCode registers an account with an old password, asks the
 * server to mail a code and enters the new password twice. Each test then either types the issued
 * code or leaves it empty before tapping finish.
 */
package com.zalderia.health.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalderia.health.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class ForwodActivityTest extends AccountTestBase {

    /**
     * Waits for the code-sent toast, so the server has issued a code before issuedCode reads it in
     * the tests.
     */
    private ForwodActivity openWithCode() throws Exception {
        register("runner@mail.test", "oldpass123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forgetPassword).performClick();
        ForwodActivity reset = Robolectric.buildActivity(ForwodActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        type(reset, R.id.edt_field_account, "runner@mail.test");
        reset.findViewById(R.id.codebtn).performClick();
        await(() -> reset.getString(R.string.register_send_code_success).equals(ShadowToast.getTextOfLatestToast()));
        type(reset, R.id.edt_field_password, "newpass123");
        type(reset, R.id.edt_confirm_password, "newpass123");
        return reset;
    }

    @Test
    public void resetWithMailedCodeChangesThePassword() throws Exception {
        ForwodActivity reset = openWithCode();
        // issuedCode gives the code the stub server issued for this address, the one the mail
        // would carry.
        type(reset, R.id.edt_code, VendorServer.issuedCode("runner@mail.test"));
        reset.findViewById(R.id.btn_register_finish).performClick();
        await(reset::isFinishing);

        // The password is checked on the server's account record, not on the device.
        assertEquals("newpass123", account("runner@mail.test").get("password").getAsString());
        assertEquals(reset.getString(R.string.success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyCodeIsRefusedBeforeSending() throws Exception {
        ForwodActivity reset = openWithCode();
        reset.findViewById(R.id.btn_register_finish).performClick();
        // Idling the main looper is enough here because the empty code is refused without any
        // request. The unchanged old password on the server shows nothing was sent.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(reset.getString(R.string.code_cannot_be_null), ShadowToast.getTextOfLatestToast());
        assertEquals("oldpass123", account("runner@mail.test").get("password").getAsString());
        assertFalse(reset.isFinishing());
    }
}
