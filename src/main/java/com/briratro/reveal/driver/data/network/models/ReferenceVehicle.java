/*
 * Base vehicle record with an id, a display label and a VIN, extended by the located and
 * account-bound vehicle types.
 */
package com.briratro.reveal.driver.data.network.models;

import com.google.gson.annotations.Expose;

public class ReferenceVehicle {

    @Expose private long vehicleId;
    @Expose private String label;
    @Expose private String vin;

    public long getVehicleId() { return vehicleId; }
    public String getLabel() { return label; }
    public String getVin() { return vin; }

}
