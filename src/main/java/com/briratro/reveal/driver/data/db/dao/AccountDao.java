/*
 * Account-table DAO that adds no queries of its own, so every read and write comes from the shared
 * base class.
 */
package com.briratro.reveal.driver.data.db.dao;

import com.briratro.reveal.driver.data.db.model.Account;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class AccountDao extends BaseDao<Account> {

    public AccountDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Account.class);
    }

}
