/*
 * Reads and writes the StopStatus rows of an account. Lookups are by id or by status type, scoped
 * to an accountId. Both saves attach an Account built from the given id before writing.
 */
package com.briratro.reveal.driver.data.db.dao;

import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.data.db.model.Account;
import com.briratro.reveal.driver.data.db.model.StopStatus;
import com.briratro.reveal.driver.data.db.model.types.ObjectRowState;
import com.briratro.reveal.driver.data.db.model.types.StopStatusType;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class StopStatusDao extends BaseDao<StopStatus> {

    public StopStatusDao(ConnectionSource source) throws SQLException {
        super(source, StopStatus.class);
    }

    public StopStatus getStopStatusForAccount(long accountId, long stopStatusId) {
        return getEntityByFields(new String[]{"id", "accountId"}, new Long[]{stopStatusId, accountId}, true);
    }

    /**
     * Only ACTIVE rows are considered, so a status of the same type in another row state is not
     * returned.
     */
    public StopStatus getStopStatusWithType(long accountId, StopStatusType statusType) {
        return getEntityByFields(
                new String[]{"accountId", "statusType", "objectRowState",},
                new Object[]{accountId, statusType, ObjectRowState.ACTIVE},
                true
        );
    }

    /**
     * Null is ignored, and the account is replaced by a new Account holding only the id.
     * createOrUpdate is called directly, and an SQLException is logged rather than thrown.
     */
    public void saveStopStatus(StopStatus stopStatus, long accountId) {
        if (stopStatus == null) {
            return;
        }
        stopStatus.setAccount(new Account(accountId));
        try {
            createOrUpdate(stopStatus);
        } catch (SQLException e) {
            Logger.e("StopStatusDao.saveStopStatus(): Failed", e);
        }
    }

    /**
     * Each item goes through BaseDao.save and the result is ignored. A null list throws
     * NullPointerException at the loop.
     */
    public void saveStopStatuses(List<StopStatus> stopStatusList, long accountId) {
        for (StopStatus stopStatus : stopStatusList) {
            stopStatus.setAccount(new Account(accountId));

            save(stopStatus);
        }
    }
}
