/*
 * Describes a row in the leaderboard table: a driver, a metric type, a position, a score series, a
 * self flag and a display name. No daoClass is given, so ORMLite supplies its default DAO.
 */
package com.briratro.reveal.driver.data.db.deprecation.model;

import com.briratro.reveal.driver.data.db.DoubleArrayPersister;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.joda.time.DateTime;

@Deprecated
@DatabaseTable(tableName = "leaderboard")
public class LeaderBoardMetric extends LocalBaseModel {
    /**
     * Required. Reading refreshes the Driver by its id, and creating first stores a Driver that
     * has no id.
     */
    @DatabaseField(columnName = "driverId",
            canBeNull = false,
            foreign = true,
            foreignAutoCreate = true,
            foreignAutoRefresh = true)
    private Driver driver;

    @DatabaseField(columnName = "lastUpdate")
    private DateTime lastUpdate;

    @DatabaseField(columnName = "metricType", canBeNull = false)
    private int metricType;

    @DatabaseField(columnName = "order", canBeNull = false)
    private int order;

    /**
     * Stored through DoubleArrayPersister, which turns the array into a single column value and
     * back.
     */
    @DatabaseField(columnName = "scores", persisterClass = DoubleArrayPersister.class)
    private double[] scores;

    @DatabaseField(columnName = "self")
    private boolean isSelf;

    @DatabaseField(columnName = "name")
    private String name;

    public LeaderBoardMetric() {
    }
}
