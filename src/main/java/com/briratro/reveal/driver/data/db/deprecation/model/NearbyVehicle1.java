/*
 * A plain JSON holder for a nearby vehicle, with no table mapping. Unlike BaseVehicle, getId
 * returns the id field as it is, even when null, and proximity is resolved to an enum on read.
 */
package com.briratro.reveal.driver.data.db.deprecation.model;

import com.briratro.reveal.driver.data.db.model.types.Proximity;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

@Deprecated
public class NearbyVehicle1 {
    @Expose
    private Long id;

    @Expose
    protected String label;

    @Expose
    private long vehicleId;

    @Expose
    protected double latitude;

    @Expose
    protected double longitude;

    @Expose
    protected int proximity;

    @Expose
    protected DateTime ignitionOnDateUtc;

    @Expose
    protected DateTime assignmentStartDateUtc;

    public Long getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public long getVehicleId() {
        return vehicleId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Proximity getProximity() {
        // Scans the Proximity values in order for one whose value equals the stored int. Any int
        // with no match, such as one outside all defined values, yields RANGE_6.
        for (Proximity e : Proximity.values()) {
            if (e.getValue() == proximity){
                return e;
            }
        }
        return Proximity.RANGE_6;
    }

    public DateTime getIgnitionOnDateUtc() {
        return ignitionOnDateUtc;
    }

    public DateTime getAssignmentStartDateUtc() {
        return assignmentStartDateUtc;
    }
}
