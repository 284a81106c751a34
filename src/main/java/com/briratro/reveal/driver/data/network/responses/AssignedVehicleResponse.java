/*
 * Read-only view of a driver's vehicle assignment as decoded from a response.
 */
package com.briratro.reveal.driver.data.network.responses;

import com.briratro.reveal.driver.data.network.models.AssignedVehicle;
import com.google.gson.annotations.Expose;

public class AssignedVehicleResponse {
    @Expose
    private long driverId;

    @Expose
    private AssignedVehicle vehicle;

    public long getDriverId() {
        return driverId;
    }

    public AssignedVehicle getVehicle() {
        return vehicle;
    }

    /**
     * Returns false whenever the decoded vehicle is null, including when the payload left it out.
     */
    public boolean isAssigned() {
        return vehicle != null;
    }
}
