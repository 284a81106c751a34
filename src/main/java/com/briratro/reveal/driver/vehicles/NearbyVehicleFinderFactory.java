/*
 * Static helpers that build a vehicle finder from the shared AppPreferences, a DeviceToolBox
 * created for the given context and a newly made Retrofit client. The nearby finder also receives
 * the authenticated driver read from preferences at creation time, and the assigned finder passes
 * the synced flag through unchanged.
 */
package com.briratro.reveal.driver.vehicles;

import android.content.Context;

import com.briratro.reveal.driver.api_client.assigned_vehicle.GetAssignedVehicleClientRetrofit;
import com.briratro.reveal.driver.api_client.driver.DriverData;
import com.briratro.reveal.driver.api_client.nearby_vehicles.GetNearbyVehiclesClientRetrofit;
import com.briratro.reveal.driver.preferences.AppPreferences;
import com.briratro.reveal.driver.util.DeviceToolBox;

public class NearbyVehicleFinderFactory {
    /**
     * Creates NearbyVehiclesFinderTask
     */
    public static NearByVehiclesFinder createNearbyVehiclesFinder(final Context context, final VehicleLocationManager locationManager) {
        AppPreferences appPreferences = AppPreferences.get();
        DeviceToolBox deviceToolBox = DeviceToolBox.createDeviceToolBox(context);
        // The driver is read once here, so a finder created before a login change keeps the old
        // driver.
        DriverData driver = appPreferences.getAuthenticatedDriver();
        return new NearByVehiclesFinder(
                locationManager,
                appPreferences,
                new GetNearbyVehiclesClientRetrofit(deviceToolBox, context),
                driver);
    }

    public static AssignedVehicleFinder createAssignedVehicleFinder(Context context, VehicleLocationManager locationManager, boolean synced) {
        AppPreferences appPreferences = AppPreferences.get();
        DeviceToolBox deviceToolBox = DeviceToolBox.createDeviceToolBox(context);
        // Each call builds its own client, so finders made here do not share client state.
        return new AssignedVehicleFinder(
                locationManager,
                appPreferences,
                new GetAssignedVehicleClientRetrofit(deviceToolBox, context), synced);
    }
}
