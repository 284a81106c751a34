/*
 * Writes the app's database file the way an older app version left it, then reads it back through
 * the app's own access path. A local OrmLite open helper creates the chosen model tables at a
 * fixed version, raw rows are inserted, and the helper is closed. DBClientImpl then opens the file
 * through DBManager, so the app's helper sees the old version and upgrades it. The assertions read
 * the kept rows and the version. setUp deletes the file and starts the app singletons in order.
 * Each private helper acquires the database from DBManager and releases it in finally, so the
 * instance count can return to zero.
 */
package com.briratro.reveal.driver.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.briratro.reveal.driver.data.db.model.Account;
import com.briratro.reveal.driver.data.db.model.Driver;
import com.briratro.reveal.driver.data.db.model.DriverConfiguration;
import com.briratro.reveal.driver.data.db.model.Stop;
import com.briratro.reveal.driver.data.db.model.StopStatus;
import com.briratro.reveal.driver.data.db.model.Vehicle;
import com.briratro.reveal.driver.data.db.model.types.DistanceUnit;
import com.briratro.reveal.driver.data.db.model.types.SpeedUnit;
import com.briratro.reveal.driver.data.db.model.types.StopStatusType;
import com.briratro.reveal.driver.data.local.Feature;
import com.briratro.reveal.driver.preferences.AppPreferences;
import com.briratro.reveal.driver.preferences.PersistentPrefs;
import com.briratro.reveal.driver.region.RegionData;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Upgrade: a database written by an older app version (tables built by the deprecation models
 * with ORMLite at that version) is opened the way the app opens it, through DBManager and
 * DBClientImpl; DBHelper.onUpgrade moves it to version 6 and the rows it says it keeps are there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBUpgradeTest {

    /**
     * OldDatabase creates the file under this name, and the test expects the app's helper to open
     * this same file.
     */
    private static final String DB_NAME = "briratro_driver.db";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // With no file on disk, the first getWritableDatabase calls OldDatabase.onCreate and
        // stamps the requested version, so no state leaks in from an earlier test.
        app.deleteDatabase(DB_NAME);
        // The start-up order of DriverApp.onCreate: the upgrade of versions 1 to 3 reads regions
        // and writes the old credentials to the preferences.
        RegionData.init(app);
        DBManager.init(app);
        AppPreferences.init(app);
        PersistentPrefs.init(app);
    }

    @After
    public void tearDown() {
        // Releases every instance still acquired, including any left by a failed assertion, so the
        // next test starts with none open.
        DBManager manager = DBManager.getInstance();
        while (manager.getDbInstanceCount() > 0) {
            manager.releaseDb();
        }
    }

    /** Version 3: every table from the deprecation models; the driver table of deprecation.Driver. */
    @Test
    public void upgradeFromVersion3KeepsDriversAccountsStopsAndVehicles() throws Exception {
        // Each class becomes one table in OldDatabase.onCreate, created in the order listed.
        OldDatabase old = new OldDatabase(app, 3,
                com.briratro.reveal.driver.data.db.deprecation.model.Driver.class,
                com.briratro.reveal.driver.data.db.deprecation.model.Account.class,
                com.briratro.reveal.driver.data.db.deprecation.model.AccountFeature.class,
                com.briratro.reveal.driver.data.db.deprecation.model.DriverConfiguration.class,
                com.briratro.reveal.driver.data.db.deprecation.model.DriverMetric.class,
                com.briratro.reveal.driver.data.db.deprecation.model.StopStatus.class,
                com.briratro.reveal.driver.data.db.deprecation.model.Stop.class,
                com.briratro.reveal.driver.data.db.deprecation.model.StopStatusHistory.class,
                com.briratro.reveal.driver.data.db.deprecation.model.Vehicle.class,
                com.briratro.reveal.driver.data.db.deprecation.model.Assignment.class,
                com.briratro.reveal.driver.data.db.deprecation.model.LeaderBoardMetric.class,
                com.briratro.reveal.driver.data.db.deprecation.model.NearbyVehicle.class,
                com.briratro.reveal.driver.data.db.deprecation.model.ScorecardEntity.class,
                com.briratro.reveal.driver.data.db.deprecation.model.ScorecardMetric.class,
                com.briratro.reveal.driver.data.db.deprecation.model.ScorecardMetricDetail.class);
        // Opening the new file runs onCreate here, so the file carries version 3 before any rows
        // go in.
        SQLiteDatabase db = old.getWritableDatabase();
        insertVersion3Rows(db);
        // The old helper is closed before the app touches the file, so the app's own helper is the
        // one that opens it and meets version 3.
        old.close();

        DBClient client = DBClientImpl.getInstance();

        // The first client read is what opens the file through DBManager, so the upgrade has run
        // before any value below is checked.
        Driver driver = client.getDriver(7L);
        assertNotNull(driver);
        // The test inserted first and last name as separate columns and expects them back joined
        // by one space.
        assertEquals("Ann Lee", driver.getFullName());
        assertEquals(1234L, driver.getLastUpdateStop());
        assertEquals(Long.valueOf(3L), driver.getAccount().getId());
        // The version is read after the client call, so this shows that this open left the file at
        // 6.
        assertEquals(6, openedVersion());

        Account account = client.getAccount(3L);
        assertNotNull(account);
        assertEquals(55L, account.getLastUpdateStopStatus());
        // The integer 1 inserted into vehicleLimitExceeded is expected to read back as the boolean
        // true.
        assertEquals(true, account.isVehicleLimitExceeded());
        // The feature row is linked only through accountId 3 in account_feature, so this checks
        // that the link survived.
        assertTrue(account.isFeatureEnabled(Feature.FEATURE_STOPS));

        DriverConfiguration configuration = client.getDriverConfiguration(7L);
        assertNotNull(configuration);
        assertEquals(SpeedUnit.fromValue(0), configuration.getSpeedUnit());
        assertEquals(DistanceUnit.KILOMETERS, configuration.getDistanceUnit());
        assertEquals("MM/dd/yyyy", configuration.getDateFormat());

        // The status is looked up by account 3 and type OPEN; id 101 is the row inserted for that
        // pair.
        StopStatus open = client.getStopStatus(3L, StopStatusType.OPEN);
        assertNotNull(open);
        assertEquals(Long.valueOf(101L), open.getId());

        Stop stop = client.getStop(5001L);
        assertNotNull(stop);
        assertEquals("1 Main St", stop.getAddressLine1());
        assertEquals("Back door", stop.getDescription());
        // A tolerance of 1e-9 lets the double make the round trip through SQLite without needing
        // exact equality.
        assertEquals(49.89, stop.getLatitude(), 1e-9);
        assertEquals(2L, stop.getOrder());
        assertTrue(stop.getPriority().isUrgent());
        // The scheduledDateUTC column held raw milliseconds, and they must come back unchanged as
        // a date-time.
        assertEquals(1700000000000L, stop.getScheduledDateUtc().getMillis());
        assertEquals(StopStatusType.OPEN, stop.getStopStatus().getStopStatusType());
        // Driver 7 has exactly one stop, 5001, and its status is OPEN, so the incomplete set holds
        // one entry.
        Collection<Stop> incomplete = client.getIncompletedStops(driver);
        assertEquals(1, incomplete.size());

        Vehicle vehicle = client.getVehicle(900L);
        assertNotNull(vehicle);
        assertEquals("Truck 9", vehicle.getLabel());
        assertEquals(Long.valueOf(3L), vehicle.getAccount().getId());

        // The client's reads and openedVersion each released what they acquired, so the count is
        // back to zero.
        assertEquals(0, DBManager.getInstance().getDbInstanceCount());
    }

    /** Version 5: the current tables without the vin columns, which the upgrade adds. */
    @Test
    public void upgradeFromVersion5AddsVinAndKeepsVehicles() throws Exception {
        // Version 5 starts from the current models, so the vin columns are dropped below to give
        // the older shape.
        OldDatabase old = new OldDatabase(app, 5, DBFirstOpenTest.MODELS);
        SQLiteDatabase db = old.getWritableDatabase();
        db.execSQL("ALTER TABLE `vehicle` DROP COLUMN `vin`");
        db.execSQL("ALTER TABLE `nearby_vehicle` DROP COLUMN `vin`");
        db.execSQL("INSERT INTO `account` (`id`, `vehicleLimitExceeded`) VALUES (?, ?)", new Object[]{3L, 0});
        db.execSQL("INSERT INTO `vehicle` (`id`, `accountId`, `label`, `objectRowState`) VALUES (?, ?, ?, ?)",
                new Object[]{900L, 3L, "Truck 9", "ACTIVE"});
        old.close();

        DBClient client = DBClientImpl.getInstance();
        Vehicle vehicle = client.getVehicle(900L);
        assertNotNull(vehicle);
        assertEquals("Truck 9", vehicle.getLabel());
        // The row existed before the upgrade added vin, and the test expects it to read as an
        // empty string rather than null.
        assertEquals("", vehicle.getVin());

        // Writing and reading the vin back shows the added column is usable by saves, not just
        // present.
        vehicle.setVin("1FTFW1ET5DFC10312");
        assertEquals(DBOperationState.SUCCESS, client.saveDBEntity(vehicle));
        assertEquals("1FTFW1ET5DFC10312", client.getVehicle(900L).getVin());
        assertEquals(6, openedVersion());
        // nearby_vehicle has no rows, so its new column is checked through the schema instead.
        assertTrue(columns("nearby_vehicle").contains("vin"));
    }

    /**
     * Column names follow the version 3 tables. driver_config uses the driver's id 7, which is why
     * getDriverConfiguration(7L) finds the row. The stop points at status 101 and driver 7, tying
     * the rows together.
     */
    private static void insertVersion3Rows(SQLiteDatabase db) {
        db.execSQL("INSERT INTO `driver` (`id`, `driverFirstname`, `driverLastname`, `accountId`, `lastUpdateStop`) VALUES (?, ?, ?, ?, ?)",
                new Object[]{7L, "Ann", "Lee", 3L, 1234L});
        db.execSQL("INSERT INTO `account` (`id`, `lastUpdateStopStatus`, `lastUpdateVehicle`, `vehicleLimitExceeded`) VALUES (?, ?, ?, ?)",
                new Object[]{3L, 55L, 66L, 1});
        db.execSQL("INSERT INTO `account_feature` (`name`, `enabled`, `accountId`) VALUES (?, ?, ?)",
                new Object[]{Feature.FEATURE_STOPS.getName(), 1, 3L});
        db.execSQL("INSERT INTO `driver_config` (`id`, `speedUnit`, `distanceUnit`, `dateFormat`, `timeFormat`) VALUES (?, ?, ?, ?, ?)",
                new Object[]{7L, 0, 9, "MM/dd/yyyy", "h:mm a"});
        db.execSQL("INSERT INTO `stop_status` (`id`, `accountId`, `statusCode`, `statusType`, `objectRowState`) VALUES (?, ?, ?, ?, ?)",
                new Object[]{101L, 3L, "OPEN", StopStatusType.OPEN.getType(), 1});
        db.execSQL("INSERT INTO `stop` (`id`, `driverId`, `clientStopId`, `scheduledDateUTC`, `priority`, `description`, `latitude`, `longitude`, `addressLine1`, `objectRowState`, `stopStatusId`, `order`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{5001L, 7L, "C-1", 1700000000000L, 1, "Back door", 49.89, -97.15, "1 Main St", 1, 101L, 2L});
        db.execSQL("INSERT INTO `vehicle` (`id`, `accountId`, `label`, `objectRowState`) VALUES (?, ?, ?, ?)",
                new Object[]{900L, 3L, "Truck 9", 1});
    }

    /**
     * getDb raises DBManager's instance count; the finally releases it even if getVersion throws.
     */
    private int openedVersion() {
        DBHelper helper = DBManager.getInstance().getDb();
        try {
            return helper.getReadableDatabase().getVersion();
        } finally {
            DBManager.getInstance().releaseDb();
        }
    }

    private List<String> columns(String table) {
        DBHelper helper = DBManager.getInstance().getDb();
        List<String> names = new ArrayList<>();
        try {
            Cursor cursor = helper.getReadableDatabase().rawQuery("PRAGMA table_info(`" + table + "`)", null);
            while (cursor.moveToNext()) {
                names.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            }
            cursor.close();
        } finally {
            DBManager.getInstance().releaseDb();
        }
        return names;
    }

    /** The app's database file as an older app version left it. */
    private static class OldDatabase extends OrmLiteSqliteOpenHelper {
        /**
         * Model classes whose tables onCreate builds, in order.
         */
        private final Class<?>[] tables;

        /**
         * The version passed here is the one SQLite records for the new file, and it is what the
         * app's helper later compares against.
         */
        OldDatabase(Context context, int version, Class<?>... tables) {
            super(context, DB_NAME, null, version);
            this.tables = tables;
        }

        @Override
        public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
            try {
                for (Class<?> table : tables) {
                    TableUtils.createTable(connectionSource, table);
                }
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
            // setUp always deletes the file first, so this helper only ever creates it; an upgrade
            // here would mean stale state, and it fails loudly.
            throw new UnsupportedOperationException();
        }
    }
}
