/*
 * Stores assignments, which are queried by driverId, vehicleId and syncStatus, and lets the sync
 * service work on them through SyncDaoManager. Most reads filter on syncStatus through the base
 * class's filter query and sort by assignmentDateUtc, newest first. Sync rows move through
 * statuses: getUnsyncedObjects picks up UNSYNCED and UNKNOWN rows, getErrorObjects returns ERROR
 * rows, updateErrorObjectsToDropped marks those rows ITEM_DROPPED, and deleteDroppedItems removes
 * the marked rows. Synced rows are removed by RemoveSyncedAssignmentCollectionBatch, run inside
 * callBatchTasks.
 */
package com.briratro.reveal.driver.data.db.dao;

import com.briratro.reveal.driver.data.db.DBOperationState;
import com.briratro.reveal.driver.data.db.batch.RemoveSyncedAssignmentCollectionBatch;
import com.briratro.reveal.driver.data.db.model.Assignment;
import com.briratro.reveal.driver.services.synchronization.SyncDaoManager;
import com.briratro.reveal.driver.services.synchronization.SyncStatus;
import com.briratro.reveal.driver.services.synchronization.Synchronizable;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class AssignmentDao extends BaseDao<Assignment> implements SyncDaoManager {

    public AssignmentDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Assignment.class);
    }

    /**
     * Builds one syncStatus filter per status, joins them with OR and returns every match, newest
     * assignmentDateUtc first. For UNSYNCED and UNKNOWN the condition becomes syncStatus =
     * UNSYNCED OR syncStatus = UNKNOWN. Passing no statuses, or a failing query, gives an empty
     * list.
     */
    public List<Assignment> getAssignmentCollectionByStatus(SyncStatus... statuses) {
        List<Assignment> assignments = Collections.emptyList();
        if (statuses.length > 0) {
            String[] fieldNames = new String[statuses.length];
            for (int i = 0; i < fieldNames.length; i++) {
                fieldNames[i] = "syncStatus";
            }

            try {
                // The two false flags select OR joining and all rows, and this base overload sorts
                // in descending order.
                assignments = (List<Assignment>) getEntitiesWithFilters(
                        fieldNames,
                        statuses,
                        false,
                        false,
                        "assignmentDateUtc");
            }
            catch (SQLException ex) {
                logError(ex, "getAssignmentCollectionByStatus");
            }
        }

        return assignments;
    }

    /**
     * Returns the newest assignment whose field equals the value. It returns null for null
     * arguments, when nothing matches, or when the query fails. The value is compared in its
     * string form, so a long id 42 is matched as "42".
     */
    public Assignment getLastAssignmentByField(String fieldName, Object value) {
        if (fieldName == null || value == null) {
            return null;
        }

        try {
            QueryBuilder<Assignment, Long> queryBuilder = queryBuilder();
            queryBuilder.where().eq(fieldName, String.valueOf(value));
            // Descending date order makes queryForFirst pick the most recent assignment.
            queryBuilder.orderBy("assignmentDateUtc", false);
            return queryBuilder.queryForFirst();
        }
        catch (SQLException ex) {
            logError(ex, "getLastAssignmentByField");
        }

        return null;
    }

    public DBOperationState deleteSyncedAssignments() {
        DBOperationState dbOperationState = DBOperationState.FAILURE;

        try {
            // The batch class decides which rows are removed and which state comes back; any
            // SQLException it throws yields FAILURE.
            dbOperationState = callBatchTasks(new RemoveSyncedAssignmentCollectionBatch(this));
        }
        catch (SQLException ex) {
            logError(ex, "deleteSyncedAssignments");
        }
        return dbOperationState;
    }

    /**
     * Counts only this driver's UNSYNCED assignments, so UNKNOWN rows are left out, unlike in
     * getUnsyncedAssignments.
     */
    public long getCountPendingAssignmentsByDriver(long driverId) throws SQLException {
        QueryBuilder<Assignment, Long> queryBuilder = queryBuilder();
        Where<Assignment, Long> where = queryBuilder.where();
        where.eq("driverId", String.valueOf(driverId));
        where.and();
        where.eq("syncStatus", SyncStatus.UNSYNCED);
        queryBuilder.setWhere(where);
        return queryBuilder.countOf();
    }

    public Assignment getLastAssignmentForVehicle(long vehicleId) throws SQLException {
        return getLastAssignmentByField("vehicleId", vehicleId);
    }

    public Assignment getLastAssignmentForDriver(long driverId) throws SQLException {
        return getLastAssignmentByField("driverId", driverId);
    }

    public List<Assignment> getUnsyncedAssignments() throws SQLException {
        return getAssignmentCollectionByStatus(SyncStatus.UNSYNCED, SyncStatus.UNKNOWN);
    }

    public List<Assignment> getSyncedAssignments() throws SQLException {
        return getAssignmentCollectionByStatus(SyncStatus.SYNCED);
    }

    public DBOperationState deleteAssignment(Assignment assignment) throws SQLException {
        if (assignment == null) {
            return DBOperationState.FAILURE;
        }

        DeleteBuilder<Assignment, Long> deleteBuilder = deleteBuilder();
        deleteBuilder.where().eq("id", assignment.getId());

        // SUCCESS only when a row with this id was removed; an id with no row yields FAILURE.
        return (deleteBuilder.delete() > 0) ?
                DBOperationState.SUCCESS : DBOperationState.FAILURE;
    }

    /**
     * Deletes all the given ids in one IN query. It reports SUCCESS if at least one row was
     * removed, even when some ids had no row. A null or empty collection gives FAILURE.
     */
    public DBOperationState deleteAssignments(Collection<Assignment> assignments) throws SQLException {
        if (assignments == null || assignments.isEmpty()) {
            return DBOperationState.FAILURE;
        }

        List<String> ids = new ArrayList<String>();
        for (Assignment assignment : assignments) {
            ids.add(String.valueOf(assignment.getId()));
        }

        DeleteBuilder<Assignment, Long> deleteBuilder = deleteBuilder();
        deleteBuilder.where().in("id", ids);

        return (deleteBuilder.delete() > 0) ?
                DBOperationState.SUCCESS : DBOperationState.FAILURE;
    }

    /*  SyncDaoManager */
    @Override
    public synchronized DBOperationState saveObject(Synchronizable obj) {
        // The cast means only Assignment objects may be passed; any other Synchronizable throws
        // ClassCastException.
        return save((Assignment) obj);
    }

    @Override
    public synchronized Collection<? extends Synchronizable> getUnsyncedObjects() throws SQLException {
        // Uses the same selection as getUnsyncedAssignments, but runs under this object's lock
        // like the other synchronized sync calls.
        return getAssignmentCollectionByStatus(SyncStatus.UNSYNCED, SyncStatus.UNKNOWN);
    }

    @Override
    public synchronized DBOperationState deleteSyncedObjects() throws SQLException {
        return deleteSyncedAssignments();
    }

    @Override
    public Collection<? extends Synchronizable> getErrorObjects() throws SQLException {
        return getAssignmentCollectionByStatus(SyncStatus.ERROR);
    }

    @Override
    public DBOperationState updateErrorObjectsToDropped(Collection<? extends Synchronizable> syncObjects) throws SQLException {
        // Marks the given objects' rows ITEM_DROPPED by id in one update. It returns SUCCESS if
        // any row changed, and FAILURE for null or empty input or when no id matches.
        if (syncObjects == null || syncObjects.isEmpty()) {
            return DBOperationState.FAILURE;
        }

        List<String> assignmentIds = new ArrayList<String>();
        for (Synchronizable syncObj : syncObjects) {
            assignmentIds.add(String.valueOf(syncObj.getObjectId()));
        }

        UpdateBuilder<Assignment, Long> updateBuilder = updateBuilder();
        updateBuilder.where().in("id", assignmentIds);
        updateBuilder.updateColumnValue("syncStatus", SyncStatus.ITEM_DROPPED);
        return (updateBuilder.update() > 0) ?
                DBOperationState.SUCCESS : DBOperationState.FAILURE;
    }

    @Override
    public DBOperationState deleteDroppedItems() throws SQLException {
        // Removes every ITEM_DROPPED row and returns FAILURE whenever none was deleted, including
        // when nothing had been marked.
        DeleteBuilder<Assignment, Long> deleteBuilder = deleteBuilder();
        deleteBuilder.where().eq("syncStatus", SyncStatus.ITEM_DROPPED);
        return (deleteBuilder.delete() > 0) ?
                DBOperationState.SUCCESS :
                DBOperationState.FAILURE;
    }
}
