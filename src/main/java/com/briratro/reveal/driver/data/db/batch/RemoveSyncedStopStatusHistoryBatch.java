/*
 * Callable that deletes SYNCED stop status history rows, keeping any row that is the latest for
 * its driver or for its stop. The returned state reflects only the last delete attempted.
 */
package com.briratro.reveal.driver.data.db.batch;

import com.briratro.reveal.driver.data.db.DBConsts;
import com.briratro.reveal.driver.data.db.DBOperationState;
import com.briratro.reveal.driver.data.db.dao.StopStatusHistoryDao;
import com.briratro.reveal.driver.data.db.model.StopStatusHistory;
import com.briratro.reveal.driver.services.synchronization.SyncStatus;
import com.briratro.reveal.driver.util.Stringfier;

import java.sql.SQLException;
import java.util.Collection;
import java.util.concurrent.Callable;

public class RemoveSyncedStopStatusHistoryBatch implements Callable<DBOperationState> {

    private StopStatusHistoryDao dao;

    /**
     * Remove the list of the synced stop status history.
     *
     * @param dao stop status history dao
     */
    public RemoveSyncedStopStatusHistoryBatch(StopStatusHistoryDao dao) {

        if (dao == null) {
            throw new IllegalArgumentException("Can't create RemoveSyncedStopStatusHistoryBatch with the provided params: " + Stringfier.convertParamsToString(dao));
        }

        this.dao = dao;
    }

    @Override
    public DBOperationState call() throws Exception {

        return deleteSyncedAssignments();
    }

    private DBOperationState deleteSyncedAssignments() throws Exception {

        // Starts as FAILURE, so an empty collection, or one where every row is kept, returns
        // FAILURE.
        DBOperationState operationState = DBOperationState.FAILURE;
        final Collection<StopStatusHistory> synced = dao.getStopStatusHistoryByStatus(SyncStatus.SYNCED);

        for (StopStatusHistory statusHistoryItem : synced) {

            // ensure the last stop status item is not deleted
            final StopStatusHistory latestStatusHistoryItem = dao.getLastHistoryItemByField(
                    DBConsts.STOP_STATUS_HISTORY_DRIVER_ID,
                    statusHistoryItem.getDriver().getId());
            // Skipping here means the stop check below never runs for this row.
            if (latestStatusHistoryItem != null && statusHistoryItem.getId().equals(latestStatusHistoryItem.getId())) {
                continue;
            }

            final StopStatusHistory latestStatusHistoryStopItem = dao.getLastHistoryItemByField(
                    DBConsts.STOP_STATUS_HISTORY_STOP_ID,
                    statusHistoryItem.getStop().getId());
            if (latestStatusHistoryStopItem != null && statusHistoryItem.getId().equals(latestStatusHistoryStopItem.getId())) {
                continue;
            }

            try {
                // Each delete overwrites the state. For example, with three deletable rows
                // returning 1, 1 and 0 rows, the result is FAILURE even though two rows were
                // removed; with 0, 0 and 1 it is SUCCESS.
                operationState = dao.delete(statusHistoryItem) > 0 ? DBOperationState.SUCCESS : DBOperationState.FAILURE;
            } catch (SQLException e) {
                // The SQLException is replaced by a plain Exception naming the row id; rows
                // already deleted stay deleted.
                throw new Exception("Failed to delete StopStatusHistory " + statusHistoryItem.getId());
            }
        }

        return operationState;
    }
}
