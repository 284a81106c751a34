/*
 * Runs stop syncs against the stub server and checks the order of requests and the local tables
 * afterwards. The first sync uploads a Complete for 5003 while the server has separately refused
 * 5002, so the GET that follows must bring down that refusal. The second sync sends a change the
 * server rejects, which must end as one ERROR row and not stay unsynced. The request log is sliced
 * at the size taken before each sync, so each check sees only that sync's requests.
 */
package com.briratro.reveal.driver.ui.stops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briratro.reveal.driver.AppHost;
import com.briratro.reveal.driver.controller.ControllerFragment;
import com.briratro.reveal.driver.data.db.DBClientImpl;
import com.briratro.reveal.driver.data.db.DBManager;
import com.briratro.reveal.driver.data.db.model.types.StopStatusType;
import com.briratro.reveal.driver.stubserver.StubServer;
import com.briratro.reveal.driver.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.sql.SQLException;
import java.util.List;

/** Status changes go up (PUT /v1/stops/{id}), then the stops changed since the last download come down. */
@RunWith(RobolectricTestRunner.class)
public class StopSyncTest {

    @Test
    public void uploadsChangeThenRefreshesStops() {
        StubServer server = AppHost.start();
        MainActivity main = StopsFlow.signedInWithStops();
        // First download: a full refresh of driver 7's stops, stamped with the server's time.
        assertEquals(8, DBClientImpl.getInstance().getDriverStops(7L).size());
        // The stop-download stamp on driver 7 is kept so the check below can confirm that a later
        // refresh never moves it back.
        long stamp = DBClientImpl.getInstance().getDriver(7L).getLastUpdateStop();
        assertTrue(stamp > 0);

        server.setStopStatus(5002, 104);  // the office refuses 5002
        ControllerFragment.create(main.getSupportFragmentManager()).updateStopStatus(StopsFlow.stop(5003), StopStatusType.COMPLETE);
        int before = server.requests().size();
        assertTrue(AppHost.runStopSyncs());
        // The wait needs both results: 103 at the server for 5003, and 5002 now CANCELED locally,
        // which shows the refresh brought the server's refusal down.
        AppHost.waitFor("upload and refresh", () -> server.stopStatus(5003) == 103
                && StopsFlow.stop(5002).getStopStatus().getStopStatusType() == StopStatusType.CANCELED, 15000);

        // Exactly one PUT, then one GET: the upload comes before the download, and nothing else is
        // requested.
        assertEquals(List.of("PUT /v1/stops/5003", "GET /v1/stops"),
                server.requests().subList(before, server.requests().size()));
        assertEquals(8, DBClientImpl.getInstance().getDriverStops(7L).size());
        // The check uses >= because the stub's time may not have advanced between the two
        // downloads.
        assertTrue(DBClientImpl.getInstance().getDriver(7L).getLastUpdateStop() >= stamp);
        assertTrue(DBClientImpl.getInstance().getUnsyncedStopStatusCollection().isEmpty());
        // Synced rows are deleted except the last one of the driver.
        assertEquals(1, DBClientImpl.getInstance().getSyncedStopStatusCollection().size());

        // A change the server refuses (400: the office withdrew "refused") is dropped as ERROR, not retried.
        server.removeStopStatus(3, 104);
        ControllerFragment.create(main.getSupportFragmentManager()).updateStopStatus(StopsFlow.stop(5004), StopStatusType.CANCELED);
        int beforeRefused = server.requests().size();
        assertTrue(AppHost.runStopSyncs());
        // A refused upload leaves no local change to wait on, so the wait counts the two expected
        // requests instead.
        AppHost.waitFor("upload refused, then refresh", () -> server.requests().size() == beforeRefused + 2, 15000);
        assertEquals(List.of("PUT /v1/stops/5004", "GET /v1/stops"),
                server.requests().subList(beforeRefused, server.requests().size()));
        // Stop 5004 keeps 101 at the server, so the refused change was not applied there.
        assertEquals(101, server.stopStatus(5004));
        // The refused change remains as one ERROR row, and the unsynced check below confirms it is
        // not still queued.
        assertEquals(1, errorRows());
        assertTrue(DBClientImpl.getInstance().getUnsyncedStopStatusCollection().isEmpty());
    }

    private static int errorRows() {
        try {
            return DBManager.getInstance().getDb().getStopStatusHistoryDao().getErrorObjects().size();
        } catch (SQLException e) {
            throw new AssertionError(e);
        } finally {
            DBManager.getInstance().releaseDb();
        }
    }
}
