/*
 * Stores a driver's display settings (speed and distance units, date and time format strings)
 * together with the scorecard metrics that point back at it. ORMLite loads the metrics eagerly
 * into a collection; callers get a new list copy rather than the collection itself, and the hero
 * metric is found by scanning that collection. Equality compares every setting plus the metrics
 * one by one in iteration order.
 */
package com.briratro.reveal.driver.data.db.model;

import com.briratro.reveal.driver.data.db.dao.DriverConfigurationDao;
import com.briratro.reveal.driver.data.db.model.types.DistanceUnit;
import com.briratro.reveal.driver.data.db.model.types.MetricType;
import com.briratro.reveal.driver.data.db.model.types.SpeedUnit;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * The DriverConfiguration class represents the database entity holding a driver's units, formats and scorecard metrics
 */
@DatabaseTable(daoClass = DriverConfigurationDao.class, tableName = "driver_config")
public class DriverConfiguration extends RemoteBaseModel implements Serializable {

    @DatabaseField
    private SpeedUnit speedUnit;
    @DatabaseField
    private DistanceUnit distanceUnit;
    @DatabaseField
    private String dateFormat;
    @DatabaseField
    private String timeFormat;
    /**
     * Eager foreign collection: the DriverMetric rows whose driverId column refers to this
     * configuration, filled in when the configuration is read.
     */
    @ForeignCollectionField(eager = true)
    Collection<DriverMetric> scorecardMetrics;


    public SpeedUnit getSpeedUnit() {
        return speedUnit;
    }

    public void setSpeedUnit(SpeedUnit speedUnit) {
        this.speedUnit = speedUnit;
    }

    public DistanceUnit getDistanceUnit() {
        return distanceUnit;
    }

    public void setDistanceUnit(DistanceUnit distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }

    /**
     * Returns a new LinkedList on each call, empty when the collection was never filled, so
     * changes to the result do not reach the stored metrics.
     */
    public List<DriverMetric> getScorecardMetrics() {
        if (scorecardMetrics == null) {
            return new LinkedList<>();
        }
        return new LinkedList<>(scorecardMetrics);
    }

    /**
     * Returns the type of the first metric flagged as hero in collection order; with three metrics
     * and only the second flagged, the second's type is returned, and with none flagged the result
     * is UNDEFINED.
     */
    public MetricType getScorecardHeroMetric() {
        for (DriverMetric metric : scorecardMetrics) {
            if (metric.isHero()) {
                return metric.getMetricType();
            }
        }
        return MetricType.UNDEFINED;
    }

    @Override
    public boolean equals(Object obj) {
        boolean areEqual = false;

        if (obj instanceof DriverConfiguration) {
            DriverConfiguration otherDriverConfig = (DriverConfiguration) obj;

            // Id, speed unit and distance unit are compared with equals directly, date and time
            // formats match when both are null or both hold equal strings, and the metric lists
            // must agree element by element.
            areEqual = getId().equals(otherDriverConfig.getId()) &&
                    getSpeedUnit().equals(otherDriverConfig.getSpeedUnit()) &&
                    getDistanceUnit().equals(otherDriverConfig.getDistanceUnit()) &&
                    ((getDateFormat() == null && otherDriverConfig.getDateFormat() == null) || (getDateFormat() != null && getDateFormat().equals(otherDriverConfig.getDateFormat()))) &&
                    ((getTimeFormat() == null && otherDriverConfig.getTimeFormat() == null) || (getTimeFormat() != null && getTimeFormat().equals(otherDriverConfig.getTimeFormat()))) &&
                    isScorecardMetricsEquals(otherDriverConfig);
        }

        return areEqual;
    }

    private boolean isScorecardMetricsEquals(DriverConfiguration otherDriverConfig) {
        boolean areEqual = true;

        // getScorecardMetrics never returns null, so what decides here is whether either side has
        // any metrics; two empty lists leave areEqual true.
        if ((getScorecardMetrics() != null || otherDriverConfig.getScorecardMetrics() != null)
                && (getScorecardMetrics().size() != 0 || otherDriverConfig.getScorecardMetrics().size() != 0)) {

            if (getScorecardMetrics().size() == otherDriverConfig.getScorecardMetrics().size()) {

                // Compares by position, so the same metrics in a different iteration order make
                // the configurations unequal; the loop stops at the first mismatch.
                for (int index = 0; index < getScorecardMetrics().size(); index++) {
                    areEqual = getScorecardMetrics().get(index).equals(otherDriverConfig.getScorecardMetrics().get(index));
                    if (!areEqual) break;
                }
            } else {
                areEqual = false;
            }
        }
        return areEqual;
    }

    @Override
    public String toString() {
        return "DriverConfiguration{" +
                "driverId=" + getId() +
                ", speedUnit=" + speedUnit +
                ", distanceUnit=" + distanceUnit +
                ", dateFormat='" + dateFormat + '\'' +
                ", timeFormat='" + timeFormat + '\'' +
                ", scorecardMetrics='" + scorecardMetrics + '\'' +
                '}';
    }
}
