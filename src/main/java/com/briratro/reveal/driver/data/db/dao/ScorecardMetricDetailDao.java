/*
 * Reads ScorecardMetricDetail rows for a driver, either by driverId alone or by driverId and
 * metricType. Each Driver overload reads the id and defers to the long-based method, which calls
 * BaseDao.getEntityByFields.
 */
package com.briratro.reveal.driver.data.db.dao;

import com.briratro.reveal.driver.data.db.model.Driver;
import com.briratro.reveal.driver.data.db.model.ScorecardMetricDetail;
import com.briratro.reveal.driver.data.db.model.types.MetricType;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class ScorecardMetricDetailDao extends BaseDao<ScorecardMetricDetail> {

    public ScorecardMetricDetailDao(ConnectionSource source) throws SQLException {
        super(source, ScorecardMetricDetail.class);
    }

    public ScorecardMetricDetail getByDriver(Driver driver) {
        return getByDriverId(driver.getId());
    }

    /**
     * Matches on driverId only, so when a driver has details of several metric types the row
     * returned is whichever getEntityByFields picks; use getByDriverIdAndType to select one type.
     */
    public ScorecardMetricDetail getByDriverId(long driverId) {
        return getEntityByFields(new String[]{"driverId"}, new Object[]{driverId}, true);
    }

    public ScorecardMetricDetail getByDriverAndType(Driver driver, MetricType metricType) {
        return getByDriverIdAndType(driver.getId(), metricType);
    }

    public ScorecardMetricDetail getByDriverIdAndType(long driverId, MetricType metricType) {
        return getEntityByFields(new String[]{"driverId", "metricType"}, new Object[]{driverId, metricType}, true);
    }
}
