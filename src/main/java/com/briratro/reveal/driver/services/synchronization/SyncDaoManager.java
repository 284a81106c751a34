package com.briratro.reveal.driver.services.synchronization;

import com.briratro.reveal.driver.data.db.DBOperationState;

import java.sql.SQLException;
import java.util.Collection;

/**
 *
 *
 * Interface used in order to separate different side effects for each
 * Synchronizable object type
 *
 */
public interface SyncDaoManager {

    /**
     *
     * Deletes objects locally that could be uploaded to the server
     *
     * @return
     * @throws SQLException
     */
    DBOperationState deleteSyncedObjects() throws SQLException;

    /**
     * Get objects from local storage that needs to be uploaded
     *
     * @return
     * @throws SQLException
     */
    Collection<? extends Synchronizable> getUnsyncedObjects() throws SQLException;

    /**
     *
     * Deletes items that were dropped
     *
     * @return
     * @throws SQLException
     */
    DBOperationState deleteDroppedItems() throws SQLException;

    /**
     * Gets objects that faced problem with the request to the server
     *
     * @return
     * @throws SQLException
     */
    Collection<? extends Synchronizable> getErrorObjects() throws SQLException;

    /**
     * Updates the object state to dropped
     *
     * @param unsyncedObjects
     * @return
     * @throws SQLException
     */
    DBOperationState updateErrorObjectsToDropped(Collection<? extends Synchronizable> unsyncedObjects) throws SQLException;

    /**
     * Called after every upload attempt and again once the attempt loop ends. The service calls it
     * from a method synchronized on the service, so two calls never run at the same time. The
     * result is not checked.
     */
    DBOperationState saveObject(Synchronizable syncObject);
}
