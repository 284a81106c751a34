/*
 * Binds BaseDao to the StopStatusHistory model class through a constructor taking a
 * ConnectionSource; any SQLException from that setup reaches the caller.
 */
package com.briratro.reveal.driver.data.db.deprecation.dao;

import com.briratro.reveal.driver.data.db.dao.BaseDao;
import com.briratro.reveal.driver.data.db.deprecation.model.StopStatusHistory;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

@Deprecated
public class StopStatusHistoryDao extends BaseDao<StopStatusHistory> {
    public StopStatusHistoryDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, StopStatusHistory.class);
    }
}
