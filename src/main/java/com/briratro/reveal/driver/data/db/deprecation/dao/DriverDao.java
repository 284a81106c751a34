/*
 * Gives the Driver model its own DAO type. The driver table annotation names it, and the
 * constructor passes the connection source and Driver class to BaseDao.
 */
package com.briratro.reveal.driver.data.db.deprecation.dao;

import com.briratro.reveal.driver.data.db.dao.BaseDao;
import com.briratro.reveal.driver.data.db.deprecation.model.Driver;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

@Deprecated
public class DriverDao extends BaseDao<Driver> {
    public DriverDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Driver.class);
    }
}
