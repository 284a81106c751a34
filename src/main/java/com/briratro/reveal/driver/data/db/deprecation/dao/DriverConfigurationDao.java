/*
 * Gives DriverConfiguration its own DAO type. The driver_config table annotation names it, and the
 * constructor forwards the connection source and model class to BaseDao.
 */
package com.briratro.reveal.driver.data.db.deprecation.dao;

import com.briratro.reveal.driver.data.db.dao.BaseDao;
import com.briratro.reveal.driver.data.db.deprecation.model.DriverConfiguration;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

@Deprecated
public class DriverConfigurationDao extends BaseDao<DriverConfiguration> {
    public DriverConfigurationDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, DriverConfiguration.class);
    }
}
