/*
 * Fetches vehicles near the device's location from a web service, stores them in the local
 * database and builds a display list that puts the driver's currently or recently assigned vehicle
 * first. run() reads the location from VehicleLocationManager and hands it to find(), which either
 * calls the nearby-vehicles client and routes the response through handleWebserviceResponse to
 * handleSuccess or handleError, or, with no location, offers only the assigned vehicle.
 * getFirstVehicleInList also records why a vehicle was preselected in
 * automaticallySelectedVehicleReason, which handleSuccess sets to NEARBY when there is no such
 * vehicle. Results live in instance fields and are read from the object that run() returns.
 */
package com.briratro.reveal.driver.vehicles;

import android.location.Location;

import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.api_client.ClientResult;
import com.briratro.reveal.driver.api_client.RetrofitWebServiceClient;
import com.briratro.reveal.driver.api_client.driver.DriverData;
import com.briratro.reveal.driver.api_client.nearby_vehicles.GetNearbyVehiclesClientRetrofit;
import com.briratro.reveal.driver.data.db.DBClientImpl;
import com.briratro.reveal.driver.data.db.model.NearbyVehicle;
import com.briratro.reveal.driver.data.db.model.Vehicle;
import com.briratro.reveal.driver.data.db.model.types.Proximity;
import com.briratro.reveal.driver.data.network.models.NearbyVehicle2;
import com.briratro.reveal.driver.data.network.responses.NearByVehiclesResponse;
import com.briratro.reveal.driver.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class NearByVehiclesFinder implements NearbyVehiclesFinderTask {
    /**
     * CURRENTLY_ASSIGNED comes from preferences, RECENTLY_ASSIGNED from the local DB and NEARBY
     * from a successful response with no assigned vehicle; UNKNOWN stays until one of these is
     * chosen.
     */
    public enum AutomaticallySelectedVehicleReason {UNKNOWN, NEARBY, CURRENTLY_ASSIGNED, RECENTLY_ASSIGNED}


    private final VehicleLocationManager locationManager;

    private final AppPreferences appPreferences;

    private final GetNearbyVehiclesClientRetrofit nearbyVehiclesClient;

    private final DriverData driver;

    // vehicles that were actually downloaded from the server
    private List<NearbyVehicle> nearbyVehiclesFromServer = new LinkedList<>();

    // vehicles that will be displayed in the activity
    // these vehicles can also contain the driver's recently / currently assigned vehicle
    // if it is different from the vehicles from the server
    private final List<NearbyVehicle> nearbyVehiclesForDisplay = new LinkedList<>();


    /**
     * Starts as UNKNOWN in the constructor and is never reset, so a reason set by an earlier
     * find() remains when a later call preselects nothing.
     */
    private AutomaticallySelectedVehicleReason automaticallySelectedVehicleReason;

    /**
     * Holds the last client response; it is only written when find() gets a location, so a call
     * without one leaves the previous response in place.
     */
    private RetrofitWebServiceClient.Response response;

    /**
     * Only stored and returned here; no logic in this class reads it.
     */
    private String owner;

    public NearByVehiclesFinder(VehicleLocationManager locationManager,
                                final AppPreferences appPreferences,
                                final GetNearbyVehiclesClientRetrofit nearbyVehiclesClient,
                                final DriverData driver) {
        this.locationManager = locationManager;
        this.appPreferences = appPreferences;
        this.nearbyVehiclesClient = nearbyVehiclesClient;
        this.driver = driver;
        automaticallySelectedVehicleReason = AutomaticallySelectedVehicleReason.UNKNOWN;
    }


    /**
     * Returns the field itself, so callers see the list that a later successful response swaps in
     * only if they call again.
     */
    public Collection<NearbyVehicle> getNearbyVehiclesFromServer() {
        return nearbyVehiclesFromServer;
    }

    public Collection<NearbyVehicle> getNearbyVehiclesForDisplay() {
        return nearbyVehiclesForDisplay;
    }

    @Override
    public String getTaskId() {
        // Every instance returns the same id, the client class name, so the id identifies the kind
        // of task rather than a single run.
        return GetNearbyVehiclesClientRetrofit.class.getName();
    }

    @Override
    public NearbyVehiclesFinderTask run() {
        Logger.d("NearByVehiclesFinder.run() from thread: %s", Thread.currentThread());
        // The manager's location can be null, and find() handles that case without a network call.
        Location location = locationManager.getLocation();
        this.find(location);
        return this;
    }

    @Override
    public String getOwner() {
        return owner;
    }

    @Override
    public void setOwner(String owner) {
        this.owner = owner;
    }

    @Override
    public void find(final Location currentLocation) {
        if (currentLocation != null) {
            // The client keeps the coordinates, so they must be set before its run() call on the
            // next line.
            nearbyVehiclesClient.setLatLng(currentLocation.getLatitude(), currentLocation.getLongitude());

            handleWebserviceResponse(nearbyVehiclesClient.run());
        } else {
            // Both lists are emptied, so the controller treats the server list as empty even
            // though the display list may still receive the assigned vehicle.
            nearbyVehiclesForDisplay.clear();
            nearbyVehiclesFromServer.clear();

            NearbyVehicle firstInList = getFirstVehicleInList();
            if (firstInList != null) {
                nearbyVehiclesForDisplay.add(0, firstInList);
            }
        }
    }

    @Override
    public RetrofitWebServiceClient.Response getResponse() {
        return this.response;
    }

    private void handleWebserviceResponse(RetrofitWebServiceClient.Response<?> response) {
        // Stored before the null check, so getResponse() returns null after a call that produced
        // no response.
        this.response = response;
        if (response != null) {
            if (response.getResult() == ClientResult.SUCCESS) {
                handleSuccess(response);
            } else {
                // On a non-success result, both lists keep their contents from the previous call.
                handleError(response);
            }
        } else {
            Logger.e("NearByVehiclesFinder.handleWebserviceResponse(): api response was null");
        }
    }

    private void handleError(RetrofitWebServiceClient.Response<?> response) {
        Logger.e("NearByVehiclesFinder.handleError(): failed to get nearby vehicles: %s ", response.getResult());
    }

    private void handleSuccess(RetrofitWebServiceClient.Response<?> response) {
        // The display list is cleared even when the response body turns out to be null, while the
        // server list keeps its old contents in that case.
        nearbyVehiclesForDisplay.clear();
        if (response.getResponseObject() != null) {
            if (((NearByVehiclesResponse) response.getResponseObject()).getVehicles() != null) {
                // A new list replaces the old one instead of clearing it, so a collection obtained
                // earlier through the getter keeps its previous vehicles.
                nearbyVehiclesFromServer = new ArrayList<>();
                for (NearbyVehicle2 vehicle : ((NearByVehiclesResponse) response.getResponseObject()).getVehicles()) {
                    // Server models are copied field by field into DB model objects, with the
                    // seventh constructor argument left null.
                    NearbyVehicle newNV = new NearbyVehicle(
                            vehicle.getVehicleId(),
                            vehicle.getLabel(),
                            vehicle.getLatitude(),
                            vehicle.getLongitude(),
                            vehicle.getProximity(),
                            vehicle.getIgnitionOnDate(),
                            null,
                            vehicle.getVin());
                    nearbyVehiclesFromServer.add(newNV);
                }

                // "debug" log
                for (NearbyVehicle nv : nearbyVehiclesFromServer) {
                    Logger.d("nearbyvehiclefromserver - %s", nv.toString());
                }

                // saves nearby vehicles from the server response into the local DB
                DBClientImpl.getInstance().updateNearbyVehicles(nearbyVehiclesFromServer);

                // the driver's currently or recently assigned vehicle, if any
                NearbyVehicle firstInList = getFirstVehicleInList();

                // gets the sorted list of nearby vehicles from the database
                Collection<NearbyVehicle> sortedVehicles = DBClientImpl.getInstance().getSortedNearbyVehicles(driver.getDriverId());

                // The preselected vehicle is matched by id, not by object: with sorted [A, B, C]
                // and assigned B the display becomes [B, A, C]; with an assigned D not in the list
                // it becomes [D, A, B, C].
                boolean found = false;
                if (firstInList != null) {
                    for (NearbyVehicle sv : sortedVehicles) {
                        if (sv.getId().compareTo(firstInList.getId()) == 0) {
                            found = true;
                            nearbyVehiclesForDisplay.add(0, sv);
                        } else {
                            nearbyVehiclesForDisplay.add(sv);
                        }
                    }
                    if (!found) {
                        nearbyVehiclesForDisplay.add(0, firstInList);
                    }
                } else {
                    // With no assigned vehicle, the display list is the DB's sorted order
                    // unchanged.
                    automaticallySelectedVehicleReason = AutomaticallySelectedVehicleReason.NEARBY;
                    nearbyVehiclesForDisplay.addAll(sortedVehicles);
                }
            } else {
                Logger.e("NearByVehiclesFinder.handleSuccess(): No vehicles returned");
            }
        } else {
            Logger.e("NearByVehiclesFinder.handleSuccess(): Response was null");
        }
    }

    public AutomaticallySelectedVehicleReason getAutomaticallySelectedVehicleReason() {
        return automaticallySelectedVehicleReason;
    }

    /**
     * Preference takes priority over the DB: an assigned vehicle in preferences wins, otherwise
     * the driver's last assigned vehicle from the DB is used, and the reason field is updated as a
     * side effect; when neither exists it returns null and leaves the reason untouched.
     */
    private NearbyVehicle getFirstVehicleInList() {
        NearbyVehicle nearbyVehicle = null;
        if (appPreferences.getAssignedVehicle() != null) {
            nearbyVehicle = appPreferences.getAssignedVehicle();
            automaticallySelectedVehicleReason = AutomaticallySelectedVehicleReason.CURRENTLY_ASSIGNED;
        } else {
            //check local DB for the last assigned vehicle
            // if there's any add it to the list
            Vehicle lastAssignedVehicle = DBClientImpl.getInstance().getLastAssignedVehicle(driver.getDriverId());
            // Vehicle has no position, so the copy gets 0.0 coordinates, RANGE_6's proximity value
            // and no ignition date.
            if (lastAssignedVehicle != null) {
                // only the vehicle id, label and vin are taken from the Vehicle
                nearbyVehicle = new NearbyVehicle(
                        lastAssignedVehicle.getId(),
                        lastAssignedVehicle.getLabel(),
                        0.0D,
                        0.0D,
                        Proximity.RANGE_6.getValue(),
                        null,
                        null,
                        lastAssignedVehicle.getVin()
                );
                automaticallySelectedVehicleReason = AutomaticallySelectedVehicleReason.RECENTLY_ASSIGNED;
            }
        }
        return nearbyVehicle;
    }
}
