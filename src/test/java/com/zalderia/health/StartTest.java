/*
 * Tests the app's start paths under Robolectric. A logged-out launch goes to the login screen,
 * whose skip button leads to MainActivity with four tabs and MainFragment in its container; a
 * logged-in launch goes straight to MainActivity. Each test starts from TestState.reset(), so a
 * login flag or singleton left by an earlier test in the same JVM cannot change which screen the
 * launcher picks. One test recreates the main screen after a tab switch to check that restored tab
 * fragments are reused.
 */
package com.zalderia.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;


import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.zalderia.health.login.LoginActivity;
import com.zalderia.health.one.MainFragment;
import com.zalderia.health.tools.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void freshState() {
        TestState.reset();
    }

    @Test
    public void loggedOutOpensLoginAndSkipReachesTheTabs() {
        // setup() drives create, start and resume, so by its return the launcher has already
        // started its next screen and begun finishing.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        // The login screen is built with the launcher's own intent, so it sees exactly the extras
        // it was started with.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        login.findViewById(R.id.btn_jump).performClick();
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        TabLayout tabs = activity.findViewById(R.id.main_tabs);
        assertEquals(4, tabs.getTabCount());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof MainFragment);
    }

    @Test
    public void aRecreatedMainScreenShowsOneTabAndReusesTheRestoredOnes() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabLayout) main.get().findViewById(R.id.main_tabs)).getTabAt(2).select();
        // recreate() destroys and rebuilds the activity from its saved state, as on a
        // configuration change, so the fragment manager restores the fragments added before.
        main.recreate();
        int shown = 0;
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) shown++;
        }
        // Of the restored fragments only one may be visible; more would mean tabs drawn over each
        // other.
        assertEquals(1, shown);
        ((TabLayout) main.get().findViewById(R.id.main_tabs)).getTabAt(2).select();
        // Two fragments are the MainFragment and the tab 2 fragment restored from before; a third
        // would mean selecting the tab again added a duplicate instead of showing the restored
        // one.
        assertEquals(2, main.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void loggedInOpensMain() {
        // Stores the logged-in flag before the launcher is created, because the launcher reads it
        // during setup().
        Tools.saveLogin(true, RuntimeEnvironment.getApplication());
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
