/*
 * Gives AccountFeature its own DAO type. The account_feature table annotation names it, and the
 * constructor hands the connection source and model class to BaseDao.
 */
package com.briratro.reveal.driver.data.db.deprecation.dao;

import com.briratro.reveal.driver.data.db.dao.BaseDao;
import com.briratro.reveal.driver.data.db.deprecation.model.AccountFeature;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

@Deprecated
public class AccountFeatureDao extends BaseDao<AccountFeature> {
    public AccountFeatureDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, AccountFeature.class);
    }
}
