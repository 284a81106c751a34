/*
 * Opens the app's SQLite database through ORMLite, sets up DAOs for the current model classes, and
 * creates, clears or migrates the tables behind them. The constructor runs initDAOs, which fills
 * modelClasses in registration order. onCreate and resetData then walk that same list, so a class
 * whose DAO could not be obtained gets no table and is never cleared. onUpgrade picks a path by
 * the stored schema version: versions 1 to 3 copy rows out of deprecation-package tables, drop
 * those tables, recreate the current ones and save converted objects, while versions 4 and 5 only
 * add columns with raw ALTER TABLE statements. Typed getters wrap getDaoByClass and return null
 * when ORMLite throws while fetching a DAO.
 */
package com.briratro.reveal.driver.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.data.db.dao.AccountDao;
import com.briratro.reveal.driver.data.db.dao.AccountFeatureDao;
import com.briratro.reveal.driver.data.db.dao.AssignmentDao;
import com.briratro.reveal.driver.data.db.dao.BaseDao;
import com.briratro.reveal.driver.data.db.dao.DriverConfigurationDao;
import com.briratro.reveal.driver.data.db.dao.DriverDao;
import com.briratro.reveal.driver.data.db.dao.DriverMetricDao;
import com.briratro.reveal.driver.data.db.dao.LeaderboardMetricDao;
import com.briratro.reveal.driver.data.db.dao.NearbyVehicleDao;
import com.briratro.reveal.driver.data.db.dao.ScorecardEntityDao;
import com.briratro.reveal.driver.data.db.dao.ScorecardMetricDao;
import com.briratro.reveal.driver.data.db.dao.ScorecardMetricDetailDao;
import com.briratro.reveal.driver.data.db.dao.StopDao;
import com.briratro.reveal.driver.data.db.dao.StopStatusDao;
import com.briratro.reveal.driver.data.db.dao.StopStatusHistoryDao;
import com.briratro.reveal.driver.data.db.dao.VehicleDao;
import com.briratro.reveal.driver.data.db.deprecation.model.Driver1;
import com.briratro.reveal.driver.data.db.model.Account;
import com.briratro.reveal.driver.data.db.model.AccountFeature;
import com.briratro.reveal.driver.data.db.model.Assignment;
import com.briratro.reveal.driver.data.db.model.DBModel;
import com.briratro.reveal.driver.data.db.model.Driver;
import com.briratro.reveal.driver.data.db.model.DriverConfiguration;
import com.briratro.reveal.driver.data.db.model.DriverMetric;
import com.briratro.reveal.driver.data.db.model.LeaderBoardMetric;
import com.briratro.reveal.driver.data.db.model.NearbyVehicle;
import com.briratro.reveal.driver.data.db.model.ScorecardEntity;
import com.briratro.reveal.driver.data.db.model.ScorecardMetric;
import com.briratro.reveal.driver.data.db.model.ScorecardMetricDetail;
import com.briratro.reveal.driver.data.db.model.Stop;
import com.briratro.reveal.driver.data.db.model.StopStatus;
import com.briratro.reveal.driver.data.db.model.StopStatusHistory;
import com.briratro.reveal.driver.data.db.model.Vehicle;
import com.briratro.reveal.driver.data.db.model.types.ObjectRowState;
import com.briratro.reveal.driver.data.local.Region;
import com.briratro.reveal.driver.preferences.AppPreferences;
import com.briratro.reveal.driver.preferences.PersistentPrefs;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.field.DataPersisterManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DBHelper extends OrmLiteSqliteOpenHelper {
    private static final String DB_NAME = "briratro_driver.db";
    /**
     * Raising this number makes Android call onUpgrade with the stored version as oldVersion. A
     * database moving up from 6 matches no branch in onUpgrade as written, so its schema is left
     * unchanged there.
     */
    private static final int DB_VERSION = 6;

    /**
     * Holds the model classes in the order createDao first registered them, with no duplicates.
     * onCreate creates the tables and resetData clears them in this order. Only initDAOs fills it,
     * so the list is empty until the constructor has run that method.
     */
    private final LinkedList<Class<? extends DBModel>> modelClasses = new LinkedList<>();

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // Runs before Android can call onCreate, which happens lazily on the first
        // getWritableDatabase or getReadableDatabase call. That way modelClasses is already
        // populated when tables are created.
        initDAOs();
    }

    /**
     * Returns true when all fifteen registrations succeed. A SQLException stops the sequence at
     * the failing class: classes before it stay registered and classes after it are skipped. The
     * constructor does not look at the returned value.
     */
    public boolean initDAOs() {
        try {
            createDao(Driver.class);
            createDao(Vehicle.class);
            createDao(Assignment.class);
            createDao(NearbyVehicle.class);
            createDao(StopStatus.class);
            createDao(Account.class);
            createDao(AccountFeature.class);
            createDao(StopStatusHistory.class);
            createDao(Stop.class);
            createDao(DriverConfiguration.class);
            createDao(DriverMetric.class);
            createDao(ScorecardMetric.class);
            createDao(ScorecardEntity.class);
            createDao(ScorecardMetricDetail.class);
            createDao(LeaderBoardMetric.class);

            return true;

        } catch (SQLException e) {
            Logger.e("Failed to initialize one or more DAOs: please check DB configuration.", e);
            return false;
        }
    }

    /**
     * Deletes the rows of each registered table but keeps the schema. The first failing table
     * aborts the loop with a RuntimeException. Tables earlier in the list are left already
     * emptied, and later ones are left untouched.
     */
    public void resetData() {
        for (Class<? extends DBModel> model : modelClasses) {
            try {
                TableUtils.clearTable(connectionSource, model);
            } catch (SQLException e) {
                Logger.e("Failed to clear database.", e);
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // Registers the custom date-time persister before any table is built, so ORMLite can map
        // the fields that use it. onUpgrade repeats the call because on an existing database that
        // method runs instead of this one.
        DataPersisterManager.registerDataPersisters(DateTimePersister.getSingleton());
        try {
            for (Class<? extends DBModel> model : modelClasses) {
                // createTableIfNotExists lets this run against a database that already holds some
                // of these tables without failing on them.
                TableUtils.createTableIfNotExists(connectionSource, model);
            }
        } catch (SQLException e) {
            Logger.e("Failed to create main database: please check DB configuration.", e);
            // Rethrowing unchecked makes opening the database fail instead of returning with
            // tables missing.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        DataPersisterManager.registerDataPersisters(DateTimePersister.getSingleton());
        try {
            Logger.i("DBHelper.onUpgrade %s", "onUpgrade");

            // At most one branch runs, and versions outside 1 to 5 run none. For example,
            // oldVersion 3 migrates the driver table from its deprecation-package model and then
            // runs upgradeOldModel, while oldVersion 5 only adds the vin column to the vehicle and
            // nearby_vehicle tables. Drivers are migrated before upgradeOldModel because later
            // steps look up drivers by id in the new table.
            if (oldVersion == 1 || oldVersion == 2) {
                upgradeDriverFirstVersion();
                upgradeOldModel();

            } else if (oldVersion == 3) {
                upgradeDriver();
                upgradeOldModel();

            } else if (oldVersion == 4) {
                // Adds userName to driver and two columns to account; the vin lines below follow
                // in the same branch.
                upgradeDriverTable();
                upgradeAccountTable();
                // Version 4 also lacks the columns added in version 5
                addVinToVehicleTable();
                addVinToNearbyVehicleTable();

            } else if (oldVersion == 5) {
                addVinToVehicleTable();
                addVinToNearbyVehicleTable();
            }
        } catch (SQLException e) {
            Logger.e("DBHelper.onUpgrade(): Can't onUpgrade databases", e);
            // The SQLException leaves onUpgrade as a RuntimeException, so the database open fails
            // instead of returning normally. Exceptions of other types pass through this catch
            // unchanged.
            throw new RuntimeException(e);
        }
    }

    /**
     * Migrates accounts, driver configuration and metrics, stops, and vehicles with their data. It
     * then replaces five tables whose rows are not carried over: each is dropped and recreated
     * empty from the current model. upgradeStops and upgradeVehicles look up already migrated
     * drivers by id, which is why onUpgrade migrates drivers before calling this.
     */
    private void upgradeOldModel() throws SQLException {
        upgradeAccountConfiguration();

        upgradeDriverConfiguration();
        upgradeStops();
        upgradeVehicles();

        // Passing true to dropTable ignores errors such as a missing table, so each of these pairs
        // also succeeds when the old table never existed.
        TableUtils.dropTable(connectionSource, com.briratro.reveal.driver.data.db.deprecation.model.LeaderBoardMetric.class, true);
        TableUtils.createTableIfNotExists(connectionSource, LeaderBoardMetric.class);

        TableUtils.dropTable(connectionSource, com.briratro.reveal.driver.data.db.deprecation.model.NearbyVehicle.class, true);
        TableUtils.createTableIfNotExists(connectionSource, NearbyVehicle.class);

        TableUtils.dropTable(connectionSource, com.briratro.reveal.driver.data.db.deprecation.model.ScorecardEntity.class, true);
        TableUtils.createTableIfNotExists(connectionSource, ScorecardEntity.class);

        TableUtils.dropTable(connectionSource, com.briratro.reveal.driver.data.db.deprecation.model.ScorecardMetric.class, true);
        TableUtils.createTableIfNotExists(connectionSource, ScorecardMetric.class);

        TableUtils.dropTable(connectionSource, com.briratro.reveal.driver.data.db.deprecation.model.ScorecardMetricDetail.class, true);
        TableUtils.createTableIfNotExists(connectionSource, ScorecardMetricDetail.class);
    }

    /**
     * Fetches the DAO through ORMLite's getDao, which caches DAOs per class. It then gives the DAO
     * a back reference to this helper and records the class for onCreate and resetData. A null DAO
     * is skipped without logging, so that class gets no table. The contains check keeps a second
     * initDAOs call from listing a class twice.
     */
    private <T extends DBModel> void createDao(Class<T> modelClass) throws SQLException {
        BaseDao<T> dao = getDao(modelClass);

        if (dao == null) {
            return;
        }

        dao.setDbHelper(this);

        if (!modelClasses.contains(modelClass)) {
            modelClasses.add(modelClass);
        }
    }

    /**
     * Returns the DAO cast to whatever BaseDao subtype the caller's variable asks for. Because the
     * cast is unchecked and erased, a DAO of another type fails with ClassCastException at the
     * call site rather than here. When ORMLite throws, the error is logged with the class name and
     * null is returned.
     */
    @SuppressWarnings("unchecked")
    public <DAO extends BaseDao<M>, M extends DBModel> DAO getDaoByClass(Class<M> modelClass) {
        BaseDao<M> dao = null;

        try {
            dao = getDao(modelClass);

        } catch (SQLException e) {
            Logger.e("Failed to retrieve DAO with the following class: %s.", e, modelClass.getCanonicalName());
        }

        return (DAO) dao;
    }

    /**
     * Each typed getter below passes its model class to getDaoByClass and depends on ORMLite
     * producing a DAO of the declared return type for it. They return null under the same
     * condition as getDaoByClass.
     */
    public DriverDao getDriverDao() {
        return getDaoByClass(Driver.class);
    }

    public VehicleDao getVehicleDao() {
        return getDaoByClass(Vehicle.class);
    }

    public AssignmentDao getAssignmentDao() {
        return getDaoByClass(Assignment.class);
    }

    public NearbyVehicleDao getNearbyVehicleDao() {
        return getDaoByClass(NearbyVehicle.class);
    }

    public StopStatusDao getStopStatusDao() {
        return getDaoByClass(StopStatus.class);
    }

    public AccountDao getAccountDao() {
        return getDaoByClass(Account.class);
    }

    public AccountFeatureDao getAccountFeatureDao() {
        return getDaoByClass(AccountFeature.class);
    }

    public StopStatusHistoryDao getStopStatusHistoryDao() {
        return getDaoByClass(StopStatusHistory.class);
    }

    public StopDao getStopDao() {
        return getDaoByClass(Stop.class);
    }

    public DriverConfigurationDao getDriverConfigurationDao() {
        return getDaoByClass(DriverConfiguration.class);
    }

    public DriverMetricDao getDriverMetricDao() {
        return getDaoByClass(DriverMetric.class);
    }

    public ScorecardMetricDao getScorecardMetricDao() {
        return getDaoByClass(ScorecardMetric.class);
    }

    public ScorecardMetricDetailDao getScorecardMetricDetailDao() {
        return getDaoByClass(ScorecardMetricDetail.class);
    }

    public LeaderboardMetricDao getLeaderboardMetricDao() {
        return getDaoByClass(LeaderBoardMetric.class);
    }

    public ScorecardEntityDao getScorecardEntityDao() {
        return getDaoByClass(ScorecardEntity.class);
    }

    /*
     * For migration mode only: code below works with the deprecated models
     */

    private void upgradeAccountConfiguration() throws SQLException {
        // Deprecation-package DAOs are fetched through getDaoByClass without going through
        // createDao, so they never enter modelClasses and onCreate and resetData never touch their
        // tables.
        BaseDao<com.briratro.reveal.driver.data.db.deprecation.model.Account> accountDeprecatedDAO = getDaoByClass(com.briratro.reveal.driver.data.db.deprecation.model.Account.class);
        // Both old tables are read fully into memory before either is dropped. Dropping first
        // would lose the rows.
        List<com.briratro.reveal.driver.data.db.deprecation.model.Account> oldAccounts = accountDeprecatedDAO.getAll();

        BaseDao<com.briratro.reveal.driver.data.db.deprecation.model.AccountFeature> accountFeatureDeprecatedDAO = getDaoByClass(com.briratro.reveal.driver.data.db.deprecation.model.AccountFeature.class);
        List<com.briratro.reveal.driver.data.db.deprecation.model.AccountFeature> oldAccountFeatures = accountFeatureDeprecatedDAO.getAll();

        TableUtils.dropTable(connectionSource, com.briratro.reveal.driver.data.db.deprecation.model.Account.class, true);
        TableUtils.dropTable(connectionSource, com.briratro.reveal.driver.data.db.deprecation.model.AccountFeature.class, true);
        TableUtils.createTableIfNotExists(connectionSource, Account.class);
        TableUtils.createTableIfNotExists(connectionSource, AccountFeature.class);

        // Accounts are saved one at a time before any feature is written, so each feature's
        // account id refers to a row already in the new table.
        for (com.briratro.reveal.driver.data.db.deprecation.model.Account oldAccount : oldAccounts) {
            Account newAccount = new Account();
            newAccount.setId(oldAccount.getId());
            newAccount.setLastUpdateStopStatus(oldAccount.getLastUpdateStopStatus());
            newAccount.setLastUpdateVehicle(oldAccount.getLastUpdateVehicle());
            newAccount.setVehicleLimitExceeded(oldAccount.isVehicleLimitExceeded());

            getAccountDao().save(newAccount);
        }

        List<AccountFeature> newAccountFeatures = new ArrayList<>();
        for (com.briratro.reveal.driver.data.db.deprecation.model.AccountFeature oldAccountFeature : oldAccountFeatures) {
            // The feature keeps only a stub Account holding the old id. A feature with no account
            // gets null and is saved without one.
            com.briratro.reveal.driver.data.db.model.Account account = (oldAccountFeature.getAccount() != null)
                    ? new com.briratro.reveal.driver.data.db.model.Account(oldAccountFeature.getAccount().getId()) : null;

            AccountFeature accountFeature = new AccountFeature(account, oldAccountFeature.getName(), oldAccountFeature.isEnabled());
            newAccountFeatures.add(accountFeature);

        } // for

        // Features are collected first and written with a single saveAll, unlike the per-row
        // account saves above.
        getAccountFeatureDao().saveAll(newAccountFeatures);
    }

    /* Upgrade from DB versions 1 and 2 */
    private void upgradeDriverFirstVersion() throws SQLException {
        // Reads the Driver1 rows, maps each to a current Driver, and moves its credentials and
        // region into PersistentPrefs. It then drops Driver1, creates the driver table and saves
        // all drivers at once. Example: a Driver1 with id 42 and account id 7 becomes a Driver
        // with id 42 whose account is a stub Account(7), and its guid and auth token are stored
        // for driver 42.
        List<Driver> newDrivers = new ArrayList<>();

        List<Driver1> oldDrivers = getDaoByClass(Driver1.class).getAll();

        for (Driver1 driver1 : oldDrivers) {
            // Account
            Driver driver = new Driver();
            Account account = new Account(driver1.getAccountId());
            driver.setAccount(account);

            // Driver
            driver.setId(driver1.getId());
            driver.setDriverFirstname(driver1.getDriverFirstname());
            driver.setDriverLastname(driver1.getDriverLastname());
            driver.setLastUpdateStop(driver1.getLastUpdateStop());

            // Update Shared Prefs
            PersistentPrefs.get().setSecurityGuid(driver1.getId(), driver1.getGuid());
            PersistentPrefs.get().setSecurityToken(driver1.getId(), driver1.getAuthToken());

            // The region is read from AppPreferences and copied to PersistentPrefs under the same
            // driver id. A missing region leaves PersistentPrefs unchanged for that driver.
            Region driverRegion = AppPreferences.get().getDriverRegion(driver.getId());
            if (driverRegion != null) {
                PersistentPrefs.get().saveDriverRegion(driver.getId(), driverRegion);
            }

            newDrivers.add(driver);
        }

        // Driver1 is dropped only after the loop, so its rows stay readable throughout. The new
        // table is created before saveAll so the inserts have a target.
        TableUtils.dropTable(connectionSource, Driver1.class, true);
        TableUtils.createTableIfNotExists(connectionSource, Driver.class);
        getDriverDao().saveAll(newDrivers);
    }

    /**
     * Uses the same mapping as upgradeDriverFirstVersion, but for the deprecation-package Driver
     * reached from version 3. Here the region is read from PersistentPrefs itself and saved back
     * under the same id, instead of being taken from AppPreferences.
     */
    private void upgradeDriver() throws SQLException {
        List<Driver> newDrivers = new ArrayList<>();

        List<com.briratro.reveal.driver.data.db.deprecation.model.Driver> oldDrivers = getDaoByClass(com.briratro.reveal.driver.data.db.deprecation.model.Driver.class).getAll();

        for (com.briratro.reveal.driver.data.db.deprecation.model.Driver driver1 : oldDrivers) {
            // Account
            Driver driver = new Driver();
            Account newAccount = new Account(driver1.getAccountId());
            driver.setAccount(newAccount);

            // Driver
            driver.setId(driver1.getId());
            driver.setDriverFirstname(driver1.getDriverFirstname());
            driver.setDriverLastname(driver1.getDriverLastname());
            driver.setLastUpdateStop(driver1.getLastUpdateStop());

            // Update Shared Prefs
            PersistentPrefs.get().setSecurityGuid(driver1.getId(), driver1.getGuid());
            PersistentPrefs.get().setSecurityToken(driver1.getId(), driver1.getAuthToken());

            Region driverRegion = PersistentPrefs.get().getDriverRegion(driver1.getId());
            if (driverRegion != null) {
                PersistentPrefs.get().saveDriverRegion(driver.getId(), driverRegion);
            }

            newDrivers.add(driver);
        }

        TableUtils.dropTable(connectionSource, com.briratro.reveal.driver.data.db.deprecation.model.Driver.class, true);
        TableUtils.createTableIfNotExists(connectionSource, Driver.class);
        getDriverDao().saveAll(newDrivers);
    }

    private void upgradeDriverTable() throws SQLException {
        DriverDao driverDao = getDriverDao();
        // Runs only on the oldVersion 4 path. ADD COLUMN leaves existing drivers with NULL in
        // userName. Running it against a table that already has the column makes SQLite throw,
        // which onUpgrade turns into a RuntimeException.
        driverDao.executeRaw("ALTER TABLE 'driver' ADD COLUMN userName STRING");
    }

    private void upgradeAccountTable() throws SQLException {
        AccountDao accountDao = getAccountDao();
        // Uses two statements because SQLite's ALTER TABLE adds one column per statement. Existing
        // accounts get NULL in both new columns.
        accountDao.executeRaw("ALTER TABLE 'account' ADD COLUMN accountRegionId INTEGER");
        accountDao.executeRaw("ALTER TABLE 'account' ADD COLUMN universalAccountId TEXT");
    }

    private void addVinToVehicleTable() throws SQLException {
        // executeRaw runs the given SQL on the DAO's connection whatever table that DAO maps, so
        // the statement text alone decides which table changes.
        getDriverDao().executeRaw("ALTER TABLE 'vehicle' ADD COLUMN vin STRING");
    }

    private void addVinToNearbyVehicleTable() throws SQLException {
        getDriverDao().executeRaw("ALTER TABLE 'nearby_vehicle' ADD COLUMN vin STRING");
    }

    /**
     * Reads configurations and metrics before dropping either table, recreates both, then saves
     * configurations one by one and metrics in one batch. Each metric gets a fresh
     * DriverConfiguration copied from its old one with the same id, so it points at the
     * configuration saved above. A metric without a configuration is saved with null.
     */
    private void upgradeDriverConfiguration() throws SQLException {
        List<com.briratro.reveal.driver.data.db.deprecation.model.DriverConfiguration> oldDriverConfigurations = getDaoByClass(com.briratro.reveal.driver.data.db.deprecation.model.DriverConfiguration.class).getAll();
        List<com.briratro.reveal.driver.data.db.deprecation.model.DriverMetric> oldDriverMetrics = getDaoByClass(com.briratro.reveal.driver.data.db.deprecation.model.DriverMetric.class).getAll();

        TableUtils.dropTable(connectionSource, com.briratro.reveal.driver.data.db.deprecation.model.DriverConfiguration.class, true);
        TableUtils.createTableIfNotExists(connectionSource, DriverConfiguration.class);
        TableUtils.dropTable(connectionSource, com.briratro.reveal.driver.data.db.deprecation.model.DriverMetric.class, true);
        TableUtils.createTableIfNotExists(connectionSource, DriverMetric.class);

        for (com.briratro.reveal.driver.data.db.deprecation.model.DriverConfiguration oldConfig : oldDriverConfigurations) {
            DriverConfiguration newConfig = new DriverConfiguration();
            newConfig.setId(oldConfig.getId());
            newConfig.setSpeedUnit(oldConfig.getSpeedUnit());
            newConfig.setDateFormat(oldConfig.getDateFormat());
            newConfig.setTimeFormat(oldConfig.getTimeFormat());
            newConfig.setDistanceUnit(oldConfig.getDistanceUnit());
            getDriverConfigurationDao().save(newConfig);
        }

        List<DriverMetric> driverMetrics = new ArrayList<>();
        for (com.briratro.reveal.driver.data.db.deprecation.model.DriverMetric oldDriverMetric : oldDriverMetrics) {
            DriverConfiguration driverConfiguration = null;
            if (oldDriverMetric.getDriverConfiguration() != null) {
                driverConfiguration = new DriverConfiguration();
                driverConfiguration.setId(oldDriverMetric.getDriverConfiguration().getId());
                driverConfiguration.setDistanceUnit(oldDriverMetric.getDriverConfiguration().getDistanceUnit());
                driverConfiguration.setDateFormat(oldDriverMetric.getDriverConfiguration().getDateFormat());
                driverConfiguration.setTimeFormat(oldDriverMetric.getDriverConfiguration().getTimeFormat());
                driverConfiguration.setSpeedUnit(oldDriverMetric.getDriverConfiguration().getSpeedUnit());
            }

            DriverMetric driverMetric = new DriverMetric(driverConfiguration, oldDriverMetric.getMetricType(), oldDriverMetric.isHero());
            driverMetrics.add(driverMetric);
        }

        getDriverMetricDao().saveAll(driverMetrics);
    }

    /**
     * Works in three phases: stop statuses, then stops, then status histories. Each phase reads
     * the old rows, drops the old table, creates the new one and saves the converted rows. The
     * phase order matters because histories look up, by id, the statuses and stops saved in the
     * earlier phases.
     */
    private void upgradeStops() throws SQLException {
        List<StopStatus> newStopStatuses = new ArrayList<>();
        List<com.briratro.reveal.driver.data.db.deprecation.model.StopStatus> oldStopStatuses = getDaoByClass(com.briratro.reveal.driver.data.db.deprecation.model.StopStatus.class).getAll();

        TableUtils.dropTable(connectionSource, com.briratro.reveal.driver.data.db.deprecation.model.StopStatus.class, true);
        TableUtils.createTableIfNotExists(connectionSource, StopStatus.class);

        for (com.briratro.reveal.driver.data.db.deprecation.model.StopStatus oldStopStatus : oldStopStatuses) {
            StopStatus newStopStatus = new StopStatus();

            newStopStatus.setStopStatusType(oldStopStatus.getStopStatusType());
            newStopStatus.setId(oldStopStatus.getId());
            newStopStatus.setObjectRowState(oldStopStatus.getObjectRowState());
            newStopStatus.setStatusCode(oldStopStatus.getStatusCode());
            // The old status held only an account id, so the new one gets a stub Account carrying
            // that id.
            newStopStatus.setAccount(new com.briratro.reveal.driver.data.db.model.Account(oldStopStatus.getAccountId()));

            newStopStatuses.add(newStopStatus);
        }

        getStopStatusDao().saveAll(newStopStatuses);

        List<Stop> newStops = new ArrayList<>();
        List<com.briratro.reveal.driver.data.db.deprecation.model.Stop> oldStops = getDaoByClass(com.briratro.reveal.driver.data.db.deprecation.model.Stop.class).getAll();

        TableUtils.dropTable(connectionSource, com.briratro.reveal.driver.data.db.deprecation.model.Stop.class, true);
        TableUtils.createTableIfNotExists(connectionSource, Stop.class);

        for (com.briratro.reveal.driver.data.db.deprecation.model.Stop oldStop : oldStops) {
            Stop newStop = new Stop();

            newStop.setId(oldStop.getId());
            newStop.setDriverId(oldStop.getDriverId());
            //stopStatus
            StopStatus stopStatus = new StopStatus(oldStop.getStopStatus().getId());
            stopStatus.setAccount(new com.briratro.reveal.driver.data.db.model.Account(oldStop.getStopStatus().getAccountId()));
            stopStatus.setStatusCode(oldStop.getStopStatus().getStatusCode());
            stopStatus.setObjectRowState(oldStop.getStopStatus().getObjectRowState());
            stopStatus.setStopStatusType(oldStop.getStopStatus().getStopStatusType());
            newStop.setStopStatus(stopStatus);

            newStop.setScheduledDateUtc(oldStop.getScheduledDateUTC());
            newStop.setObjectRowState(oldStop.getObjectRowState());
            newStop.setAddressLine1(oldStop.getAddressLine1());
            newStop.setAddressLine2(oldStop.getAddressLine2());
            newStop.setCity(oldStop.getCity());
            newStop.setClientStopId(oldStop.getClientStopId());
            newStop.setCountry(oldStop.getCountry());
            newStop.setDescription(oldStop.getDescription());
            newStop.setLatitude(oldStop.getLatitude());
            newStop.setLongitude(oldStop.getLongitude());
            newStop.setOrder(oldStop.getOrder());
            newStop.setLocalOrder(oldStop.getLocalOrder());
            newStop.setPriority(oldStop.getPriority());
            newStop.setState(oldStop.getState());
            newStop.setStatusDateUtc(oldStop.getStatusDateUtc());
            newStop.setZipCode(oldStop.getZipCode());

            newStops.add(newStop);
        }
        getStopDao().saveAll(newStops);

        List<StopStatusHistory> newStopStatusHistories = new ArrayList<>();
        List<com.briratro.reveal.driver.data.db.deprecation.model.StopStatusHistory> oldHistories = getDaoByClass(com.briratro.reveal.driver.data.db.deprecation.model.StopStatusHistory.class).getAll();

        TableUtils.dropTable(connectionSource, com.briratro.reveal.driver.data.db.deprecation.model.StopStatusHistory.class, true);
        TableUtils.createTableIfNotExists(connectionSource, com.briratro.reveal.driver.data.db.model.StopStatusHistory.class);

        for (com.briratro.reveal.driver.data.db.deprecation.model.StopStatusHistory oldStopStatusHistory : oldHistories) {
            StopStatusHistory newStopStatusHistory = new StopStatusHistory();
            newStopStatusHistory.setRetryCount(oldStopStatusHistory.getRetryCount());
            newStopStatusHistory.setSyncStatus(oldStopStatusHistory.getSyncStatus());
            // Prefers the driver already migrated into the new table, and falls back to a stub
            // holding only the id. The status and stop below use the same fallback. Example: a
            // history with driverId 5, stopStatusId 9 and stopId 12, where only status 9 exists,
            // gets the saved status 9, a stub driver 5, and a stub stop 12 with driverId 5 and
            // that status.
            Driver driver = getDriverDao().getEntityById(oldStopStatusHistory.getDriverId());
            if (driver == null) {
                driver = new Driver();
                driver.setId(oldStopStatusHistory.getDriverId());
            }
            newStopStatusHistory.setDriver(driver);
            newStopStatusHistory.setStatusDateUtc(oldStopStatusHistory.getStatusDateUtc());

            StopStatus stopStatus = getStopStatusDao().getEntityById(oldStopStatusHistory.getStopStatusId());
            if (stopStatus == null) {
                stopStatus = new StopStatus();
                stopStatus.setId(oldStopStatusHistory.getStopStatusId());
            }
            newStopStatusHistory.setStopStatus(stopStatus);

            Stop stop = getStopDao().getEntityById(oldStopStatusHistory.getStopId());
            if (stop == null) {
                stop = new Stop();
                stop.setId(oldStopStatusHistory.getStopId());
                stop.setDriverId(oldStopStatusHistory.getDriverId());
                stop.setStopStatus(newStopStatusHistory.getStopStatus());
            }
            newStopStatusHistory.setStop(stop);

            newStopStatusHistories.add(newStopStatusHistory);
        }

        getStopStatusHistoryDao().saveAll(newStopStatusHistories);
    }

    /**
     * Vehicles receive the old id, label and row state, null as the fourth constructor argument,
     * and a stub Account built from the old account id.
     */
    private void upgradeVehicles() throws SQLException {
        List<Vehicle> newVehicles = new ArrayList<>();
        List<com.briratro.reveal.driver.data.db.deprecation.model.Vehicle> deprecatedVehicles = getDaoByClass(com.briratro.reveal.driver.data.db.deprecation.model.Vehicle.class).getAll();

        TableUtils.dropTable(connectionSource, com.briratro.reveal.driver.data.db.deprecation.model.Vehicle.class, true);
        TableUtils.createTableIfNotExists(connectionSource, Vehicle.class);

        for (com.briratro.reveal.driver.data.db.deprecation.model.Vehicle deprecatedVehicle : deprecatedVehicles) {
            Vehicle vehicle = new Vehicle(deprecatedVehicle.getId(), deprecatedVehicle.getLabel(), deprecatedVehicle.getObjectRowState(), null);
            vehicle.setAccount(new com.briratro.reveal.driver.data.db.model.Account(deprecatedVehicle.getAccountId()));
            newVehicles.add(vehicle);
        }
        // Vehicles are saved before the assignment loop so that getEntityById below can find them.
        getVehicleDao().saveAll(newVehicles);

        // Assignments depend on the migrated vehicles and drivers
        List<Assignment> newAssignments = new ArrayList<>();
        List<com.briratro.reveal.driver.data.db.deprecation.model.Assignment> deprecatedAssignments = getDaoByClass(com.briratro.reveal.driver.data.db.deprecation.model.Assignment.class).getAll();

        TableUtils.dropTable(connectionSource, com.briratro.reveal.driver.data.db.deprecation.model.Assignment.class, true);
        TableUtils.createTableIfNotExists(connectionSource, Assignment.class);

        for (com.briratro.reveal.driver.data.db.deprecation.model.Assignment deprecatedAssignment : deprecatedAssignments) {
            Assignment assignment = new Assignment();

            assignment.setAccount(new com.briratro.reveal.driver.data.db.model.Account(deprecatedAssignment.getAccountId()));
            Vehicle vehicle = getVehicleDao().getEntityById(deprecatedAssignment.getVehicleId());
            // An assignment whose vehicle id is -1 or matches no saved vehicle gets an INACTIVE
            // placeholder with an empty label and the assignment's account. The placeholder is
            // written at once through DBClientImpl, so it exists before the assignments are saved.
            // Example: vehicleId -1 with accountId 3 yields Vehicle(-1, "", INACTIVE) under
            // account 3.
            if (vehicle == null || deprecatedAssignment.getVehicleId() == -1) {
                vehicle = new Vehicle(deprecatedAssignment.getVehicleId(), "", ObjectRowState.INACTIVE, null);
                vehicle.setAccount(assignment.getAccount());

                DBClientImpl.getInstance().saveDBEntity(vehicle);
            }
            assignment.setVehicle(vehicle);
            Driver driver = getDriverDao().getEntityById(deprecatedAssignment.getDriverId());
            // A missing driver becomes a stub carrying the old driver id and account. This method
            // builds the stub but does not save it separately before the assignments.
            if (driver == null) {
                driver = new Driver();
                driver.setId(deprecatedAssignment.getDriverId());
                driver.setAccount(new com.briratro.reveal.driver.data.db.model.Account(deprecatedAssignment.getAccountId()));
            }
            assignment.setDriver(driver);
            assignment.setAssignmentDateUtc(deprecatedAssignment.getAssignmentDateUtc());
            assignment.setRetryCount(deprecatedAssignment.getRetryCount());
            assignment.setSyncStatus(deprecatedAssignment.getSyncStatus());

            newAssignments.add(assignment);
        }
        // All converted assignments are written in one saveAll after the loop, so nothing from
        // this phase reaches the new table until every row has been mapped.
        getAssignmentDao().saveAll(newAssignments);
    }
}
