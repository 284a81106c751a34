/*
 * Tests the terms screen that LoginScreen.signIn reaches. Accepting stores the acceptance for
 * driver 8 (driver2) and starts the home activity. Declining clears the signed-in driver, leaves
 * the terms unaccepted for driver 7 and starts the login again. Both tests expect the login
 * activity to be finishing.
 */
package com.briratro.reveal.driver.ui.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.briratro.reveal.driver.AppHost;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.preferences.AppPreferences;
import com.briratro.reveal.driver.preferences.PersistentPrefs;
import com.briratro.reveal.driver.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The terms after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class TermsTest {

    @Test
    public void acceptStoresTheAcceptanceAndGoesHome() {
        AppHost.start();
        LoginScreen.freshInstall();
        // driver2's account has no vehicle assignment, so home comes next
        LoginActivity login = LoginScreen.signIn("driver2@example.com", "pass2", "EU_LIVE");
        AppHost.tap(login.findViewById(R.id.accept));
        // waitForStart drains the recorded activity starts until it finds the home activity's
        // intent.
        LoginScreen.waitForStart(MainActivity.class);
        assertTrue(PersistentPrefs.get().areTermsAccepted(8L));
        assertTrue(login.isFinishing());
    }

    @Test
    public void declineLogsOutToTheLoginForm() {
        AppHost.start();
        LoginScreen.freshInstall();
        LoginActivity login = LoginScreen.signIn("driver1@example.com", "pass1", "US_LIVE");
        AppHost.tap(login.findViewById(R.id.decline));
        Intent again = LoginScreen.waitForStart(LoginActivity.class);
        assertTrue(login.isFinishing());
        assertFalse(PersistentPrefs.get().areTermsAccepted(7L));
        assertNull(AppPreferences.get().getAuthenticatedDriver());
        // Robolectric only records the started intent, so a new login activity is built from it to
        // prove the form comes up.
        LoginActivity form = Robolectric.buildActivity(LoginActivity.class, again).setup().get();
        AppHost.waitFor("login form", () -> form.findViewById(R.id.username).isShown(), 10000);
    }
}
