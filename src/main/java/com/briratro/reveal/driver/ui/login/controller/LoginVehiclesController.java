/*
 * Runs vehicle lookups on a background task and turns each finished lookup into a call on the UI
 * observer. Each start cancels the earlier task and stores the new one in a single field, so
 * isAssignedVehicleRunning and isNearbyVehiclesRunning tell the kind apart by the finder's type.
 * Both finders are built by a factory around a shared location manager, and its listener callbacks
 * forward location problems to the observer. When an assigned lookup finishes while the login
 * state is NEARBY_VEHICLES, a nearby lookup is started next. An empty nearby result falls back to
 * the currently assigned vehicle, then to the last assigned one.
 */
package com.briratro.reveal.driver.ui.login.controller;

import android.content.Context;

import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.api_client.ClientResult;
import com.briratro.reveal.driver.data.db.DBClientImpl;
import com.briratro.reveal.driver.data.db.model.Driver;
import com.briratro.reveal.driver.data.db.model.NearbyVehicle;
import com.briratro.reveal.driver.data.db.model.Vehicle;
import com.briratro.reveal.driver.data.db.model.types.Proximity;
import com.briratro.reveal.driver.preferences.AppPreferences;
import com.briratro.reveal.driver.ui.login.LoginState;
import com.briratro.reveal.driver.util.Device;
import com.briratro.reveal.driver.util.DeviceToolBox;
import com.briratro.reveal.driver.util.cache.AsyncTask;
import com.briratro.reveal.driver.vehicles.AssignedVehicleFinder;
import com.briratro.reveal.driver.vehicles.NearByVehiclesFinder;
import com.briratro.reveal.driver.vehicles.NearbyVehicleFinderFactory;
import com.briratro.reveal.driver.vehicles.NearbyVehiclesFinderTask;
import com.briratro.reveal.driver.vehicles.VehicleLocationManager;

import java.util.Collection;
import java.util.LinkedList;

/**
 * Looks up the assigned and nearby vehicles of the driver and reports the results to the UI observer
 *
 * @see LoginController
 */
public class LoginVehiclesController implements VehicleLocationManager.LocationListener {

    /**
     * Callbacks for lookup outcomes; getLoginState is read after an assigned lookup to decide
     * whether to go on to a nearby lookup.
     */
    public interface LoginVehiclesControllerObserver {
        void onVehiclesFailure();
        void onVehiclesLocationServicesDisabled();
        void onVehiclesLocationNotObtained();
        void onNearbyVehiclesFailure();
        void onNoNearbyVehiclesFound();
        void onOpenHomeScreen();
        void onShowNearbyVehicles();
        void onDisplayNearbyVehicles(Collection<NearbyVehicle> nearbyVehicles, NearByVehiclesFinder.AutomaticallySelectedVehicleReason automaticallySelectedVehicleReason);
        LoginState getLoginState();
    }

    /**
     * Holds the application context, so the controller keeps no reference to an activity between
     * lookups.
     */
    private Context context;
    /**
     * Loaded only while an authenticated driver is stored; the nearby fallback reads its id to
     * find the last assigned vehicle.
     */
    private Driver driver;
    private AppPreferences appPreferences;
    /**
     * The most recent lookup; each start cancels it and replaces it.
     */
    private VehiclesFinderAsyncTask vehiclesFinderAsyncTask;

    private AssignedVehicleFinder assignedVehicleFinder;
    private NearByVehiclesFinder nearbyVehiclesFinder;
    private VehicleLocationManager locationManager;
    private Device device;

    private LoginVehiclesControllerObserver loginVehiclesControllerObserver;

    public void setLoginVehiclesControllerObserver(LoginVehiclesControllerObserver loginVehiclesControllerObserver) {
        this.loginVehiclesControllerObserver = loginVehiclesControllerObserver;
    }

    public LoginVehiclesController(Context context) {
        super();
        init(context);
    }

    private void init(Context context) {
        // The application context is stored, but the device toolbox and location manager below
        // receive the context as passed.
        this.context = context.getApplicationContext();
        this.appPreferences = AppPreferences.get();
        this.device = DeviceToolBox.createDeviceToolBox(context);
        // The location manager is built and registered as listener only on the first init; later
        // calls reuse it without registering again.
        if (locationManager == null) {
            locationManager = new VehicleLocationManager(context, device);
            locationManager.addListener(this);
        }
        // Reloaded from the database on each init; when no driver is authenticated, the value from
        // an earlier call is kept.
        if (this.appPreferences.getAuthenticatedDriver() != null) {
            driver = DBClientImpl.getInstance().getDriver(this.appPreferences.getAuthenticatedDriver().getDriverId());
        }
    }

    public void onDestroy() {
        cancelTask();
        if (locationManager != null) {
            locationManager.removeListener(this);
        }
    }

    public void cancelTask() {
        if (vehiclesFinderAsyncTask != null) {
            // Cancelling with true requests interruption of the running work.
            vehiclesFinderAsyncTask.cancel(true);
        }
    }

    public boolean isAssignedVehicleRunning() {
        // The lookup kind comes from the finder's type.
        return vehiclesFinderAsyncTask != null && vehiclesFinderAsyncTask.getNearbyVehiclesFinderTask() instanceof AssignedVehicleFinder && vehiclesFinderAsyncTask.isRunning();
    }

    public boolean isNearbyVehiclesRunning() {
        // Same check as isAssignedVehicleRunning, for a nearby lookup.
        return vehiclesFinderAsyncTask != null && vehiclesFinderAsyncTask.getNearbyVehiclesFinderTask() instanceof NearByVehiclesFinder && vehiclesFinderAsyncTask.isRunning();
    }

    /**
     * Starts looking up the assigned vehicle for the current driver, if any.
     */
    public void getAssignedVehicle(Context context, boolean showNoVehiclePopup) {
        // Re-running init refreshes the context, preferences, device and driver before each
        // lookup.
        init(context);
        // Any earlier lookup, of either kind, is cancelled here before the field points to the
        // new task.
        if (vehiclesFinderAsyncTask != null) {
            vehiclesFinderAsyncTask.cancel(true);
        }
        // The flag is passed to the finder, which decides what to show when no vehicle is
        // assigned.
        assignedVehicleFinder = NearbyVehicleFinderFactory.createAssignedVehicleFinder(context, locationManager, showNoVehiclePopup);
        vehiclesFinderAsyncTask = new VehiclesFinderAsyncTask();
        // Setting the finder before execute lets the running checks know the lookup kind before
        // doInBackground runs.
        vehiclesFinderAsyncTask.nearbyVehiclesFinderTask = assignedVehicleFinder;
        vehiclesFinderAsyncTask.execute(assignedVehicleFinder);
    }

    /**
     * Starts looking up the vehicles that are near by the driver
     */
    public void getNearbyVehicles(Context context) {
        init(context);
        if (vehiclesFinderAsyncTask != null) {
            vehiclesFinderAsyncTask.cancel(true);
        }
        // Only the nearby lookup resets the location manager timeout before starting.
        locationManager.defaultTimeout();
        nearbyVehiclesFinder = NearbyVehicleFinderFactory.createNearbyVehiclesFinder(context, locationManager);
        vehiclesFinderAsyncTask = new VehiclesFinderAsyncTask();
        vehiclesFinderAsyncTask.nearbyVehiclesFinderTask = nearbyVehiclesFinder;
        vehiclesFinderAsyncTask.execute(nearbyVehiclesFinder);
    }


    private class VehiclesFinderAsyncTask extends AsyncTask<NearbyVehiclesFinderTask, Void, NearbyVehiclesFinderTask> {
        /**
         * Set in onPreExecute and cleared in onPostExecute.
         */
        private boolean running = false;
        private NearbyVehiclesFinderTask nearbyVehiclesFinderTask;

        public boolean isRunning() {
            return running;
        }

        public NearbyVehiclesFinderTask getNearbyVehiclesFinderTask() {
            return nearbyVehiclesFinderTask;
        }

        @Override
        protected NearbyVehiclesFinderTask doInBackground(NearbyVehiclesFinderTask... params) {
            // No finder passed gives a null result, which onPostExecute reports as
            // onVehiclesFailure.
            if (params.length == 0)
                return null;
            nearbyVehiclesFinderTask = params[0];
            NearbyVehiclesFinderTask finishedTask = null;
            try {
                // An exception is logged and leaves the result null, so it is reported the same
                // way as a missing finder.
                finishedTask = nearbyVehiclesFinderTask.run();
            } catch (Exception e) {
                Logger.e("LoginVehiclesController: doInBackground %s", e);
            }
            return finishedTask;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            running = true;
        }

        @Override
        protected void onPostExecute(NearbyVehiclesFinderTask nearbyVehiclesFinderTask) {
            super.onPostExecute(nearbyVehiclesFinderTask);
            // A cancelled task, or one that finishes with no observer attached, clears the flag and
            // makes no observer call.
            if (isCancelled() || loginVehiclesControllerObserver == null) {
                running = false;
                return;
            }

            if (nearbyVehiclesFinderTask == null) {
                running = false;
                loginVehiclesControllerObserver.onVehiclesFailure();
                return;
            }

            if (nearbyVehiclesFinderTask instanceof AssignedVehicleFinder) {
                AssignedVehicleFinder assignedVehicleFinder = (AssignedVehicleFinder) nearbyVehiclesFinderTask;
                if (assignedVehicleFinder.isSynced()) {
                    // The nearby lookup cancels and replaces this task's field; this task still
                    // clears its own flag at the end.
                    if (loginVehiclesControllerObserver.getLoginState() == LoginState.NEARBY_VEHICLES) {
                        // check for nearby vehicles
                        getNearbyVehicles(context);
                    } else if (assignedVehicleFinder.getAssignedVehicle() != null && assignedVehicleFinder.getAssignedVehicle().getProximity().isNear()) {
                        // open home screen
                        loginVehiclesControllerObserver.onOpenHomeScreen();
                    } else if (assignedVehicleFinder.getResponse() != null
                               && assignedVehicleFinder.getResponse().getResult() != ClientResult.UNAUTHORIZED) {
                        // show nearby vehicles
                        loginVehiclesControllerObserver.onShowNearbyVehicles();
                    }
                } else {
                    // Without sync, the home screen opens unless the finder hit a location error,
                    // which sends the driver to the nearby list.
                    if (!assignedVehicleFinder.isLocationError()) {
                        loginVehiclesControllerObserver.onOpenHomeScreen();
                    } else {
                        loginVehiclesControllerObserver.onShowNearbyVehicles();
                    }
                }
            } else if (nearbyVehiclesFinderTask instanceof NearByVehiclesFinder) {
                final NearByVehiclesFinder nearByVehiclesFinder = (NearByVehiclesFinder) nearbyVehiclesFinderTask;

                // The listener is removed when a nearby lookup finishes, so later location
                // callbacks no longer reach the observer.
                locationManager.removeListener(LoginVehiclesController.this);

                if (nearByVehiclesFinder != null) {
                    // trigger action on display nearby vehicles list
                    Collection<NearbyVehicle> nearbyVehicles = nearByVehiclesFinder.getNearbyVehiclesForDisplay();
                    // A null list from the finder is treated as empty so the fallback below can
                    // add to it.
                    if (nearbyVehicles == null) {
                        nearbyVehicles = new LinkedList<>();
                    }

                    NearByVehiclesFinder.AutomaticallySelectedVehicleReason automaticallySelectedVehicleReason = nearByVehiclesFinder.getAutomaticallySelectedVehicleReason();

                    if (nearbyVehicles.isEmpty()) {

                        NearbyVehicle vehicle = null;
                        // Fallback order: the assigned vehicle from preferences as
                        // CURRENTLY_ASSIGNED, else the driver's last assigned vehicle from the
                        // database as RECENTLY_ASSIGNED, else onNoNearbyVehiclesFound.
                        if (appPreferences.getAssignedVehicle() != null) {
                            vehicle = appPreferences.getAssignedVehicle();
                            automaticallySelectedVehicleReason = NearByVehiclesFinder.AutomaticallySelectedVehicleReason.CURRENTLY_ASSIGNED;
                        } else {
                            Vehicle lastAssignedVehicle = DBClientImpl.getInstance().getLastAssignedVehicle(driver.getId());
                            if (lastAssignedVehicle != null) { // Force show last assigned vehicle
                                // The database vehicle has no location, so the entry gets
                                // coordinates 0 and 0, the RANGE_6 proximity value and null for
                                // the two nullable fields.
                                vehicle = new NearbyVehicle(lastAssignedVehicle.getId(), lastAssignedVehicle.getLabel(), 0D, 0D, Proximity.RANGE_6.getValue(), null, null, lastAssignedVehicle.getVin());
                                automaticallySelectedVehicleReason = NearByVehiclesFinder.AutomaticallySelectedVehicleReason.RECENTLY_ASSIGNED;
                            }
                        }

                        if (vehicle == null) {
                            loginVehiclesControllerObserver.onNoNearbyVehiclesFound();
                        } else {
                            nearbyVehicles.add(vehicle);
                            loginVehiclesControllerObserver.onDisplayNearbyVehicles(nearbyVehicles, automaticallySelectedVehicleReason);
                        }

                    } else {
                        loginVehiclesControllerObserver.onDisplayNearbyVehicles(nearbyVehicles, automaticallySelectedVehicleReason);
                    }
                } else {
                    loginVehiclesControllerObserver.onNearbyVehiclesFailure();
                }
            } else {
                // Any other finder type is logged with its response and reported as a general
                // failure.
                Logger.e("LoginVehiclesController.VehiclesFinderAsyncTask : unknown result %s ", nearbyVehiclesFinderTask.getResponse());
                loginVehiclesControllerObserver.onVehiclesFailure();
            }
            // Reached on every path past the early returns, after the observer call.
            running = false;
        }

    }

    // LOCATION LISTENER CALLBACK METHODS

    @Override
    public void onLocationNotObtained() {
        // Both location callbacks forward only while an observer is attached.
        if (loginVehiclesControllerObserver != null) {
            loginVehiclesControllerObserver.onVehiclesLocationNotObtained();
        }
    }

    @Override
    public void onLocationServicesNotEnabled() {
        if (loginVehiclesControllerObserver != null) {
            loginVehiclesControllerObserver.onVehiclesLocationServicesDisabled();
        }
    }

}
