/*
 * Gives the table DAOs a shared layer over ORMLite's BaseDaoImpl with Long ids. Its reads return
 * null, -1 or an empty collection instead of throwing, and its writes report a DBOperationState.
 * Most filtered reads go through getEntitiesWithFilters, which builds an equality WHERE clause
 * joined by AND or OR, can sort it, and returns either the first row or all rows. Errors are
 * caught and passed to logError along with the method name. Subclasses that need other DAOs get a
 * DBHelper from the protected constructor or, once, through setDbHelper.
 */
package com.briratro.reveal.driver.data.db.dao;

import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.data.db.DBHelper;
import com.briratro.reveal.driver.data.db.DBOperationState;
import com.briratro.reveal.driver.data.db.batch.SaveDataEntityCollectionBatch;
import com.briratro.reveal.driver.data.db.model.DBModel;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class BaseDao<T extends DBModel> extends BaseDaoImpl<T, Long> {

    /**
     * Shared with subclasses that reach other DAOs; it stays null unless the protected constructor
     * or setDbHelper sets it.
     */
    protected DBHelper dbHelper;

    protected BaseDao(ConnectionSource connectionSource, Class<T> dataClass, DBHelper dbHelper) throws SQLException {
        super(connectionSource, dataClass);
        this.dbHelper = dbHelper;
    }

    public BaseDao(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Sets the helper only once: a later call, or a null argument, leaves the current value as it
     * is.
     */
    public final void setDbHelper(DBHelper dbHelper) {
        if (this.dbHelper == null && dbHelper != null) {
            this.dbHelper = dbHelper;
        }
    }

    /**
     * Deletes every row of this DAO's table. It returns SUCCESS when the reported count is above
     * zero, NOT_UPDATED otherwise, and FAILURE with a log entry on error.
     */
    public final DBOperationState clearTable() throws SQLException {
        DBOperationState dbOperationState;

        try {
            dbOperationState =
                    (TableUtils.clearTable(this.getConnectionSource(), this.getDataClass()) > 0) ?
                            DBOperationState.SUCCESS :
                            DBOperationState.NOT_UPDATED;
        }
        catch (SQLException ex) {
            dbOperationState = DBOperationState.FAILURE;
            logError(ex, "clearTable");
        }
        return dbOperationState;
    }

    public long getCount() {
        try {
            return this.countOf();
        }
        catch (SQLException ex) {
            logError(ex, "getCount");
        }

        // -1 marks a failed count, which keeps it distinct from an empty table's 0.
        return -1;
    }

    /**
     * Returns null both when no row has the id and when the query fails.
     */
    public final T getEntityById(Long id) {
        T entity = null;
        try {
            entity = queryForId(id);
        }
        catch (SQLException ex) {
            logError(ex, "getEntityById");
        }

        return entity;
    }

    /**
     * Matches any of the values on one field: the field name is repeated once per value, the
     * filters are joined with OR, and the first row is kept. Example: field id with values 3 and 5
     * queries id = 3 OR id = 5. A null field or no values returns null.
     */
    public final T getEntityBySingleField(String field, Object... valuesToFind) {
        if (field == null || valuesToFind == null || valuesToFind.length <= 0) {
            return null;
        }

        String[] fieldNames = new String[valuesToFind.length];
        for (int i = 0; i < fieldNames.length; i++) {
            fieldNames[i] = field;
        }
        return getEntityByFields(fieldNames, valuesToFind, false);
    }

    /**
     * A null AND flag defaults to AND. Returns the first match, or null when the query fails. With
     * no match it also gives null, because the single-result query stores the null it gets back.
     */
    public final T getEntityByFields(String[] fieldNames, Object[] valuesToFind, Boolean criteriaAndClauseForMultipleArgs) {
        T item = null;

        try {
            Collection<T> items = getEntitiesWithFilters(
                    fieldNames,
                    valuesToFind,
                    criteriaAndClauseForMultipleArgs,
                    true);
            if (items.size() > 0) {
                item = items.iterator().next();
            }
        }
        catch (SQLException ex) {
            logError(ex, "getEntityByFields");
        }

        return item;
    }

    /**
     * Works like getEntityByFields but returns all matches, or an empty list on error.
     */
    public final Collection<T> getEntityCollectionByFields(String[] fieldNames, Object[] valuesToFind, Boolean criteriaAndClauseForMultipleArgs) {
        Collection<T> items;

        try {
            items = getEntitiesWithFilters(
                    fieldNames,
                    valuesToFind,
                    criteriaAndClauseForMultipleArgs,
                    false);
        }
        catch (SQLException ex) {
            items = Collections.emptyList();
            logError(ex, "getEntityCollectionByFields");
        }

        return items;
    }

    /**
     * Returns all rows whose field equals any of the values, joined with OR; null or empty input
     * gives an empty list.
     */
    public final Collection<T> getEntityCollectionBySingleField(String field, Object[] valuesToFind) {
        if (field == null || valuesToFind == null || valuesToFind.length == 0) {
            return Collections.emptyList();
        }

        String[] fieldNames = new String[valuesToFind.length];
        for (int i = 0; i < fieldNames.length; i++) {
            fieldNames[i] = field;
        }

        return getEntityCollectionByFields(fieldNames, valuesToFind, false);
    }

    /**
     * Returns every row of the table, or an empty list if the query fails.
     */
    public List<T> getAll() {
        try {
            return queryForAll();
        }
        catch (SQLException e) {
            logError(e, "getAll");
            return Collections.emptyList();
        }
    }

    /**
     * Inserts or updates by id through createOrUpdate. It returns SUCCESS when a row changed,
     * FAILURE when none did or on error, and NOT_UPDATED for null.
     */
    public DBOperationState save(T entity) {
        DBOperationState dbOperationState;

        if (entity == null) {
            dbOperationState = DBOperationState.NOT_UPDATED;
        } else {
            try {
                Dao.CreateOrUpdateStatus createUpdateStatus = createOrUpdate(entity);

                dbOperationState =
                        (createUpdateStatus.getNumLinesChanged() > 0) ? DBOperationState.SUCCESS :
                                DBOperationState.FAILURE;
            } catch (SQLException ex) {
                dbOperationState = DBOperationState.FAILURE;
                logError(ex, "save");
            }
        }

        return dbOperationState;
    }

    public DBOperationState saveAll(Collection<T> entityCollection) {
        try {
            // SaveDataEntityCollectionBatch runs inside callBatchTasks and supplies the state; any
            // exception, not just SQLException, gives FAILURE.
            return callBatchTasks(new SaveDataEntityCollectionBatch<T>(this, entityCollection));
        } catch (Exception ex) {
            logError(ex, "saveAll");
        }

        return DBOperationState.FAILURE;
    }

    public final DBOperationState remove(T entity) {
        DBOperationState dbOperationState;

        // A null or zero id is treated as not stored, so nothing is deleted and NOT_UPDATED is
        // returned.
        if (entity == null || entity.getId() == null || entity.getId() == 0) {
            dbOperationState = DBOperationState.NOT_UPDATED;
        } else {
            try {
                dbOperationState = (delete(entity) > 0) ?
                        DBOperationState.SUCCESS :
                        DBOperationState.NOT_UPDATED;
            } catch (SQLException ex) {
                dbOperationState = DBOperationState.FAILURE;
                logError(ex, "remove");
            }
        }
        return dbOperationState;
    }

    public final DBOperationState removeAll(Collection<T> entityCollection) {
        // Starts as FAILURE so that an exception leaves that value; a delete that removes zero
        // rows gives NOT_UPDATED.
        DBOperationState dbOperationState = DBOperationState.FAILURE;

        if (entityCollection == null || entityCollection.size() == 0) {
            dbOperationState = DBOperationState.NOT_UPDATED;
        } else {

            try {
                dbOperationState = (delete(entityCollection) > 0) ?
                        DBOperationState.SUCCESS :
                        DBOperationState.NOT_UPDATED;
            } catch (SQLException ex) {
                logError(ex, "removeAll");
            }
        }

        return dbOperationState;
    }

    @SuppressWarnings("unchecked")
    protected Collection<T> getEntitiesWithFilters(String[] fieldNames, Object[] valuesToFind, Boolean criteriaAndClauseForMultipleArgs, Boolean findMaxOneResult, String... orderByFields) throws SQLException {

        // Sorts in descending order, because ascendingOrder is passed as false.
        return getEntitiesWithFilters(fieldNames, valuesToFind, criteriaAndClauseForMultipleArgs,
                                      findMaxOneResult, false, orderByFields);
    }

    @SuppressWarnings("unchecked")
    protected Collection<T> getEntitiesWithFilters(String[] fieldNames,
                                                   Object[] valuesToFind,
                                                   Boolean criteriaAndClauseForMultipleArgs,
                                                   Boolean findMaxOneResult,
                                                   Boolean ascendingOrder,
                                                   String... orderByFields) throws SQLException {

        // Returns an empty list when both arrays are missing or empty. Arrays of different lengths
        // skip the query below and also return an empty list.
        if ((fieldNames == null || fieldNames.length == 0) && (valuesToFind == null ||
                (valuesToFind.length == 0))) {
            return Collections.emptyList();
        }
        Collection<T> collection = new ArrayList<T>();
        int filtersNumber = fieldNames.length;
        if(filtersNumber == valuesToFind.length) {
            // defaults values
            if (criteriaAndClauseForMultipleArgs == null) {
                // Null flags default to AND, a single result and descending order.
                criteriaAndClauseForMultipleArgs = true;
            }
            if (findMaxOneResult == null) {
                findMaxOneResult = true;
            }
            if (ascendingOrder == null) {
                ascendingOrder = false;
            }

            QueryBuilder<T, Long> queryBuilder = queryBuilder();

            Where<T, Long> where = queryBuilder.where();

            // they must be equals
            where.eq(fieldNames[0], valuesToFind[0]);
            // The first filter opens the clause and each later one is prefixed by AND or OR, so
            // three fields with OR become f0 = v0 OR f1 = v1 OR f2 = v2.
            if (filtersNumber > 1) {
                for (int i = 1; i < filtersNumber; i++) {
                    if (criteriaAndClauseForMultipleArgs) {
                        where.and();
                    } else {
                        where.or();
                    }
                    where.eq(fieldNames[i], valuesToFind[i]);
                }
            }

            // Each order field is applied in turn, all in the same direction.
            if (orderByFields != null && orderByFields.length > 0) {
                for(String orderByField : orderByFields) {
                    queryBuilder.orderBy(orderByField, ascendingOrder);
                }
            }

            // queryForFirst yields null when nothing matches, and that null is added, so the
            // result then holds one null element instead of being empty.
            if (findMaxOneResult) {
                T entityFound = queryBuilder.queryForFirst();
                collection.add(entityFound);
            } else {
                collection.addAll(queryBuilder.query());
            }
        }
        return collection;
    }

    /**
     * Logs through the app Logger with the exception, the caller's method name and this subclass's
     * simple name.
     */
    protected void logError(final Exception ex, final String message) {

        Logger.e("%s.%s(): Failed", ex, message, getClass().getSimpleName());
    }
}
