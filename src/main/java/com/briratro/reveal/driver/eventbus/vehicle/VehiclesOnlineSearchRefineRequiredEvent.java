/*
 * Carries the number of downloaded vehicles as a String. It is stored and returned exactly as
 * given, with no parsing or validation.
 */
package com.briratro.reveal.driver.eventbus.vehicle;

public class VehiclesOnlineSearchRefineRequiredEvent {
    private String numberOfVehiclesDownloaded;

    public VehiclesOnlineSearchRefineRequiredEvent(String numberOfVehiclesDownloaded) {
        this.numberOfVehiclesDownloaded = numberOfVehiclesDownloaded;
    }

    public String getNumberOfVehiclesDownloaded() {
        return numberOfVehiclesDownloaded;
    }
}
