/*
 * Exposes the list of vehicles decoded from a response; it is null when the payload omits the
 * vehicles field.
 */
package com.briratro.reveal.driver.data.network.responses;

import com.briratro.reveal.driver.data.network.models.Vehicle;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class VehiclesResponse {
    @Expose
    private ArrayList<Vehicle> vehicles;

    public ArrayList<Vehicle> getVehicles() {
        return vehicles;
    }
}
