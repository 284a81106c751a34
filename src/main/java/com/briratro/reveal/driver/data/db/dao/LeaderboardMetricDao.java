/*
 * Reads and replaces leaderboard metrics for each driver and metric type. Saving a type first
 * deletes the driver's stored rows of that type through deleteLeaderBoardDrivers, then saves each
 * new metric one by one. These steps are not grouped in a batch, so earlier deletes and saves
 * remain if a later save fails.
 */
package com.briratro.reveal.driver.data.db.dao;

import com.briratro.reveal.driver.data.db.DBOperationState;
import com.briratro.reveal.driver.data.db.model.Driver;
import com.briratro.reveal.driver.data.db.model.LeaderBoardMetric;
import com.briratro.reveal.driver.data.db.model.types.MetricType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Collection;

public class LeaderboardMetricDao extends BaseDao<LeaderBoardMetric> {

    public LeaderboardMetricDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, LeaderBoardMetric.class);
    }

    public Collection<LeaderBoardMetric> getByDriver(Driver driver) {
        return getByDriverId(driver.getId());
    }

    /**
     * Returns all metrics for the driver; with a single filter the AND flag has no effect.
     */
    public Collection<LeaderBoardMetric> getByDriverId(long driverId) {
        return getEntityCollectionByFields(new String[]{"driverId"},
                new Object[]{driverId}, true);
    }

    /**
     * Returns all metrics that match both driver id and type, joined with AND, whereas
     * getByDriverIdAndType keeps only the first match.
     */
    public Collection<LeaderBoardMetric> getListByDriverIdAndType(long driverId, MetricType metricType) {
        return getEntityCollectionByFields(new String[]{"driverId","metricType"},
                new Object[]{driverId, metricType}, true);
    }

    public LeaderBoardMetric getByDriverIdAndType(long driverId, MetricType metricType) {
        return getEntityByFields(new String[]{"driverId","metricType"},
                new Object[]{driverId, metricType}, true);
    }

    public DBOperationState saveLeaderBoardMetrics(Driver driver, Collection<LeaderBoardMetric> leaderBoardMetrics,
                                                   MetricType metricType) {

        // Returns NOT_UPDATED for a null or empty collection before anything is deleted. The
        // driver is used only for its id, and the metrics are saved as given.
        if (leaderBoardMetrics == null || leaderBoardMetrics.size() == 0) {
            return DBOperationState.NOT_UPDATED;
        }

        // remove the driver's existing metrics of this type
        if (deleteLeaderBoardDrivers(driver.getId(), metricType) == DBOperationState.FAILURE) {
            // Only a database error in the delete stops the save; a delete of zero rows returns
            // NOT_UPDATED and the saves go ahead.
            return DBOperationState.FAILURE;
        }

        int savedLeaderboardMetricCount = 0;

        for(LeaderBoardMetric leaderBoardMetric : leaderBoardMetrics) {

            // Check we save all leaderBoards
            if (save(leaderBoardMetric) == DBOperationState.SUCCESS) {
                savedLeaderboardMetricCount++;
            }
        }

        // SUCCESS only when every metric saved: with 5 metrics and 4 saved the result is FAILURE,
        // even though those 4 rows stay stored.
        return (savedLeaderboardMetricCount == leaderBoardMetrics.size()) ?
                                    DBOperationState.SUCCESS :
                                    DBOperationState.FAILURE;
    }

    /**
     * Deletes the rows that match both driver id and metric type. It returns SUCCESS if any row
     * was removed, NOT_UPDATED if none, and FAILURE on error.
     */
    public DBOperationState deleteLeaderBoardDrivers(Long driverId, MetricType metricType) {
        DBOperationState dbOperationState;

        try {
            DeleteBuilder<LeaderBoardMetric, Long> deleteBuilder = deleteBuilder();
            Where<LeaderBoardMetric, Long> where = deleteBuilder.where();
            where.eq("driverId", driverId);
            where.and();
            where.eq("metricType", metricType);
            dbOperationState = (deleteBuilder.delete() > 0) ? DBOperationState.SUCCESS :
                                                              DBOperationState.NOT_UPDATED;

        }
        catch (SQLException ex) {
            dbOperationState = DBOperationState.FAILURE;
            logError(ex, "deleteStops");
        }

        return dbOperationState;
    }
}
