/*
 * Holds a list of NearbyVehicle records. Unlike the journeys event it has no OperationResult, and
 * the list is shared by reference.
 */
package com.briratro.reveal.driver.eventbus.vehicle;

import com.briratro.reveal.driver.data.db.model.NearbyVehicle;

import java.util.List;

public class GetNearbyVehiclesEvent {
    private List<NearbyVehicle> vehicles;

    public GetNearbyVehiclesEvent(List<NearbyVehicle> vehicles) {
        this.vehicles = vehicles;
    }

    public List<NearbyVehicle> getVehicles() {
        return vehicles;
    }
}
