/*
 * Deprecated local record of one status change of a stop, holding the stop, status id, change time
 * and driver together with its own sync state and retry count as plain integer columns. The
 * four-argument constructor fills in the change data and leaves syncStatus and retryCount at 0.
 */
package com.briratro.reveal.driver.data.db.deprecation.model;

import com.briratro.reveal.driver.data.db.deprecation.dao.StopStatusHistoryDao;
import com.briratro.reveal.driver.services.synchronization.SyncStatus;
import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.joda.time.DateTime;

@DatabaseTable(daoClass = StopStatusHistoryDao.class, tableName = "stop_status_history")
@Deprecated
public class StopStatusHistory extends LocalBaseModel {

    @Expose
    @DatabaseField(columnName = "stopId")
    private long stopId;

    @Expose
    @DatabaseField
    private long stopStatusId;

    @Expose
    @DatabaseField(columnName = "statusDateUTC")
    private DateTime statusDateUtc;

    @DatabaseField(columnName = "driverId")
    private long driverId;

    /**
     * Stored as the raw integer code; getSyncStatus converts it through SyncStatus.fromVal on
     * every call.
     */
    @DatabaseField(columnName = "syncStatus")
    private int syncStatus = 0;


    @DatabaseField(columnName = "retryCount")
    private int retryCount = 0;

    public StopStatusHistory() {
    }

    public StopStatusHistory(long stopId, long stopStatusId, DateTime statusDateUtc, long driverId) {
        this.stopId = stopId;
        this.stopStatusId = stopStatusId;
        this.statusDateUtc = statusDateUtc;
        this.driverId = driverId;
    }

    public SyncStatus getSyncStatus() {
        return SyncStatus.fromVal(syncStatus);
    }

    /**
     * Boxes the int column, so the result is never null.
     */
    public Integer getRetryCount() {
        return retryCount;
    }

    public long getDriverId() {
        return driverId;
    }

    public long getStopId() {
        return stopId;
    }

    public long getStopStatusId() {
        return stopStatusId;
    }

    public DateTime getStatusDateUtc() {
        return statusDateUtc;
    }
}
