/*
 * One named on/off flag belonging to an Account, stored in account_feature with name and account
 * forming a unique pair, so each account holds at most one row per name. Sorting orders features
 * by name alone, while equality also needs the same flag and the same account id.
 */
package com.briratro.reveal.driver.data.db.model;

import com.briratro.reveal.driver.data.db.dao.AccountFeatureDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(daoClass = AccountFeatureDao.class, tableName = "account_feature")
public class AccountFeature extends LocalBaseModel implements Comparable<AccountFeature>, Serializable {

    @DatabaseField(uniqueCombo = true)
    private String name;

    @DatabaseField
    private Boolean enabled;

    /**
     * Auto-created and auto-refreshed with the feature, so saving a feature whose account has no
     * id yet inserts that account too.
     */
    @DatabaseField(columnName = "accountId", canBeNull = false, foreign = true, foreignAutoCreate =
            true, foreignAutoRefresh = true, uniqueCombo = true)
    private Account account;

    public AccountFeature() { }

    public AccountFeature(Account account, String name, Boolean enabled) {
        this.account = account;
        this.name = name;
        this.enabled = enabled;
    }

    public String getName() {
        return this.name;
    }

    public Boolean isEnabled() {
        return enabled;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    @Override
    public String toString() {
        return String.format("{ Name=%s, isEnabled=%s, Account=[%s] }", this.name, String.valueOf(this.enabled), this.account);
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof AccountFeature)) {
            return false;
        }
        AccountFeature that = (AccountFeature) object;
        return this.name != null && this.name.equals(that.getName()) && this.enabled == that.isEnabled()
                && ((this.account != null && that.account != null && this.account.getId().equals(that.account.getId()))
                || (this.account == null && that.account == null));
    }

    /**
     * Case-sensitive String order, so Zeta sorts before alpha; a null name throws.
     */
    @Override
    public int compareTo(AccountFeature another) {
        return this.name.compareTo(another.getName());
    }
}
