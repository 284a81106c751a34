/*
 * Keeps the StopStatusHistory records of stop status changes and runs their sync lifecycle for the
 * SyncDaoManager interface. Records are found by syncStatus, moved from HOLD_SYNC to UNSYNCED or
 * deleted while on hold, and counted while UNSYNCED. After syncing they are pruned, keeping the
 * newest record per driver and per stop, and ERROR records are marked ITEM_DROPPED and later
 * deleted. Several queries compare driverId, stopId or id against the String form of the number.
 * saveObject, getUnsyncedObjects and deleteSyncedObjects are synchronized on this DAO.
 */
package com.briratro.reveal.driver.data.db.dao;

import com.briratro.reveal.driver.data.db.DBOperationState;
import com.briratro.reveal.driver.data.db.model.StopStatusHistory;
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

public class StopStatusHistoryDao extends BaseDao<StopStatusHistory> implements SyncDaoManager {

    public StopStatusHistoryDao(ConnectionSource source) throws SQLException {
        super(source, StopStatusHistory.class);
    }

    /**
     * Each status becomes one filter entry on the syncStatus column, so UNSYNCED and UNKNOWN give
     * two entries both named syncStatus; how they combine is up to getEntitiesWithFilters. No
     * statuses, or an SQLException, give the immutable empty list.
     */
    public List<StopStatusHistory> getStopStatusHistoryByStatus(SyncStatus... syncStatuses) {
        List<StopStatusHistory> statusHistories = Collections.emptyList();
        if (syncStatuses.length > 0) {
            int filterLength = syncStatuses.length;
            String[] syncStatusFilters = new String[filterLength];
            for (int i = 0; i < filterLength; i++) {
                syncStatusFilters[i] = "syncStatus";
            }
            try {
                // The cast needs getEntitiesWithFilters to return a List; a ClassCastException is
                // not caught here.
                statusHistories = (List<StopStatusHistory>) getEntitiesWithFilters(
                        syncStatusFilters,
                        syncStatuses,
                        false,
                        false,
                        "statusDateUTC"
                );
            } catch (SQLException e) {
                logError(e, "getAssignmentCollectionByStatus");
            }
        }
        return statusHistories;
    }

    /**
     * Returns null for a null field or value, when nothing matches, or on SQLException. The value
     * is compared in its String form and the newest statusDateUTC wins; for example, field
     * "stopId" with value 42L gives the latest record of stop 42.
     */
    public StopStatusHistory getLastHistoryItemByField(String field, Object value) {
        if (field == null || value == null) {
            return null;
        }
        StopStatusHistory lastHistoryItem = null;

        try {
            QueryBuilder<StopStatusHistory, Long> qb = queryBuilder();
            Where<StopStatusHistory, Long> sqb = qb.where();
            sqb.eq(field, String.valueOf(value));
            qb.orderBy("statusDateUTC", false);
            lastHistoryItem = qb.queryForFirst();
        } catch (SQLException e) {
            logError(e, "getLastHistoryItemByField");
        }

        return lastHistoryItem;
    }

    /**
     * Sets syncStatus from HOLD_SYNC to UNSYNCED for the driver, or for one stop of the driver
     * when stopId is given, so getUnsyncedObjects picks the records up. NOT_UPDATED means no held
     * record matched.
     */
    public DBOperationState updateHoldSyncToUnsynced(Long driverId, Long stopId) {
        DBOperationState dboState;
        try {
            UpdateBuilder<StopStatusHistory, Long> statusHistoryUpdateBuilder = updateBuilder();

            Where<StopStatusHistory, Long> where = statusHistoryUpdateBuilder.where();
            // The trailing and() joins the optional stop clause to the next one; without stopId
            // the condition starts at syncStatus.
            if (stopId != null) {
                where.eq("stopId", stopId).and();
            }
            where.eq("syncStatus", SyncStatus.HOLD_SYNC).and();
            where.eq("driverId", driverId);

            statusHistoryUpdateBuilder.updateColumnValue("syncStatus", SyncStatus.UNSYNCED);
            dboState = statusHistoryUpdateBuilder.update() > 0 ? DBOperationState.SUCCESS : DBOperationState.NOT_UPDATED;
        } catch (SQLException e) {
            dboState = DBOperationState.FAILURE;
            logError(e, "updateHoldSyncToUnsynced");
        }
        return dboState;
    }

    /**
     * Deletes the driver's HOLD_SYNC records, optionally for one stop. Returns SUCCESS whenever
     * the delete runs without an exception, even if nothing matched.
     */
    public DBOperationState deletePendingStopStatusHistoryList(Long driverId, Long stopId) {
        DBOperationState dboState;
        try {
            DeleteBuilder<StopStatusHistory, Long> statusHistoryDeleteBuilder = deleteBuilder();

            // All conditions must share one Where; each where() call starts a new one
            Where<StopStatusHistory, Long> where = statusHistoryDeleteBuilder.where();
            if (stopId != null) {
                where.in("stopId", stopId).and();
            }
            where.in("syncStatus", SyncStatus.HOLD_SYNC).and();
            where.eq("driverId", String.valueOf(driverId));

            statusHistoryDeleteBuilder.delete();
            dboState = DBOperationState.SUCCESS;
        } catch (SQLException e) {
            dboState = DBOperationState.FAILURE;
            logError(e, "deletePendingStopStatusHistoryList");
        }
        return dboState;
    }

    /**
     * Counts only UNSYNCED records of the driver, while getUnsyncedStopStatusHistoryList also
     * returns UNKNOWN ones. Returns 0 on SQLException.
     */
    public Long getCountPendingStopStatusHistoryByDriver(Long driverId) {
        Long count = 0L;
        try {
            QueryBuilder<StopStatusHistory, Long> qb = queryBuilder();
            Where<StopStatusHistory, Long> where = qb.where();
            where.eq("driverId", driverId).and();
            where.eq("syncStatus", SyncStatus.UNSYNCED);
            qb.setWhere(where);
            count = qb.countOf();
        } catch (SQLException e) {
            logError(e, "getCountPendingStopStatusHistoryByDriver");
        }
        return count;
    }

    /**
     * Every record of the driver, in any sync status and with no ordering; SQLException
     * propagates.
     */
    public List<StopStatusHistory> getStopStatusHistoryList(long driverId) throws SQLException {
        QueryBuilder<StopStatusHistory, Long> qb = queryBuilder();
        Where<StopStatusHistory, Long> sqb = qb.where();
        sqb.eq("driverId", String.valueOf(driverId));
        return qb.query();
    }

    /**
     * Null or empty input gives FAILURE here, where the other DAOs' bulk saves give NOT_UPDATED;
     * otherwise BaseDao.saveAll decides the result.
     */
    public DBOperationState saveStopStatusHistoryList(Collection<StopStatusHistory> stopStatusHistoryList) {
        if(stopStatusHistoryList == null || stopStatusHistoryList.size() == 0) {
            return DBOperationState.FAILURE;
        }
        return saveAll(stopStatusHistoryList);
    }

    public DBOperationState deleteStopStatusHistory(StopStatusHistory stopStatusHistory) throws SQLException {
        if (stopStatusHistory == null) {
            return DBOperationState.FAILURE;
        }

        DeleteBuilder<StopStatusHistory, Long> deleteBuilder = deleteBuilder();
        deleteBuilder.where().eq("id", stopStatusHistory.getId());
        return deleteBuilder.delete() > 0 ? DBOperationState.SUCCESS : DBOperationState.FAILURE;
    }

    /**
     * The ids are collected as strings and deleted in one IN query. FAILURE is returned for null
     * or empty input or when no row was deleted.
     */
    public DBOperationState deleteStopStatusHistoryList(Collection<StopStatusHistory> statusHistoryList) throws SQLException {
        if(statusHistoryList == null || statusHistoryList.isEmpty()) {
            return DBOperationState.FAILURE;
        }
        List<String> ids = new ArrayList<>();
        for (StopStatusHistory stopStatus : statusHistoryList) {
            ids.add(String.valueOf(stopStatus.getId()));
        }
        DeleteBuilder<StopStatusHistory, Long> deleteBuilder = deleteBuilder();
        deleteBuilder.where().in("id", ids);
        return deleteBuilder.delete() > 0 ? DBOperationState.SUCCESS : DBOperationState.FAILURE;
    }

    public Collection<StopStatusHistory> getSyncedStopStatusHistoryList() throws SQLException {
        return getStopStatusHistoryByStatus(SyncStatus.SYNCED);
    }

    public List<StopStatusHistory> getUnsyncedStopStatusHistoryList() throws SQLException {
        return getStopStatusHistoryByStatus(SyncStatus.UNSYNCED, SyncStatus.UNKNOWN);
    }

    /**
     * Newest record of the driver by statusDateUTC across all sync statuses, or null when there is
     * none.
     */
    public StopStatusHistory getLastStopStatusHistoryForDriver(long driverId) throws SQLException {
        QueryBuilder<StopStatusHistory,Long> qb = queryBuilder();
        Where<StopStatusHistory,Long> sqb = qb.where();
        sqb.eq("driverId", String.valueOf(driverId));
        qb.orderBy("statusDateUTC", false);
        return qb.queryForFirst();
    }

    /**
     * Newest record of the stop by statusDateUTC across all sync statuses, or null when there is
     * none.
     */
    public StopStatusHistory getLastStopStatusHistoryForStop(long stopId) throws SQLException {
        QueryBuilder<StopStatusHistory,Long> qb = queryBuilder();
        Where<StopStatusHistory,Long> sqb = qb.where();
        sqb.eq("stopId", String.valueOf(stopId));
        qb.orderBy("statusDateUTC", false);
        return qb.queryForFirst();
    }

    /** SyncDaoManager Implementation **/

    @Override
    public synchronized DBOperationState saveObject(Synchronizable syncObject) {
        // The sync layer must pass a StopStatusHistory; any other Synchronizable fails the cast
        // with ClassCastException.
        return save((StopStatusHistory) syncObject);
    }

    @Override
    public synchronized Collection<? extends Synchronizable> getUnsyncedObjects() throws SQLException {
        // Returns both UNSYNCED and UNKNOWN records.
        return getUnsyncedStopStatusHistoryList();
    }

    @Override
    public synchronized DBOperationState deleteSyncedObjects() throws SQLException {
        //Delete StateHistory synced ( except the last for driver and stop )
        Collection<StopStatusHistory> deleteStopStatusHistoryList = new ArrayList<>();
        // Each SYNCED record costs two queries: one for the newest record of its driver and one
        // for the newest record of its stop. The record is queued only when it has a stop and its
        // id differs from both newest ids, so records without a stop are never queued. The newest
        // lookups span all sync statuses, so a newer unsynced record can make an older synced one
        // deletable.
        Collection<StopStatusHistory> syncedStopStatusHistoryList = getSyncedStopStatusHistoryList();
        for (StopStatusHistory stopStatusHistory : syncedStopStatusHistoryList) {
            StopStatusHistory lastStatusHistoryForDriver = getLastStopStatusHistoryForDriver(stopStatusHistory.getDriverId());

            if ((lastStatusHistoryForDriver == null || stopStatusHistory == null) || (stopStatusHistory.getId() != lastStatusHistoryForDriver.getId())) {
                if (stopStatusHistory != null && stopStatusHistory.getStop() != null) {
                    StopStatusHistory lastStatusHistoryForStop = getLastStopStatusHistoryForStop(stopStatusHistory.getStop().getId());
                    if (lastStatusHistoryForStop == null || stopStatusHistory.getId() != lastStatusHistoryForStop.getId()) {
                        deleteStopStatusHistoryList.add(stopStatusHistory);
                    }
                }
            }
        }

        // With nothing queued, the empty list makes deleteStopStatusHistoryList return FAILURE.
        return deleteStopStatusHistoryList(deleteStopStatusHistoryList);
    }

    @Override
    public Collection<? extends Synchronizable> getErrorObjects() throws SQLException {
        // ERROR records, which the sync layer can pass to updateErrorObjectsToDropped.
        return getStopStatusHistoryByStatus(SyncStatus.ERROR);
    }

    /**
     * Marks the given records ITEM_DROPPED by id in one update so deleteDroppedItems can remove
     * them. FAILURE is returned for empty input or when no row changed.
     */
    @Override
    public DBOperationState updateErrorObjectsToDropped(Collection<? extends Synchronizable> errorObjectList) throws SQLException {
        if(errorObjectList == null || errorObjectList.isEmpty()) {
            return DBOperationState.FAILURE;
        }
        List<String> ids = new ArrayList<>();
        for (Synchronizable synchronizable : errorObjectList) {
            ids.add(String.valueOf(synchronizable.getObjectId()));
        }
        UpdateBuilder<StopStatusHistory, Long> unassignBuilder = updateBuilder();

        unassignBuilder.where().in("id", ids);
        unassignBuilder.updateColumnValue("syncStatus", SyncStatus.ITEM_DROPPED);
        return (unassignBuilder.update() > 0) ? DBOperationState.SUCCESS : DBOperationState.FAILURE;
    }

    /**
     * Removes every ITEM_DROPPED record; FAILURE also covers the case where none existed.
     */
    @Override
    public DBOperationState deleteDroppedItems() throws SQLException {
        DeleteBuilder<StopStatusHistory, Long> deleteBuilder = deleteBuilder();
        deleteBuilder.where().eq("syncStatus", SyncStatus.ITEM_DROPPED);
        return (deleteBuilder.delete() > 0) ? DBOperationState.SUCCESS : DBOperationState.FAILURE;
    }

}
