/*
 * Marker subclass of VehicleLocationEvent, told apart only by its class; it carries just the
 * vehicle type.
 */
package com.briratro.reveal.driver.eventbus.vehicle.location;

import com.briratro.reveal.driver.vehicles.FoundVehicleType;

public class LocationNotObtainedEvent extends VehicleLocationEvent{
  public LocationNotObtainedEvent(FoundVehicleType foundVehicleType) {
    super(foundVehicleType);
  }
}
