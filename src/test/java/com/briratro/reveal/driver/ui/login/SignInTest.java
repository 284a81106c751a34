/*
 * Robolectric tests of sign-in against the stub server, each starting it with AppHost.start and
 * resetting the stored preferences with LoginScreen.freshInstall. The first test checks what a
 * successful sign-in leaves behind: the authenticated driver, the stored region, database rows and
 * a push registration. The second recreates the activity while sign-in is in flight and expects
 * the terms on the new instance. The third drives the form through empty and wrong input with the
 * submit and message helpers, and counts token requests on the server to show which attempts
 * reached it.
 */
package com.briratro.reveal.driver.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briratro.reveal.driver.AppHost;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.SignedInStart;
import com.briratro.reveal.driver.data.db.DBClient;
import com.briratro.reveal.driver.data.db.DBClientImpl;
import com.briratro.reveal.driver.data.db.model.Account;
import com.briratro.reveal.driver.data.db.model.types.StopStatusType;
import com.briratro.reveal.driver.data.local.Feature;
import com.briratro.reveal.driver.preferences.AppPreferences;
import com.briratro.reveal.driver.preferences.PersistentPrefs;
import com.briratro.reveal.driver.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Sign in through the login form and the region picker. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void signInStoresTheSessionAndRegistersForPush() {
        StubServer server = AppHost.start();
        LoginScreen.freshInstall();
        // Waiting for the accept button means sign-in has got through the form and the region
        // picker and reached the terms.
        LoginActivity login = SignedInStart.openLogin("driver1@example.com", "pass1");
        SignedInStart.waitForView(login, R.id.accept);

        // The expected ids and values are the ones the stub server answers for driver1, who is
        // driver 7 on account 3.
        assertEquals(7L, AppPreferences.get().getAuthenticatedDriver().getDriverId());
        assertEquals("US_LIVE", PersistentPrefs.get().getDriverRegion(7L).getKey());
        // A driver with no stored region falls back to a region of this live build, over https.
        assertEquals("https://da.us.driver-api.example/", PersistentPrefs.get().getDriverRegion(8L).getApiSecurityURLString());
        DBClient db = DBClientImpl.getInstance();
        assertEquals("Ann", db.getDriver(7L).getDriverFirstname());
        Account account = db.getAccount(3L);
        assertTrue(account.isFeatureEnabled(Feature.FEATURE_VEHICLE_ASSIGN));
        assertNotNull(account.getUniversalAccountId());
        // The OPEN stop status of account 3 must have been stored with id 101.
        assertEquals(101L, (long) db.getStopStatus(3L, StopStatusType.OPEN).getId());
        assertEquals(8, db.getDriverConfiguration(7L).getScorecardMetrics().size());
        // The first push registration the server recorded must carry driver 7.
        assertEquals(7L, server.pushRegistrations().get(0).driverId);
    }

    @Test
    public void aTurnOfTheDeviceWhileSigningInHandsTheResultToTheNewScreen() {
        StubServer server = AppHost.start();
        LoginScreen.freshInstall();
        // The controller is kept rather than the activity so that the activity can be recreated
        // below.
        ActivityController<LoginActivity> launcher = SignedInStart.openLoginController("driver1@example.com", "pass1");
        // The screen turns while the sign-in waits for the driver.
        AppHost.waitFor("driver asked for", () -> server.requests().contains("GET /v1/driver"), 10000);
        // recreate destroys the activity and builds a new one as a rotation would, and
        // launcher.get() then returns the new instance, so the pending result has to reach that
        // instance.
        launcher.recreate();
        SignedInStart.waitForView(launcher.get(), R.id.accept);
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyCallAndAWrongPasswordShowsTheError() {
        StubServer server = AppHost.start();
        LoginScreen.freshInstall();
        // With an empty password the form should show the general failure text; waitFor polls up
        // to 10 seconds until message returns exactly that text.
        LoginActivity login = SignedInStart.openLogin("driver1@example.com", "");
        String failure = login.getString(R.string.login_fragment_login_fail_general);
        AppHost.waitFor("empty password refused", () -> failure.equals(message(login)), 10000);
        View bar = login.findViewById(R.id.login_error_message_bar);
        // at receives the bar's x and y on screen; the bar passes when its top is at least 0 and
        // its bottom is no lower than the decor view's height.
        int[] at = new int[2];
        AppHost.waitFor("error bar within the screen", () -> {
            bar.getLocationOnScreen(at);
            return at[1] >= 0 && at[1] + bar.getHeight() <= login.getWindow().getDecorView().getHeight();
        }, 10000);

        ((EditText) login.findViewById(R.id.username)).setText("");
        ((EditText) login.findViewById(R.id.password)).setText("pass1");
        // submit waits for the form to return before clicking, because the previous attempt may
        // still be replacing it.
        submit(login);
        AppHost.waitFor("empty user refused", () -> failure.equals(message(login)), 10000);
        // No token request yet shows that both empty-field attempts were refused before any call
        // to the server.
        assertEquals(0, server.requests().stream().filter(r -> r.endsWith("/v1/token")).count());

        ((EditText) login.findViewById(R.id.username)).setText("driver1@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        submit(login);
        AppHost.waitFor("wrong password refused", () -> failure.equals(message(login)), 10000);
        // Exactly one token request, which is the wrong-password attempt, so that attempt did
        // reach the server.
        assertEquals(1, server.requests().stream().filter(r -> r.endsWith("/v1/token")).count());
        // A refused sign-in leaves no authenticated driver stored.
        assertNull(AppPreferences.get().getAuthenticatedDriver());
    }

    /**
     * Clicks submit once the button shows again, then answers the region picker with US_LIVE, as
     * each submit here brings the picker up.
     */
    private static void submit(LoginActivity login) {
        AppHost.waitFor("form back", () -> login.findViewById(R.id.submit_button).isShown(), 10000);
        login.findViewById(R.id.submit_button).performClick();
        SignedInStart.pickRegion(login, "US_LIVE");
    }

    /** The login error bar's text while it shows, else null. */
    private static String message(LoginActivity login) {
        View bar = login.findViewById(R.id.login_error_message_bar);
        // isShown is false while the bar or any ancestor is hidden, so the null result keeps the
        // equals checks failing until the bar actually shows.
        return bar.isShown() ? ((TextView) bar.findViewById(R.id.message)).getText().toString() : null;
    }
}
