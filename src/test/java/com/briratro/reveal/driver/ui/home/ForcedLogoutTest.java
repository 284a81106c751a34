/*
 * Revokes the signed-in driver's token on the stub server and lets the scorecard request meet the
 * revocation. assertForcedToLogin then checks that home finishes and opens LoginActivity with the
 * force-logout flag and dialog. After a few seconds for late answers, the test checks that they
 * led to a single unregister request and no second start of the login screen. EmptyTokenLogoutTest
 * reuses assertForcedToLogin.
 */
package com.briratro.reveal.driver.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.briratro.reveal.driver.AppHost;
import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.SignedInStart;
import com.briratro.reveal.driver.stubserver.StubServer;
import com.briratro.reveal.driver.ui.BaseActivityDelegate;
import com.briratro.reveal.driver.ui.MainActivity;
import com.briratro.reveal.driver.ui.fragments.dialog.ForceLogoutDialog;
import com.briratro.reveal.driver.ui.login.LoginActivity;
import com.briratro.reveal.driver.ui.today.TodayFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A token the server has revoked (X-Token-Active: False) ends the signed-in session. */
@RunWith(RobolectricTestRunner.class)
public class ForcedLogoutTest {

    @Test
    public void revokedTokenLogsOutWithForceLogoutDialog() {
        StubServer server = AppHost.start();
        MainActivity main = SignedInStart.signIn("driver2@example.com", "pass2");
        AppHost.waitFor("Today page", () -> TodayTest.shownPage(main) instanceof TodayFragment, 10000);

        server.revokeTokensOf("driver2@example.com");
        main.onScorecardInfoSelected(); // the scorecard page asks the server

        assertForcedToLogin(main);
        // the scorecard's calls and the unregister all answer X-Token-Active: False; one logout follows
        long settled = System.currentTimeMillis() + 3000;
        AppHost.waitFor("late answers", () -> System.currentTimeMillis() > settled, 0);
        // Exactly one unregister request shows that the several rejected answers did not each
        // start a logout.
        assertEquals(1, server.requests().stream().filter("POST /v1/pushnotification/unregister"::equals).count());
        // assertForcedToLogin already consumed the first started activity, so any further one
        // would mean a second logout.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Waits up to 15000 ms for home to finish, then consumes the next started intent, which must
     * target LoginActivity with FORCE_LOGOUT true. It builds that activity from the intent, waits
     * for ForceLogoutDialog by tag, and checks that the username field exists.
     */
    static void assertForcedToLogin(MainActivity main) {
        AppHost.waitFor("logout", main::isFinishing, 15000);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(BaseActivityDelegate.FORCE_LOGOUT, false));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        AppHost.waitFor("force logout dialog",
                () -> login.getSupportFragmentManager().findFragmentByTag(ForceLogoutDialog.TAG) != null, 10000);
        assertNotNull(login.findViewById(com.briratro.reveal.driver.R.id.username));
    }
}
