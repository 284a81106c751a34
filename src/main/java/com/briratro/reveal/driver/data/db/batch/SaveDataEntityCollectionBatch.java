/*
 * Callable that writes a collection of entities of one type through a BaseDao, inserting or
 * updating each in iteration order.
 */
package com.briratro.reveal.driver.data.db.batch;

import com.briratro.reveal.driver.data.db.DBOperationState;
import com.briratro.reveal.driver.data.db.dao.BaseDao;
import com.briratro.reveal.driver.data.db.model.DBModel;
import com.briratro.reveal.driver.util.Stringfier;

import java.util.Collection;
import java.util.concurrent.Callable;

/**
 * Batch operation to save entities to DB.
 * <p>
 * Entities must be of same type and supported by the provided dao.
 */
public class SaveDataEntityCollectionBatch<E extends DBModel> implements Callable<DBOperationState> {

    private BaseDao<E> entityDao;
    /**
     * Holds any entity type E despite its name.
     */
    private Collection<E> assignmentCollection;

    public SaveDataEntityCollectionBatch(BaseDao<E> entityDao, Collection<E> assignmentCollection)
            throws IllegalAccessException {

        // Null arguments are rejected with IllegalAccessException, not IllegalArgumentException,
        // so callers must catch that checked type.
        if (entityDao == null || assignmentCollection == null) {
            throw new IllegalAccessException("Can't create SaveDataEntityCollectionBatch with the provided params: " + Stringfier.convertParamsToString(entityDao, assignmentCollection));
        }

        this.entityDao = entityDao;
        this.assignmentCollection = assignmentCollection;
    }

    @Override
    public DBOperationState call() throws Exception {

        // An empty collection reports NOT_UPDATED without touching the DAO.
        if (assignmentCollection.size() == 0) {
            return DBOperationState.NOT_UPDATED;
        }

        for (E assignment : assignmentCollection) {
            // An exception from createOrUpdate stops the loop and propagates; items already
            // written are not rolled back here.
            entityDao.createOrUpdate(assignment);
        }

        return DBOperationState.SUCCESS;
    }
}
