/*
 * Gives Assignment its own DAO type. The assignment table annotation names it, and the constructor
 * passes the connection source and Assignment class up to BaseDao.
 */
package com.briratro.reveal.driver.data.db.deprecation.dao;

import com.briratro.reveal.driver.data.db.dao.BaseDao;
import com.briratro.reveal.driver.data.db.deprecation.model.Assignment;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

@Deprecated
public class AssignmentDao extends BaseDao<Assignment> {
    public AssignmentDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Assignment.class);
    }
}
