/*
 * Gives the Driver1 model its own DAO type. The Driver1 table annotation names it, and the
 * constructor passes the connection source and Driver1 class to BaseDao.
 */
package com.briratro.reveal.driver.data.db.deprecation.dao;

import com.briratro.reveal.driver.data.db.dao.BaseDao;
import com.briratro.reveal.driver.data.db.deprecation.model.Driver1;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

@Deprecated
public class DriverDao1 extends BaseDao<Driver1> {
    public DriverDao1(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Driver1.class);
    }
}
