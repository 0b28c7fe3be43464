/*
 * Shared base for the login tests. Before each test it resets TestState and starts a stub vendor
 * server in a fresh temporary folder, keeping the server's base URL in base for URL checks.
 * TestState is reset again after each test. The two static helpers type into a field and report
 * the class of the next started activity.
 */
package com.zalderia.health.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.zalderia.health.TestRig;
import com.zalderia.health.TestState;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** Shared setup of the account tests: the vendor server replacement on a free port, and small screen helpers. */
public abstract class AccountTestBase extends TestRig {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected String base;

    @Before
    public void setUpServer() throws Exception {
        TestState.reset();
        base = startServer(folder.getRoot());
    }

    @After
    public void stopServer() {
        TestState.reset();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Peeks at the next started activity without consuming it, so repeated calls inside await and
     * in the later asserts see the same intent. Returns null when nothing has been started.
     */
    protected static String startedClass(Activity activity) {
        android.content.Intent next = shadowOf(activity).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }
}
