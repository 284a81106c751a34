/*
 * Uses the AuthHelper that DriverApp builds at start, with the stub server from AppHost.start, to
 * check headless sign-in outcomes and token renewal. signIn maps each AuthenticationListener
 * callback to a short string, so one assertEquals covers every outcome. driverApi and getDriver
 * call the driver API and wait for its callback. The renewal test makes the server forget the
 * token and expects a REST call to succeed with a new one. After the password is also changed, the
 * driver call must fail with Unauthorized and the session must be cleared.
 */
package com.telmera.vzcauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.briratro.reveal.driver.AppHost;
import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.api_client.NonVoidCallback;
import com.briratro.reveal.driver.api_client.driver.DriverData;
import com.briratro.reveal.driver.api_client.driver.DriverRemoteDataSource;
import com.briratro.reveal.driver.data.network.RestClient;
import com.briratro.reveal.driver.stubserver.StubServer;
import com.telmera.vzcauth.authentication.AuthenticationListener;
import com.telmera.vzcauth.data.RevealRegion;
import com.telmera.vzcauth.data.VZCEnvironment;
import com.telmera.vzcauth.data.VZCLocation;
import com.telmera.vzcauth.data.VZCPlatform;
import com.telmera.vzcauth.data.VZCRegion;
import com.telmera.vzcauth.network.LoginErrorType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Sign-in through the AuthHelper DriverApp builds at start (scope DRIVER) against the
 * replacement server, and the token renewal of the REST (RestClient, OkHttp 2) and driver API
 * (okhttp3) clients when the server refuses the token.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthHelperTest {

    private static final String USER = "driver1@example.com";
    /**
     * The one location every headless sign-in in these tests uses.
     */
    private static final VZCLocation US = new VZCLocation(VZCPlatform.REVEAL, VZCRegion.NorthAmerica,
            VZCEnvironment.Production, RevealRegion.UnitedStates);

    private StubServer server;
    private AuthHelper authHelper;

    /**
     * AppHost.start runs before each test, and the helper is the app's own instance rather than a
     * new one.
     */
    @Before
    public void setUp() {
        server = AppHost.start();
        authHelper = DriverApp.getInstance().getAuthHelper();
    }

    @Test
    public void headlessSignInStoresTheTokenOrSaysWhyNot() {
        // The empty email and the empty password map to their own callbacks, while the wrong
        // password comes back as an unsuccessful-response error.
        assertEquals("invalid email", signIn("", "pass1"));
        assertEquals("invalid password", signIn(USER, ""));
        assertEquals("error " + LoginErrorType.UNSUCCESSFUL_RESPONSE, signIn(USER, "wrong"));
        assertFalse(authHelper.isLoggedIn());
        // After failed sign-ins the token reads as an empty string, not null.
        assertEquals("", authHelper.getToken());

        assertEquals("success", signIn(USER, "pass1"));
        assertTrue(authHelper.isLoggedIn());
        assertEquals(1, server.activeTokenCount(USER));
        // Driver id 7 returns only if the driver API accepted the token the sign-in stored.
        assertEquals(7L, getDriver().getDriverId());   // the stored token is the server's
    }

    @Test
    public void refusedTokenIsRenewedOrTheSessionCleared() {
        assertEquals("success", signIn(USER, "pass1"));
        String first = authHelper.getToken();

        server.forgetTokensOf(USER);
        RestClient.create("https://da.us.driver-api.example/");
        // A 200 here, after the server forgot the first token, requires the REST client to have
        // renewed it. The token must then differ from the first, and the server must again count
        // one.
        assertEquals(200, RestClient.getInstance().getConfiguration(0).getStatus());
        assertNotEquals(first, authHelper.getToken());
        assertEquals(1, server.activeTokenCount(USER));

        server.forgetTokensOf(USER);
        // With the token forgotten and the password changed, the renewal cannot succeed either.
        server.setPassword(USER, "changed elsewhere");
        // One slot takes either the data or the error string, so the wait ends on whichever
        // callback comes.
        Object[] failure = new Object[1];
        driverApi().getDriver(new NonVoidCallback<DriverData>() {
            @Override
            public void success(DriverData data) {
                failure[0] = data;
            }

            @Override
            public void failed(String error) {
                failure[0] = error;
            }
        });
        AppHost.waitFor("driver answer", () -> failure[0] != null, 10000);
        assertEquals("Unauthorized", failure[0]);
        assertFalse(authHelper.isLoggedIn());
        assertEquals("", authHelper.getToken());
    }

    /**
     * Callbacks write into a one-element array. onLoginStarted leaves it unset, so the wait
     * continues until a final outcome arrives.
     */
    private String signIn(String user, String password) {
        String[] result = new String[1];
        authHelper.doHeadlessAuthentication(user, password, US, new AuthenticationListener() {
            @Override
            public void onInvalidEmail() {
                result[0] = "invalid email";
            }

            @Override
            public void onInvalidPassword() {
                result[0] = "invalid password";
            }

            @Override
            public void onInvalidEndpoint() {
                result[0] = "invalid endpoint";
            }

            @Override
            public void onLoginStarted() {
            }

            @Override
            public void onLoginSuccess() {
                result[0] = "success";
            }

            @Override
            public void onLoginError(LoginErrorType loginErrorType) {
                result[0] = "error " + loginErrorType;
            }
        });
        AppHost.waitFor("sign-in answer", () -> result[0] != null, 10000);
        return result[0];
    }

    private DriverRemoteDataSource driverApi() {
        // A new data source per call, built with the US_LIVE key and the shared helper.
        return new DriverRemoteDataSource("US_LIVE", authHelper);
    }

    private DriverData getDriver() {
        DriverData[] driver = new DriverData[1];
        driverApi().getDriver(new NonVoidCallback<DriverData>() {
            @Override
            public void success(DriverData data) {
                driver[0] = data;
            }

            @Override
            public void failed(String error) {
                // The error callback throws instead of leaving the result null, so an API error
                // shows its message.
                throw new AssertionError(error);
            }
        });
        AppHost.waitFor("driver", () -> driver[0] != null, 10000);
        return driver[0];
    }
}
