/*
 * Maps one named on/off feature of an account to the account_feature table. Each row is tied to
 * exactly one Account through the accountId column.
 */
package com.briratro.reveal.driver.data.db.deprecation.model;

import com.briratro.reveal.driver.data.db.deprecation.dao.AccountFeatureDao;
import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = AccountFeatureDao.class, tableName = "account_feature")
@Deprecated
public class AccountFeature extends LocalBaseModel {
    /**
     * Together with account, this forms a unique combination. One account cannot hold two rows
     * with the same feature name, though different accounts may share a name.
     */
    @DatabaseField(uniqueCombo = true)
    @Expose
    private String name;

    @Expose
    @DatabaseField
    private boolean enabled;

    /**
     * Required. On read, ORMLite refreshes the Account by its id; on create, it first creates the
     * Account if that has no id yet.
     */
    @DatabaseField(canBeNull = false,
            foreign = true,
            foreignAutoRefresh = true,
            columnName = "accountId",
            foreignAutoCreate = true,
            uniqueCombo = true)
    private Account account;

    public AccountFeature() {
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Account getAccount() {
        return account;
    }
}
