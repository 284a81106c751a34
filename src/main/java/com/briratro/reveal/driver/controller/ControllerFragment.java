/*
 * A retained fragment, added without a container view, through which the driver screens reach
 * their data work. Each call goes to a controller for stops, vehicles, push, map URL signing,
 * dropped items, configuration or user account; the controller is built on first use and handed
 * this fragment. Between onStart and onStop it also takes location updates from the system
 * location service and keeps the latest accepted fix, saving it across instance state. create()
 * reuses the instance found under a fixed tag, and onDestroy tears down only the controllers that
 * were actually built.
 */
package com.briratro.reveal.driver.controller;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.format.DateUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.controller.google_map.GoogleMapUrlSigner;
import com.briratro.reveal.driver.controller.push_notification.PushNotificationController;
import com.briratro.reveal.driver.controller.settings.ConfigurationController;
import com.briratro.reveal.driver.controller.settings.DroppedItemsController;
import com.briratro.reveal.driver.controller.settings.UserAccountController;
import com.briratro.reveal.driver.controller.stops.StopsController;
import com.briratro.reveal.driver.controller.vehicles.VehiclesController;
import com.briratro.reveal.driver.data.db.DBClientImpl;
import com.briratro.reveal.driver.data.db.model.Account;
import com.briratro.reveal.driver.data.db.model.BaseVehicle;
import com.briratro.reveal.driver.data.db.model.Driver;
import com.briratro.reveal.driver.data.db.model.Stop;
import com.briratro.reveal.driver.data.db.model.StopStatus;
import com.briratro.reveal.driver.data.db.model.Vehicle;
import com.briratro.reveal.driver.data.db.model.types.StopStatusType;
import com.briratro.reveal.driver.data.local.Feature;
import com.briratro.reveal.driver.eventbus.vehicle.LocalSearchEvent;
import com.briratro.reveal.driver.preferences.AppPreferences;
import com.briratro.reveal.driver.services.ServiceManager;
import com.briratro.reveal.driver.util.Device;
import com.briratro.reveal.driver.util.DeviceToolBox;

import java.util.Collection;

/**
 * Implementing LocationListener lets the fragment pass itself to requestLocationUpdates and
 * removeUpdates, so the fixes land in onLocationChanged.
 */
public class ControllerFragment extends Fragment implements IControllerFragment,
        LocationListener {

    private static final long MIN_TIME_LOCATION_UPDATES = 30 * 1000;// 30 * 1000 =
    // 30 sec
    private static final float MIN_DISTANCE_LOCATION_UPDATES = 0;
    /**
     * Bundle key written in onSaveInstanceState and read back in onCreate, so the last fix
     * survives the fragment being recreated from saved state.
     */
    private static final String BUNDLE_DRIVER_LOCATION = "bundleDriverLocation";

    /**
     * Lookup key used by create() to find an instance already held by the FragmentManager instead
     * of adding a second one.
     */
    private static final String CONTROLLER_FRAGMENT_TAG = "controller_fragment";

    private Device device;
    private AppPreferences appPreferences;
    private GoogleMapUrlSigner googleMapUrlSigner;
    /**
     * Each controller field stays null until its getter first runs and is set back to null in
     * onDestroy, so a getter called later builds a fresh one.
     */
    private StopsController stopsController;
    private VehiclesController vehiclesController;
    private ConfigurationController configurationController;
    private PushNotificationController pushNotificationController;
    private UserAccountController userAccountController;
    private DroppedItemsController droppedItemsController;
    /**
     * Set in onCreate from the host activity; stopRequestingLocationUpdates checks it for null
     * before use.
     */
    private LocationManager locationManager;
    /**
     * Null until the first accepted fix, a restored bundle value or a setDriverLocation call;
     * callers of getDriverLocation must handle null.
     */
    private Location driverLocation;
    /**
     * Loaded only in onCreate and only when preferences hold an authenticated driver; otherwise
     * getDriver returns null.
     */
    private Driver driver;

    /**
     * Besides building the stops controller lazily, this registers it with DriverApp so code
     * outside the fragment can reach it; onDestroy clears that registration.
     */
    private StopsController getStopsController() {
        if (stopsController == null) {
            stopsController = new StopsController(this);
            DriverApp.getInstance().setStopsController(stopsController);
        }
        return stopsController;
    }

    private VehiclesController getVehiclesController() {
        if (vehiclesController == null) {
            vehiclesController = new VehiclesController(this);
        }
        return vehiclesController;
    }

    private PushNotificationController getPushNotificationController() {
        if (pushNotificationController == null) {
            pushNotificationController = new PushNotificationController(this);
        }
        return pushNotificationController;
    }

    public GoogleMapUrlSigner getGoogleMapUrlSigner() {
        if (googleMapUrlSigner == null) {
            googleMapUrlSigner = new GoogleMapUrlSigner(this);
        }
        return googleMapUrlSigner;
    }

    public DroppedItemsController getDroppedItemsController() {
        if (droppedItemsController == null) {
            droppedItemsController = new DroppedItemsController(this);
        }
        return droppedItemsController;
    }

    public ConfigurationController getConfigurationController() {
        if (configurationController == null) {
            configurationController = new ConfigurationController(this);
        }
        return configurationController;
    }

    public UserAccountController getUserAccountController() {
        if (userAccountController == null) {
            userAccountController = new UserAccountController(this);
        }
        return userAccountController;
    }

    /**
     * Find-or-add: when no fragment carries the tag, a new one is added; when the one found is
     * detached, it is attached again. commit() only queues a transaction, so
     * executePendingTransactions runs it right away and the caller gets a fragment that is already
     * added. The doCommit flag skips that call when nothing was queued, e.g. when an attached
     * instance already exists.
     */
    public static ControllerFragment create(FragmentManager fm) {
        boolean doCommit = false;
        ControllerFragment controllerFragment = (ControllerFragment) fm
                .findFragmentByTag(CONTROLLER_FRAGMENT_TAG);
        if (controllerFragment == null) {
            controllerFragment = new ControllerFragment();
            fm.beginTransaction()
                    .add(controllerFragment, CONTROLLER_FRAGMENT_TAG).commit();
            doCommit = true;
        }
        if (controllerFragment.isDetached()) {
            fm.beginTransaction().attach(controllerFragment).commit();
            doCommit = true;
        }
        if (doCommit) {
            fm.executePendingTransactions();
        }
        return controllerFragment;
    }

    public AppPreferences getAppPreferences() {
        return appPreferences;
    }

    public Device getDevice() {
        return device;
    }

    public Driver getDriver() {
        return driver;
    }

    /**
     * Asks for a fine, low-power provider that also reports altitude, bearing and speed and may
     * cost money. getBestProvider with enabledOnly true considers only enabled providers and
     * returns null when none fits; then no updates are requested and driverLocation keeps its
     * current value. With a minimum distance of 0, only the 30-second interval limits how often
     * fixes arrive.
     */
    private void requestUpdatesFromBestAvailableProvider() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAltitudeRequired(true);
        criteria.setBearingRequired(true);
        criteria.setSpeedRequired(true);
        criteria.setCostAllowed(true);
        String bestProvider = locationManager.getBestProvider(criteria,
                true);
        if (bestProvider != null) {
            locationManager.requestLocationUpdates(bestProvider,
                    MIN_TIME_LOCATION_UPDATES, MIN_DISTANCE_LOCATION_UPDATES,
                    this);
        }
    }

    private void stopRequestingLocationUpdates() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance survives configuration changes such as rotation, so its controllers,
        // driver and last fix are kept instead of being rebuilt.
        setRetainInstance(true);

        appPreferences = AppPreferences.get();

        // Needs the host activity, so this fragment must be attached when onCreate runs.
        device = DeviceToolBox.createDeviceToolBox(getActivity());

        if (appPreferences.getAuthenticatedDriver() != null) {
            driver = DBClientImpl.getInstance().getDriver(
                    appPreferences.getAuthenticatedDriver().getDriverId());
        }

        locationManager = (LocationManager) getActivity().getSystemService(
                Context.LOCATION_SERVICE);

        // Only a recreation from saved state brings a bundle; getParcelable yields null when the
        // key was never written.
        if (savedInstanceState != null) {
            driverLocation = savedInstanceState
                    .getParcelable(BUNDLE_DRIVER_LOCATION);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Updates start here and stop in onStop, so the listener runs only while the fragment is
        // started.
        requestUpdatesFromBestAvailableProvider();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopRequestingLocationUpdates();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The location is written only when one exists, which matches the null handling in
        // onCreate.
        if (driverLocation != null) {
            outState.putParcelable(BUNDLE_DRIVER_LOCATION, driverLocation);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {

        // Each controller that was built gets its own onDestroy and its field is cleared. The
        // stops controller is also removed from DriverApp so no reference to it stays behind after
        // this fragment goes.
        if (pushNotificationController != null) {
            pushNotificationController.onDestroy();
            pushNotificationController = null;
        }

        if (vehiclesController != null) {
            vehiclesController.onDestroy();
            vehiclesController = null;
        }

        if (googleMapUrlSigner != null) {
            googleMapUrlSigner.onDestroy();
            googleMapUrlSigner = null;
        }

        if (droppedItemsController != null) {
            droppedItemsController.onDestroy();
            droppedItemsController = null;
        }

        if (configurationController != null) {
            configurationController.onDestroy();
            configurationController = null;
        }

        if (stopsController != null) {
            stopsController.onDestroy();
            DriverApp.getInstance().setStopsController(null);
            stopsController = null;
        }

        if (userAccountController != null) {
            userAccountController.onDestroy();
            userAccountController = null;
        }


        super.onDestroy();
    }

    @Override
    public void startStopUpdateService() {
        ServiceManager.getInstance().startStopStatusHistorySyncService();
    }

    @Override
    public void runGetVehicles(Context context) {
        getVehiclesController().runGetVehicles(context);
    }

    @Override
    public void runSearchVehicle(Context context, String searchTerm,
                                 boolean exact) {
        getVehiclesController().runSearchVehicle(context, searchTerm, exact);
    }

    @Override
    public void runLocalSearchVehicle(String searchTerm) {
        // Unlike the online search, this uses no controller: it posts an event on the app bus, and
        // whoever subscribes to LocalSearchEvent does the search.
        DriverApp.appEventBus.post(new LocalSearchEvent(
                searchTerm));
    }

    @Override
    public void runSaveAssignedVehicle(BaseVehicle vehicle) {
        getVehiclesController().saveSingleVehicleAndAssignmentToDb(vehicle);
    }

    @Override
    public void runRemoveAssignedVehicle() {
        getVehiclesController().removeAssignedVehicle();
    }

    @Override
    public Location getDriverLocation() {
        return driverLocation;
    }

    @Override
    public void setDriverLocation(Location location) {
        driverLocation = location;
    }

    @Override
    public Collection<Stop> getCurrentStops() {
        return getStopsController().getCurrentStops();
    }

    @Override
    public Collection<Stop> getOutstandingStops() {
        return getStopsController().getOutstandingStops();
    }

    @Override
    public Collection<Stop> getHistoryTodayStops() {
        return getStopsController().getHistoryTodayStops();
    }

    @Override
    public Collection<Stop> getHistoryYesterdayStops() {
        return getStopsController().getHistoryYesterdayStops();
    }

    @Override
    public Collection<Stop> getHistoryDayBeforeYesterdayStops() {
        return getStopsController().getHistoryDayBeforeYesterdayStops();
    }

    @Override
    public boolean hasHistoryStops() {
        return getStopsController().hasHistoryStops();
    }

    @Override
    public boolean hasCurrentStops() {
        return getStopsController().hasCurrentStops();
    }

    @Override
    public Collection<Stop> getTodayStops() {
        return getStopsController().getTodayStops();
    }

    @Override
    public Collection<Stop> getTomorrowStops() {
        return getStopsController().getTomorrowStops();
    }

    @Override
    public StopStatus getStopStatus(Stop stop) {
        return getStopsController().getStopStatus(stop);
    }

    @Override
    public void runGoogleMapUrlSigner(int width, int height, double latitude,
                                      double longitude) {
        getGoogleMapUrlSigner().runSigner(width, height, latitude, longitude);
    }

    @Override
    public java.util.List<Vehicle> getActiveVehicles() {
        return getVehiclesController().getActiveVehicles();
    }

    @Override
    public Collection<Vehicle> getRecentVehicles() {
        return getVehiclesController().getRecentVehicles();
    }

    @Override
    public void runGetNearbyVehicles(Context context) {
        getVehiclesController().runGetNearbyVehicles(context);
    }

    @Override
    public void runGetAssignedVehicle(Context context, boolean useCachedValues) {
        getVehiclesController().runGetAssignedVehicle(context, useCachedValues);
    }

    /**
     * Shorthand for the two-argument form with cached values allowed.
     */
    @Override
    public void runGetAssignedVehicle(Context context) {
        getVehiclesController().runGetAssignedVehicle(context, true);
    }

    @Override
    public void updateStopStatus(Stop stop, StopStatusType stopStatusType) {
        getStopsController().updateStopStatus(stop, stopStatusType);
    }

    @Override
    public void setPendingStopStatusChange(Stop stop,
                                           StopStatusType stopStatusType) {
        // Interface name and controller name differ here: a pending change is recorded through
        // updatePendingStops.
        getStopsController()
                .updatePendingStops(stop, stopStatusType);
    }

    @Override
    public void pushPendingStopStatusChange(Stop stop) {
        getStopsController().pushPendingStopStatusChange(stop);
    }

    @Override
    public void discardPendingStopStatusChange(Stop stop, StopStatusType stopStatusType) {
        getStopsController().discardPendingStopStatusChange(stop, stopStatusType);
    }

    @Override
    public void updateStops() {
        getStopsController().updateStops();
    }

    @Override
    public void updateStopsHistory() {
        getStopsController().updateStopsHistory();
    }

    @Override
    public void cancelGetNearbyVehicles() {
        getVehiclesController().cancelTasks();
    }

    @Override
    public void runUploadDroppedItems() {
        getDroppedItemsController().runUploadDroppedItems();
    }

    @Override
    public boolean isFeatureEnabled(Feature feature) {
        // With no account loaded, every feature reads as disabled and an error is logged.
        Account account = DriverApp.getInstance().getAccount();

        if (account != null) {
            return account.isFeatureEnabled(feature);
        }
        Logger.e("MainActivity: isFeatureEnabled %s", "account is null");
        return false;
    }

    @Override
    public void runGetConfiguration() {
        getConfigurationController().getConfiguration();
    }

    @Override
    public void runGetStops() {
        getStopsController().runGetStops();
    }

    @Override
    public int getNumberOfStops() {
        return getStopsController().getNumberOfStops();
    }

    @Override
    public int getIncompleteStopsCount() {
        return getStopsController().getIncompleteStopsCount();
    }

    @Override
    public boolean shouldReRegisterForPush() {
        return getPushNotificationController().shouldReRegister();
    }

    @Override
    public void registerForPushNotifications() {
        getPushNotificationController().registerForPush();
    }

    @Override
    public void clearVehicleOnlineSearchCache() {
        getVehiclesController().clearOnlineSearchCache();
    }

    /**
     * Null fixes are ignored. Example: stored fix time 1,000,000 ms; a fix at 1,045,000 ms (45,000
     * ms later) is dropped, and one at 1,070,000 ms (70,000 ms later) replaces it. A fix that is
     * older, or newer by at most 60,000 ms, is ignored even if it is more accurate.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location == null) {
            return;
        }
        // Keep the stored location unless the new fix is more than a minute newer
        if (driverLocation != null) {
            if (location.getTime() - driverLocation.getTime() > DateUtils.MINUTE_IN_MILLIS) {
                driverLocation = location;
            }
        } else {
            driverLocation = location;
        }
    }

    /**
     * These provider callbacks are left empty; only onLocationChanged affects state.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void runGetUserAccount() {
        getUserAccountController().getUserAccount();
    }

}
