/*
 * Looks up ScorecardMetric rows by driver, optionally narrowed to one metric type and the is_hero
 * flag, through BaseDao's field-matching helpers. The Driver overloads only read the driver's id
 * and delegate to the id-based methods.
 */
package com.briratro.reveal.driver.data.db.dao;

import com.briratro.reveal.driver.data.db.model.Driver;
import com.briratro.reveal.driver.data.db.model.ScorecardMetric;
import com.briratro.reveal.driver.data.db.model.types.MetricType;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Collection;

public class ScorecardMetricDao extends BaseDao<ScorecardMetric> {

    public ScorecardMetricDao(ConnectionSource source) throws SQLException {
        super(source, ScorecardMetric.class);
    }

    /**
     * driver must not be null, since its id is read directly.
     */
    public Collection<ScorecardMetric> getByDriver(Driver driver) {
        return getByDriverId(driver.getId());
    }

    public Collection<ScorecardMetric> getByDriverId(long driverId) {
        return getEntityCollectionByFields(new String[]{"driverId"}, new Object[]{driverId}, true);
    }

    public ScorecardMetric getByDriverAndType(Driver driver, MetricType metricType, boolean isMine) {
        return getByDriverIdAndType(driver.getId(), metricType, isMine);
    }

    /**
     * isMine is matched against the is_hero column, so the flag is part of the lookup key together
     * with driverId and metricType.
     */
    public ScorecardMetric getByDriverIdAndType(long driverId, MetricType metricType, boolean isMine) {
        return getEntityByFields(new String[]{"driverId", "metricType", "is_hero"}, new Object[]{driverId, metricType, isMine}, true);
    }
}
