/*
 * Tests the nearby-vehicle step that follows the terms. acceptTerms places the device at fixed
 * coordinates, signs driver1 in on US_LIVE and taps accept. One test picks "Van 14", runs the
 * assignment sync service from its recorded start and expects the server to hold vehicle 901 for
 * driver 7. Another skips the step, and the last assigns vehicle 900 on the server beforehand and
 * expects home without any nearby lookup.
 */
package com.briratro.reveal.driver.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.briratro.reveal.driver.AppHost;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.SignedInStart;
import com.briratro.reveal.driver.data.db.model.NearbyVehicle;
import com.briratro.reveal.driver.services.synchronization.assignment.AssignmentSyncService;
import com.briratro.reveal.driver.stubserver.StubServer;
import com.briratro.reveal.driver.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The vehicle check after the terms, with the device near the seed's vehicles. */
@RunWith(RobolectricTestRunner.class)
public class VehiclePickTest {

    @Test
    public void pickANearbyVehicleAndItIsUploaded() {
        StubServer server = AppHost.start();
        LoginScreen.freshInstall();
        LoginActivity login = acceptTerms();
        ListView list = (ListView) SignedInStart.waitForView(login, R.id.fragment_nearby_vehicles_list_view);
        // The list fills only after a location fix and the nearby call, so the wait allows up to
        // 30 seconds.
        AppHost.waitFor("nearby vehicles", () -> list.getCount() > 0, 30000);
        int position = 0;
        // Scans forward from 0 to the item labelled "Van 14"; that index is then passed as both
        // the position and the id of the click.
        while (!((NearbyVehicle) list.getItemAtPosition(position)).getLabel().equals("Van 14")) {
            position++;
        }
        // getChildAt counts visible child views, so it matches the adapter position only while the
        // list is scrolled to the top.
        list.performItemClick(list.getChildAt(position), position, position);
        login.findViewById(R.id.fragment_nearby_vehicles_continue_button).performClick();
        LoginScreen.waitForStart(MainActivity.class);

        // the system starts the service the app asked for
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AssignmentSyncService.class.getName(), sync.getComponent().getClassName());
        Robolectric.buildService(AssignmentSyncService.class, sync).create().startCommand(0, 1);
        // assignedVehicleId gives a Long that stays null until the upload, so equals keeps the
        // wait going until it arrives.
        AppHost.waitFor("assignment uploaded", () -> Long.valueOf(901).equals(server.assignedVehicleId(7)), 20000);
    }

    @Test
    public void skipGoesHomeWithoutAVehicle() {
        StubServer server = AppHost.start();
        LoginScreen.freshInstall();
        LoginActivity login = acceptTerms();
        SignedInStart.waitForView(login, R.id.fragment_nearby_vehicles_skip_button).performClick();
        LoginScreen.waitForStart(MainActivity.class);
        // Skipping leaves no assignment on the server and no request to the assignments endpoint.
        assertNull(server.assignedVehicleId(7));
        assertTrue(server.requests().stream().noneMatch(r -> r.contains("/v1/assignments")));
    }

    @Test
    public void aNearAssignedVehicleGoesStraightHome() {
        StubServer server = AppHost.start();
        LoginScreen.freshInstall();
        // The assignment is set before sign-in so that the server reports it when the vehicle
        // check runs.
        server.assignVehicle(7, 900);
        acceptTerms();
        LoginScreen.waitForStart(MainActivity.class);
        assertTrue(server.requests().stream().noneMatch(r -> r.contains("/v1/vehicles/nearby")));
    }

    private static LoginActivity acceptTerms() {
        // The location must be in place before sign-in so that a fix exists when the vehicle step
        // asks for one.
        LoginScreen.standAt(49.89, -97.15);
        LoginActivity login = LoginScreen.signIn("driver1@example.com", "pass1", "US_LIVE");
        AppHost.tap(login.findViewById(R.id.accept));
        return login;
    }
}
