/*
 * Callbacks for an assigned-vehicle lookup's outcomes: failure, cancellation, no network, none
 * assigned, vehicle near or far, or no location.
 */
package com.briratro.reveal.driver.ui.presenter;

public interface AssignedVehicleObserver {

    void getAssignedVehicleFailure();

    void getAssignedVehicleCancelled();

    void getAssignedVehicleNoNetworkConnection();

    void onNoVehicleAssigned();

    void onAssignedVehicleNear();

    void onAssignedVehicleFar();

    void onNoLocation();

}
