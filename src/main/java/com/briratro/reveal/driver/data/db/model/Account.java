/*
 * Account row that keeps sync timestamps for stop statuses and vehicles, a vehicle-limit flag, a
 * universal id and a region id, plus the account's feature flags as an eagerly loaded
 * AccountFeature collection. Feature checks go through isFeatureEnabled, which matches names
 * case-insensitively. cloneAccount and equals cover only the id and the scalar fields, never the
 * features.
 */
package com.briratro.reveal.driver.data.db.model;

import com.briratro.reveal.driver.data.db.dao.AccountDao;
import com.briratro.reveal.driver.data.local.Feature;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@DatabaseTable(daoClass = AccountDao.class, tableName = "account")
public class Account extends RemoteBaseModel implements Serializable {

    @DatabaseField
    private long lastUpdateStopStatus;

    @DatabaseField
    private long lastUpdateVehicle;

    @DatabaseField
    private boolean vehicleLimitExceeded;

    @DatabaseField
    private String universalAccountId;

    @DatabaseField
    private long accountRegionId;

    /**
     * Eager, so ORMLite loads every AccountFeature whose accountId points here when the account
     * itself is read; on an Account built in code it stays null.
     */
    @ForeignCollectionField(eager = true)
    ForeignCollection<AccountFeature> accountFeatures;


    public Account(Long id) {
        super(id);
    }

    public Account() { }

    public long getLastUpdateStopStatus() {
        return lastUpdateStopStatus;
    }

    public void setLastUpdateStopStatus(long lastUpdateStopStatus) {
        this.lastUpdateStopStatus = lastUpdateStopStatus;
    }

    public long getLastUpdateVehicle() {
        return lastUpdateVehicle;
    }

    public void setLastUpdateVehicle(long lastUpdateVehicle) {
        this.lastUpdateVehicle = lastUpdateVehicle;
    }

    public boolean isVehicleLimitExceeded() {
        return vehicleLimitExceeded;
    }

    public void setVehicleLimitExceeded(boolean vehicleLimitExceeded) {
        this.vehicleLimitExceeded = vehicleLimitExceeded;
    }

    public String getUniversalAccountId() {
        return universalAccountId;
    }

    public void setUniversalAccountId(String universalAccountId) {
        this.universalAccountId = universalAccountId;
    }

    public long getAccountRegionId() {
        return accountRegionId;
    }

    public void setAccountRegionId(long accountRegionId) {
        this.accountRegionId = accountRegionId;
    }

    /**
     * Copies the five scalar fields onto a new Account with the given id; the feature collection
     * is not copied, so the clone reports no features and isFeatureEnabled returns false until the
     * account is read back through the ORM.
     */
    public Account cloneAccount(Long accountId) {
        Account clone = new Account(accountId);
        clone.setLastUpdateStopStatus(this.lastUpdateStopStatus);
        clone.setLastUpdateVehicle(this.lastUpdateVehicle);
        clone.setVehicleLimitExceeded(this.vehicleLimitExceeded);
        clone.setUniversalAccountId(this.universalAccountId);
        clone.setAccountRegionId(this.accountRegionId);
        return clone;
    }

    /**
     * Two accounts are equal when their ids and all five scalar fields match, with
     * universalAccountId compared null-safely; feature lists are ignored.
     */
    @Override
    public boolean equals(Object object) {
        boolean retVal = false;

        if (object instanceof Account) {
            Account account = (Account) object;
            retVal = getId().equals(account.getId())
                    && lastUpdateStopStatus == account.getLastUpdateStopStatus()
                    && lastUpdateVehicle == account.getLastUpdateVehicle()
                    && vehicleLimitExceeded == account.isVehicleLimitExceeded()
                    && (universalAccountId == null
                            ? account.getUniversalAccountId() == null
                            : universalAccountId.equals(account.getUniversalAccountId()))
                    && accountRegionId == account.getAccountRegionId();
        }

        return retVal;
    }

    @Override
    public String toString() {
        return "Account{" +
                "id=" + this.getId() +
                ", lastUpdateStopStatus=" + lastUpdateStopStatus +
                ", lastUpdateVehicle=" + lastUpdateVehicle +
                ", vehicleLimitExceeded=" + vehicleLimitExceeded +
                ", accountFeatures=" + accountFeatures +
                ", universalAccountId=" + universalAccountId +
                ", accountRegionId=" + accountRegionId +
                '}';
    }

    /**
     * Returns a new ArrayList copy, so callers can change it without touching the ORM collection;
     * with no collection it returns the shared immutable empty list.
     */
    public List<AccountFeature> getAccountFeatures() {
        if (accountFeatures == null) {
            return Collections.emptyList();
        }

        return new ArrayList<>(accountFeatures);
    }

    /**
     * Scans the features in collection order and answers with the first whose name equals the
     * feature's name ignoring case, so a stored ALPHA matches alpha; no match, or no collection at
     * all, gives false.
     */
    public boolean isFeatureEnabled(Feature feature) {
        if (accountFeatures == null) {
            return false;
        }
        for (AccountFeature f : accountFeatures) {
            if (f.getName().compareToIgnoreCase(feature.getName()) == 0) {
                return f.isEnabled();
            }
        }
        return false;
    }
}
