/*
 * Headless, retained fragment that runs vehicle lookups in AsyncTask subclasses and reports
 * results to its host activity and the app event bus. create() finds or adds it by tag, onAttach
 * requires the activity to implement VehicleCheckObserver, and onCreate builds the location
 * manager and clients only for an authenticated driver with a region. getAssignedVehicle runs an
 * AssignedVehicleFinder and, when the assigned vehicle is missing or far, chains into
 * getNearbyVehicles; VehicleCheckAsyncTask.onPostExecute turns each result into observer callbacks
 * and events. foundVehicleType records which lookup was started last and decides which location
 * events get posted. A separate task fetches journeys for one vehicle and reports only through
 * events.
 */
package com.briratro.reveal.driver.vehicles;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.api_client.ClientResult;
import com.briratro.reveal.driver.api_client.RetrofitWebServiceClient;
import com.briratro.reveal.driver.api_client.assigned_vehicle.GetAssignedVehicleClientRetrofit;
import com.briratro.reveal.driver.api_client.driver.DriverData;
import com.briratro.reveal.driver.api_client.nearby_vehicles.GetNearbyVehicleJourneysClientRetrofit;
import com.briratro.reveal.driver.api_client.nearby_vehicles.GetNearbyVehiclesClientRetrofit;
import com.briratro.reveal.driver.data.db.DBClientImpl;
import com.briratro.reveal.driver.data.db.model.Account;
import com.briratro.reveal.driver.data.db.model.NearbyVehicle;
import com.briratro.reveal.driver.data.db.model.Vehicle;
import com.briratro.reveal.driver.data.network.responses.NearbyVehicleJourneysResponse;
import com.briratro.reveal.driver.eventbus.OperationResult;
import com.briratro.reveal.driver.eventbus.vehicle.GetAssignedVehicleEvent;
import com.briratro.reveal.driver.eventbus.vehicle.GetNearbyVehicleJourneysEvent;
import com.briratro.reveal.driver.eventbus.vehicle.GetNearbyVehiclesEvent;
import com.briratro.reveal.driver.eventbus.vehicle.location.LocationNotObtainedEvent;
import com.briratro.reveal.driver.eventbus.vehicle.location.LocationServicesDisabledEvent;
import com.briratro.reveal.driver.preferences.AppPreferences;
import com.briratro.reveal.driver.region.RegionData;
import com.briratro.reveal.driver.util.Device;
import com.briratro.reveal.driver.util.DeviceToolBox;
import com.briratro.reveal.driver.util.cache.AsyncTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class VehicleCheckController extends Fragment implements VehicleLocationManager.LocationListener {

    /**
     * create() looks the controller up under this tag, so one instance is reused per fragment
     * manager.
     */
    private static final String VEHICLE_CHECK_CONTROLLER_TAG = "vehicle_check_controller";

    private AppPreferences appPreferences;

    private DriverData driver;

    private Device device;

    private GetAssignedVehicleClientRetrofit getAssignedVehicleClient;

    private GetNearbyVehicleJourneysClientRetrofit getNearbyVehicleJourneysClient;

    private GetNearbyVehiclesClientRetrofit getNearbyVehiclesClient;

    private NearbyVehicleJourneysAsyncTask nearbyVehicleJourneysAsyncTask;

    private VehicleCheckAsyncTask vehicleCheckAsyncTask;

    private VehicleCheckObserver vehicleCheckObserver;

    private VehicleLocationManager locationManager;

    private NearbyVehiclesFinderTask vehicleFinder;

    /**
     * Set before each lookup starts and null until one is started, so a location event arriving
     * earlier carries null.
     */
    private FoundVehicleType foundVehicleType;

    /**
     * Callbacks run from onPostExecute, and only while a host is attached.
     */
    public interface VehicleCheckObserver {
        void onVehicleCheckFinished();
        void onVehicleListEmpty();
        void onShowVehicles(
                Collection<NearbyVehicle> vehicleListForDisplay,
                NearByVehiclesFinder.AutomaticallySelectedVehicleReason automaticallySelectedVehicleReason
        );
        void onUnauthorized();
    }

    public static VehicleCheckController create(final FragmentManager fragmentManager) {
        // Looking up by tag first reuses a retained instance after the activity is recreated
        // instead of adding a second one.
        VehicleCheckController controller = (VehicleCheckController) fragmentManager.findFragmentByTag(VEHICLE_CHECK_CONTROLLER_TAG);

        if (controller == null) {
            controller = new VehicleCheckController();
            // commit() only schedules the transaction, so the returned controller is not attached
            // yet when create() returns.
            fragmentManager.beginTransaction().add(controller, VEHICLE_CHECK_CONTROLLER_TAG).commit();
        }

        if (controller.isDetached()) {
            // A detached controller is reattached so that onAttach sets the observer again.
            fragmentManager.beginTransaction().attach(controller).commit();
        }

        return controller;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time rather than later, when a result would have no observer to go to.
        if (activity instanceof VehicleCheckObserver) {
            this.vehicleCheckObserver = (VehicleCheckObserver) activity;
        } else {
            throw new IllegalStateException(
                    activity.getClass().getSimpleName() + " must implement " +
                            VehicleCheckObserver.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained instances are not recreated with the activity, so init() runs once and running
        // tasks and clients survive configuration changes.
        setRetainInstance(true);
        init(getActivity());
    }

    @Override
    public void onDestroy() {
        // Tasks are cancelled and the listener removed so that no result or location callback
        // reaches a destroyed controller.
        cancelVehicleCheck();
        if (locationManager != null) {
            locationManager.removeListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the observer null, onPostExecute drops results that arrive while no activity is
        // attached.
        this.vehicleCheckObserver = null;
    }


    private void init(final Activity context) {
        appPreferences = AppPreferences.get();

        device = DeviceToolBox.createDeviceToolBox(context);

        driver = appPreferences.getAuthenticatedDriver();

        // Both failure branches finish the activity and leave the location manager and clients
        // null, so lookups are only to be started after init found a driver with a region.
        if (driver != null) {
            if (RegionData.forDriver(driver) != null) {
                locationManager = new VehicleLocationManager(context, device);
                locationManager.addListener(this);

                getNearbyVehiclesClient = new GetNearbyVehiclesClientRetrofit(device, context);
                getAssignedVehicleClient = new GetAssignedVehicleClientRetrofit(device, context);
                getNearbyVehicleJourneysClient = GetNearbyVehicleJourneysClientRetrofit.getInstance(context);
            } else {
                Logger.e("Driver is null - finishing activity");
                context.finish();
            }
        } else {
            Logger.e("Driver is null - finishing activity");
            context.finish();
        }
    }

    public void getNearbyVehicles() {
        foundVehicleType = FoundVehicleType.NEARBY_VEHICLES;
        // A new finder per call keeps lists and reason from an earlier run separate, though it
        // shares the single nearby client whose coordinates each run sets.
        vehicleFinder = new NearByVehiclesFinder(
                locationManager,
                appPreferences,
                getNearbyVehiclesClient,
                driver
        );
        vehicleCheckAsyncTask = new VehicleCheckAsyncTask();
        // The field is overwritten without cancelling an earlier task, so the running checks and
        // cancelVehicleCheck only see the newest task.
        vehicleCheckAsyncTask.execute(vehicleFinder);
    }

    @Override
    public void onLocationNotObtained() {
        Logger.d("VehicleCheckController %s", "onVehiclesLocationNotObtained");
        // The event carries which lookup was in progress when the location could not be obtained.
        DriverApp.appEventBus.post(new LocationNotObtainedEvent(foundVehicleType));
    }

    @Override
    public void onLocationServicesNotEnabled() {
        Logger.d("VehicleCheckController %s", "onVehiclesLocationServicesDisabled");
        // Disabled location services are only reported during an assigned-vehicle lookup; during a
        // nearby lookup they are only logged.
        if (foundVehicleType == FoundVehicleType.ASSIGNED_VEHICLE) {
            DriverApp.appEventBus.post(new LocationServicesDisabledEvent(foundVehicleType));
        }
    }

    public void getAssignedVehicle() {
        foundVehicleType = FoundVehicleType.ASSIGNED_VEHICLE;
        vehicleFinder = new AssignedVehicleFinder(
                locationManager,
                appPreferences,
                getAssignedVehicleClient,
                true
        );
        vehicleCheckAsyncTask = new VehicleCheckAsyncTask();
        vehicleCheckAsyncTask.execute(vehicleFinder);
    }

    public void getNearbyVehicleJourneys(final long firstVehicleId) {
        // The vehicle id is set on the shared client before the task runs, since the task only
        // receives the client.
        getNearbyVehicleJourneysClient.setVehicleId(firstVehicleId);
        nearbyVehicleJourneysAsyncTask = new NearbyVehicleJourneysAsyncTask();
        nearbyVehicleJourneysAsyncTask.execute(getNearbyVehicleJourneysClient);
    }

    public boolean isProcessing() {
        return isAssignedVehicleRunning() || isFindNearbyVehiclesRunning();
    }

    public boolean isFindNearbyVehiclesRunning() {
        // Both lookups share one task field, so the finder's type tells which lookup the running
        // task belongs to.
        return vehicleCheckAsyncTask != null && vehicleCheckAsyncTask.isRunning() && (vehicleFinder instanceof NearByVehiclesFinder);
    }

    public boolean isAssignedVehicleRunning() {
        return vehicleCheckAsyncTask != null && vehicleCheckAsyncTask.isRunning() && (vehicleFinder instanceof AssignedVehicleFinder);
    }

    public FoundVehicleType getFoundVehicleType() {
        return foundVehicleType;
    }

    public void cancelVehicleCheck() {
        if (vehicleCheckAsyncTask != null) {
            // The reference is nulled after cancelling, so isProcessing() returns false at once.
            vehicleCheckAsyncTask.cancel(true);
            vehicleCheckAsyncTask = null;
        }

        if (nearbyVehicleJourneysAsyncTask != null) {
            nearbyVehicleJourneysAsyncTask.cancel(true);
            nearbyVehicleJourneysAsyncTask = null;
        }
    }




    private class VehicleCheckAsyncTask extends AsyncTask<NearbyVehiclesFinderTask, Void, NearbyVehiclesFinderTask> {
        private NearbyVehiclesFinderTask nearbyVehiclesFinderTask;

        /**
         * Set in onPreExecute and cleared on every path through onPostExecute, including cancelled
         * or detached results.
         */
        private boolean running = false;

        public boolean isRunning() {
            return running;
        }

        public NearbyVehiclesFinderTask getNearbyVehiclesFinderTask() {
            return nearbyVehiclesFinderTask;
        }

        @Override
        protected NearbyVehiclesFinderTask doInBackground(NearbyVehiclesFinderTask... tasks) {
            // Without an argument the result is null, which onPostExecute reports as a finished
            // check.
            if (tasks.length == 0) {
                return null;
            } else {
                nearbyVehiclesFinderTask = tasks[0];
                try {
                    // Any exception from run() becomes a null result, so the observer still gets
                    // onVehicleCheckFinished.
                    return nearbyVehiclesFinderTask.run();
                } catch (Exception e) {
                    Logger.e("VehicleCheckController: VehicleCheckAsyncTask: doInBackground %s", e, new Object[0]);
                    return null;
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            running = true;
        }

        @Override
        protected void onPostExecute(NearbyVehiclesFinderTask task) {
            super.onPostExecute(task);

            // A cancelled task or one with no attached host drops its result but still clears the
            // running flag.
            if (isCancelled() || vehicleCheckObserver == null) {
                running = false;
                return;
            }

            if (task == null) {
                vehicleCheckObserver.onVehicleCheckFinished();
                Logger.e("VehicleCheckController.processResult() %s", "result was null");
            } else {
                if (task instanceof NearByVehiclesFinder) {
                    NearByVehiclesFinder finder = (NearByVehiclesFinder) task;
                    Collection<NearbyVehicle> nearbyVehiclesInRange = finder.getNearbyVehiclesFromServer();

                    // Emptiness is judged on the server list, not the display list: a lookup
                    // without a location clears the server list, so the host gets
                    // onVehicleListEmpty even when the display list holds the assigned vehicle.
                    if (nearbyVehiclesInRange == null || nearbyVehiclesInRange.isEmpty()) {
                        DriverApp.appEventBus.post(new GetNearbyVehiclesEvent(new ArrayList<NearbyVehicle>()));
                        vehicleCheckObserver.onVehicleListEmpty();
                    } else {
                        // The cast holds because a non-empty server list can only come from
                        // handleSuccess, which always assigns an ArrayList.
                        DriverApp.appEventBus.post(new GetNearbyVehiclesEvent((ArrayList) nearbyVehiclesInRange));
                        vehicleCheckObserver.onShowVehicles(
                                finder.getNearbyVehiclesForDisplay(),
                                finder.getAutomaticallySelectedVehicleReason()
                        );
                    }
                }

                if (task instanceof AssignedVehicleFinder) {
                    AssignedVehicleFinder finder = (AssignedVehicleFinder) task;
                    NearbyVehicle assignedVehicle = finder.getAssignedVehicle();
                    // The value goes to preferences even when null, while saveNearbyVehicle writes
                    // to the DB only for a non-null vehicle.
                    AppPreferences.get().saveAssignedVehicle(assignedVehicle);
                    saveNearbyVehicle(assignedVehicle);

                    DriverApp.appEventBus.post(new GetAssignedVehicleEvent());
                    // if assigned vehicle is far away - proceed with the instructions to find the nearest vehicle
                    if (finder.isSynced()) {
                        // A missing or far assigned vehicle starts a nearby search, which replaces
                        // vehicleCheckAsyncTask; the flag cleared at the end of this method
                        // belongs to this older task object.
                        if (finder.getAssignedVehicle() == null || finder.getAssignedVehicle().getProximity().isFar()) {
                            getNearbyVehicles();
                        } else {
                            vehicleCheckObserver.onVehicleCheckFinished();
                        }
                    } else {
                        vehicleCheckObserver.onVehicleCheckFinished();
                    }
                }
            }

            running = false;
        }
    }

    /**
     * Wraps the vehicle with the app's current account into a Vehicle entity before saving it, and
     * does nothing for null.
     */
    private void saveNearbyVehicle(NearbyVehicle nearbyVehicle) {
        if (nearbyVehicle != null) {
            Account account = DriverApp.getInstance().getAccount();
            Vehicle vehicle = new Vehicle(nearbyVehicle, account);
            DBClientImpl.getInstance().saveDBEntity(vehicle);
        }
    }

    /**
     * Reports journeys only through the event bus, never through the observer.
     */
    private class NearbyVehicleJourneysAsyncTask extends AsyncTask<GetNearbyVehicleJourneysClientRetrofit, Void, RetrofitWebServiceClient.Response<NearbyVehicleJourneysResponse>> {

        @Override
        protected RetrofitWebServiceClient.Response<NearbyVehicleJourneysResponse> doInBackground(GetNearbyVehicleJourneysClientRetrofit... getNearbyVehicleJourneysClients) {
            if (getNearbyVehicleJourneysClients.length == 0) {
                return null;
            } else {
                return getNearbyVehicleJourneysClients[0].run();
            }
        }

        @Override
        protected void onPostExecute(RetrofitWebServiceClient.Response<NearbyVehicleJourneysResponse> response) {
            super.onPostExecute(response);

            // A cancelled task posts nothing, so subscribers get no event for it.
            if (isCancelled()) {
                return;
            }

            // A null response, a non-success result or a missing body all post FAILURE with an
            // empty list, so every run that is not cancelled posts exactly one event.
            if (response != null && response.getResult() == ClientResult.SUCCESS && response.getResponseObject() != null) {
                NearbyVehicleJourneysResponse responseBody = response.getResponseObject();
                DriverApp.appEventBus.post(new GetNearbyVehicleJourneysEvent(
                        OperationResult.SUCCESS,
                        responseBody.getNearbyVehicleJourneys()
                ));
            } else {
                DriverApp.appEventBus.post(new GetNearbyVehicleJourneysEvent(
                        OperationResult.FAILURE,
                        Collections.emptyList()
                ));
            }

        }
    }
}
