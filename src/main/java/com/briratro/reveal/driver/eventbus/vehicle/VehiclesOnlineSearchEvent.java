/*
 * DownloadEvent that may also carry a list of Vehicle models. When the list is present it is
 * shared by reference.
 */
package com.briratro.reveal.driver.eventbus.vehicle;

import com.briratro.reveal.driver.data.db.model.Vehicle;
import com.briratro.reveal.driver.eventbus.DownloadEvent;
import com.briratro.reveal.driver.eventbus.OperationResult;

import java.util.List;

public class VehiclesOnlineSearchEvent extends DownloadEvent {

    private List<Vehicle> vehicles;

    /**
     * Leaves vehicles null, so getVehicles returns null for any event built with this constructor.
     */
    public VehiclesOnlineSearchEvent(OperationResult result) {
        super(result);
    }

    public VehiclesOnlineSearchEvent(OperationResult result, List<Vehicle> vehicles) {
        super(result);
        this.vehicles = vehicles;
    }

    public List<Vehicle> getVehicles() {
        return vehicles;
    }
}
