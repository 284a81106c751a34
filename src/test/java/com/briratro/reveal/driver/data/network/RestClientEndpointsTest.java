/*
 * Checks that the app's network clients, built as the login builds them, reach every endpoint
 * group of the stub server. First AuthHelper signs in headlessly: a listener records one outcome
 * string, and the test polls until it is set. Only then is RestClient created for the region's
 * security URL. The driver source answers through a callback, while RestClient.getInstance calls
 * return their responses directly. The server keeps stop statuses, assignments, push registrations
 * and uploaded items. Each write is checked by a later REST read or by the server's own recorded
 * lists.
 */
package com.briratro.reveal.driver.data.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.briratro.reveal.driver.AppHost;
import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.api_client.NonVoidCallback;
import com.briratro.reveal.driver.api_client.driver.DriverData;
import com.briratro.reveal.driver.api_client.driver.DriverRemoteDataSource;
import com.briratro.reveal.driver.data.db.model.Driver;
import com.briratro.reveal.driver.data.db.model.StopStatus;
import com.briratro.reveal.driver.data.db.model.StopStatusHistory;
import com.briratro.reveal.driver.data.db.model.types.MetricType;
import com.briratro.reveal.driver.data.local.Region;
import com.briratro.reveal.driver.data.network.models.LeaderboardDriver;
import com.briratro.reveal.driver.data.network.models.Stop;
import com.briratro.reveal.driver.data.network.models.Vehicle;
import com.briratro.reveal.driver.region.RegionData;
import com.briratro.reveal.driver.services.synchronization.Synchronizable;
import com.briratro.reveal.driver.stubserver.StubServer;
import com.telmera.vzcauth.AuthHelper;
import com.telmera.vzcauth.authentication.AuthenticationListener;
import com.telmera.vzcauth.data.RevealRegion;
import com.telmera.vzcauth.data.VZCEnvironment;
import com.telmera.vzcauth.data.VZCLocation;
import com.telmera.vzcauth.data.VZCPlatform;
import com.telmera.vzcauth.data.VZCRegion;
import com.telmera.vzcauth.network.LoginErrorType;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The app's RestClient and DriverRemoteDataSource, built as the login builds them for
 * US_LIVE after an AuthHelper sign-in, reach every endpoint group of the replacement server, and
 * what one call stores, a later call (or the server's state) gives back.
 */
@RunWith(RobolectricTestRunner.class)
public class RestClientEndpointsTest {

    @Test
    public void loginBuiltClientsReachEveryEndpointGroup() throws Exception {
        // The returned server is kept so its recorded push registrations and items can be
        // inspected directly.
        StubServer server = AppHost.start();
        Region region = RegionData.getRegionByKey("US_LIVE");
        AuthHelper authHelper = DriverApp.getInstance().getAuthHelper();
        // Stays null until the listener reports any outcome. An AtomicReference carries the value
        // safely from the callback to the polling test thread.
        AtomicReference<String> signIn = new AtomicReference<>();
        authHelper.doHeadlessAuthentication("driver1@example.com", "pass1",
                new VZCLocation(VZCPlatform.REVEAL, VZCRegion.NorthAmerica, VZCEnvironment.Production,
                        RevealRegion.UnitedStates), new AuthenticationListener() {
                    // Each failure path stores its own label, so the later assertEquals against
                    // "ok" shows which outcome occurred.
                    public void onInvalidEmail() { signIn.set("invalid email"); }
                    public void onInvalidPassword() { signIn.set("invalid password"); }
                    public void onInvalidEndpoint() { signIn.set("invalid endpoint"); }
                    // The start event records nothing, so the wait keeps polling until a final
                    // outcome arrives.
                    public void onLoginStarted() { }
                    public void onLoginSuccess() { signIn.set("ok"); }
                    public void onLoginError(LoginErrorType type) { signIn.set(type.name()); }
                });
        AppHost.waitFor("sign-in", () -> signIn.get() != null, 10000);
        assertEquals("ok", signIn.get());

        // RestClient.create must run before the getInstance call below, and after sign-in,
        // matching the login's order.
        RestClient.create(region.getApiSecurityURLString());
        DriverRemoteDataSource driverSource = new DriverRemoteDataSource(region.getKey(), authHelper);
        // Holds either the failure message String or the DriverData; on failure the cast in the
        // assertion throws and shows the mismatch.
        AtomicReference<Object> driver = new AtomicReference<>();
        driverSource.getDriver(new NonVoidCallback<DriverData>() {
            public void failed(String message) { driver.set(message); }
            public void success(DriverData data) { driver.set(data); }
        });
        AppHost.waitFor("GET /v1/driver", () -> driver.get() != null, 10000);
        assertEquals(7L, ((DriverData) driver.get()).getDriverId());

        RestClient rest = RestClient.getInstance();
        // Account 3 and user 7 match the seed data this driver signs in with.
        assertEquals(3L, rest.getConfiguration(0).getTypedResponse().getAccountConfiguration().getAccountId());
        assertEquals("driver1@example.com", rest.getUserAccount(7).getTypedResponse().getUsername());

        // Stops: a status set with PUT comes back in the changes since the earlier download.
        RestClient.TypedResponse<com.briratro.reveal.driver.data.network.responses.StopsResponse> stops =
                rest.getStops(0);
        // The X-Last-Updated header of the full download becomes the since value for the
        // changes-only query after the update.
        long since = stops.getHeader("X-Last-Updated").getValueAsLong();
        Stop stop5002 = null;
        for (Stop s : stops.getTypedResponse().getStops()) if (s.getStopId() == 5002) stop5002 = s;
        assertEquals(101, stop5002.getStatus());
        // The short pause puts the PUT after the since value in time, so the changes query can
        // tell the update apart from the full download.
        Thread.sleep(5);
        assertEquals(200, rest.updateStop(5002, 102, DateTime.now()).getStatus());
        List<Stop> changed = rest.getStops(since).getTypedResponse().getStops();
        // Only stop 5002 was updated after since, so exactly one stop comes back, now with status
        // 102.
        assertEquals(1, changed.size());
        assertEquals(5002, changed.get(0).getStopId());
        assertEquals(102, changed.get(0).getStatus());

        // Assignments and vehicles: the vehicle assigned is then the driver's assigned vehicle.
        assertNull(rest.getAssignedVehicle(49.89, -97.15).getTypedResponse().getVehicle());
        assertEquals(200, rest.addVehicleAssignment(3, 7, 901, DateTime.now()).getStatus());
        assertEquals(901, rest.getAssignedVehicle(49.89, -97.15).getTypedResponse().getVehicle().getVehicleId());
        assertEquals(900, rest.getNearByVehicles(49.89, -97.15).getTypedResponse().getVehicles().get(0).getVehicleId());
        assertFalse(rest.getNearByVehicleJourneys(900).getTypedResponse().getNearbyVehicleJourneys().isEmpty());
        assertEquals(6, rest.getVehicles(0).getTypedResponse().getVehicles().size());
        // Every keyword hit must contain "truck" in any case; the label is passed as the failure
        // message.
        for (Vehicle v : rest.getVehiclesByKeyword("truck", false).getTypedResponse().getVehicles()) {
            assertTrue(v.getLabel(), v.getLabel().toLowerCase().contains("truck"));
        }

        // Scorecard.
        assertNotNull(rest.getScorecardMetric(MetricType.SAFETY_SCORE, true).getTypedResponse().getScorecard());
        assertFalse(rest.getScorecardDetail(MetricType.SAFETY_SCORE).getTypedResponse().getScorecardDetail()
                .getEntities().isEmpty());
        // Ends true if any leaderboard entry is flagged as the signed-in driver.
        boolean self = false;
        for (LeaderboardDriver d : rest.getScorecardLeaderBoard(MetricType.SAFETY_SCORE).getTypedResponse()
                .getLeaderBoardDrivers()) self |= d.isSelf();
        assertTrue(self);

        // Google map sign: the signed URL is accepted by the image server.
        String signed = rest.signGoogleMapUrl("https://maps.googleapis.com/maps/api/streetview?size=64x32"
                + "&location=49.89,-97.15&heading=0&pitch=0").getTypedResponse().getUrl();
        // Fetching the signed URL from the image server, and getting 200 back, shows the signature
        // was accepted.
        HttpURLConnection image = (HttpURLConnection) new URL(signed).openConnection();
        assertEquals(200, image.getResponseCode());
        image.disconnect();

        // Push: register stores the token, unregister removes it.
        assertEquals(200, rest.registerPushNotification("c0ffee").getStatus());
        // The first stored registration carries the token just sent; unregistering then empties
        // the list.
        assertEquals("c0ffee", server.pushRegistrations().get(0).token);
        assertEquals(200, rest.unRegisterPushNotification().getStatus());
        assertTrue(server.pushRegistrations().isEmpty());

        // Items: a dropped stop status goes up as a JSON string.
        Driver me = new Driver();
        me.setId(7L);
        StopStatusHistory dropped = new StopStatusHistory(
                new com.briratro.reveal.driver.data.db.model.Stop(stop5002), new StopStatus(104L), DateTime.now(), me);
        assertEquals(200, rest.uploadDroppedItems(Collections.<Synchronizable>singletonList(dropped)).getStatus());
        // The server keeps each uploaded item as a JSON string, so the fields are checked by
        // substring.
        String item = server.items().get(0).value;
        assertTrue(item, item.contains("\"stopId\":5002") && item.contains("\"stopStatusId\":104"));
    }
}
