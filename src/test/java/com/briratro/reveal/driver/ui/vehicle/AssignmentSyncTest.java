/*
 * Queues two vehicle assignments for driver 7 on the signed-in account, runs the upload service
 * and checks the result on the stub server and in the local database. Events counts
 * VehicleAssignmentEvent posts on the app bus, and the first post marks the end of the sync.
 * Expected: the server records vehicle 902 as assigned, with exactly one assignment from driver 7.
 * The 950 assignment stays in the database with ERROR status and a retry count of 1.
 */
package com.briratro.reveal.driver.ui.vehicle;

import static org.junit.Assert.assertEquals;

import com.briratro.reveal.driver.AppHost;
import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.SignedInStart;
import com.briratro.reveal.driver.data.db.DBClientImpl;
import com.briratro.reveal.driver.data.db.DBManager;
import com.briratro.reveal.driver.data.db.model.Account;
import com.briratro.reveal.driver.data.db.model.Assignment;
import com.briratro.reveal.driver.data.db.model.Vehicle;
import com.briratro.reveal.driver.data.db.model.types.ObjectRowState;
import com.briratro.reveal.driver.services.synchronization.SyncStatus;
import com.briratro.reveal.driver.services.synchronization.assignment.AssignmentSyncService;
import com.briratro.reveal.driver.stubserver.StubServer;
import com.briratro.reveal.driver.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Assignment queue rules: a rejected assignment (400) is dropped at once, a good one is synced; one event. */
@RunWith(RobolectricTestRunner.class)
public class AssignmentSyncTest {

    /**
     * Registered on DriverApp.appEventBus. The AtomicInteger keeps the increment visible to the
     * waiting test whichever thread posts the event.
     */
    public static class Events {
        final AtomicInteger count = new AtomicInteger();

        public void onEvent(AssignmentSyncService.VehicleAssignmentEvent event) {
            count.incrementAndGet();
        }
    }

    @Test
    public void rejectedAssignmentIsDroppedGoodOneSynced() {
        StubServer server = AppHost.start();
        VehicleSteps.signIn();
        Events events = new Events();
        DriverApp.appEventBus.register(events);

        Account account = DriverApp.getInstance().getAccount();
        queue(account, new Vehicle(902L, "Truck 3", ObjectRowState.ACTIVE, null));
        queue(account, new Vehicle(950L, "Other account", ObjectRowState.ACTIVE, null));
        VehicleSteps.runStartedAssignmentService();
        // Any event ends the wait, not a count of two, since one event is expected for the whole
        // queue.
        AppHost.waitFor("sync finished", () -> events.count.get() > 0, 15000);

        assertEquals(Long.valueOf(902), server.assignedVehicleId(7));
        // Filtering by driverId and counting one shows the 950 assignment never got recorded next
        // to 902.
        assertEquals(1, server.assignments().stream().filter(a -> a.driverId == 7).count());
        List<Assignment> dropped = DBManager.getInstance().getDb().getAssignmentDao()
                .getAssignmentCollectionByStatus(SyncStatus.ERROR);
        assertEquals(1, dropped.size());
        assertEquals(950L, (long) dropped.get(0).getVehicle().getId());
        // A retry count of 1 on the dropped assignment means it was tried once and not retried.
        assertEquals(1L, (long) dropped.get(0).getRetryCount());
    }

    /**
     * Saves the vehicle tied to the account first, then builds an assignment for driver 7 dated at
     * the current UTC time and passes it to the service's upload queue.
     */
    private static void queue(Account account, Vehicle vehicle) {
        vehicle.setAccount(account);
        DBClientImpl.getInstance().saveDBEntity(vehicle);
        Assignment assignment = new Assignment(account, DBClientImpl.getInstance().getDriver(7L), vehicle,
                DateUtils.getCurrentDateTimeUtc());
        AssignmentSyncService.addAssignmentForUpload(assignment);
    }
}
