/*
 * Gives DriverMetric its own DAO type. The driver_metric table annotation names it, and the
 * constructor forwards the connection source and model class to BaseDao.
 */
package com.briratro.reveal.driver.data.db.deprecation.dao;

import com.briratro.reveal.driver.data.db.dao.BaseDao;
import com.briratro.reveal.driver.data.db.deprecation.model.DriverMetric;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

@Deprecated
public class DriverMetricDao extends BaseDao<DriverMetric> {
    public DriverMetricDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, DriverMetric.class);
    }
}
