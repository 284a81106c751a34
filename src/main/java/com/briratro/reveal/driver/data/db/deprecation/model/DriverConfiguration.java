/*
 * Holds a driver's display settings in driver_config. Speed and distance units are stored as ints
 * and turned into enum values on read. It also keeps date and time format strings and a lazily
 * loaded set of scorecard metrics.
 */
package com.briratro.reveal.driver.data.db.deprecation.model;

import com.briratro.reveal.driver.data.db.deprecation.dao.DriverConfigurationDao;
import com.briratro.reveal.driver.data.db.model.types.DistanceUnit;
import com.briratro.reveal.driver.data.db.model.types.SpeedUnit;
import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collection;

@Deprecated
@DatabaseTable(daoClass = DriverConfigurationDao.class, tableName = "driver_config")
public class DriverConfiguration extends RemoteBaseModel implements Serializable {
    @Expose
    @DatabaseField
    private int speedUnit;

    @Expose
    @DatabaseField
    private int distanceUnit;

    @Expose
    @DatabaseField
    private String dateFormat;

    @Expose
    @DatabaseField
    private String timeFormat;

    /**
     * Lazy. ORMLite fills this with a collection that queries the driver_metric rows whose
     * driverId column points at this configuration, and the query runs only when the collection is
     * iterated.
     */
    @Expose
    @ForeignCollectionField(eager = false)
    Collection<DriverMetric> scorecardMetrics;

    public SpeedUnit getSpeedUnit() {
        // Converts the stored int through SpeedUnit.fromValue; getDistanceUnit does the same with
        // DistanceUnit.
        return SpeedUnit.fromValue(speedUnit);
    }

    public DistanceUnit getDistanceUnit() {
        return DistanceUnit.fromValue(distanceUnit);
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public String getTimeFormat() {
        return timeFormat;
    }
}
