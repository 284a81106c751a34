/*
 * DAO for driver configurations whose only addition, getDriverConfiguration, is a lookup by id.
 */
package com.briratro.reveal.driver.data.db.dao;

import com.briratro.reveal.driver.data.db.model.DriverConfiguration;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class DriverConfigurationDao extends BaseDao<DriverConfiguration> {

    public DriverConfigurationDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, DriverConfiguration.class);
    }

    /**
     * Returns null when no row has the id or when the lookup fails.
     */
    public DriverConfiguration getDriverConfiguration(long id) throws SQLException {
        return getEntityById(id);
    }

}
