/*
 * Raises the stub server's minimum version and makes the home screen send a request by opening the
 * scorecard. It then waits for ForceUpgradeDialog to be added and checks that the dialog's upgrade
 * action starts an ACTION_VIEW activity.
 */
package com.briratro.reveal.driver.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.briratro.reveal.driver.AppHost;
import com.briratro.reveal.driver.SignedInStart;
import com.briratro.reveal.driver.stubserver.StubServer;
import com.briratro.reveal.driver.ui.MainActivity;
import com.briratro.reveal.driver.ui.fragments.dialog.ForceUpgradeDialog;
import com.briratro.reveal.driver.ui.today.TodayFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An app version below the server's minimum (X-Upgrade-Required: True) shows ForceUpgradeDialog. */
@RunWith(RobolectricTestRunner.class)
public class ForceUpgradeTest {

    @Test
    public void appVersionBelowMinimumShowsForceUpgradeDialog() {
        StubServer server = AppHost.start();
        MainActivity main = SignedInStart.signIn("driver2@example.com", "pass2");
        AppHost.waitFor("Today page", () -> TodayTest.shownPage(main) instanceof TodayFragment, 10000);

        // The minimum is raised only after the Today page is up, so the sign-in requests are
        // answered normally and the dialog must come from a later request.
        server.setMinimumVersion("1.46.0.0");
        main.onScorecardInfoSelected();

        AppHost.waitFor("upgrade dialog", () -> main.getFragmentManager().findFragmentByTag(ForceUpgradeDialog.TAG) != null, 15000);
        main.onForceUpgradeDialogUpgradeClicked();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
    }

}
