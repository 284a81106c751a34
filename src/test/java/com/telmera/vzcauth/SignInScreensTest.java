/*
 * Drives the auth library's own activities, starting from startInitialPage on a helper built with
 * the DRIVER scope. Each activity start is read from a shadow and built by hand through next and
 * start. A LocalBroadcastManager receiver records every auth event type so that completion can be
 * awaited. The login screen is tried with empty fields, then a wrong password, then a user with
 * several locations who picks a platform and the second region. startLogin then repeats the flow
 * for the other platform, which offers no region choice. Checks cover field errors, the error
 * text, server token counts, the selected region and auth URLs.
 */
package com.telmera.vzcauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.briratro.reveal.driver.AppHost;
import com.briratro.reveal.driver.stubserver.StubServer;
import com.google.android.material.textfield.TextInputLayout;
import com.telmera.vzcauth.data.EnvironmentUrl;
import com.telmera.vzcauth.data.VZCPlatform;
import com.telmera.vzcauth.data.VZCRegion;
import com.telmera.vzcauth.initial.InitialActivity;
import com.telmera.vzcauth.login.LoginActivity;
import com.telmera.vzcauth.network.AuthScope;
import com.telmera.vzcauth.platform_selection.PlatformSelectionActivity;
import com.telmera.vzcauth.region_selection.RegionSelectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The library's own screens from AuthHelper.startInitialPage, against the replacement server's
 * user discovery and sign-in: empty fields, a wrong password, then a user with several locations
 * choosing platform and region and signing in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInScreensTest {

    @Test
    public void signsInFromTheInitialPageThroughPlatformAndRegionChoice() {
        StubServer server = AppHost.start();
        Application app = RuntimeEnvironment.getApplication();
        List<Object> events = new ArrayList<>();
        // Stores the serializable event type of each AUTH_EVENT_HAPPENED broadcast in arrival
        // order. Repeats are kept so the second LOGIN_COMPLETED can be counted later.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent.getSerializableExtra(AuthHelper.KEY_AUTH_EVENT_TYPE));
            }
        }, new IntentFilter(AuthHelper.AUTH_EVENT_HAPPENED));

        // A helper built here, separate from the one DriverApp holds, with DRIVER as its only
        // scope.
        AuthHelper authHelper = new AuthHelper.Builder(app)
                .setAuthenticationScope(Collections.singletonList(AuthScope.DRIVER))
                .build();
        authHelper.startInitialPage();
        // The initial page is started from the application context, so its intent is taken from
        // the application's shadow.
        InitialActivity initial = start(InitialActivity.class, shadowOf(app).getNextStartedActivity());
        initial.findViewById(R.id.buttonLogin).performClick();
        LoginActivity login = next(initial, LoginActivity.class);

        EditText username = login.findViewById(R.id.editTextUsername);
        EditText password = login.findViewById(R.id.editTextPassword);
        TextInputLayout usernameLayout = login.findViewById(R.id.textInputLayoutUsername);
        TextInputLayout passwordLayout = login.findViewById(R.id.textInputLayoutPassword);
        login.findViewById(R.id.buttonLogin).performClick();
        // With both fields empty, the username message is checked first. After the username is
        // typed, the next click is expected to flag the password.
        assertEquals(login.getString(R.string.vzc_login_username_empty), usernameLayout.getError());
        username.setText("driver1@example.com");
        // Typing into the field clears its error without another click.
        assertNull(usernameLayout.getError());
        login.findViewById(R.id.buttonLogin).performClick();
        assertEquals(login.getString(R.string.vzc_login_password_empty), passwordLayout.getError());

        password.setText("wrong");
        login.findViewById(R.id.buttonLogin).performClick();
        TextView error = login.findViewById(R.id.textViewLoginError);
        AppHost.waitFor("sign-in error", () -> error.getVisibility() == View.VISIBLE, 10000);
        assertEquals(login.getString(R.string.vzc_login_error), error.getText().toString());
        // A POST to /v1/token in the request log shows the attempt reached the sign-in call
        // itself.
        assertTrue(server.requests().contains("POST /v1/token"));   // refused by the sign-in, not discovery
        assertFalse(authHelper.isLoggedIn());
        // The login button is enabled again after the failure, so the retry below can click it.
        assertTrue(login.findViewById(R.id.buttonLogin).isEnabled());

        username.setText("driver3@example.com");
        password.setText("pass3");
        login.findViewById(R.id.buttonLogin).performClick();
        // Peeking keeps the intent queued for next to take and check.
        AppHost.waitFor("platform selection", () -> shadowOf(login).peekNextStartedActivity() != null, 10000);
        PlatformSelectionActivity platforms = next(login, PlatformSelectionActivity.class);
        // The spinner position is taken from the enum ordinal, so the list is expected to follow
        // the VZCPlatform order.
        select(platforms.findViewById(R.id.spinnerAccountType), VZCPlatform.REVEAL.ordinal());
        platforms.findViewById(R.id.buttonNext).performClick();
        RegionSelectionActivity regions = next(platforms, RegionSelectionActivity.class);
        Spinner regionSpinner = regions.findViewById(R.id.spinnerRegion);
        assertEquals(2, regionSpinner.getCount());   // Reveal: North America, Europe
        // Index 1 is the second region; the assertions below expect Europe and the EU
        // authentication URL.
        select(regionSpinner, 1);
        regions.findViewById(R.id.buttonNext).performClick();

        AppHost.waitFor("LOGIN_COMPLETED", () -> events.contains(AuthHelper.AuthEventType.LOGIN_COMPLETED), 10000);
        assertTrue(authHelper.isLoggedIn());
        assertEquals(1, server.activeTokenCount("driver3@example.com"));
        assertEquals(VZCRegion.Europe, authHelper.getSelectedRegion());
        assertEquals(EnvironmentUrl.AUTHENTICATION_EU_URL, authHelper.getSelectedAuthUrl());

        // Fleet, the user's one location there: no region to choose, signed in to Fleet's sign-in
        authHelper.startLogin();
        // startLogin opens the login screen directly, so no initial page is built this time.
        LoginActivity fleetLogin = start(LoginActivity.class, shadowOf(app).getNextStartedActivity());
        ((EditText) fleetLogin.findViewById(R.id.editTextUsername)).setText("driver3@example.com");
        ((EditText) fleetLogin.findViewById(R.id.editTextPassword)).setText("pass3");
        fleetLogin.findViewById(R.id.buttonLogin).performClick();
        AppHost.waitFor("platform selection", () -> shadowOf(fleetLogin).peekNextStartedActivity() != null, 10000);
        PlatformSelectionActivity fleet = next(fleetLogin, PlatformSelectionActivity.class);
        select(fleet.findViewById(R.id.spinnerAccountType), VZCPlatform.FLEET.ordinal());
        fleet.findViewById(R.id.buttonNext).performClick();
        // Collections.frequency counts completions in the event list, so this wait ends only when
        // a second LOGIN_COMPLETED has arrived.
        AppHost.waitFor("second LOGIN_COMPLETED", () -> Collections.frequency(events, AuthHelper.AuthEventType.LOGIN_COMPLETED) == 2, 10000);
        // Two active tokens: the first sign-in's token still counts after the second sign-in.
        assertEquals(2, server.activeTokenCount("driver3@example.com"));
        assertEquals(EnvironmentUrl.AUTHENTICATION_FLEET_PROD, authHelper.getSelectedAuthUrl());
    }

    /**
     * Sets the position and then waits until the spinner reports it as selected.
     */
    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        AppHost.waitFor("selection of " + position, () -> spinner.getSelectedItemPosition() == position, 2000);
    }

    /**
     * Takes the next activity that from started, checks its class name and builds it. It throws a
     * NullPointerException when nothing was started.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup drives the activity through create, start, resume and visible, so its views exist
        // when it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
