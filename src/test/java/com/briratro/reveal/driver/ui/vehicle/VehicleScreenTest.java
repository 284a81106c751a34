/*
 * Walks a signed-in driver's vehicle screen through online search, nearby listing, assignment and
 * removal against the stub server. answerDialog is given the previous dialog each time, so each
 * step waits for a newer one. Saying no to the download leads to instructions and an online search
 * whose first page holds three vans and whose show-all answer gives four. The nearby tab receives
 * device fixes until three vehicles show. The first one, 902, is tapped and uploaded, then removal
 * uploads an assignment with vehicle id -1.
 */
package com.briratro.reveal.driver.ui.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.briratro.reveal.driver.AppHost;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.SignedInStart;
import com.briratro.reveal.driver.controller.ControllerFragment;
import com.briratro.reveal.driver.data.db.model.BaseVehicle;
import com.briratro.reveal.driver.stubserver.StubServer;
import com.briratro.reveal.driver.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Vehicle screen, with the device's location fixes reaching the app and the nearby call. */
@RunWith(RobolectricTestRunner.class)
public class VehicleScreenTest {

    @Test
    public void searchOnlineThenAssignNearbyAndRemove() {
        StubServer server = AppHost.start();
        MainActivity main = VehicleSteps.signIn();
        ListView list = VehicleSteps.openVehicleScreen(main);

        // No recent vehicles: SEARCH opens and asks about the download; No -> online search.
        Dialog question = VehicleSteps.answerDialog(null, AlertDialog.BUTTON_NEGATIVE);
        // Each dialog returned becomes the previous one for the next answer, so a dialog that is
        // still showing is never tapped twice.
        Dialog instructions = VehicleSteps.answerDialog(question, AlertDialog.BUTTON_POSITIVE);
        SearchView search = (SearchView) main.findViewById(R.id.fragment_vehicles_search_bar);
        // Submit true sends the query, unlike the false used for local filtering.
        search.setQuery("van", true);
        AppHost.waitFor("first page", () -> list.getAdapter().getCount() == 3, 10000);
        // The server says the limit is exceeded: "Show all".
        Dialog refine = VehicleSteps.answerDialog(instructions, AlertDialog.BUTTON_POSITIVE);
        AppHost.waitFor("all vans", () -> list.getAdapter().getCount() == 4, 10000);
        assertTrue(server.requests().contains("GET /v1/vehicles/search/76616E"));

        // NEARBY from the device's location: the three within 1 km, by label.
        VehicleSteps.selectTab(main, VehicleTabType.NEARBY);
        VehicleSteps.waitWithFixes("nearby", () -> list.getAdapter().getCount() == 3);
        // The request URI carries the seeded latitude and longitude that the device fixes report.
        assertTrue(server.requestUris().contains("GET /v1/vehicles/nearby?Latitude=49.8951&Longitude=-97.1384"));
        // The controller's driver location must match the seeded latitude within 1e-6 degrees.
        assertEquals(SignedInStart.LATITUDE, ControllerFragment.create(main.getSupportFragmentManager())
                .getDriverLocation().getLatitude(), 1e-6);
        BaseVehicle first = (BaseVehicle) list.getAdapter().getItem(0);
        // Nearby vehicles come back ordered by label, and 902 is expected first.
        assertEquals(902L, (long) first.getId());

        list.performItemClick(null, 0, 0);
        AppHost.waitFor("assign queued", () -> true, 500);
        VehicleSteps.runStartedAssignmentService();
        // Calling equals on the expected value tolerates a null result from assignedVehicleId
        // while the upload is still pending.
        AppHost.waitFor("assignment uploaded", () -> Long.valueOf(902).equals(server.assignedVehicleId(7)), 10000);
        assertEquals("Truck 3", ((TextView) main.findViewById(R.id.assigned_vehicle_name)).getText().toString());
        // With roadside assistance the assigned vehicle (VIN) is fetched again after the upload.
        AppHost.waitFor("assigned vehicle refreshed", () -> server.requests().stream()
                .filter("GET /v1/vehicles/assigned"::equals).count() == 2, 10000);
        AppHost.waitFor("refresh shown", () -> true, 500);

        main.findViewById(R.id.remove_vehicle_button).performClick();
        // refine was the last dialog answered, so the removal confirmation is taken as the next
        // newer dialog.
        VehicleSteps.answerDialog(refine, AlertDialog.BUTTON_POSITIVE);
        VehicleSteps.runStartedAssignmentService();
        AppHost.waitFor("removal uploaded", () -> server.assignedVehicleId(7) == null, 10000);
        // The last server record holds -1 as the vehicle id for the removal.
        assertEquals(-1L, server.assignments().get(server.assignments().size() - 1).vehicleId);
    }
}
