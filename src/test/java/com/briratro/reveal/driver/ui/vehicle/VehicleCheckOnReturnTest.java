/*
 * Sends the signed-in home activity to the background and back, and expects the app to fetch the
 * assigned vehicle and start the vehicle check. The process importance is set to cached before the
 * stop and to foreground before the restart. The check activity is built from the captured intent;
 * the second nearby vehicle is picked, the journey tab sets the date, and the assignment service
 * is run. On the server, the last assignment must be vehicle 901, dated about 120 minutes ago.
 */
package com.briratro.reveal.driver.ui.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.briratro.reveal.driver.AppHost;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.SignedInStart;
import com.briratro.reveal.driver.stubserver.StubServer;
import com.briratro.reveal.driver.ui.MainActivity;
import com.briratro.reveal.driver.ui.vehicle_check.VehicleCheckActivity;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


/** Back from the background with no vehicle -> nearby list -> another vehicle, back-dated to a journey. */
@RunWith(RobolectricTestRunner.class)
public class VehicleCheckOnReturnTest {

    @Test
    public void returnWithoutVehicleAssignsChosenOneBackdated() {
        StubServer server = AppHost.start();
        ActivityController<MainActivity> home = VehicleSteps.signInHome();
        MainActivity main = home.get();

        // The importance changes bracket the lifecycle calls, so the activity stops while the
        // process reads as cached and resumes while it reads as foreground.
        AppHost.setImportance(main, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        home.pause().stop();
        AppHost.setImportance(main, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        home.restart().resume();

        // Peeking leaves the intent queued so getNextStartedActivity below can take it, and
        // location fixes keep arriving during the wait.
        VehicleSteps.waitWithFixes("vehicle check", () -> isVehicleCheck(shadowOf(main).peekNextStartedActivity()));
        assertTrue(server.requests().contains("GET /v1/vehicles/assigned"));
        Intent check = shadowOf(main).getNextStartedActivity();
        VehicleCheckActivity activity = Robolectric.buildActivity(VehicleCheckActivity.class, check).setup().get();

        ListView list = (ListView) SignedInStart.waitForView(activity, R.id.fragment_nearby_vehicles_list_view);
        // Position 1 is the second row; its view, position and id are passed as performItemClick
        // expects.
        list.performItemClick(list.getChildAt(1), 1, 1);
        activity.findViewById(R.id.fragment_nearby_vehicles_continue_button).performClick();
        SignedInStart.waitForView(activity, R.id.fragment_date_time_done_button);
        // JOURNEY tab: the vehicle's journeys from the server; the newest (2 h ago) is preselected.
        AppHost.tap(((ViewGroup) activity.findViewById(R.id.tabBarLayout)).getChildAt(1));
        SignedInStart.waitForView(activity, R.id.done_button).performClick();
        AppHost.waitFor("queued", () -> true, 500);
        VehicleSteps.runStartedAssignmentService();
        AppHost.waitFor("backdated upload", () -> server.assignedVehicleId(7) != null, 10000);

        StubServer.AssignmentRecord record = server.assignments().get(server.assignments().size() - 1);
        assertEquals(901L, record.vehicleId);
        assertTrue(server.requests().contains("GET /v1/vehicles/nearby/901"));
        // Minutes between now and the server's recorded UTC date. A journey 2 hours back gives
        // 120, and the delta of 2 below allows for test run time and the truncating integer
        // division.
        long minutesAgo = (System.currentTimeMillis() - DateTime.parse(record.assignmentDateUtc).getMillis()) / 60000;
        assertEquals(120, minutesAgo, 2);
    }

    private static boolean isVehicleCheck(Intent intent) {
        // Returns false for a null intent, so polling before anything has started does not throw.
        return intent != null && VehicleCheckActivity.class.getName().equals(intent.getComponent().getClassName());
    }
}
