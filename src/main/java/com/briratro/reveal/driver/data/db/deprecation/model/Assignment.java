/*
 * Stores a driver-to-vehicle assignment in the assignment table, using plain id columns rather
 * than foreign objects, plus a nullable UTC time. Two local counters are persisted but not marked
 * Expose, so they stay out of exposed JSON.
 */
package com.briratro.reveal.driver.data.db.deprecation.model;

import com.briratro.reveal.driver.data.db.deprecation.dao.AssignmentDao;
import com.briratro.reveal.driver.services.synchronization.SyncStatus;
import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.joda.time.DateTime;

@DatabaseTable(daoClass = AssignmentDao.class, tableName = "assignment")
@Deprecated
public class Assignment extends LocalBaseModel {
    @DatabaseField(columnName = "accountId")
    @Expose
    private long accountId;

    @DatabaseField(columnName = "driverId")
    @Expose
    private long driverId;

    @DatabaseField(columnName = "vehicleId")
    @Expose
    private long vehicleId;

    @DatabaseField(canBeNull = true,
            dataType = DataType.DATE_TIME,
            columnName = "assignmentDateUtc")
    @Expose
    private DateTime assignmentDateUtc;

    /**
     * Starts at 0 for new rows. getRetryCount returns it boxed as an Integer.
     */
    @DatabaseField(columnName = "retryCount")
    private int retryCount = 0;

    /**
     * Held as a raw int and turned into a SyncStatus by SyncStatus.fromVal on each read. The
     * default 0 therefore maps to whatever status that method gives for 0.
     */
    @DatabaseField(columnName = "syncStatus")
    private int syncStatus = 0;

    public long getAccountId() {
        return accountId;
    }

    public SyncStatus getSyncStatus() {
        return SyncStatus.fromVal(syncStatus);
    }

    public Integer getRetryCount() {
        return retryCount;
    }

    public long getDriverId() {
        return driverId;
    }

    public long getVehicleId() {
        return vehicleId;
    }

    public DateTime getAssignmentDateUtc() {
        return assignmentDateUtc;
    }
}
