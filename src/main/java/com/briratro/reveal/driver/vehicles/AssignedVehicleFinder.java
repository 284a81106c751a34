/*
 * Finds the driver's assigned vehicle as a NearbyVehiclesFinderTask. While the driver's latest
 * assignment is unsynced, run reuses the last assigned vehicle from the database. Otherwise, if
 * location permission is granted, it calls the assigned-vehicle API with the current location
 * through find. A successful response becomes a NearbyVehicle, which is saved to preferences and
 * stored as a Vehicle, plus an Assignment when it carries a start date. Callers read the outcome
 * afterwards through getAssignedVehicle, isSynced, isLocationError and getResponse.
 */
package com.briratro.reveal.driver.vehicles;

import android.location.Location;
import android.util.Log;

import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.api_client.ClientResult;
import com.briratro.reveal.driver.api_client.RetrofitWebServiceClient;
import com.briratro.reveal.driver.api_client.assigned_vehicle.GetAssignedVehicleClientRetrofit;
import com.briratro.reveal.driver.data.db.DBClientImpl;
import com.briratro.reveal.driver.data.db.model.Assignment;
import com.briratro.reveal.driver.data.db.model.Driver;
import com.briratro.reveal.driver.data.db.model.NearbyVehicle;
import com.briratro.reveal.driver.data.db.model.Vehicle;
import com.briratro.reveal.driver.data.db.model.types.ObjectRowState;
import com.briratro.reveal.driver.data.db.model.types.Proximity;
import com.briratro.reveal.driver.data.network.models.AssignedVehicle;
import com.briratro.reveal.driver.data.network.responses.AssignedVehicleResponse;
import com.briratro.reveal.driver.preferences.AppPreferences;
import com.briratro.reveal.driver.services.synchronization.SyncStatus;

public class AssignedVehicleFinder implements NearbyVehiclesFinderTask {

    public static final String TAG = "AssignedVehicleFinder";

    /**
     * Holds the last API response, stored even when it is null or unsuccessful. It is not touched
     * when run takes the database path.
     */
    private RetrofitWebServiceClient.Response response;
    private VehicleLocationManager locationManager;
    private NearbyVehicle assignedVehicle;
    /**
     * The default owner is a single space, not an empty string.
     */
    private String owner = " ";
    /**
     * Set to true at the end of find whatever the API result was, and reset to false on the
     * database path.
     */
    private boolean isSynced = false;
    private boolean locationError = false;

    private final boolean locationPermissionIsGranted;
    private final AppPreferences appPreferences;
    private final GetAssignedVehicleClientRetrofit assignedVehicleClient;
    private final Driver driver;

    public AssignedVehicleFinder(VehicleLocationManager locationManager,
                                 AppPreferences appPreferences,
                                 GetAssignedVehicleClientRetrofit assignedVehicleClient,
                                 boolean locationPermissionIsGranted) {

        this.locationManager = locationManager;
        this.locationPermissionIsGranted = locationPermissionIsGranted;
        this.appPreferences = appPreferences;
        this.assignedVehicleClient = assignedVehicleClient;
        // Looks up the driver row once at construction. An authenticated driver must be stored in
        // preferences, because getDriverId is called on it directly.
        this.driver = DBClientImpl.getInstance().getDriver(appPreferences.getAuthenticatedDriver().getDriverId());
        this.isSynced = false;
    }

    public NearbyVehicle getAssignedVehicle() {
        return assignedVehicle;
    }

    public boolean isSynced() {
        return isSynced;
    }

    @Override
    public String getTaskId() {
        // The task id is the API client's class name, not this class's name.
        return GetAssignedVehicleClientRetrofit.class.getName();
    }

    @Override
    public NearbyVehiclesFinderTask run() {
        Logger.d("AssignedVehicleFinder.run() from thread: %s", Thread.currentThread());

        // while the driver's last assignment is not synced, use the last assigned vehicle
        // from the database instead of asking the API
        Assignment assignment = DBClientImpl.getInstance().getLastAssignmentForDriver(driver.getId());
        // UNKNOWN is handled like UNSYNCED. When there is no assignment at all, the code goes on
        // to the API path.
        boolean assignmentUnsynced = assignment != null
                && (assignment.getSyncStatus() == SyncStatus.UNSYNCED
                    || assignment.getSyncStatus() == SyncStatus.UNKNOWN);

        if (assignmentUnsynced) {
            isSynced = false;
            Vehicle assignedVehicle = DBClientImpl.getInstance().getLastAssignedVehicle(driver.getId());
            if (assignedVehicle != null) {
                // Built with coordinates 0,0, Proximity.RANGE_6 and no assignment date, because
                // only the id, label and VIN come from the stored vehicle.
                this.assignedVehicle = new NearbyVehicle(assignedVehicle.getId(), assignedVehicle.getLabel(),
                        0d, 0d, Proximity.RANGE_6.getValue(), null,
                        null, assignedVehicle.getVin());
            } else {
                // Clears any vehicle left from an earlier run.
                this.assignedVehicle = null;
            }
        } else if (locationPermissionIsGranted) {
            find(locationManager.getLocation());
        } else {
            // Nothing is fetched, so assignedVehicle, response and isSynced keep their values from
            // any earlier run.
            Log.e(TAG, "Cannot use location manager. Location permissions are not granted.");
        }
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
    public void find(Location location) {
        // A null location still calls the API, but with coordinates 0.0,0.0 and with locationError
        // set so callers can tell the position was unknown.
        if (location != null) {
            locationError = false;
            assignedVehicleClient.setLatLng(location.getLatitude(), location.getLongitude());
        } else {
            locationError = true;
            assignedVehicleClient.setLatLng(0.0, 0.0);
        }

        // The client's result is handled here on the calling thread, and isSynced is set
        // afterwards even if the call failed.
        handleWebserviceResponse(assignedVehicleClient.run());
        isSynced = true;
    }

    @Override
    public RetrofitWebServiceClient.Response getResponse() {
        return response;
    }

    public boolean isLocationError() {
        return locationError;
    }

    private void handleWebserviceResponse(RetrofitWebServiceClient.Response response) {
        this.response = response;
        // A response without a body object is only logged, and neither handler runs, even when its
        // result is SUCCESS.
        if ((response != null) && (response.getResponseObject() != null)) {
            if (response.getResult() == ClientResult.SUCCESS) {
                handleSuccess(response);
            } else {
                handleError(response);
            }
        } else {
            Logger.e("AssignedVehicleFinder.handleWebserviceResponse(): api response was null");
        }
    }

    private void handleError(RetrofitWebServiceClient.Response response) {
        Logger.e("AssignedVehicleFinder.handleError(): failed to get assigned vehicle: %s ",
                response.getResult());
    }

    /**
     * Get the data off the response body object and
     * - save the assigned vehicle in the preferences
     * - store the vehicle and, if it has a start date, the new assignment in the database
     *
     * @param response the response object
     */
    private void handleSuccess(RetrofitWebServiceClient.Response response) {
        // The body is cast to AssignedVehicleResponse without a check.
        final AssignedVehicle assignedVehicle = ((AssignedVehicleResponse) response.getResponseObject()).getVehicle();

        // If the body has no vehicle, the field keeps its previous value, and that value (possibly
        // null) is saved to preferences again below.
        if (assignedVehicle != null) {
            this.assignedVehicle = new NearbyVehicle(assignedVehicle.getVehicleId(), assignedVehicle.getLabel(),
                    assignedVehicle.getLatitude(), assignedVehicle.getLongitude(), assignedVehicle.getProximity(),
                            null, assignedVehicle.getAssignmentDate(), assignedVehicle.getVin());
        }

        Logger.d("AssignedVehicleFinder.handleSuccess(): AssignedVehicle is: %S", this.assignedVehicle);
        appPreferences.saveAssignedVehicle(this.assignedVehicle);

        if (this.assignedVehicle != null) {
            // The unqualified assignedVehicle here is the local response model, not the field, so
            // the VIN comes from the response.
            Vehicle vehicle = new Vehicle(this.assignedVehicle.getId(), this.assignedVehicle.getLabel(), ObjectRowState.ACTIVE, assignedVehicle.getVin());
            vehicle.setAccount(DriverApp.getInstance().getAccount());
            DBClientImpl.getInstance().saveDBEntity(vehicle);
            // An Assignment row is written only when the response carried an assignment date. A
            // vehicle returned without one is stored as a Vehicle only.
            if (this.assignedVehicle.getAssignmentStartDateUtc() != null) {
                DBClientImpl.getInstance().saveDBEntity(Assignment.createAssignment(driver, this.assignedVehicle));
            }
        }
    }

}
