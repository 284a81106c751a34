/*
 * Binds BaseDao to the Vehicle model class through a constructor taking a ConnectionSource; any
 * SQLException from that setup reaches the caller.
 */
package com.briratro.reveal.driver.data.db.deprecation.dao;

import com.briratro.reveal.driver.data.db.dao.BaseDao;
import com.briratro.reveal.driver.data.db.deprecation.model.Vehicle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

@Deprecated
public class VehicleDao extends BaseDao<Vehicle> {
    public VehicleDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Vehicle.class);
    }
}
