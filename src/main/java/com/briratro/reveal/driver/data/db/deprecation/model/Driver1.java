/*
 * Maps the same driver table name as Driver, but keeps first and last name, auth token, guid and
 * account id all as columns. It returns them directly, without PersistentPrefs. Only driverId is
 * an exposed JSON field here, and it has no column.
 */
package com.briratro.reveal.driver.data.db.deprecation.model;

import com.briratro.reveal.driver.data.db.deprecation.dao.DriverDao1;
import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@Deprecated
@DatabaseTable(daoClass = DriverDao1.class, tableName = "driver")
public class Driver1 extends RemoteBaseModel implements Serializable {
    @Expose
    private long driverId;

    @DatabaseField
    private String driverFirstname;

    @DatabaseField
    private String driverLastname;

    @DatabaseField(columnName = "authToken")
    private String authToken;

    @DatabaseField
    private String guid;

    @DatabaseField
    private Long accountId;

    @DatabaseField(columnName = "lastUpdateStop")
    private long lastUpdateStop;

    public Driver1() {
    }

    @Override
    public Long getId() {
        // A zero stored id is replaced by driverId. For example, a row built with driverId 7 and
        // no id reports 7.
        if (super.getId() == 0) {
            setId(driverId);
        }
        return super.getId();
    }

    public long getLastUpdateStop() {
        return lastUpdateStop;
    }

    public Long getAccountId() {
        return accountId;
    }

    /**
     * Returns the column value as stored, which may be null; getGuid does the same, unlike the
     * name getters.
     */
    public String getAuthToken() {
        return authToken;
    }

    public String getGuid() {
        return guid;
    }

    public String getDriverFirstname() {
        // A null first name becomes an empty string; the last name getter follows the same rule.
        if (driverFirstname != null) {
            return driverFirstname;
        }
        return "";
    }

    public String getDriverLastname() {
        if (driverLastname != null) {
            return driverLastname;
        }
        return "";
    }
}
