/*
 * Abstract base holding the synchronization bookkeeping that persisted models share: sync status,
 * last sync time and retry count, each a nullable column starting at UNKNOWN, 0 and 0. getId from
 * DBModel is left to subclasses.
 */
package com.briratro.reveal.driver.data.db.model;

import com.briratro.reveal.driver.services.synchronization.SyncStatus;
import com.j256.ormlite.field.DatabaseField;

public abstract class BaseModel implements DBModel {

    @DatabaseField(columnName = "syncStatus", canBeNull = true)
    private SyncStatus syncStatus = SyncStatus.UNKNOWN;

    /**
     * The field lastSync maps to the column lastRowSync.
     */
    @DatabaseField(columnName = "lastRowSync", canBeNull = true)
    private Long lastSync = 0L;

    @DatabaseField(columnName = "retryCount", canBeNull = true)
    private Integer retryCount = 0;

    public SyncStatus getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(SyncStatus syncStatus) {
        this.syncStatus = syncStatus;
    }

    public Long getLastSync() {
        return lastSync;
    }

    public void setLastSync(Long lastSync) {
        this.lastSync = lastSync;
    }

    public Integer getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(Integer retryCount) {
        this.retryCount = retryCount;
    }
}
