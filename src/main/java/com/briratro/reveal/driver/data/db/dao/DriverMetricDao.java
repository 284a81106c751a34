/*
 * Driver-metric DAO that stores copies of metrics under a given configuration and deletes a
 * driver's metrics.
 */
package com.briratro.reveal.driver.data.db.dao;

import com.briratro.reveal.driver.data.db.model.DriverConfiguration;
import com.briratro.reveal.driver.data.db.model.DriverMetric;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class DriverMetricDao extends BaseDao<DriverMetric> {

    public DriverMetricDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, DriverMetric.class);
    }

    /**
     * Saves a new DriverMetric for each list item, taking only its metric type and hero flag and
     * attaching the given configuration; the result of each save is discarded.
     */
    public void save(DriverConfiguration driverConfiguration, List<DriverMetric> list) {
        for(DriverMetric driverMetric : list) {
            save(new DriverMetric(driverConfiguration, driverMetric.getMetricType(), driverMetric.isHero()));
        }
    }

    /**
     * Returns how many rows were removed for the driver.
     */
    public int deleteByDriverId(final long driverId) throws SQLException {
        DeleteBuilder<DriverMetric, Long> deleteBuilder = deleteBuilder();
        deleteBuilder.where().eq("driverId", driverId);
        return deleteBuilder.delete();
    }
}
