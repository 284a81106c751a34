/*
 * Callbacks for a nearby-vehicles search: failure, no vehicles found, or no location. On success,
 * it receives the found vehicles together with the reason a vehicle was chosen automatically. It
 * also lets the caller set the list to display and read back how many vehicles that list holds.
 */
package com.briratro.reveal.driver.ui.presenter;

import com.briratro.reveal.driver.data.db.model.NearbyVehicle;
import com.briratro.reveal.driver.vehicles.NearByVehiclesFinder;

import java.util.Collection;

public interface NearbyVehiclesObserver {

    void nearbyVehiclesFailure();

    void noNearbyVehiclesFound();

    void onNoLocation();

    void setAutomaticallySelectedVehicleReason(NearByVehiclesFinder.AutomaticallySelectedVehicleReason automaticallySelectedVehicleReason);

    void setVehiclesToDisplay(Collection<NearbyVehicle> vehiclesToDisplay);

    int sizeOfCurrentVehiclesToDisplay();

    void displayNearbyVehicles(Collection<NearbyVehicle> nearbyVehicles, NearByVehiclesFinder.AutomaticallySelectedVehicleReason automaticallySelectedVehicleReason);
}
