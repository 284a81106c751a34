/*
 * Maps an account table row holding two long update markers and a vehicle-limit flag, with its
 * feature rows attached. Gson sees the exposed fields, and ORMLite persists the row through
 * AccountDao.
 */
package com.briratro.reveal.driver.data.db.deprecation.model;

import com.briratro.reveal.driver.data.db.deprecation.dao.AccountDao;
import com.google.gson.annotations.Expose;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = AccountDao.class, tableName = "account")
@Deprecated
public class Account extends RemoteBaseModel {
    @Expose
    @DatabaseField
    private long lastUpdateStopStatus;

    @Expose
    @DatabaseField
    private long lastUpdateVehicle;

    @Expose
    @DatabaseField
    private boolean vehicleLimitExceeded;

    /**
     * Eager, so ORMLite loads every account_feature row whose accountId column points at this
     * account whenever the account itself is read.
     */
    @ForeignCollectionField(eager = true)
    ForeignCollection<AccountFeature> accountFeatures;

    public Account() {
    }

    public long getLastUpdateStopStatus() {
        return lastUpdateStopStatus;
    }

    public long getLastUpdateVehicle() {
        return lastUpdateVehicle;
    }

    public boolean isVehicleLimitExceeded() {
        return vehicleLimitExceeded;
    }
}
