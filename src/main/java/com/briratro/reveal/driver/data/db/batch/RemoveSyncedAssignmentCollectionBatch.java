/*
 * Callable that deletes every assignment whose sync status is SYNCED, except one that is still the
 * latest assignment for its driver or for its vehicle. It tracks how many rows it expects to
 * delete and throws if the DAO reports a different total; otherwise it returns SUCCESS.
 */
package com.briratro.reveal.driver.data.db.batch;

import com.briratro.reveal.driver.data.db.DBConsts;
import com.briratro.reveal.driver.data.db.DBOperationState;
import com.briratro.reveal.driver.data.db.dao.AssignmentDao;
import com.briratro.reveal.driver.data.db.model.Assignment;
import com.briratro.reveal.driver.services.synchronization.SyncStatus;
import com.briratro.reveal.driver.util.Stringfier;
import com.j256.ormlite.misc.SqlExceptionUtil;

import java.sql.SQLException;
import java.util.Collection;
import java.util.concurrent.Callable;

public class RemoveSyncedAssignmentCollectionBatch implements Callable<DBOperationState> {

    private AssignmentDao dao;

    /**
     * Remove the list of synced assignment.
     *
     * @param dao assignment dao
     */
    public RemoveSyncedAssignmentCollectionBatch(AssignmentDao dao) {

        if (dao == null) {
            throw new IllegalArgumentException("Can't create SaveDataEntityCollectionBatch with the provided params: " + Stringfier.convertParamsToString(dao));
        }

        this.dao = dao;
    }

    @Override
    public DBOperationState call() throws Exception {

        return deleteSyncedAssignments();
    }

    private DBOperationState deleteSyncedAssignments() throws Exception {

        DBOperationState operationState = DBOperationState.SUCCESS;
        final Collection<Assignment> synced = dao.getAssignmentCollectionByStatus(SyncStatus.SYNCED);
        // Expected deletions start at the number of synced rows and drop by one for each kept row.
        // For example, 4 synced rows with one latest for its driver and one latest for its vehicle
        // give 2, and two deletes of 1 row each match it. An empty result gives 0 and SUCCESS.
        int count = synced.size();
        int deleteResult = 0;

        for (Assignment assignment : synced) {

            // ensure the last assignment item is not deleted
            final Assignment latestDriverAssignment = dao.getLastAssignmentByField(DBConsts.ASSIGNMENT_COLUMN_DRIVER_ID, assignment.getDriver().getId());
            // Ids are compared with equals; a row kept here as its driver's latest never reaches
            // the vehicle check below.
            if (latestDriverAssignment != null && assignment.getId().equals(latestDriverAssignment.getId())) {
                count--;
                continue;
            }

            final Assignment latestVehicleAssignment = dao.getLastAssignmentByField(DBConsts.ASSIGNMENT_COLUMN_VEHICLE_ID, assignment.getVehicle().getId());
            if (latestVehicleAssignment != null && assignment.getId().equals(latestVehicleAssignment.getId())) {
                count--;
                continue;
            }

            try {
                deleteResult += dao.delete(assignment);
            } catch (SQLException e) {
                // The SQLException is replaced by a plain Exception naming the assignment id;
                // earlier deletes in the loop are not undone here.
                throw new Exception("Failed to delete Assignment " + assignment.getId());
            }
        }

        if (count != deleteResult) {
            SQLException e = SqlExceptionUtil.create("Failed to delete all assignment entities properly from DB.", null);
            throw e;
        }

        return operationState;
    }
}
