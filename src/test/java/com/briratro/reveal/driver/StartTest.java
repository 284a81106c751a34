/*
 * Checks both ways the launcher can start. On a fresh install the login activity shows its form
 * and starts nothing else. The test then signs in as a second account through LoginScreen, accepts
 * the terms, waits for MainActivity and destroys that login. A third launch with the same intent
 * must forward to MainActivity and finish itself.
 */
package com.briratro.reveal.driver;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.briratro.reveal.driver.ui.MainActivity;
import com.briratro.reveal.driver.ui.login.LoginActivity;
import com.briratro.reveal.driver.ui.login.LoginScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The launcher shows the login form, or goes straight home for a stored session. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTheLoginFormAndAStoredSessionGoesStraightHome() {
        // The stub server has to be running before any activity is built, because the sign-in
        // later in this test talks to it.
        AppHost.start();
        LoginScreen.freshInstall();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

        ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class, launch).setup();
        LoginActivity login = first.get();
        AppHost.waitFor("login form", () -> login.findViewById(R.id.username).isShown()
                && login.findViewById(R.id.password).isShown() && login.findViewById(R.id.submit_button).isShown(), 10000);
        // No started activity means the launcher stayed on its form instead of forwarding
        // anywhere.
        assertNull(shadowOf(app).peekNextStartedActivity());

        // a session: signed in as driver2, whose account goes home after the terms
        first.pause().stop().destroy();
        // Built without setup(): LoginScreen.signIn takes the controller in this state and drives
        // it itself.
        ActivityController<LoginActivity> second = Robolectric.buildActivity(LoginActivity.class, launch);
        LoginActivity signIn = LoginScreen.signIn(second, "driver2@example.com", "pass2", "EU_LIVE");
        AppHost.tap(signIn.findViewById(R.id.accept));
        LoginScreen.waitForStart(MainActivity.class);
        second.pause().stop().destroy();

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        // This reads, and takes from the queue, the intent the fresh launcher fired during setup;
        // the later assertion fails if it was not MainActivity.
        Intent home = shadowOf(again).getNextStartedActivity();
        assertTrue(home.getComponent().getClassName().equals(MainActivity.class.getName()));
        assertTrue(again.isFinishing());
    }
}
