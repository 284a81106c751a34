/*
 * Holds one driver's display settings as read from JSON: speed and distance units as integer
 * codes, date and time format strings, and the list of scorecard metrics. The values are set by
 * the constructor or by Gson and are only read back through getters, and no code here checks the
 * codes or the formats.
 */
package com.briratro.reveal.driver.data.network.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class DriverConfiguration {

    @Expose private long driverId;
    @Expose private int speedUnit;
    @Expose private int distanceUnit;
    @Expose private String dateFormat;
    @Expose private String timeFormat;
    @Expose private ArrayList<MetricConfiguration> scorecardMetrics;

    public long getDriverId() {
        return driverId;
    }

    public int getSpeedUnit() {
        return speedUnit;
    }

    public int getDistanceUnit() {
        return distanceUnit;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public String getTimeFormat() {
        return timeFormat;
    }

    /**
     * Returns the stored list itself, so sorting or editing it changes this object's list in
     * place.
     */
    public ArrayList<MetricConfiguration> getScorecardMetrics() {
        return scorecardMetrics;
    }

    public DriverConfiguration(long driverId, int speedUnit, int distanceUnit, String dateFormat,
                               String timeFormat, ArrayList<MetricConfiguration> scorecardMetrics) {
        this.driverId = driverId;
        this.speedUnit = speedUnit;
        this.distanceUnit = distanceUnit;
        this.dateFormat = dateFormat;
        this.timeFormat = timeFormat;
        this.scorecardMetrics = scorecardMetrics;
    }


}
