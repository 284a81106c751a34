/*
 * Tests how the app reacts to the version service's status for this build. A fresh login activity
 * is built once for each of statuses 2, 3 and 5; each one should start its matching notice screen
 * and leave the form usable, and sign-in still works afterwards. Status 4, set after reaching
 * home, should send the home screen back to login and then block the form with the end-of-life
 * screen and banner.
 */
package com.briratro.reveal.driver.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.briratro.reveal.driver.AppHost;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.preferences.AppPreferences;
import com.briratro.reveal.driver.stubserver.StubServer;
import com.briratro.reveal.driver.ui.MainActivity;
import com.telmera.mavi.ui.mavi.EolActivity;
import com.telmera.mavi.ui.mavi.NearEolActivity;
import com.telmera.mavi.ui.mavi.NewVersionActivity;
import com.telmera.mavi.ui.mavi.OfflineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The version service's answer at the start and in the home screen. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    /**
     * The stub server's version status is set for this version string.
     */
    private static final String VERSION = "1.45.0.1";

    @Test
    public void newVersionNearEndAndOfflineShowTheirScreenAndLoginGoesOn() {
        StubServer server = AppHost.start();
        LoginScreen.freshInstall();
        // The arrays pair by index: status 2 with NewVersionActivity, 3 with NearEolActivity and 5
        // with OfflineActivity.
        int[] statuses = {2, 3, 5};
        Class<?>[] screens = {NewVersionActivity.class, NearEolActivity.class, OfflineActivity.class};
        for (int i = 0; i < statuses.length; i++) {
            server.setVersionStatus(VERSION, statuses[i]);
            ActivityController<LoginActivity> start = Robolectric.buildActivity(LoginActivity.class).setup();
            LoginScreen.waitForStart(screens[i]);
            assertTrue(start.get().findViewById(R.id.submit_button).isEnabled());
            assertFalse(start.get().findViewById(R.id.eolBanner).isShown());
            // Each activity is torn down before the next status is set, so that only the new
            // activity answers the check.
            start.pause().stop().destroy();
        }
        // Status 5 is still set here, so sign-in must go on even while the offline notice applies.
        LoginScreen.signIn("driver2@example.com", "pass2", "EU_LIVE");
    }

    @Test
    public void endOfLifeBlocksTheLoginFormAndLogsTheHomeScreenOut() {
        StubServer server = AppHost.start();
        LoginScreen.freshInstall();
        LoginActivity login = LoginScreen.signIn("driver2@example.com", "pass2", "EU_LIVE");
        AppHost.tap(login.findViewById(R.id.accept));
        Intent home = LoginScreen.waitForStart(MainActivity.class);

        // The status changes only after home is reached, so the new home activity built from the
        // recorded intent is the one that sees it.
        server.setVersionStatus(VERSION, 4);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        Intent forced = LoginScreen.waitForStart(LoginActivity.class);
        assertTrue(main.isFinishing());
        assertEquals(LoginState.LOGIN, AppPreferences.get().getLoginState());

        // The forced login intent is built into an activity to check that the form is disabled and
        // the banner shows.
        LoginActivity blocked = Robolectric.buildActivity(LoginActivity.class, forced).setup().get();
        LoginScreen.waitForStart(EolActivity.class);
        assertFalse(blocked.findViewById(R.id.username).isEnabled());
        assertFalse(blocked.findViewById(R.id.password).isEnabled());
        assertFalse(blocked.findViewById(R.id.submit_button).isEnabled());
        assertTrue(blocked.findViewById(R.id.eolBanner).isShown());
    }
}
