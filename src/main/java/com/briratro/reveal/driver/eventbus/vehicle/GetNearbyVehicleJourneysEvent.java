/*
 * DownloadEvent that carries a list of NearbyVehicleJourney models as well as the OperationResult
 * given to the superclass. The list is kept and returned by reference without copying, and nothing
 * here stops it from being null.
 */
package com.briratro.reveal.driver.eventbus.vehicle;

import com.briratro.reveal.driver.data.network.models.NearbyVehicleJourney;
import com.briratro.reveal.driver.eventbus.DownloadEvent;
import com.briratro.reveal.driver.eventbus.OperationResult;

import java.util.List;

public class GetNearbyVehicleJourneysEvent extends DownloadEvent {
    private List<NearbyVehicleJourney> nearbyVehicleJourneys;

    public GetNearbyVehicleJourneysEvent(OperationResult result, List<NearbyVehicleJourney> nearbyVehicleJourneys) {
        super(result);
        this.nearbyVehicleJourneys = nearbyVehicleJourneys;
    }

    public List<NearbyVehicleJourney> getNearbyVehicleJourneys() {
        return nearbyVehicleJourneys;
    }
}
