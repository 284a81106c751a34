/*
 * Runs a driver login as a chain of steps: headless authentication at a location chosen from the
 * region key, a driver fetch, and then three web-service requests run through a LoginAsyncTask
 * (configuration, user account and push registration). Each step starts the next one from its
 * success callback. Along the way, results are written to preferences, the local database and the
 * DriverApp caches. The caller hears the outcome only through LoginControllerObserver, whose
 * getDriverRegion also supplies the region saved with the driver. A single loginAsyncTask field is
 * overwritten by each step, so cancellation and isProcessing only see the latest step, and
 * onDestroy must be called when the caller is done.
 */
package com.briratro.reveal.driver.ui.login.controller;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.api_client.ClientResult;
import com.briratro.reveal.driver.api_client.NonVoidCallback;
import com.briratro.reveal.driver.api_client.RemoteDataSource;
import com.briratro.reveal.driver.api_client.RetrofitWebServiceClient;
import com.briratro.reveal.driver.api_client.driver.DriverData;
import com.briratro.reveal.driver.api_client.driver.DriverDataSource;
import com.briratro.reveal.driver.api_client.login.ConfigurationClientRetrofit;
import com.briratro.reveal.driver.api_client.login.UserAccountClientRetrofit;
import com.briratro.reveal.driver.api_client.pushnotification.RegisterPushNotificationClientRetrofit;
import com.briratro.reveal.driver.data.db.DBClientImpl;
import com.briratro.reveal.driver.data.db.model.Account;
import com.briratro.reveal.driver.data.db.model.Driver;
import com.briratro.reveal.driver.data.db.model.DriverMetric;
import com.briratro.reveal.driver.data.db.model.StopStatus;
import com.briratro.reveal.driver.data.db.model.types.DistanceUnit;
import com.briratro.reveal.driver.data.db.model.types.SpeedUnit;
import com.briratro.reveal.driver.data.local.Region;
import com.briratro.reveal.driver.data.network.RestClient;
import com.briratro.reveal.driver.data.network.models.AccountConfiguration;
import com.briratro.reveal.driver.data.network.models.DriverConfiguration;
import com.briratro.reveal.driver.data.network.models.MetricConfiguration;
import com.briratro.reveal.driver.data.network.responses.ConfigurationResponse;
import com.briratro.reveal.driver.data.network.responses.UserAccountResponse;
import com.briratro.reveal.driver.preferences.AppPreferences;
import com.briratro.reveal.driver.preferences.PersistentPrefs;
import com.briratro.reveal.driver.util.Device;
import com.briratro.reveal.driver.util.DeviceToolBox;
import com.briratro.reveal.driver.util.cache.AsyncTask;
import com.briratro.reveal.driver.util.event_logging.FirebaseEventLogger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telmera.vzcauth.authentication.AuthenticationListener;
import com.telmera.vzcauth.data.RevealRegion;
import com.telmera.vzcauth.data.VZCEnvironment;
import com.telmera.vzcauth.data.VZCLocation;
import com.telmera.vzcauth.data.VZCPlatform;
import com.telmera.vzcauth.data.VZCRegion;
import com.telmera.vzcauth.network.LoginErrorType;

import java.util.ArrayList;
import java.util.List;

public class LoginController {

    private static final String TAG = "LoginController";

    /**
     * Read once at construction. The save methods read the authenticated driver from here, which
     * saveAuthenticatedDriverAndRegion writes before any of them run.
     */
    private AppPreferences appPreferences = AppPreferences.get();

    private ConfigurationClientRetrofit configurationClient;

    private RegisterPushNotificationClientRetrofit registerPushNotificationClient;

    private UserAccountClientRetrofit userAccountClient;

    /**
     * Holds only the most recently started step, because getConfiguration, getUserAccount and
     * registerPushNotification each replace it.
     */
    private LoginAsyncTask loginAsyncTask;

    /**
     * Response-saving work is posted here, so it runs on the Looper of the thread that built the
     * controller.
     */
    private Handler handler;

    private Device device;

    /**
     * On authentication success this is cast to RemoteDataSource, so the instance passed in must
     * be of that type for login to proceed.
     */
    private final DriverDataSource driverDataSource;

    /**
     * Can be swapped with setLoginControllerObserver. Only handleLoginFailure and
     * handleRegisterForPushError check it for null; every other callback site calls it directly.
     */
    private LoginControllerObserver loginControllerObserver;

    /**
     * This is the callback we need to implement to report back to the calling client.
     */
    public interface LoginControllerObserver {
        void onLoginSuccess();
        void onLoginFailure();
        void onLoginUnauthorized();
        void onAccountLocked();
        Region getDriverRegion();
    }

    /**
     * The three clients share one device toolbox. The no-argument Handler created below needs a
     * Looper on the calling thread, so construct this on such a thread, normally the main one.
     */
    public LoginController(Context context, DriverDataSource driverDataSource, LoginControllerObserver controllerObserver) {
        device = DeviceToolBox.createDeviceToolBox(context);
        configurationClient = new ConfigurationClientRetrofit(device, context);
        registerPushNotificationClient = new RegisterPushNotificationClientRetrofit(device, context);
        userAccountClient = new UserAccountClientRetrofit(device, context);

        if (handler == null)
        {
            handler = new Handler();
        }

        this.driverDataSource = driverDataSource;
        loginControllerObserver = controllerObserver;
    }

    public void setLoginControllerObserver(LoginControllerObserver loginControllerObserver) {
        this.loginControllerObserver = loginControllerObserver;
    }

    /**
     * WARNING: Call this method when the client has finished with the LoginController.
     */
    public void onDestroy() {
        // Cancels only the current LoginAsyncTask. Authentication or driver-fetch callbacks
        // already under way are not stopped and can still reach the observer.
        cancelTask();
    }

    /**
     * Cancel any running task.
     */
    private void cancelTask() {
        // A task cancelled here reaches onPostExecute with isCancelled true and returns without
        // calling the observer.
        if (loginAsyncTask != null)
            loginAsyncTask.cancel(true);
    }

    /**
     * Starts the whole chain. It gets no direct result; every outcome arrives later through the
     * observer.
     */
    void doLogin(String email, String password, Region region) {
        VZCLocation location;
        // Each region key is mapped to a platform, region, environment and Reveal region. For
        // example, "AP_LIVE" shares the North American production location with "US_LIVE", and any
        // key not listed, such as "XX", gets the same development location as "DEV".
        switch (region.getKey()) {
            case "EU_TEST":
                location = new VZCLocation(VZCPlatform.REVEAL, VZCRegion.Europe, VZCEnvironment.Test, RevealRegion.Europe);
                break;
            case "US_TEST":
                location = new VZCLocation(VZCPlatform.REVEAL, VZCRegion.NorthAmerica, VZCEnvironment.Test, RevealRegion.UnitedStatesTest);
                break;
            case "US_STAGE":
                location = new VZCLocation(VZCPlatform.REVEAL, VZCRegion.NorthAmerica, VZCEnvironment.Staging, RevealRegion.UnitedStatesStage);
                break;
            case "EU_STAGE":
                location = new VZCLocation(VZCPlatform.REVEAL, VZCRegion.Europe, VZCEnvironment.Staging, RevealRegion.UnitedStatesStage);
                break;
            case "EU_LIVE":
                location = new VZCLocation(VZCPlatform.REVEAL, VZCRegion.Europe, VZCEnvironment.Production, RevealRegion.Europe);
                break;

            case "US_LIVE":
            case "AP_LIVE":
                location = new VZCLocation(VZCPlatform.REVEAL, VZCRegion.NorthAmerica, VZCEnvironment.Production, RevealRegion.UnitedStates);
                break;

            // Fall back to development
            case "DEV":
            default:
                location = new VZCLocation(VZCPlatform.REVEAL, VZCRegion.Europe, VZCEnvironment.Development, RevealRegion.Development);
                break;
        }
        // Invalid email, invalid password, invalid endpoint and a login error all end in
        // onLoginFailure. Only onLoginSuccess moves on to the driver fetch.
        DriverApp.getInstance().getAuthHelper().doHeadlessAuthentication(
                email, password, location, new AuthenticationListener() {
                    @Override
                    public void onInvalidEmail() {
                        Log.e(TAG, "onInvalidEmail");
                        FirebaseEventLogger.INSTANCE.logHeadlessAuthOnInvalidEmail();
                        loginControllerObserver.onLoginFailure();
                    }

                    @Override
                    public void onInvalidPassword() {
                        Log.e(TAG, "onInvalidPassword");
                        FirebaseEventLogger.INSTANCE.logHeadlessAuthOnInvalidPassword();
                        loginControllerObserver.onLoginFailure();
                    }

                    @Override
                    public void onInvalidEndpoint() {
                        Log.e(TAG, "onInvalidEndpoint");
                        FirebaseEventLogger.INSTANCE.logHeadlessAuthOnInvalidEndpoint();
                        loginControllerObserver.onLoginFailure();
                    }

                    @Override
                    public void onLoginStarted() {
                        Log.i(TAG, "onLogin");
                    }

                    @Override
                    public void onLoginSuccess() {
                        Log.i(TAG, "onLoginSuccess");
                        // The data source is given the app's auth helper and rebuilds its service,
                        // and RestClient is created for the region's API security URL. This
                        // happens before getDriver so that the driver request uses the newly set
                        // up helper and service.
                        FirebaseEventLogger.INSTANCE.logHeadlessAuthSuccess();
                        ((RemoteDataSource) driverDataSource).setAuthHelper(DriverApp.getInstance().getAuthHelper());
                        ((RemoteDataSource) driverDataSource).buildService();
                        RestClient.create(region.getApiSecurityURLString());
                        getDriver();
                    }

                    @Override
                    public void onLoginError(LoginErrorType loginErrorType) {
                        Log.e(TAG, "onLoginError");
                        // The error type's enum name is logged as the failure reason.
                        FirebaseEventLogger.INSTANCE.logHeadlessAuthLoginFailed(loginErrorType.name());
                        loginControllerObserver.onLoginFailure();
                    }
                }
        );
    }

    private void getDriver() {
        // The driver and region are saved before getConfiguration runs, because the later save
        // methods read the authenticated driver back from preferences.
        driverDataSource.getDriver(new NonVoidCallback<DriverData>() {
            @Override
            public void success(DriverData data) {
                saveAuthenticatedDriverAndRegion(data, loginControllerObserver.getDriverRegion());
                getConfiguration();
            }

            @Override
            public void failed(String error) {
                Log.e(TAG, "Get Driver failed with message: " + error);
                // The error string is compared to the UNAUTHORIZED enum name ignoring case, so
                // "unauthorized" also matches. The observer is told before the auth helper logs
                // out. Every other message becomes a plain failure.
                if (error.equalsIgnoreCase(ClientResult.UNAUTHORIZED.name())) {
                    loginControllerObserver.onLoginUnauthorized();
                    DriverApp.getInstance().getAuthHelper().logout();
                } else {
                    loginControllerObserver.onLoginFailure();
                }
            }
        });
    }

    /**
     * Check if a task is already running.
     *
     * @return true if a task is running, false otherwise.
     */
    public boolean isProcessing() {
        // This is false during authentication and the driver fetch, when no task has been started
        // yet or the previous one has already finished.
        return loginAsyncTask != null && loginAsyncTask.isRunning();
    }

    private void getConfiguration() {
        Account account = DriverApp.getInstance().getAccount();
        // The cached account's stop-status timestamp is passed to the client only when it is
        // positive. With no account or a value of 0, setLastUpdated is not called at all.
        if (account != null && account.getLastUpdateStopStatus() > 0) {
            configurationClient.setLastUpdated(account.getLastUpdateStopStatus());
        }
        // Replacing the field makes this task the one that cancelTask and isProcessing see.
        loginAsyncTask = new LoginAsyncTask();
        loginAsyncTask.execute(configurationClient);
    }

    private void registerPushNotification() {
        // This is the final step. Its success, and also its failure, ends the chain with
        // onLoginSuccess.
        loginAsyncTask = new LoginAsyncTask();
        loginAsyncTask.execute(registerPushNotificationClient);
    }

    private void getUserAccount() {
        // If no authenticated driver is stored, the request is sent with user id 0.
        long driverId = 0;
        DriverData driverData = AppPreferences.get().getAuthenticatedDriver();
        if (driverData != null)
        {
            driverId = driverData.getDriverId();
        }
        userAccountClient.setUserId(driverId);

        loginAsyncTask = new LoginAsyncTask();
        loginAsyncTask.execute(userAccountClient);
    }


    /**
     * The AsyncTask that queries the WebService for Configuration, UserAccount and push registration.
     */
    private class LoginAsyncTask extends AsyncTask<RetrofitWebServiceClient, Void, RetrofitWebServiceClient.Response> {
        /**
         * Set in onPreExecute and cleared on every exit path of onPostExecute, including the
         * cancelled and null-response paths.
         */
        private boolean running = false;
        /**
         * Kept from doInBackground so that onPostExecute can recognise the push-registration step,
         * whose response is identified by the client and not by a typed response object.
         */
        private RetrofitWebServiceClient client;

        public boolean isRunning() {
            return running;
        }

        @Override
        protected RetrofitWebServiceClient.Response doInBackground(RetrofitWebServiceClient... clients) {
            // An empty argument list returns null, which onPostExecute reports as a login failure.
            if (clients.length == 0) {
                return null;
            } else {
                client = clients[0];
                return client.run();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            running = true;
        }

        @Override
        protected void onPostExecute(RetrofitWebServiceClient.Response response) {
            super.onPostExecute(response);

            // Once cancelled, the task ends without calling the observer and without starting the
            // next step.
            if (isCancelled()) {
                running = false;
                return;
            }

            if (response == null) { // should never happen
                loginControllerObserver.onLoginFailure();
                Logger.e("LoginController.onPostExecute: result was null");
                running = false;
                return;
            }

            // A successful response is dispatched by the type of its payload. A configuration
            // response leads to the user-account request, a user-account response leads to push
            // registration, and a successful push client completes the login.
            if (response.getResult() == ClientResult.SUCCESS) {
                if (response.getResponseObject() != null && response.getResponseObject() instanceof ConfigurationResponse) {
                    final ConfigurationResponse configurationResponse = (ConfigurationResponse) response.getResponseObject();
                    // Both the account and the driver configuration are needed. If either is
                    // missing, nothing is saved and the login fails.
                    if (configurationResponse.getAccountConfiguration() == null || configurationResponse.getDriverConfiguration() == null) {
                        loginControllerObserver.onLoginFailure();
                    } else {
                        // save the data locally from the configurationResponse
                        handler.post(new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Saving and then calling getUserAccount in the same runnable
                                // means the user-account request only starts after the
                                // configuration is stored and the authenticated driver id is
                                // readable.
                                saveConfigurationResponse(configurationResponse, response.getLastUpdated());
                                getUserAccount();
                            }
                        }));
                    }
                } else if (response.getResponseObject() != null && response.getResponseObject() instanceof UserAccountResponse) {
                    final UserAccountResponse userAccountResponse = (UserAccountResponse) response.getResponseObject();
                    if (userAccountResponse != null) {
                        handler.post(new Thread(new Runnable() {
                            @Override
                            public void run() {
                                saveUserAccountResponse(userAccountResponse);
                            }
                        }));
                        // Push registration starts right after the save is posted, so it can begin
                        // before saveUserAccountResponse has actually run.
                        registerPushNotification();
                    } else {
                        loginControllerObserver.onLoginFailure();
                    }
                } else if (client instanceof RegisterPushNotificationClientRetrofit) {
                    loginControllerObserver.onLoginSuccess();
                } else {
                    loginControllerObserver.onLoginFailure();
                    Logger.e("LoginController.processResult(): unknown response object");
                }
            }
            else {
                // Failed configuration and user-account responses are mapped by
                // handleLoginFailure. A failed push registration is logged and the login is still
                // reported as successful, so push never blocks login. Any other failure, such as
                // one with no payload from the configuration client, also goes to
                // handleLoginFailure.
                if (response.getResponseObject() instanceof ConfigurationResponse || response.getResponseObject() instanceof UserAccountResponse) {
                    handleLoginFailure(response.getResult());
                }
                else if (client instanceof RegisterPushNotificationClientRetrofit) {
                    handleRegisterForPushError(response.getResult());
                    loginControllerObserver.onLoginSuccess();
                }
                else {
                    handleLoginFailure(response.getResult());
                }
            }

            running = false;
        }
    }

    /**
     * Handle the ClientResult when login failed. We need to ensure we call the right callback
     * function in LoginController.LoginControllerObserver.
     *
     * @param result the result from the login attempt.
     */
    private void handleLoginFailure(ClientResult result) {
        // ACCOUNT_LOCKED maps to onAccountLocked and UNAUTHORIZED maps to onLoginUnauthorized. The
        // other listed results, and any unlisted one through the default case, call
        // onLoginFailure. If no observer is set, nothing is reported.
        if (loginControllerObserver != null) {
            switch (result) {
                case CANCELLED:
                    loginControllerObserver.onLoginFailure();
                    Logger.e("Cancelled");
                    break;
                case INTERNAL_SERVER_ERROR:
                    loginControllerObserver.onLoginFailure();
                    Logger.e("Internal Server Error");
                    break;
                case SERVER_NOT_FOUND:
                    loginControllerObserver.onLoginFailure();
                    Logger.e("Server Not Found");
                    break;
                case UPGRADE_REQUIRED:
                    Logger.e("Upgrade Required - to be completed");
                    break;
                case ERROR_NO_NETWORK_CONNECTION:
                    loginControllerObserver.onLoginFailure();
                    Logger.e("No Network Connection");
                    break;
                case ERROR_UNKNOWN:
                    loginControllerObserver.onLoginFailure();
                    Logger.e("Error Unknown");
                    break;
                case ACCOUNT_LOCKED:
                    loginControllerObserver.onAccountLocked();
                    Logger.e("Account Locked");
                    break;
                case UNAUTHORIZED:
                    loginControllerObserver.onLoginUnauthorized();
                    break;
                default:
                    loginControllerObserver.onLoginFailure();
                    break;
            }
        }
    }

    /**
     * This only logs a fixed message when an observer is set. The caller then reports success on
     * its own.
     */
    private void handleRegisterForPushError(ClientResult result) {
        if (loginControllerObserver != null) {
            Logger.e("Register for push failure");
        }
    }

    //----------------------------------------------------------------------------------------------
    // Saving Response Data
    //----------------------------------------------------------------------------------------------

    private void saveConfigurationResponse(ConfigurationResponse response, long lastUpdated) {
        // The account part is saved first, using the last-updated value carried by the response.
        saveAccountConfiguration(response.getAccountConfiguration(), lastUpdated);

        // convert the driver configuration object
        DriverConfiguration networkDriverConfig = response.getDriverConfiguration();
        // The stored driver configuration is looked up by the driver id in the network payload, or
        // a new one is created when none exists.
        com.briratro.reveal.driver.data.db.model.DriverConfiguration dbDriverConfiguration = DBClientImpl.getInstance().getDriverConfiguration(networkDriverConfig.getDriverId());
        if (dbDriverConfiguration == null) {
            dbDriverConfiguration = new com.briratro.reveal.driver.data.db.model.DriverConfiguration();
        }
        dbDriverConfiguration.setDateFormat(networkDriverConfig.getDateFormat());
        dbDriverConfiguration.setDistanceUnit(DistanceUnit.fromValue(networkDriverConfig.getDistanceUnit()));
        dbDriverConfiguration.setSpeedUnit(SpeedUnit.fromValue(networkDriverConfig.getSpeedUnit()));
        dbDriverConfiguration.setTimeFormat(networkDriverConfig.getTimeFormat());
        // The id is then overwritten with the authenticated driver's id from preferences, and that
        // id is what the metrics and the cache lookup below use.
        dbDriverConfiguration.setId(appPreferences.getAuthenticatedDriver().getDriverId());

        DBClientImpl.getInstance().saveDriverConfiguration(dbDriverConfiguration);

        // convert the metric configuration objects
        List<DriverMetric> driverMetrics = new ArrayList<>();
        // Each scorecard metric becomes a DriverMetric linked to the configuration just saved.
        for (MetricConfiguration networkMetricConfig : networkDriverConfig.getScorecardMetrics()) {
            DriverMetric driverMetric = new DriverMetric(dbDriverConfiguration, networkMetricConfig);
            driverMetrics.add(driverMetric);
        }

        // Deleting before saving replaces the driver's metrics outright. An empty metric list
        // leaves the driver with no metrics.
        DBClientImpl.getInstance().deleteDriverMetricsByDriverId(dbDriverConfiguration.getId());

        DBClientImpl.getInstance().saveDBEntityCollection(driverMetrics);

        // Update the cached version of driver configuration in driver app
        dbDriverConfiguration = DBClientImpl.getInstance().getDriverConfiguration(dbDriverConfiguration.getId());
        DriverApp.getInstance().setDriverConfiguration(dbDriverConfiguration);
    }

    /**
     * The account id comes from the authenticated driver in preferences, so
     * saveAuthenticatedDriverAndRegion must have run first.
     */
    private void saveAccountConfiguration(AccountConfiguration networkAccountConfig, long lastUpdated) {
        DriverData authenticatedDriverData = appPreferences.getAuthenticatedDriver();
        long accountId = authenticatedDriverData.getAccountId();

        // The account row and its features are only updated when the response carries a positive
        // timestamp. With lastUpdated 0, only the stop statuses below are written.
        if (lastUpdated > 0) {
            Account dbAccount = DBClientImpl.getInstance().getAccount(accountId);
            if (dbAccount == null) {
                // An account missing from the database is created here so the timestamp and
                // features have a row to attach to.
                dbAccount = new Account(accountId);
            }

            // Update last updated date and save it
            dbAccount.setLastUpdateStopStatus(lastUpdated);
            // The vehicle-limit flag is copied only on this timestamped path.
            dbAccount.setVehicleLimitExceeded(networkAccountConfig.isVehicleLimitExceeded());
            DBClientImpl.getInstance().saveDBEntity(dbAccount);

            // save account features
            List<com.briratro.reveal.driver.data.db.model.AccountFeature> dbAccountFeatures = new ArrayList<>();

            List<com.briratro.reveal.driver.data.network.models.AccountFeature> networkAccountFeatures = networkAccountConfig.getAccountFeatures();
            for (com.briratro.reveal.driver.data.network.models.AccountFeature networkAccountFeature : networkAccountFeatures) {
                // Each network feature becomes a database feature tied to the account, with its
                // name and enabled flag.
                com.briratro.reveal.driver.data.db.model.AccountFeature accountFeature = new com.briratro.reveal.driver.data.db.model.AccountFeature(
                        dbAccount, networkAccountFeature.getName(), networkAccountFeature.isEnabled());
                dbAccountFeatures.add(accountFeature);
            }

            DBClientImpl.getInstance().saveAccountFeatures(dbAccount, dbAccountFeatures);

            // Update the account on app too
            dbAccount = DBClientImpl.getInstance().getAccount(accountId);
            DriverApp.getInstance().setAccount(dbAccount);
        }


        // Stop statuses are converted and saved for the account on every call, whatever the
        // timestamp.
        List<StopStatus> dbStopStatuses = new ArrayList<>();
        List<com.briratro.reveal.driver.data.network.models.StopStatus> networkStopStatuses = networkAccountConfig.getStopStatuses();
        for (com.briratro.reveal.driver.data.network.models.StopStatus networkStopStatus : networkStopStatuses) {
            StopStatus dbStopStatus = new StopStatus(networkStopStatus);
            dbStopStatuses.add(dbStopStatus);
        }

        DBClientImpl.getInstance().saveStopStatuses(dbStopStatuses, accountId);
    }

    private void saveAuthenticatedDriverAndRegion(DriverData driverData, Region region) {
        // Crash reports are tagged with the driver id as a string.
        FirebaseCrashlytics.getInstance().setUserId(String.valueOf(driverData.getDriverId()));
        appPreferences.saveAuthenticatedDriver(driverData);
        // The region is stored per driver id only when the observer returns one. A null region
        // leaves any earlier saved region as it was.
        if(region != null) {
            PersistentPrefs.get().saveDriverRegion(driverData.getDriverId(), region);
        }
        // The account row must exist before the driver is linked to it a few lines below.
        // Otherwise getAccount could return null and the driver would be saved without an account.
        createAccountIfNotExists(driverData.getAccountId());

        Driver dbDriver = new Driver();
        dbDriver.setId(driverData.getDriverId());
        dbDriver.setAccount(DBClientImpl.getInstance().getAccount(driverData.getAccountId()));
        dbDriver.setDriverFirstname(driverData.getDriverFirstname());
        dbDriver.setDriverLastname(driverData.getDriverLastname());
        DBClientImpl.getInstance().saveDBEntity(dbDriver);

        // The GUID and auth token are stored under the driver id, next to the region saved above.
        PersistentPrefs.get().setSecurityGuid(driverData.getDriverId(), driverData.getGuid());
        PersistentPrefs.get().setSecurityToken(driverData.getDriverId(), driverData.getAuthToken());
    }

    /**
     * The DriverApp cache is updated only when a new account is created. An existing account is
     * left untouched both in the database and in the cache.
     */
    private void createAccountIfNotExists(long id) {
        Account dbAccount = DBClientImpl.getInstance().getAccount(id);
        if (dbAccount == null) {
            dbAccount = new Account(id);
            DBClientImpl.getInstance().saveDBEntity(dbAccount);
            DriverApp.getInstance().setAccount(dbAccount);
        }
    }

    /**
     * Fields are written only to rows that already exist. If the account or driver is not stored,
     * that part is skipped without error.
     */
    private void saveUserAccountResponse(UserAccountResponse userAccountResponse) {
        DriverData driverData = appPreferences.getAuthenticatedDriver();
        Account account = DBClientImpl.getInstance().getAccount(driverData.getAccountId());
        if (account != null)
        {
            // The universal account id and account region id come from the user-account response.
            // The account is saved and then re-read so that DriverApp caches the stored copy.
            account.setUniversalAccountId(userAccountResponse.getAccountUniversalId());
            account.setAccountRegionId(userAccountResponse.getAccountRegionId());
            DBClientImpl.getInstance().saveDBEntity(account);
            Account dbAccount = DBClientImpl.getInstance().getAccount(driverData.getAccountId());
            DriverApp.getInstance().setAccount(dbAccount);
        }

        Driver dbDriver = DBClientImpl.getInstance().getDriver(driverData.getDriverId());
        if (dbDriver != null) {
            // Only the username is updated on the stored driver.
            dbDriver.setUserName(userAccountResponse.getUsername());
            DBClientImpl.getInstance().saveDBEntity(dbDriver);
        }
    }
}
