/*
 * Central table and column names for the local database, kept as interface fields so they are
 * implicitly public static final compile-time constants that DAOs, queries and model annotations
 * can share. Each table has a TABLE_NAME_ entry followed by its column names. Several tables reuse
 * the same column text, such as "driverId" or "accountId", so one string can name columns in
 * different tables.
 */
package com.briratro.reveal.driver.data.db;

public interface DBConsts {

    /**
     * Column names shared by more than one table; ASSIGNMENT_COLUMN_RETRY_COUNT and
     * ASSIGNMENT_COLUMN_SYNC_STATUS below hold the same text as these.
     */
    String BASE_COLUMN_RETRY_COUNT = "retryCount";
    String BASE_COLUMN_ID = "id";
    String BASE_COLUMN_SYNC_STATUS = "syncStatus";
    String BASE_COLUMN_LAST_SYNC = "lastRowSync";

    /**
     * Same text as STOP_COLUMN_ROW_STATE, so either constant addresses the stop table's row-state
     * column.
     */
    String COLUMN_OBJECT_ROW_STATE = "objectRowState";

    String TABLE_NAME_DRIVER = "driver";
    String DRIVER_COLUMN_ACCOUNT_ID = "accountId";
    String DRIVER_COLUMN_DRIVER_ID = "driverId";
    String DRIVER_COLUMN_AUTH_TOKEN = "authToken";
    String DRIVER_COLUMN_LAST_UPDATE_STOP = "lastUpdateStop";

    String TABLE_NAME_STOP = "stop";
    /**
     * The constant name and the stored column text differ, so queries must use the constant to
     * reach the "clientStopId" column.
     */
    String STOP_COLUMN_WORK_ORDER = "clientStopId";
    String STOP_COLUMN_DRIVER_ID = "driverId";
    /**
     * ORDER is an SQL reserved word, so any raw SQL built with this column, or with
     * LEADERBOARD_COLUMN_ORDER, must quote it.
     */
    String STOP_COLUMN_ORDER = "order";
    String STOP_COLUMN_SCHEDULED_DATE_UTC = "scheduledDateUTC";
    String STOP_COLUMN_STATUS_ID = "stopStatusId";
    String STOP_COLUMN_STATUS_DATE_UTC = "statusDateUtc";
    String STOP_COLUMN_LONGITUDE = "longitude";
    String STOP_COLUMN_LATITUDE = "latitude";
    String STOP_COLUMN_ROW_STATE = "objectRowState";

    String TABLE_NAME_ACCOUNT = "account";

    String TABLE_NAME_STOP_STATUS_HISTORY = "stop_status_history";
    String STOP_STATUS_HISTORY_STOP_ID = "stopId";
    String STOP_STATUS_HISTORY_STOP_STATUS_ID = "stopStatusId";
    String STOP_STATUS_HISTORY_DRIVER_ID = "driverId";
    /**
     * Spelled with upper-case UTC, unlike STOP_COLUMN_STATUS_DATE_UTC, so use the constant that
     * matches the table being queried.
     */
    String STOP_STATUS_HISTORY_COLUMN_STATUS_DATE_UTC = "statusDateUTC";
    String STOP_STATUS_HISTORY_COLUMN_SYNC_STATUS = "syncStatus";

    String TABLE_NAME_ACCOUNT_FEATURE = "account_feature";
    String ACCOUNT_FEATURE_COLUMN_ACCOUNT_ID = "accountId";

    String TABLE_NAME_STOP_STATUS = "stop_status";
    String STOP_STATUS_COLUMN_TYPE = "statusType";
    String STOP_STATUS_COLUMN_ACCOUNT_ID = "accountId";

    String TABLE_NAME_ASSIGNMENT = "assignment";
    String ASSIGNMENT_COLUMN_DATE_UTC = "assignmentDateUtc";
    String ASSIGNMENT_COLUMN_ACCOUNT_ID = "accountId";
    String ASSIGNMENT_COLUMN_DRIVER_ID = "driverId";
    String ASSIGNMENT_COLUMN_VEHICLE_ID = "vehicleId";
    String ASSIGNMENT_COLUMN_RETRY_COUNT = "retryCount";
    String ASSIGNMENT_COLUMN_SYNC_STATUS = "syncStatus";

    String TABLE_NAME_VEHICLE = "vehicle";
    String VEHICLE_COLUMN_ACCOUNT_ID = "accountId";
    String VEHICLE_COLUMN_NAME = "label";
    String VEHICLE_COLUMN_VIN = "vin";

    /**
     * The only int here; it is a count rather than a table or column name.
     */
    int SYNC_RETRY_COUNT = 5;

    String TABLE_NAME_DRIVER_CONFIG = "driver_config";

    /**
     * Has no matching TABLE_NAME_ entry in this interface.
     */
    String ACCOUNT_CONFIG_COLUMN_LIMIT = "vehicleLimitExceeded";

    String TABLE_NAME_NEARBY_VEHICLE = "nearby_vehicle";
    String NEARBY_VEHICLE_COLUMN_PROXIMITY = "proximity";

    String TABLE_NAME_NEARBY_VEHICLE_JOURNEY = "nearby_vehicle_journey";

    String TABLE_NAME_SCORECARD_METRIC = "scorecard_metric";
    /**
     * Scorecard tables mix snake_case ("is_hero", "previous_scores") and camelCase column text.
     * This table uses "lastupdated", while the detail and leaderboard tables use "lastUpdate".
     */
    String SCORECARD_METRIC_COLUMN_IS_HERO = "is_hero";
    String SCORECARD_METRIC_COLUMN_DRIVER_ID = "driverId";
    String SCORECARD_METRIC_COLUMN_METRIC_TYPE = "metricType";
    String SCORECARD_METRIC_COLUMN_SCORES = "scores";
    String SCORECARD_METRIC_COLUMN_PREVIOUS_SCORES = "previous_scores";
    String SCORECARD_METRIC_COLUMN_BENCHMARK = "benchmark";
    String SCORECARD_METRIC_COLUMN_LASTUPDATED = "lastupdated";

    String TABLE_NAME_SCORECARD_METRIC_DETAIL = "scorecard_metric_detail";
    String SCORECARD_METRIC_DETAIL_COLUMN_DRIVER_ID = "driverId";
    String SCORECARD_METRIC_DETAIL_COLUMN_METRIC_TYPE = "metricType";
    String SCORECARD_METRIC_DETAIL_COLUMN_LASTUPDATE = "lastUpdate";

    String TABLE_NAME_SCORECARD_ENTITY = "scorecard_entity";
    String SCORECARD_ENTITY_COLUMN_SCORECARD_METRIC_DETAIL_ID = "scorecardMetricDetailId";
    String SCORECARD_ENTITY_COLUMN_SCORES = "scores";
    String SCORECARD_ENTITY_COLUMN_BENCHMARK = "benchmark";

    String TABLE_NAME_LEADERBOARD = "leaderboard";
    String LEADERBOARD_COLUMN_DRIVER_ID = "driverId";
    String LEADERBOARD_COLUMN_NAME = "name";
    String LEADERBOARD_COLUMN_ORDER = "order";
    String LEADERBOARD_COLUMN_LASTUPDATE = "lastUpdate";
    String LEADERBOARD_COLUMN_SCORES = "scores";
    String LEADERBOARD_COLUMN_METRIC_TYPE = "metricType";
    String LEADERBOARD_COLUMN_SELF = "self";

    String TABLE_NAME_DRIVER_METRIC = "driver_metric";
    String DRIVER_METRIC_COLUMN_DRIVER_ID = "driverId";
}
