/*
 * Driver-table DAO with one bulk update that writes a lastUpdateStop value onto driver rows.
 */
package com.briratro.reveal.driver.data.db.dao;

import com.briratro.reveal.driver.data.db.DBOperationState;
import com.briratro.reveal.driver.data.db.model.Driver;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class DriverDao extends BaseDao<Driver> {

    public DriverDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Driver.class);
    }

    /**
     * Writes the value to every driver row, because the update has no WHERE clause. A null value
     * returns FAILURE without touching the table. Zero rows changed gives NOT_UPDATED, and a
     * database error gives FAILURE.
     */
    public DBOperationState updateLastUpdateStopForDrivers(Long newLastUpdateStop) {
        if (newLastUpdateStop == null) {
            return DBOperationState.FAILURE;
        }

        DBOperationState dbOperationState;

        try {
            UpdateBuilder<Driver, Long> updateBuilder = updateBuilder();
            updateBuilder.updateColumnValue("lastUpdateStop", newLastUpdateStop);
            int rowsUpdated = updateBuilder.update();
            dbOperationState = (rowsUpdated > 0) ? DBOperationState.SUCCESS :
                                                   DBOperationState.NOT_UPDATED;
        }
        catch (SQLException ex) {
            dbOperationState = DBOperationState.FAILURE;
            logError(ex, "updateLastUpdateStopForDrivers");
        }

        return dbOperationState;
    }
}
