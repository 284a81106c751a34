/*
 * Deprecated vehicle row in the vehicle table that adds a required account id and an integer
 * row-state code to BaseVehicle, and maps that code to ObjectRowState when read.
 */
package com.briratro.reveal.driver.data.db.deprecation.model;

import com.briratro.reveal.driver.data.db.deprecation.dao.VehicleDao;
import com.briratro.reveal.driver.data.db.model.types.ObjectRowState;
import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = VehicleDao.class, tableName = "vehicle")
@Deprecated
public class Vehicle extends BaseVehicle {

    @Expose
    @DatabaseField(columnName = "accountId", canBeNull = false)
    private long accountId;

    @Expose
    @DatabaseField
    protected int objectRowState;

    public long getAccountId() {
        return accountId;
    }

    /**
     * Any stored code without a matching ObjectRowState constant comes back as NONE.
     */
    public ObjectRowState getObjectRowState() {
        for (ObjectRowState state : ObjectRowState.values()) {
            if (state.getValue() == objectRowState) {
                return state;
            }
        }
        return ObjectRowState.NONE;
    }
}
