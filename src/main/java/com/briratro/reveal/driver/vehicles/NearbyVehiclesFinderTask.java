/*
 * Contract for a background vehicle lookup whose run() returns the task itself, so results and the
 * last response are read from that object.
 */
package com.briratro.reveal.driver.vehicles;

import android.location.Location;

import com.briratro.reveal.driver.api_client.RetrofitWebServiceClient;

public interface NearbyVehiclesFinderTask {
    String getTaskId();

    NearbyVehiclesFinderTask run() throws Exception;

    void find(final Location location);

    RetrofitWebServiceClient.Response getResponse();

    String getOwner();

    void setOwner(String owner);
}
