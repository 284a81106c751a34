/*
 * Routes the app's database reads and writes through one lazily created DBClient singleton. Most
 * public methods use the same bracket: getHelper fetches the DBHelper from DBManager, a
 * type-specific DAO on it does the work, and releaseHelper hands it back before the result
 * returns. Guard clauses that reject null or zero ids return before any helper is fetched, so no
 * release is owed on those paths. Checked SQLExceptions are logged and turned into a FAILURE,
 * NOT_UPDATED, zero, null or empty default. Several methods call others in this class, so helper
 * fetches can nest, each paired with its own release.
 */
package com.briratro.reveal.driver.data.db;

import android.text.TextUtils;

import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.data.db.batch.RemoveSyncedStopStatusHistoryBatch;
import com.briratro.reveal.driver.data.db.dao.NearbyVehicleDao;
import com.briratro.reveal.driver.data.db.dao.StopStatusHistoryDao;
import com.briratro.reveal.driver.data.db.model.Account;
import com.briratro.reveal.driver.data.db.model.AccountFeature;
import com.briratro.reveal.driver.data.db.model.Assignment;
import com.briratro.reveal.driver.data.db.model.DBModel;
import com.briratro.reveal.driver.data.db.model.Driver;
import com.briratro.reveal.driver.data.db.model.DriverConfiguration;
import com.briratro.reveal.driver.data.db.model.DriverMetric;
import com.briratro.reveal.driver.data.db.model.LeaderBoardMetric;
import com.briratro.reveal.driver.data.db.model.NearbyVehicle;
import com.briratro.reveal.driver.data.db.model.ScorecardMetric;
import com.briratro.reveal.driver.data.db.model.ScorecardMetricDetail;
import com.briratro.reveal.driver.data.db.model.Stop;
import com.briratro.reveal.driver.data.db.model.StopStatus;
import com.briratro.reveal.driver.data.db.model.StopStatusHistory;
import com.briratro.reveal.driver.data.db.model.Vehicle;
import com.briratro.reveal.driver.data.db.model.types.MetricType;
import com.briratro.reveal.driver.data.db.model.types.StopStatusType;
import com.briratro.reveal.driver.services.synchronization.SyncStatus;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class DBClientImpl implements DBClient {
    /**
     * Created on the first getInstance call and then returned to every later caller.
     */
    private static DBClient dbClient;
    /**
     * Guards the lazy creation of dbClient, so two threads racing into getInstance cannot each
     * build an instance.
     */
    private static final Object aLock = new Object();

    /**
     * Private so getInstance is the only way to obtain an instance.
     */
    private DBClientImpl() {
    }


    /**
     * Checks and assigns dbClient inside the same lock, so the null test and the creation cannot
     * interleave between threads.
     */
    public static DBClient getInstance() {
        synchronized (aLock) {
            if (dbClient == null) {
                dbClient = new DBClientImpl();
            }
            return dbClient;
        }
    }

    /**
     * Each call must be matched by exactly one releaseHelper call on every path that reached it.
     */
    private DBHelper getHelper() {
        return DBManager.getInstance().getDb();
    }

    /**
     * Returns the helper obtained by getHelper; call it after the DAO work has finished and before
     * returning the result.
     */
    private void releaseHelper() {
        DBManager.getInstance().releaseDb();
    }

    @Override
    public <MODEL extends DBModel> DBOperationState saveDBEntity(MODEL entity) {
        // The DAO is chosen from the entity's runtime class, so a subclass instance is routed to
        // the DAO registered for that subclass.
        DBOperationState result = getHelper().getDaoByClass((Class<MODEL>) entity.getClass()).save(entity);
        releaseHelper();
        return result;
    }

    @Override
    public <MODEL extends DBModel> DBOperationState saveDBEntityCollection(
            Collection<MODEL> entityCollection) {
        // The collection must be non-null: isEmpty is called on it after the helper has already
        // been fetched.
        DBHelper dbHelper = getHelper();
        DBOperationState result = DBOperationState.FAILURE;
        // An empty collection reports FAILURE, because there is no element to choose a DAO from.
        // Callers such as updateNearbyVehicles pass that FAILURE straight back to their own
        // callers.
        if (entityCollection.isEmpty()) {
            releaseHelper();
            return result;
        }
        // The first element's class selects the DAO for the whole collection, so every element is
        // expected to be of that same class.
        MODEL item = entityCollection.iterator().next();
        result = dbHelper.getDaoByClass((Class<MODEL>) item.getClass()).saveAll(entityCollection);
        releaseHelper();
        return result;
    }

    @Override
    public Account getAccount(Long accountId) {
        Account result = getHelper().getAccountDao().getEntityById(accountId);
        releaseHelper();
        return result;
    }

    @Override
    public DBOperationState removeAccountFeatureByAccountId(Long accountId) {
        DBHelper dbHelper = getHelper();
        DBOperationState result = DBOperationState.FAILURE;
        try {
            DeleteBuilder<AccountFeature, Long> deleteBuilder = dbHelper.getAccountFeatureDao().deleteBuilder();
            // Deletes by the accountId column, so only the rows belonging to that one account are
            // removed.
            deleteBuilder.where().eq("accountId", accountId);
            int count = deleteBuilder.delete();
            // Zero deleted rows also yields FAILURE. An account with no stored features, for
            // example, returns FAILURE even though the delete itself ran without error.
            result = (count > 0) ? DBOperationState.SUCCESS : DBOperationState.FAILURE;
        }
        catch (SQLException e) {
            logException(e);
        }
        releaseHelper();
        return result;
    }

    @Override
    public DBOperationState saveAccountFeatures(final Account account,
            final Collection<AccountFeature> entityCollection) {
        DBHelper dbHelper = getHelper();
        // A null account or collection leaves the stored features untouched and reports
        // NOT_UPDATED rather than FAILURE.
        if ((entityCollection == null) || (account == null)) {
            releaseHelper();
            return DBOperationState.NOT_UPDATED;
        }
        DBOperationState result = DBOperationState.FAILURE;

        try {
            // The removal and the save run as one ORMLite batch task on the feature DAO. Each
            // nested call fetches and releases its own helper inside this outer fetch.
            result = dbHelper.getAccountFeatureDao().callBatchTasks(new Callable<DBOperationState>() {
                @Override
                public DBOperationState call() throws SQLException {
                    // The result is ignored because a FAILURE here only means there were no old
                    // rows, which is normal on a first save.
                    removeAccountFeatureByAccountId(account.getId());
                    for (AccountFeature item : entityCollection) {
                        // Links every feature to the given account before the save, so the rows
                        // carry the same accountId that the removal above deletes by.
                        item.setAccount(account);
                    }
                    // A failed save throws, so the batch rolls back the removal above. An empty
                    // collection still clears the features.
                    DBOperationState saveState = saveDBEntityCollection(entityCollection);
                    if (saveState == DBOperationState.FAILURE && !entityCollection.isEmpty()) {
                        throw new SQLException("Saving account features failed");
                    }
                    return saveState;
                }
            });
        }
        catch (SQLException e) {
            logException(e);
        }
        releaseHelper();
        return result;
    }

    @Override
    public DBOperationState saveAssignment(Assignment assignment) {
        DBHelper dbHelper = getHelper();
        DBOperationState result = DBOperationState.FAILURE;
        // Pre-setting result to FAILURE has no effect; the DAO's own state is what is returned.
        result = dbHelper.getAssignmentDao().save(assignment);
        releaseHelper();
        return result;
    }

    @Override
    public Assignment getAssignment(Long assignmentId) {
        Assignment result = getHelper().getAssignmentDao().getEntityById(assignmentId);
        releaseHelper();
        return result;
    }

    @Override
    public List<Assignment> getUnsyncedAssignments() {
        // Rows whose status is UNKNOWN are treated as still needing sync, together with UNSYNCED
        // ones.
        List<Assignment> result = getHelper().getAssignmentDao().getAssignmentCollectionByStatus(
                SyncStatus.UNSYNCED, SyncStatus.UNKNOWN);
        releaseHelper();
        return result;
    }

    @Override
    public List<Assignment> getSyncedAssignments() {
        List<Assignment> result = getHelper().getAssignmentDao().getAssignmentCollectionByStatus(
                SyncStatus.SYNCED);
        releaseHelper();
        return result;
    }

    @Override
    public Assignment getLastAssignmentForVehicle(Long vehicleId) {
        // Looks up the most recent assignment by the vehicleId column; getLastAssignmentForDriver
        // does the same by driverId.
        Assignment result = getHelper().getAssignmentDao()
                .getLastAssignmentByField("vehicleId", vehicleId);
        releaseHelper();
        return result;
    }

    @Override
    public Assignment getLastAssignmentForDriver(Long driverId) {
        Assignment result = getHelper().getAssignmentDao()
                .getLastAssignmentByField("driverId", driverId);
        releaseHelper();
        return result;
    }

    @Override
    public DBOperationState removeAssignment(Assignment assignment) {
        DBHelper dbHelper = getHelper();
        DBOperationState result = DBOperationState.FAILURE;
        try {
            int count = dbHelper.getAssignmentDao().delete(assignment);
            // Deleting an assignment that is no longer stored removes zero rows and so reports
            // FAILURE.
            result = (count > 0) ? DBOperationState.SUCCESS : DBOperationState.FAILURE;
        }
        catch (SQLException e) {
            logException(e);
        }
        releaseHelper();
        return result;
    }

    @Override
    public DBOperationState removeAssignmentById(Long assignmentId) {
        DBHelper dbHelper = getHelper();
        DBOperationState result = DBOperationState.FAILURE;
        try {
            // Deletes by primary key; an id that matches no row gives a count of 0 and therefore
            // FAILURE.
            int count = dbHelper.getAssignmentDao().deleteById(assignmentId);
            result = (count > 0) ? DBOperationState.SUCCESS : DBOperationState.FAILURE;
        }
        catch (SQLException e) {
            logException(e);
        }
        releaseHelper();
        return result;
    }

    @Override
    public DBOperationState removeAssignmentCollection(Collection<Assignment> assignmentCollection) {
        DBOperationState result = getHelper().getAssignmentDao().removeAll(assignmentCollection);
        releaseHelper();
        return result;
    }

    @Override
    public DBOperationState removeSyncedAssignments() {
        DBOperationState result = getHelper().getAssignmentDao().deleteSyncedAssignments();
        releaseHelper();
        return result;
    }

    @Override
    public long getCountPendingAssignmentsByDriver(long driverId) {
        // Stays 0 when the DAO throws, so a query error looks the same to the caller as having no
        // pending assignments.
        long result = 0;
        DBHelper dbHelper = getHelper();
        try {
            result = dbHelper.getAssignmentDao().getCountPendingAssignmentsByDriver(driverId);
        }
        catch (SQLException e) {
            logException(e);
        }
        releaseHelper();
        return result;
    }

    @Override
    public Driver getDriver(Long driverId) {
        Driver driver = getHelper().getDriverDao().getEntityById(driverId);
        releaseHelper();
        return driver;
    }

    @Override
    public DBOperationState updateLastUpdateStopForDrivers(Long stopId) {
        DBOperationState result = DBOperationState.NOT_UPDATED;
        // Whatever the DAO returns replaces the initial NOT_UPDATED.
        result = getHelper().getDriverDao().updateLastUpdateStopForDrivers(stopId);
        releaseHelper();
        return result;
    }

    @Override
    public DriverConfiguration getDriverConfiguration(Long driverId) {
        DriverConfiguration result = null;
        DBHelper dbHelper = getHelper();
        try {
            // Queries by primary key with the driver id, so the configuration row is keyed by the
            // driver. Null is returned when no row exists or the query fails.
            result = dbHelper.getDriverConfigurationDao().queryForId(driverId);
        }
        catch (SQLException e) {
            logException(e);
        }
        releaseHelper();
        return result;
    }

    @Override
    public DBOperationState saveDriverConfiguration(DriverConfiguration driverConfiguration) {
        // Fetches a helper for the whole call, while saveDBEntity fetches and releases its own
        // inside it. The releaseHelper below balances this outer fetch only.
        getHelper();
        DBOperationState operationState = saveDBEntity(driverConfiguration);
        releaseHelper();
        return operationState;
    }

    @Override
    public DBOperationState deleteDriverMetricsByDriverId(Long driverId) {
        // The helper is fetched before the try block, so it is released on both the success and
        // the exception path.
        DeleteBuilder<DriverMetric, Long> deleteBuilder = getHelper().getDriverMetricDao().deleteBuilder();
        DBOperationState operationState = DBOperationState.FAILURE;
        try {
            deleteBuilder.where().eq("driverId", driverId);
            int count = deleteBuilder.delete();
            // As with account features, having no metrics to delete reports FAILURE.
            operationState = count > 0 ? DBOperationState.SUCCESS : DBOperationState.FAILURE;
        }
        catch (SQLException e) {
            logException(e);
        }
        releaseHelper();
        return operationState;
    }

    @Override
    public Collection<Stop> getDriverStops(Long driverId) {
        List<Stop> stopsList;
        // A null or 0 id is treated as "no driver" and returns an empty list without touching the
        // database.
        if (driverId == null || driverId.equals(0L)) {
            stopsList = Collections.emptyList();
        } else {
            DBHelper dbHelper = getHelper();
            try {
                // The ordering of the stops is decided inside the stop DAO.
                stopsList = dbHelper.getStopDao().getOrderedStops(driverId);
            } catch (SQLException exception) {
                // A query error is reported to the caller as an empty list, the same result as a
                // driver with no stops.
                stopsList = Collections.emptyList();
                logException(exception);
            }
            releaseHelper();
        }
        return stopsList;
    }

    @Override
    public Collection<Stop> getDriverStops(Driver driver) {
        // A null driver yields null, not the empty list that the id overload returns for a missing
        // id.
        return driver == null ? null : getDriverStops(driver.getId());
    }

    @Override
    public DBOperationState removeDriverStops(Long driverId) {
        // Stays NOT_UPDATED for a null or 0 driver id; the helper is fetched and released only
        // inside the guard.
        DBOperationState state = DBOperationState.NOT_UPDATED;
        if (driverId != null && !driverId.equals(0L)) {
            state = getHelper().getStopDao().deleteStops(driverId);
            releaseHelper();
        }
        return state;
    }

    @Override
    public DBOperationState removeDriverStops(Driver driver) {
        // A null driver maps to NOT_UPDATED, matching the id overload's result for a missing id.
        return driver == null ? DBOperationState.NOT_UPDATED : removeDriverStops(driver.getId());
    }

    @Override
    public DBOperationState saveStops(Collection<Stop> stops, Long driverId) {
        DBOperationState operationState = DBOperationState.FAILURE;
        DBHelper dbHelper = getHelper();
        // The driver id is passed through so the DAO can attach the stops to that driver.
        operationState = dbHelper.getStopDao().saveStops(stops, driverId);
        releaseHelper();
        return operationState;
    }

    @Override
    public Collection<Stop> getCompletedStops(Driver driver) {
        Collection<Stop> result = Collections.emptyList();
        // The empty default is always overwritten by the DAO result.
        result = getHelper().getStopDao().getCompletedStops(driver);
        releaseHelper();
        return result;
    }

    @Override
    public Collection<Stop> getIncompletedStops(Driver driver) {
        Collection<Stop> result = Collections.emptyList();
        result = getHelper().getStopDao().getIncompleteStops(driver);
        releaseHelper();
        return result;
    }

    @Override
    public StopStatus getStopStatus(Long driverId, Long stopId) {
        StopStatus stopStatus = null;
        // Returns null before fetching a helper, so this early exit owes no releaseHelper.
        if (driverId == null || stopId == null) {
            return stopStatus;
        }
        stopStatus = getHelper().getStopStatusDao().getStopStatusForAccount(driverId, stopId);
        releaseHelper();
        return stopStatus;
    }

    @Override
    public StopStatus getStopStatus(Long driverId, StopStatusType stopStatusType) {
        StopStatus stopStatus = null;
        // Both the driver id and the status type must be present; otherwise null comes back
        // without a query.
        if (driverId == null || stopStatusType == null) {
            return stopStatus;
        }
        stopStatus = getHelper().getStopStatusDao()
                .getStopStatusWithType(driverId, stopStatusType);
        releaseHelper();
        return stopStatus;
    }

    @Override
    public Stop getStop(Long stopId) {
        Stop stop = null;
        if (stopId != null) {
            // A null stop id skips the lookup and returns null.
            stop = getHelper().getStopDao().getStop(stopId);
            releaseHelper();
        }
        return stop;
    }

    @Override
    public DBOperationState saveStopStatuses(Collection<StopStatus> statuses, Long accountId) {
        // Does not fetch a helper itself; saveDBEntityCollection does that for the save below.
        for (StopStatus stopStatus : statuses) {
            // Builds an Account carrying only the given id, which is enough to set the account
            // link on each status before saving.
            Account account = new Account(accountId);
            stopStatus.setAccount(account);
            stopStatus.getId();
        }
        // An empty statuses collection returns FAILURE from saveDBEntityCollection without saving
        // anything.
        DBOperationState operationState = saveDBEntityCollection(statuses);
        return operationState;
    }

    @Override
    public Collection<StopStatusHistory> getUnsyncedStopStatusCollection() {
        List<StopStatusHistory> result = getHelper().getStopStatusHistoryDao()
                .getStopStatusHistoryByStatus(SyncStatus.UNSYNCED, SyncStatus.UNKNOWN);
        releaseHelper();
        return result;
    }

    @Override
    public Collection<StopStatusHistory> getSyncedStopStatusCollection() {
        List<StopStatusHistory>  result = getHelper().getStopStatusHistoryDao()
                .getStopStatusHistoryByStatus(SyncStatus.SYNCED);
        releaseHelper();
        return result;
    }

    @Override
    public DBOperationState removeSyncedStopStatusHistory() {
        DBOperationState result = DBOperationState.FAILURE;
        StopStatusHistoryDao dao = getHelper().getStopStatusHistoryDao();
        try {
            // The batch object receives the same DAO it runs on, so its deletes execute inside
            // this DAO's batch call.
            result = dao.callBatchTasks(new RemoveSyncedStopStatusHistoryBatch(dao));
        }
        catch (SQLException e) {
            logException(e);
        }
        releaseHelper();
        return result;
    }

    @Override
    public DBOperationState removePendingStopStatusHistory(Long driverId, Stop stop) {
        DBOperationState result = DBOperationState.NOT_UPDATED;
        // Requires a non-zero driver id and a stop that has an id; anything else returns
        // NOT_UPDATED without a query.
        if ((driverId != null && !driverId.equals(0L)) && (stop != null && stop.getId() != null)) {
            result = getHelper().getStopStatusHistoryDao()
                    .deletePendingStopStatusHistoryList(driverId, stop.getId());
            releaseHelper();
        }
        return result;
    }

    @Override
    public DBOperationState markPendingStopStatusHistoryAsUnsynced(Long driverId, Stop stop) {
        DBOperationState result = DBOperationState.NOT_UPDATED;
        if ((driverId != null && !driverId.equals(0L)) && (stop != null && stop.getId() != null)) {
            // Uses the same guard as removePendingStopStatusHistory and asks the DAO to switch
            // that stop's held rows to unsynced.
            result = getHelper().getStopStatusHistoryDao()
                    .updateHoldSyncToUnsynced(driverId, stop.getId());
            releaseHelper();
        }
        return result;
    }

    @Override
    public StopStatusHistory getLastStopHistoryItemForDriver(Long driverId) {
        // Picks the latest history row by the driverId column; the stop variant below does the
        // same by stopId.
        StopStatusHistory stopStatusHistory = getHelper().getStopStatusHistoryDao()
                .getLastHistoryItemByField("driverId", driverId);
        releaseHelper();
        return stopStatusHistory;
    }

    @Override
    public StopStatusHistory getLastStopHistoryItemForStop(Long stopId) {
        StopStatusHistory stopStatusHistory = getHelper().getStopStatusHistoryDao()
                .getLastHistoryItemByField("stopId", stopId);
        releaseHelper();
        return stopStatusHistory;
    }

    @Override
    public Long getDriverPendingStopStatusHistoryCount(Long driverId) {
        Long result = 0L;
        // A null or 0 driver id returns 0 without a query.
        if (driverId != null && !driverId.equals(0L)) {
            StopStatusHistoryDao statusHistoryDao = getHelper().getStopStatusHistoryDao();
            result = statusHistoryDao.getCountPendingStopStatusHistoryByDriver(driverId);
            releaseHelper();
        }
        return result;
    }

    @Override
    public Vehicle getVehicle(Long vehicleId) {
        Vehicle vehicle = null;
        // A null or 0 vehicle id returns null, the same result as a vehicle that is not stored.
        if (vehicleId != null && !vehicleId.equals(0L)) {
            vehicle = getHelper().getVehicleDao().getEntityById(vehicleId);
            releaseHelper();
        }
        return vehicle;
    }

    @Override
    public Vehicle getLastAssignedVehicle(Long driverId) {
        Vehicle vehicle = null;
        if (driverId != null && !driverId.equals(0L)) {
            vehicle = getHelper().getVehicleDao().getLastAssignedVehicle(driverId);
            releaseHelper();
        }
        return vehicle;
    }

    @Override
    public Collection<Vehicle> getRecentAssignedVehicles(Long driverId) {
        // Uses a default limit of 10 recent vehicles.
        return getRecentAssignedVehicles(driverId, 10);
    }

    @Override
    public Collection<Vehicle> getRecentAssignedVehicles(Long driverId, Integer limit) {
        // The limit must be non-null, because it is unboxed here; for example, a limit of 10
        // reaches the DAO as 10L.
        Collection<Vehicle> result = getHelper().getVehicleDao().getRecentVehicles(driverId, (long) limit.intValue());
        releaseHelper();
        return result;
    }

    @Override
    public Collection<Vehicle> getVehiclesCollectionForAccount(Long accountId) {
        Collection<Vehicle> result = Collections.emptyList();
        // Any missing or 0 account id gives an empty collection instead of querying.
        if (accountId != null && !accountId.equals(0L)) {
            result = getHelper().getVehicleDao().getVehiclesForAccount(accountId);
            releaseHelper();
        }
        return result;
    }

    @Override
    public Collection<Vehicle> getVehiclesForAccount(Long accountId, String search) {
        Collection<Vehicle> result = Collections.emptyList();
        // A null or empty search string (TextUtils.isEmpty) also returns an empty collection, so
        // this never lists every vehicle of an account.
        if ((accountId != null) && (!accountId.equals(0L) && (!TextUtils.isEmpty(search)))) {
            result = getHelper().getVehicleDao().getVehiclesForAccount(accountId, search);
            releaseHelper();
        }
        return result;
    }

    @Override
    public DBOperationState updateNearbyVehicles(Collection<NearbyVehicle> nearbyVehicles) {
        DBHelper dbHelper = getHelper();
        DBOperationState state = DBOperationState.NOT_UPDATED;
        NearbyVehicleDao nearbyVehicleDao = dbHelper.getNearbyVehicleDao();
        try {
            // Clears the table first, so the saved collection fully replaces the old nearby
            // vehicles. If nearbyVehicles is empty, the table stays empty and FAILURE is reported.
            nearbyVehicleDao.clearTable();
            state = saveDBEntityCollection(nearbyVehicles);
        }
        catch (SQLException e) {
            // When clearing throws, the save is skipped and the result stays NOT_UPDATED.
            logException(e);
        }
        releaseHelper();
        return state;
    }

    @Override
    public DBOperationState saveVehicles(List<Vehicle> vehicles, long driverId) {
        DBOperationState state = DBOperationState.FAILURE;
        DBHelper dbHelper = getHelper();
        // The driver id is handed to the DAO together with the vehicles.
        state = dbHelper.getVehicleDao().saveVehicles(vehicles, driverId);
        releaseHelper();
        return state;
    }

    @Override
    public Collection<NearbyVehicle> getSortedNearbyVehicles(Long driverId) {
        Collection<NearbyVehicle> result = Collections.emptyList();
        if ((driverId != null) && (!driverId.equals(0L))) {
            // Sorting is done inside the nearby vehicle DAO; a null or 0 driver id returns an
            // empty collection.
            result = getHelper().getNearbyVehicleDao().getSortedNearbyVehicles(driverId);
            releaseHelper();
        }
        return result;
    }

    @Override
    public Collection<ScorecardMetric> getScorecardMetricsByDriver(Driver driver) {
        // The driver must be non-null, because its id is read without a check.
        return getScorecardMetricsByDriverId(driver.getId());
    }

    @Override
    public Collection<ScorecardMetric> getScorecardMetricsByDriverId(Long driverId) {
        Collection<ScorecardMetric> result = Collections.emptyList();
        if ((driverId != null) && (!driverId.equals(0L))) {
            // Returns an empty collection for a null or 0 driver id instead of querying.
            result = getHelper().getScorecardMetricDao().getByDriverId(driverId);
            releaseHelper();
        }
        return result;
    }

    @Override
    public ScorecardMetric getScorecardMetricByDriverAndType(Driver driver, MetricType type,
            Boolean isCurrentPeriod) {
        // The driver must be non-null; the lookup is then done by its id.
        return getScorecardMetricByDriverIdAndType(driver.getId(), type, isCurrentPeriod);
    }

    @Override
    public ScorecardMetric getScorecardMetricByDriverIdAndType(Long driverId, MetricType type,
            Boolean isCurrentPeriod) {
        // Unlike most id lookups here, the driver id is passed through without a null or 0 check.
        ScorecardMetric result = getHelper().getScorecardMetricDao()
                .getByDriverIdAndType(driverId, type, isCurrentPeriod);
        releaseHelper();
        return result;
    }

    @Override
    public ScorecardMetricDetail getScorecardMetricDetailByDriverIdAndType(Long driverId,
            MetricType type) {
        // The detail lookup has no current-period flag, unlike
        // getScorecardMetricByDriverIdAndType.
        ScorecardMetricDetail result = getHelper().getScorecardMetricDetailDao()
                .getByDriverIdAndType(driverId, type);
        releaseHelper();
        return result;
    }

    @Override
    public DBOperationState saveLeaderBoardMetrics(Driver driver,
            Collection<LeaderBoardMetric> entities, MetricType metricType) {
        // The driver and metric type are passed to the DAO together with the entities.
        DBOperationState state = getHelper().getLeaderboardMetricDao()
                .saveLeaderBoardMetrics(driver, entities, metricType);
        releaseHelper();
        return state;
    }

    @Override
    public Collection<LeaderBoardMetric> getListByDriverIdAndType(Long driverId,
            MetricType metricType) {
        // Reads the leaderboard rows for one driver and one metric type.
        Collection<LeaderBoardMetric> result = getHelper().getLeaderboardMetricDao()
                .getListByDriverIdAndType(driverId, metricType);
        releaseHelper();
        return result;
    }

    private void logException(Exception e) {
        // Logs the exception message and passes the throwable itself along to Logger.e.
        Logger.e(e.getMessage(), e);
    }

}
