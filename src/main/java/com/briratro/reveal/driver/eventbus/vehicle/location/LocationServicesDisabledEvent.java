/*
 * Marker subclass of VehicleLocationEvent whose class is its only distinction; it holds only the
 * vehicle type.
 */
package com.briratro.reveal.driver.eventbus.vehicle.location;

import com.briratro.reveal.driver.vehicles.FoundVehicleType;

public class LocationServicesDisabledEvent extends VehicleLocationEvent {
  public LocationServicesDisabledEvent(FoundVehicleType foundVehicleType) {
    super(foundVehicleType);
  }
}
