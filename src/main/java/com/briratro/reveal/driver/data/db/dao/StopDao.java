/*
 * Stores and queries a driver's Stop rows. The two list queries join each stop to its StopStatus,
 * through the StopStatusDao supplied by dbHelper, and filter on account and status type: completed
 * or canceled stops from the last 48 hours, newest first, and open or in-process stops in route
 * order. Writes stamp driverId onto each stop before BaseDao.save, and replaceStops deletes a
 * driver's stops before saving the new set. Query and delete failures are logged and become an
 * empty list or a FAILURE state instead of being thrown.
 */
package com.briratro.reveal.driver.data.db.dao;

import com.briratro.reveal.driver.data.db.DBOperationState;
import com.briratro.reveal.driver.data.db.model.Driver;
import com.briratro.reveal.driver.data.db.model.Stop;
import com.briratro.reveal.driver.data.db.model.StopStatus;
import com.briratro.reveal.driver.data.db.model.types.ObjectRowState;
import com.briratro.reveal.driver.data.db.model.types.StopStatusType;
import com.briratro.reveal.driver.util.DateUtils;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

public class StopDao extends BaseDao<Stop> {

    public StopDao(ConnectionSource source) throws SQLException {
        super(source, Stop.class);
    }

    /**
     * Returns only stops whose statusDateUtc is at or after the cutoff from
     * DateUtils.getPastDateTime48HoursUtc. Stops with equal dates are ordered by ascending id. The
     * driver and its account must not be null.
     */
    public Collection<Stop> getCompletedStops(Driver driver) {
        DateTime orderDate = DateUtils.getPastDateTime48HoursUtc();
        List<Stop> stops;
        try {
            QueryBuilder<Stop, Long> stopQb = queryBuilder();
            QueryBuilder<StopStatus, Long> stopStatusQb = dbHelper.getStopStatusDao().queryBuilder();
            Where<StopStatus, Long> stopStatusWhere = stopStatusQb.where();

            // Where.and(a, b) and or(c, d) combine clauses already added to this Where, giving
            // accountId = ? AND (statusType = COMPLETE OR statusType = CANCELED) on the joined
            // status row.
            stopStatusWhere.and(
                    stopStatusWhere.eq("accountId", driver.getAccount().getId()),
                    stopStatusWhere.or(
                            stopStatusWhere.eq("statusType", StopStatusType.COMPLETE),
                            stopStatusWhere.eq("statusType", StopStatusType.CANCELED)
                    )
            );

            stopStatusQb.setWhere(stopStatusWhere);
            // With the join, a stop is returned only if its status row matches the filter above.
            stopQb.join(stopStatusQb);

            stopQb.where()
                    .eq("driverId", driver.getId()).and()
                    .ge("statusDateUtc", orderDate).and()
                    .eq("objectRowState", ObjectRowState.ACTIVE);

            stopQb.orderBy("statusDateUtc", false).orderBy("id", true);
            stops = stopQb.query();
        } catch (SQLException e) {
            stops = Collections.emptyList();
            logError(e, "getCompletedStops");
        }
        return stops;
    }

    public Collection<Stop> getIncompleteStops(Driver driver) {
        List<Stop> stops;
        try {
            QueryBuilder<Stop, Long> stopQb = queryBuilder();
            QueryBuilder<StopStatus, Long> stopStatusQb = dbHelper.getStopStatusDao().queryBuilder();
            Where<StopStatus, Long> stopStatusWhere = stopStatusQb.where();

            stopStatusWhere.and(
                    stopStatusWhere.eq("accountId", driver.getAccount().getId()),
                    stopStatusWhere.or(
                            stopStatusWhere.eq("statusType", StopStatusType.IN_PROCESS),
                            stopStatusWhere.eq("statusType", StopStatusType.OPEN)
                    )
            );

            stopStatusQb.setWhere(stopStatusWhere);
            stopQb.join(stopStatusQb);
            stopQb.where().eq("driverId", driver.getId()).and().eq("objectRowState", ObjectRowState.ACTIVE);
            // Raw SQL is used because it needs IFNULL, and it depends on the stop table and these
            // backticked column names. Within one order value, stops without scheduledDateUTC are
            // ranked by clientStopId.
            stopQb.orderByRaw("`stop`.`order` ASC, IFNULL(`stop`.`scheduledDateUTC`, `stop`.`clientStopId`) ASC");
            stops = stopQb.query();
        } catch (SQLException e) {
            stops = Collections.emptyList();
            logError(e, "getIncompleteStopsFromDb");
        }
        return stops;
    }

    public List<Stop> getOrderedStops(long driverId) throws SQLException {
        // Matches on driverId only, passing the remaining arguments through to
        // BaseDao.getEntitiesWithFilters. The result is copied into a new ArrayList so the method
        // can return a List.
        Collection<Stop> orderedStops = getEntitiesWithFilters(
                new String[]{"driverId"},
                new Long[]{driverId},
                null,
                false,
                true,
                "scheduledDateUTC");
        return new ArrayList<>(orderedStops);
    }

    /**
     * Deletes every stop of the driver regardless of status or row state. Zero matching rows give
     * NOT_UPDATED rather than FAILURE.
     */
    public DBOperationState deleteStops(Long driverId) {
        DBOperationState dbOperationState;
        try {
            DeleteBuilder<Stop, Long> stopDeleteBuilder = deleteBuilder();
            stopDeleteBuilder.where().eq("driverId", driverId);
            dbOperationState = (stopDeleteBuilder.delete() > 0) ? DBOperationState.SUCCESS : DBOperationState.NOT_UPDATED;
        } catch (SQLException e) {
            dbOperationState = DBOperationState.FAILURE;
            logError(e, "deleteStops");
        }
        return dbOperationState;
    }

    /**
     * Null or empty input gives NOT_UPDATED without touching the table. Saving continues past a
     * failed stop, so with 5 stops and 4 saved, 4 rows are written and FAILURE is returned.
     */
    public DBOperationState saveStops(Collection<Stop> stops, long driverId) {
        if (stops == null || stops.size() == 0) {
            return DBOperationState.NOT_UPDATED;
        }

        int savedStopsCount = 0;
        for (Stop stop : stops) {
            stop.setDriverId(driverId);

            if (save(stop) == DBOperationState.SUCCESS) {
                savedStopsCount++;
            }
        }

        return (savedStopsCount == stops.size()) ? DBOperationState.SUCCESS : DBOperationState.FAILURE;
    }

    /**
     * deleteStops runs before saveStops so the driver ends up with only the given stops. A null or
     * empty collection therefore just clears the driver's stops; neither call's DBOperationState
     * is passed on.
     */
    public void replaceStops(Collection<Stop> stops, long driverId) throws
            SQLException {
        deleteStops(driverId);
        saveStops(stops, driverId);
    }

    /**
     * Single-stop form of saveStops; the result of save is not reported.
     */
    public void saveStop(Stop stop, long driverId) {
        stop.setDriverId(driverId);
        save(stop);
    }

    /**
     * Primary-key lookup through getEntityByFields; when no row matches, the result is whatever
     * that helper returns.
     */
    public Stop getStop(long stopId) {
        return getEntityByFields(new String[]{"id"}, new Long[]{stopId}, true);
    }
}
