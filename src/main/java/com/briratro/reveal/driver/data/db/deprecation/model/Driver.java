/*
 * Maps the driver table to a driver's name, account id and last stop update time. The id, token
 * and guid arrive as exposed JSON fields but have no column. The token and guid are read back from
 * PersistentPrefs, keyed by the driver's id.
 */
package com.briratro.reveal.driver.data.db.deprecation.model;

import com.briratro.reveal.driver.data.db.deprecation.dao.DriverDao;
import com.briratro.reveal.driver.preferences.PersistentPrefs;
import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@Deprecated
@DatabaseTable(daoClass = DriverDao.class, tableName = "driver")
public class Driver extends RemoteBaseModel implements Serializable {
    @Expose
    private long driverId;

    @Expose
    @DatabaseField
    private String driverFirstname;

    @Expose
    @DatabaseField
    private String driverLastname;

    @Expose
    private String authToken;

    @Expose
    private String guid;

    @Expose
    @DatabaseField
    private Long accountId;

    @DatabaseField(columnName = "lastUpdateStop")
    private long lastUpdateStop;

    public Driver() {
    }

    @Override
    public Long getId() {
        // When no id is stored, driverId from JSON is adopted as the id. For example, a driver
        // parsed with driverId 42 reports 42 and keeps it.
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

    public String getAuthToken() {
        // Ignores the authToken field and asks PersistentPrefs for the token saved under getId().
        // The id must therefore be settled first; getGuid follows the same path.
        return PersistentPrefs.get().getSecurityToken(getId());
    }

    public String getGuid() {
        return PersistentPrefs.get().getSecurityGuid(getId());
    }

    public String getDriverFirstname() {
        // A null name comes back as an empty string; getDriverLastname applies the same rule.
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
