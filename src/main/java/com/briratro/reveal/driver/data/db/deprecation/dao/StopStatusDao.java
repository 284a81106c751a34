/*
 * Binds BaseDao to the StopStatus model class through a constructor taking a ConnectionSource; any
 * SQLException from that setup reaches the caller.
 */
package com.briratro.reveal.driver.data.db.deprecation.dao;

import com.briratro.reveal.driver.data.db.dao.BaseDao;
import com.briratro.reveal.driver.data.db.deprecation.model.StopStatus;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

@Deprecated
public class StopStatusDao extends BaseDao<StopStatus> {
    public StopStatusDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, StopStatus.class);
    }
}
