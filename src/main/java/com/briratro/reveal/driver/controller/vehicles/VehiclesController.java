/*
 * Finds, downloads, searches and stores vehicles for the signed-in driver. Each remote lookup runs
 * in its own async task, and the task's onPostExecute reports the result by posting an event on
 * DriverApp.appEventBus instead of returning it. The assigned-vehicle and nearby lookups go
 * through finder objects that share one VehicleLocationManager, whose failure callbacks come back
 * to this class. foundVehicleType records the lookup last started so those callbacks can tag their
 * events. Results either go to the local database or sit in an in-memory cache, and
 * getActiveVehicles picks one of the two from the account's vehicle limit flag and the stored
 * download answer.
 */
package com.briratro.reveal.driver.controller.vehicles;

import android.content.Context;

import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.api_client.ClientResult;
import com.briratro.reveal.driver.api_client.RetrofitWebServiceClient;
import com.briratro.reveal.driver.api_client.assigned_vehicle.GetAssignedVehicleClientRetrofit;
import com.briratro.reveal.driver.api_client.driver.DriverData;
import com.briratro.reveal.driver.api_client.nearby_vehicles.GetNearbyVehiclesClientRetrofit;
import com.briratro.reveal.driver.api_client.vehicles.GetVehiclesClientRetrofit;
import com.briratro.reveal.driver.api_client.vehicles.SearchVehiclesClientRetrofit;
import com.briratro.reveal.driver.controller.ControllerFragment;
import com.briratro.reveal.driver.data.db.DBClientImpl;
import com.briratro.reveal.driver.data.db.model.Account;
import com.briratro.reveal.driver.data.db.model.Assignment;
import com.briratro.reveal.driver.data.db.model.BaseVehicle;
import com.briratro.reveal.driver.data.db.model.NearbyVehicle;
import com.briratro.reveal.driver.data.db.model.Vehicle;
import com.briratro.reveal.driver.data.db.model.types.ObjectRowState;
import com.briratro.reveal.driver.data.network.responses.VehiclesResponse;
import com.briratro.reveal.driver.eventbus.OperationResult;
import com.briratro.reveal.driver.eventbus.vehicle.GetAssignedVehicleEvent;
import com.briratro.reveal.driver.eventbus.vehicle.GetNearbyVehiclesEvent;
import com.briratro.reveal.driver.eventbus.vehicle.LocalSearchEvent;
import com.briratro.reveal.driver.eventbus.vehicle.VehiclesDownloadEvent;
import com.briratro.reveal.driver.eventbus.vehicle.VehiclesOnlineSearchEvent;
import com.briratro.reveal.driver.eventbus.vehicle.VehiclesOnlineSearchRefineRequiredEvent;
import com.briratro.reveal.driver.eventbus.vehicle.location.LocationNotObtainedEvent;
import com.briratro.reveal.driver.eventbus.vehicle.location.LocationServicesDisabledEvent;
import com.briratro.reveal.driver.preferences.AppPreferences;
import com.briratro.reveal.driver.preferences.PersistentPrefs;
import com.briratro.reveal.driver.services.synchronization.assignment.AssignmentSyncService;
import com.briratro.reveal.driver.util.DateUtils;
import com.briratro.reveal.driver.util.Device;
import com.briratro.reveal.driver.util.DeviceToolBox;
import com.briratro.reveal.driver.util.cache.AsyncTask;
import com.briratro.reveal.driver.vehicles.AssignedVehicleFinder;
import com.briratro.reveal.driver.vehicles.FoundVehicleType;
import com.briratro.reveal.driver.vehicles.NearByVehiclesFinder;
import com.briratro.reveal.driver.vehicles.VehicleLocationManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Implements the location listener so the shared location manager can report failures here; it is
 * registered in the constructor and removed in onDestroy.
 */
public class VehiclesController implements VehicleLocationManager.LocationListener {

    private AppPreferences appPreferences;

    private Device device;

    /**
     * Read from the account once, at construction. SaveVehiclesAsyncTask later writes a new flag
     * to the stored account but not to this field, so the change only shows up in a controller
     * built afterwards.
     */
    private boolean vehicleLimitExceededForAccount = false;

    private VehicleLocationManager locationManager;

    /**
     * Taken once from preferences and handed only to NearByVehiclesFinder; the other methods read
     * the driver from preferences again each time.
     */
    private DriverData driver;

    /**
     * Holds the most recent online search results. setVehiclesFromOnlineSearch replaces the whole
     * list, and clearOnlineSearchCache empties it before each new online search.
     */
    private ArrayList<Vehicle> onlineSearchVehicleCache = new ArrayList<>();

    /**
     * Null until runGetAssignedVehicle or runGetNearbyVehicles runs; the location callbacks put
     * this value in the events they post.
     */
    private FoundVehicleType foundVehicleType;

    /**
     * Kept so cancelTasks can reach the tasks; each run method replaces its reference without
     * cancelling the task started before it.
     */
    private AssignedVehicleAsyncTask assignedVehicleAsyncTask;
    private NearbyVehiclesAsyncTask nearbyVehiclesAsyncTask;
    private GetVehiclesAsyncTask getVehiclesAsyncTask;
    private SearchVehiclesAsyncTask searchVehiclesAsyncTask;

    public VehiclesController(ControllerFragment fragment) {

        appPreferences = fragment.getAppPreferences();

        device = fragment.getDevice();

        Account account = DriverApp.getInstance().getAccount();

        // With no account the flag stays false, so the limit counts as not exceeded.
        if(account != null) {
            vehicleLimitExceededForAccount = account.isVehicleLimitExceeded();
        }

        driver = appPreferences.getAuthenticatedDriver();

        locationManager = new VehicleLocationManager(fragment.getActivity(), device);

        locationManager.addListener(this);
    }

    /**
     * Returns a new list and leaves the input alone; for example, vehicles in states ACTIVE,
     * INACTIVE, ACTIVE give a two-item list in the same order.
     */
    public static ArrayList<Vehicle> getActiveVehicles(Collection<Vehicle> vehicles) {
        ArrayList<Vehicle> activeVehicles = new ArrayList();

        for(Vehicle vehicle : vehicles) {
            if(vehicle.getObjectRowState() == ObjectRowState.ACTIVE) {
                activeVehicles.add(vehicle);
            }
        }

        return activeVehicles;
    }

    /**
     * Only detaches the listener and does not stop running tasks, so call cancelTasks as well.
     */
    public void onDestroy() {
        if(locationManager != null) {
            locationManager.removeListener(this);
        }
    }

    /**
     * Each tracked task's onPostExecute checks isCancelled and returns without posting anything.
     * SaveVehiclesAsyncTask is not tracked, so a save already under way still runs and posts its
     * event.
     */
    public void cancelTasks() {
        if(searchVehiclesAsyncTask != null) {
            searchVehiclesAsyncTask.cancel(true);
        }

        if(assignedVehicleAsyncTask != null) {
            assignedVehicleAsyncTask.cancel(true);
        }

        if(nearbyVehiclesAsyncTask != null) {
            nearbyVehiclesAsyncTask.cancel(true);
        }

        if(getVehiclesAsyncTask != null) {
            getVehiclesAsyncTask.cancel(true);
        }
    }

    public void runGetAssignedVehicle(Context context, boolean updateVehiclesAfterResult) {

        // The device and location manager are rebuilt only when the manager is missing and
        // updateVehiclesAfterResult is true.
        if(locationManager == null && updateVehiclesAfterResult) {
            device = DeviceToolBox.createDeviceToolBox(context);
            locationManager = new VehicleLocationManager(context, device);
            locationManager.addListener(this);
        }

        // Set before the task starts so location failures during this lookup are posted as
        // assigned-vehicle events.
        foundVehicleType = FoundVehicleType.ASSIGNED_VEHICLE;

        GetAssignedVehicleClientRetrofit getAssignedVehicleClientRetrofit = new GetAssignedVehicleClientRetrofit(device, context);

        AssignedVehicleFinder assignedVehicleFinder = new AssignedVehicleFinder(locationManager, appPreferences, getAssignedVehicleClientRetrofit, updateVehiclesAfterResult);

        // The result is handled in AssignedVehicleAsyncTask.onPostExecute, which stores the
        // vehicle and posts GetAssignedVehicleEvent.
        assignedVehicleAsyncTask = new AssignedVehicleAsyncTask();
        assignedVehicleAsyncTask.execute(assignedVehicleFinder);
    }

    public void runGetNearbyVehicles(Context context) {
        // Unlike runGetAssignedVehicle, this rebuilds the location manager whenever it is missing.
        if(locationManager == null) {
            device = DeviceToolBox.createDeviceToolBox(context);
            locationManager = new VehicleLocationManager(context, device);
            locationManager.addListener(this);
        }

        foundVehicleType = FoundVehicleType.NEARBY_VEHICLES;

        GetNearbyVehiclesClientRetrofit getNearbyVehicles = new GetNearbyVehiclesClientRetrofit(device, context);

        NearByVehiclesFinder nearByVehiclesFinder = new NearByVehiclesFinder(locationManager, appPreferences, getNearbyVehicles, driver);

        // Results arrive as a GetNearbyVehiclesEvent posted from NearbyVehiclesAsyncTask.
        nearbyVehiclesAsyncTask = new NearbyVehiclesAsyncTask();
        nearbyVehiclesAsyncTask.execute(nearByVehiclesFinder);
    }

    /**
     * Chooses the vehicle source. The leading negation makes the inner limit check false whenever
     * it is reached, so the database path is taken only when the limit is not exceeded and the
     * answer is ASKED_POSITIVE_ANSWER or ENABLED_FROM_SETTINGS. For example, limit not exceeded
     * with ENABLED_FROM_SETTINGS gives the active rows from the database; a set limit flag gives
     * the online cache whatever the answer.
     */
    public List<Vehicle> getActiveVehicles() {

        PersistentPrefs.VehicleDownloadQuestionState vehicleDownloadQuestionState = null;

        // getCurrentAccountId throws when no driver is signed in. The state then stays null, which
        // sends the call to the online cache.
        try {
            vehicleDownloadQuestionState = PersistentPrefs.get().getVehiclesDownloadedQuestionAsked(getCurrentAccountId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(!isVehicleLimitExceededForAccount() && (isVehicleLimitExceededForAccount()
                || (vehicleDownloadQuestionState == PersistentPrefs.VehicleDownloadQuestionState.ASKED_POSITIVE_ANSWER)
                || (vehicleDownloadQuestionState == PersistentPrefs.VehicleDownloadQuestionState.ENABLED_FROM_SETTINGS))){

            // Only this path filters by row state. The other branch returns the cache list itself,
            // unfiltered and not copied.
            return getActiveVehicles(getVehiclesFromDb());

        } else {
            return getVehiclesFromOnlineSearch();
        }
    }

    /**
     * The account's last vehicle update value is passed to the client. On success the result is
     * chained into SaveVehiclesAsyncTask, and on failure VehiclesDownloadEvent FAILURE is posted
     * at once.
     */
    public void runGetVehicles(Context context) {
        Account account = DriverApp.getInstance().getAccount();

        // Builds a new device tool box from the context instead of using the device field.
        GetVehiclesClientRetrofit getVehiclesClient = new GetVehiclesClientRetrofit(DeviceToolBox.createDeviceToolBox(context), context);
        getVehiclesClient.setLastUpdated(account.getLastUpdateVehicle());

        getVehiclesAsyncTask = new GetVehiclesAsyncTask();
        getVehiclesAsyncTask.execute(getVehiclesClient);
    }

    /**
     * If the limit is not exceeded and the stored answer is ASKED_POSITIVE_ANSWER, it only posts
     * LocalSearchEvent and makes no request. Otherwise it clears the cache and starts an online
     * search. Any exception, including from a missing signed-in driver, is logged and no search
     * starts.
     */
    public void runSearchVehicle(Context context, String searchKeyword, boolean showNoLimitMessage) {

        try {
            if (!isVehicleLimitExceededForAccount() && (isVehicleLimitExceededForAccount() ||
                    (PersistentPrefs.get().getVehiclesDownloadedQuestionAsked(AppPreferences.get().getAuthenticatedDriver().getAccountId())
                            == PersistentPrefs.VehicleDownloadQuestionState.ASKED_POSITIVE_ANSWER))){

                DriverApp.appEventBus.post(new LocalSearchEvent(searchKeyword));
                return;
            }

            // Cleared before the request, so the cache stays empty while a search is in flight and
            // until its results are stored.
            clearOnlineSearchCache();

            SearchVehiclesClientRetrofit searchVehiclesClient = new SearchVehiclesClientRetrofit(device, context);
            // showNoLimitMessage is passed through as the client's return-all-results flag.
            searchVehiclesClient.setReturnAllResults(showNoLimitMessage);

            searchVehiclesClient.setKeyword(searchKeyword);

            searchVehiclesAsyncTask = new SearchVehiclesAsyncTask();
            searchVehiclesAsyncTask.execute(searchVehiclesClient);
        } catch (Exception e) {
            Logger.e("VehiclesController.runSearchVehicle(): Failed", e);
        }
    }

    /**
     * Returns rows in every state; a failure, including having no signed-in driver, is logged and
     * gives an empty list.
     */
    public ArrayList<Vehicle> getVehiclesFromDb() {
        ArrayList<Vehicle> vehicles = new ArrayList<Vehicle>();

        try {
            vehicles.addAll(DBClientImpl.getInstance().getVehiclesCollectionForAccount(getCurrentAccountId()));
        } catch (Exception e) {
            Logger.w("VehicleFinder.getVehiclesFromDb: Failed", e);
        }

        return vehicles;
    }

    /**
     * Signals a missing driver by throwing rather than returning a sentinel id, so every caller
     * wraps this call in a try block.
     */
    public long getCurrentAccountId() throws Exception {
        DriverData authenticatedDriver = AppPreferences.get().getAuthenticatedDriver();

        if(authenticatedDriver == null) {
            throw new Exception("Authenticated driver is null");
        }

        return authenticatedDriver.getAccountId();
    }

    public ArrayList<Vehicle> getVehiclesFromOnlineSearch() {
        return onlineSearchVehicleCache;
    }

    public void setVehiclesFromOnlineSearch(Collection<Vehicle> vehicles) {
        // Stores the given collection reference itself, not a copy.
        onlineSearchVehicleCache = (ArrayList) vehicles;
    }

    public void clearOnlineSearchCache() {
        // Clears the list in place, so a list returned earlier by getVehiclesFromOnlineSearch
        // empties too.
        onlineSearchVehicleCache.clear();
    }

    /**
     * Does nothing for null. A Vehicle is saved as it is, with the current account filled in when
     * it has none, while a NearbyVehicle is converted into a Vehicle first. Both cases then queue
     * an assignment for upload.
     */
    public void saveSingleVehicleAndAssignmentToDb(BaseVehicle vehicle) {

        if(vehicle != null) {
            DriverData authenticatedDriver = appPreferences.getAuthenticatedDriver();

            Account account = DriverApp.getInstance().getAccount();

            if(vehicle instanceof Vehicle) {
                Vehicle dbVehicle = (Vehicle)vehicle;

                if(dbVehicle.getAccount() == null) {
                    dbVehicle.setAccount(DriverApp.getInstance().getAccount());
                }

                DBClientImpl.getInstance().saveDBEntity(dbVehicle);
            }

            if(vehicle instanceof NearbyVehicle) {
                DBClientImpl.getInstance().saveDBEntity(new Vehicle((NearbyVehicle)vehicle, account));
            }

            // The driver and vehicle are read back from the database by id, so the assignment
            // points at the stored rows; the timestamp is the current UTC time.
            Assignment assignment = new Assignment(account, DBClientImpl.getInstance().getDriver(authenticatedDriver.getDriverId()), DBClientImpl.getInstance().getVehicle(vehicle.getId()), DateUtils.getCurrentDateTimeUtc());

            AssignmentSyncService.addAssignmentForUpload(assignment);
        }
    }

    public void saveNearbyVehicle(NearbyVehicle nearbyVehicle) {

        if(nearbyVehicle != null) {
            Account account = DriverApp.getInstance().getAccount();

            DBClientImpl.getInstance().saveDBEntity(new Vehicle(nearbyVehicle, account));
        }
    }

    /**
     * Saves a fixed INACTIVE vehicle under the current account and queues an assignment of the
     * driver to it. Because its state is INACTIVE, getActiveVehicles(Collection) leaves this row
     * out.
     */
    public void removeAssignedVehicle() {
        DriverData authenticatedDriver = appPreferences.getAuthenticatedDriver();

        Account account = DriverApp.getInstance().getAccount();

        Vehicle vehicle = new Vehicle(-1l, " ", ObjectRowState.INACTIVE, null);
        vehicle.setAccount(account);

        DBClientImpl.getInstance().saveDBEntity(vehicle);

        Assignment assignment = new Assignment(account, DBClientImpl.getInstance().getDriver(authenticatedDriver.getDriverId()),
                vehicle, DateUtils.getCurrentDateTimeUtc());

        AssignmentSyncService.addAssignmentForUpload(assignment);
    }

    public Collection<Vehicle> getRecentVehicles() {
        return DBClientImpl.getInstance().getRecentAssignedVehicles(appPreferences.getAuthenticatedDriver().getDriverId());
    }

    public boolean isVehicleLimitExceededForAccount() {
        return vehicleLimitExceededForAccount;
    }

    /**
     * A null or empty list skips the database call.
     */
    private void saveVehiclesToDb(List<Vehicle> vehicles) {
        if(vehicles != null && !vehicles.isEmpty()) {
            DBClientImpl.getInstance().saveVehicles(vehicles, appPreferences.getAuthenticatedDriver().getAccountId());
        }
    }

    /**
     * Tags the event with the current foundVehicleType, which is null if no lookup has started.
     */
    @Override
    public void onLocationNotObtained() {
        Logger.d("VehiclesController %s", "onVehiclesLocationNotObtained");

        DriverApp.appEventBus.post(new LocationNotObtainedEvent(foundVehicleType));
    }

    @Override
    public void onLocationServicesNotEnabled() {
        Logger.d("VehiclesController %s", "onVehiclesLocationServicesDisabled");

        // Posts only during assigned-vehicle lookups; a nearby lookup gets no event when location
        // services are off.
        if(foundVehicleType == FoundVehicleType.ASSIGNED_VEHICLE) {

            DriverApp.appEventBus.post(new LocationServicesDisabledEvent(foundVehicleType));
        }
    }

    /**
     * Runs the finder off the UI thread and hands back the finder itself, so onPostExecute reads
     * the server results from it.
     */
    private class NearbyVehiclesAsyncTask extends AsyncTask<NearByVehiclesFinder, Void, NearByVehiclesFinder> {

        @Override
        protected NearByVehiclesFinder doInBackground(NearByVehiclesFinder... params) {

            if(params.length == 0) {
                return null;
            }
            return (NearByVehiclesFinder) params[0].run();
        }

        @Override
        protected void onPostExecute(NearByVehiclesFinder nearByVehiclesFinder) {
            super.onPostExecute(nearByVehiclesFinder);

            if(isCancelled()) {
                return;
            }

            if(nearByVehiclesFinder == null) {
                Logger.e("VehiclesController.processResult() %s", "result was null");
                return;
            }

            Collection<NearbyVehicle> vehicles = nearByVehiclesFinder.getNearbyVehiclesFromServer();

            // A null or empty result still posts an event holding a new empty list, so subscribers
            // always get a list.
            if(vehicles == null || vehicles.isEmpty()) {
                DriverApp.appEventBus.post(new GetNearbyVehiclesEvent(new ArrayList<NearbyVehicle>()));
            }

            else {
                DriverApp.appEventBus.post(new GetNearbyVehiclesEvent((ArrayList<NearbyVehicle>)vehicles));
            }
        }
    }

    /**
     * Runs the assigned-vehicle finder, then saves its vehicle to preferences and the database
     * before posting an event that carries no data.
     */
    private class AssignedVehicleAsyncTask extends AsyncTask<AssignedVehicleFinder, Void, AssignedVehicleFinder> {

        @Override
        protected AssignedVehicleFinder doInBackground(AssignedVehicleFinder... params) {

            if(params.length == 0) {
                return null;
            }

            return (AssignedVehicleFinder) params[0].run();
        }

        @Override
        protected void onPostExecute(AssignedVehicleFinder assignedVehicleFinder) {
            super.onPostExecute(assignedVehicleFinder);

            if(isCancelled()) {
                return;
            }

            NearbyVehicle assignedVehicle = assignedVehicleFinder.getAssignedVehicle();

            AppPreferences.get().saveAssignedVehicle(assignedVehicle);

            // saveNearbyVehicle skips a null vehicle, so the event below is still posted when no
            // vehicle was found.
            saveNearbyVehicle(assignedVehicle);

            DriverApp.appEventBus.post(new GetAssignedVehicleEvent());
        }
    }

    private class GetVehiclesAsyncTask extends AsyncTask<GetVehiclesClientRetrofit, Void, RetrofitWebServiceClient.Response<VehiclesResponse>> {

        @Override
        protected RetrofitWebServiceClient.Response<VehiclesResponse> doInBackground(GetVehiclesClientRetrofit... params) {

            if(params.length == 0) {
                return null;
            }

            return params[0].run();
        }

        @Override
        protected void onPostExecute(RetrofitWebServiceClient.Response<VehiclesResponse> vehiclesResponse) {
            super.onPostExecute(vehiclesResponse);

            if(isCancelled()) {
                return;
            }

            // A missing response, a result other than SUCCESS, or an empty body all count as
            // failure.
            if (vehiclesResponse == null || vehiclesResponse.getResult() != ClientResult.SUCCESS || vehiclesResponse.getResponseObject() == null) {
                DriverApp.appEventBus.post(new VehiclesDownloadEvent(OperationResult.FAILURE));
                return;
            }

            ArrayList<com.briratro.reveal.driver.data.network.models.Vehicle> networkVehicles = vehiclesResponse.getResponseObject().getVehicles();

            // The network models are converted in the task's constructor on the calling thread;
            // only the database write runs in the background.
            new SaveVehiclesAsyncTask(networkVehicles, vehiclesResponse.getLastUpdated(), vehiclesResponse.getLimitExceed()).execute();
        }
    }

    /**
     * Turns the search response into Vehicle models, posts them, stores them in the cache, and
     * asks for a narrower search when the server reports the limit was reached.
     */
    private class SearchVehiclesAsyncTask extends AsyncTask<SearchVehiclesClientRetrofit, Void, RetrofitWebServiceClient.Response<VehiclesResponse>> {

        @Override
        protected RetrofitWebServiceClient.Response  doInBackground(SearchVehiclesClientRetrofit... params) {

            if(params.length == 0) {
                return null;
            }

            return params[0].run();
        }

        @Override
        protected void onPostExecute(RetrofitWebServiceClient.Response<VehiclesResponse> vehiclesResponse) {
            super.onPostExecute(vehiclesResponse);

            if(isCancelled()) {
                return;
            }

            if (vehiclesResponse == null || vehiclesResponse.getResult() != ClientResult.SUCCESS || vehiclesResponse.getResponseObject() == null) {
                DriverApp.appEventBus.post(new VehiclesOnlineSearchEvent(OperationResult.FAILURE));
                return;
            }

            List<com.briratro.reveal.driver.data.network.models.Vehicle> networkVehicles = vehiclesResponse.getResponseObject().getVehicles();

            List<Vehicle> vehicles = new ArrayList<>();

            for (com.briratro.reveal.driver.data.network.models.Vehicle foundVehicle : networkVehicles)
                vehicles.add(new Vehicle(foundVehicle));

            // The event carries the list directly, and the cache is set only after the post.
            DriverApp.appEventBus.post(new VehiclesOnlineSearchEvent(OperationResult.SUCCESS, vehicles));

            setVehiclesFromOnlineSearch(vehicles);

            // A second event carries the downloaded count so the user can be asked to refine the
            // search.
            if (vehiclesResponse.getLimitExceed()) {
                DriverApp.appEventBus.post(new VehiclesOnlineSearchRefineRequiredEvent(vehiclesResponse.getNumberOfVehiclesDownloaded()));
            }
        }
    }

    /**
     * Built on the platform android.os.AsyncTask and never stored, so cancelTasks cannot cancel
     * it.
     */
    private class SaveVehiclesAsyncTask extends android.os.AsyncTask {

        private List<Vehicle> vehicles = new ArrayList<>();

        private long lastUpdatedVehicles;

        private boolean limitExceeded;

        public SaveVehiclesAsyncTask(List<com.briratro.reveal.driver.data.network.models.Vehicle> networkVehicles, long lastUpdatedVehicles, boolean limitExceeded) {

            for(com.briratro.reveal.driver.data.network.models.Vehicle vehicle : networkVehicles) {
                vehicles.add(new Vehicle(vehicle));
            }

            this.lastUpdatedVehicles = lastUpdatedVehicles;

            this.limitExceeded = limitExceeded;
        }

        /**
         * Saves the vehicles first, then writes the new last-update value and limit flag to the
         * current account and saves the account.
         */
        @Override
        protected Object doInBackground(Object[] objects) {
            saveVehiclesToDb(vehicles);

            Account account = DriverApp.getInstance().getAccount();
            account.setLastUpdateVehicle(lastUpdatedVehicles);
            account.setVehicleLimitExceeded(limitExceeded);

            DBClientImpl.getInstance().saveDBEntity(account);

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            // SUCCESS is posted only after the background save returns, so subscribers reading the
            // database see the new rows.
            DriverApp.appEventBus.post(new VehiclesDownloadEvent(OperationResult.SUCCESS));
        }
    }
}
