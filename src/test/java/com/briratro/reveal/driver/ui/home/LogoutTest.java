/*
 * Signs out from the menu's LOGOUT tile and checks the whole path: the confirmation dialog, the
 * unregister request to the stub server, and the cleared stored driver, login state and auth
 * token. It ends with a LoginActivity that shows the login form with no ForceLogoutDialog, unlike
 * a forced logout.
 */
package com.briratro.reveal.driver.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.briratro.reveal.driver.AppHost;
import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.SignedInStart;
import com.briratro.reveal.driver.preferences.AppPreferences;
import com.briratro.reveal.driver.stubserver.StubServer;
import com.briratro.reveal.driver.ui.MainActivity;
import com.briratro.reveal.driver.ui.login.LoginActivity;
import com.briratro.reveal.driver.ui.login.LoginState;
import com.briratro.reveal.driver.ui.today.TodayFragment;
import com.briratro.reveal.driver.ui.fragments.dialog.ForceLogoutDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Logout from the menu. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void menuLogoutUnregistersClearsSessionAndShowsLoginForm() {
        StubServer server = AppHost.start();
        MainActivity main = SignedInStart.signIn("driver2@example.com", "pass2");
        AppHost.waitFor("Today page", () -> TodayTest.shownPage(main) instanceof TodayFragment, 10000);
        // Exactly one registration exists after sign-in, so its removal later is the effect of the
        // unregister.
        assertEquals(1, server.pushRegistrations().size());

        AppHost.tapMenuTile(main, "LOGOUT");
        // The latest alert dialog is the confirmation opened by tapping LOGOUT, and its positive
        // button confirms.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The session is cleared once the unregister request has ended.
        AppHost.waitFor("unregister and logout", () -> server.pushRegistrations().isEmpty()
                && AppPreferences.get().getAuthenticatedDriver() == null, 10000);
        // Requests are recorded as method-and-path strings.
        assertTrue(server.requests().contains("POST /v1/pushnotification/unregister"));
        assertNull(AppPreferences.get().getAuthenticatedDriver());
        assertEquals(LoginState.LOGIN, AppPreferences.get().getLoginState());
        // The auth helper's token ends up as an empty string rather than null.
        assertEquals("", DriverApp.getInstance().getAuthHelper().getToken());

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        AppHost.waitFor("login form", () -> login.findViewById(R.id.username).isShown(), 10000);
        // A plain logout carries no force flag, so no force-logout dialog may be added.
        assertNull(login.getSupportFragmentManager().findFragmentByTag(ForceLogoutDialog.TAG));
    }
}
