package com.briratro.reveal.driver.services.synchronization;

/***
 *
 * Interface used to work with thesynchronization ability
 * of the {@link SyncQueueUploadService} class
 *
 */
public interface Synchronizable {
    public Long getObjectId();
    public void setRetryCount(int count);
    /**
     * The service unboxes this value, so returning null throws NullPointerException.
     */
    public Integer getRetryCount();
    public void setSyncStatus(SyncStatus syncStatus);
    public SyncStatus getSyncStatus();
    long getDriverId();

}
