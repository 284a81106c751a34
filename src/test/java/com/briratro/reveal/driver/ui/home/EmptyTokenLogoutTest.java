package com.briratro.reveal.driver.ui.home;

import com.briratro.reveal.driver.AppHost;
import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.SignedInStart;
import com.briratro.reveal.driver.ui.MainActivity;
import com.briratro.reveal.driver.ui.today.TodayFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An empty sign-in session when home starts forces the logout. */
@RunWith(RobolectricTestRunner.class)
public class EmptyTokenLogoutTest {

    @Test
    public void emptyTokenAtStartLogsOut() {
        AppHost.start();
        MainActivity main = SignedInStart.signIn("driver2@example.com", "pass2");
        AppHost.waitFor("Today page", () -> TodayTest.shownPage(main) instanceof TodayFragment, 10000);
        // The sign-in library's session is gone (its store cleared); the next start of home checks it.
        DriverApp.getInstance().getAuthHelper().logoutWithoutBroadcast();
        MainActivity again = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();

        ForcedLogoutTest.assertForcedToLogin(again);
    }

}
