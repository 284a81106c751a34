/*
 * Gives the Account model its own DAO type. The Account table annotation names it, and the
 * constructor passes the connection source and Account class up to BaseDao.
 */
package com.briratro.reveal.driver.data.db.deprecation.dao;

import com.briratro.reveal.driver.data.db.dao.BaseDao;
import com.briratro.reveal.driver.data.db.deprecation.model.Account;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

@Deprecated
public class AccountDao extends BaseDao<Account> {
    public AccountDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Account.class);
    }
}
