/*
 * Replaces the whole feature set of one account: saveAll deletes the account's stored features,
 * links each new feature to the account and saves them through the base batch save, all inside one
 * callBatchTasks call.
 */
package com.briratro.reveal.driver.data.db.dao;

import com.briratro.reveal.driver.data.db.DBOperationState;
import com.briratro.reveal.driver.data.db.model.Account;
import com.briratro.reveal.driver.data.db.model.AccountFeature;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Collection;
import java.util.concurrent.Callable;

public class AccountFeatureDao extends BaseDao<AccountFeature> {

    public AccountFeatureDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, AccountFeature.class);
    }

    /**
     * Returns the number of feature rows removed for the account, or zero when it had none.
     */
    public int deleteByAccountId(final long accountId) throws SQLException {
        DeleteBuilder<AccountFeature, Long> deleteBuilder = deleteBuilder();
        deleteBuilder.where().eq("accountId", accountId);
        return deleteBuilder.delete();
    }

    /**
     * Returns NOT_UPDATED for a null account or collection. The delete goes through dbHelper, so
     * setDbHelper must have run first. An empty collection still runs the delete, which clears the
     * account's features.
     */
    public DBOperationState saveAll(final Account account, final Collection<AccountFeature> entityCollection) {
        if (entityCollection == null || account == null) {
            return DBOperationState.NOT_UPDATED;
        }

        DBOperationState dbOperationState = DBOperationState.FAILURE;
        try {
            dbOperationState = callBatchTasks(new Callable<DBOperationState>() {
                @Override
                public DBOperationState call() throws SQLException {
                    //first remove the existing features from the account
                    dbHelper.getAccountFeatureDao().deleteByAccountId(account.getId());

                    for (AccountFeature accountFeature : entityCollection) {
                        // Sets the owning account on each feature so that the saved rows point at
                        // it.
                        accountFeature.setAccount(account);
                    }
                    // save the new features
                    DBOperationState saveState = AccountFeatureDao.super.saveAll(entityCollection);
                    // Throwing here makes callBatchTasks fail, so the caller gets FAILURE from the
                    // catch below instead of the save state.
                    if (saveState == DBOperationState.FAILURE) {
                        throw new SQLException("Saving account features failed");
                    }
                    return saveState;
                }
            });
        }
        catch (SQLException ex) {
            logError(ex, "AccountFeatureDao.saveAll");
        }
        return dbOperationState;
    }
}
