/*
 * Holds the nearby vehicle journeys decoded from a response.
 */
package com.briratro.reveal.driver.data.network.responses;

import com.briratro.reveal.driver.data.network.models.NearbyVehicleJourney;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class NearbyVehicleJourneysResponse {

    /**
     * Starts as an empty list, so the getter returns an empty list rather than null when the
     * payload leaves the field out.
     */
    @Expose
    private List<NearbyVehicleJourney> nearbyVehicleJourneys = new ArrayList<>();

    public List<NearbyVehicleJourney> getNearbyVehicleJourneys() {
        return nearbyVehicleJourneys;
    }

    @Override
    public String toString() {
        return "nearbyVehicleJourneys {" +
                "nearbyVehicleJourneys=" + nearbyVehicleJourneys +
                '}';
    }
}
