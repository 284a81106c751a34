/*
 * Abstract base that adds a latitude, a longitude and an integer proximity to a reference
 * vehicle's id, label and VIN; only its subclasses are created.
 */
package com.briratro.reveal.driver.data.network.models;

import com.google.gson.annotations.Expose;

public abstract class LocatableVehicle extends ReferenceVehicle {

    @Expose private double latitude;
    @Expose private double longitude;
    @Expose private int proximity;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getProximity() { return proximity; }
}
