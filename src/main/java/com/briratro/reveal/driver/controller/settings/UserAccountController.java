/*
 * Fetches the signed-in driver's user account from a web service off the main thread and copies
 * the returned details into the local database. getUserAccount reads the driver id from
 * preferences, passes it to the shared Retrofit client and starts a background task. The task's
 * completion callback reports the outcome as a GetUserAccountEvent on the app event bus. On
 * success, the save and the SUCCESS event run later through a Handler, so listeners hear of
 * success only after the database writes. onDestroy cancels the pending task.
 */
package com.briratro.reveal.driver.controller.settings;

import android.os.Handler;

import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.api_client.ClientResult;
import com.briratro.reveal.driver.api_client.RetrofitWebServiceClient;
import com.briratro.reveal.driver.api_client.driver.DriverData;
import com.briratro.reveal.driver.api_client.login.UserAccountClientRetrofit;
import com.briratro.reveal.driver.controller.ControllerFragment;
import com.briratro.reveal.driver.data.db.DBClientImpl;
import com.briratro.reveal.driver.data.db.model.Account;
import com.briratro.reveal.driver.data.db.model.Driver;
import com.briratro.reveal.driver.data.network.responses.UserAccountResponse;
import com.briratro.reveal.driver.eventbus.OperationResult;
import com.briratro.reveal.driver.eventbus.settings.GetUserAccountEvent;
import com.briratro.reveal.driver.preferences.AppPreferences;
import com.briratro.reveal.driver.util.Device;
import com.briratro.reveal.driver.util.cache.AsyncTask;

public final class UserAccountController {

    private AppPreferences appPreferences;
    private Device device;
    private Handler handler;
    private UserAccountClientRetrofit userAccountClient;
    private UserAccountAsyncTask userAccountAsyncTask;

    public UserAccountController(ControllerFragment fragment) {
        this.appPreferences = fragment.getAppPreferences();
        this.device = fragment.getDevice();

        if (handler == null) {
            // new Handler() binds to the Looper of the thread that builds the controller, so
            // posted saves run on that thread.
            this.handler = new Handler();
        }
        this.userAccountClient = new UserAccountClientRetrofit(device, fragment.getActivity());
    }

    public void onDestroy() {
        if (userAccountAsyncTask != null) {
            userAccountAsyncTask.cancel(true);
        }
    }

    public void getUserAccount() {

        // With no authenticated driver the id stays 0, and the request still goes out with that
        // id.
        long userId = 0;
        DriverData driverData = AppPreferences.get().getAuthenticatedDriver();
        if (driverData != null) {
            userId = driverData.getDriverId();
        }

        // The one client object is reused; each call overwrites its user id before starting a new
        // task.
        userAccountClient.setUserId(userId);
        // The field holds only the latest task, so onDestroy cancels just that one.
        userAccountAsyncTask = new UserAccountAsyncTask();
        userAccountAsyncTask.execute(userAccountClient);
    }

    private class UserAccountAsyncTask extends AsyncTask<UserAccountClientRetrofit, Void, RetrofitWebServiceClient.Response<UserAccountResponse>> {

        @Override
        protected RetrofitWebServiceClient.Response<UserAccountResponse> doInBackground(UserAccountClientRetrofit... params) {
            // A null return here reaches onPostExecute and is reported as FAILURE.
            if (params.length == 0) {
                return null;
            }
            return params[0].run();
        }

        @Override
        protected void onPostExecute(RetrofitWebServiceClient.Response<UserAccountResponse> result) {
            super.onPostExecute(result);

            // A cancelled task posts no event, so listeners hear nothing after onDestroy.
            if (isCancelled()) {
                return;
            }

            // Success needs a non-null response, a non-null body and a SUCCESS result; anything
            // else posts FAILURE and logs.
            if (result != null && result.getResponseObject() != null && result.getResult() == ClientResult.SUCCESS) {
                final UserAccountResponse userAccountResponse = result.getResponseObject();
                if (userAccountResponse != null) {
                    handler.post(new Thread(new Runnable() {
                        @Override
                        public void run() {
                            saveUserAccountResponse(userAccountResponse);
                            DriverApp.appEventBus.post(new GetUserAccountEvent(OperationResult.SUCCESS));
                        }
                    }));
                }
                else {
                    DriverApp.appEventBus.post(new GetUserAccountEvent(OperationResult.NOTHING_TO_SYNC));
                }
            }
            else {
                DriverApp.appEventBus.post(new GetUserAccountEvent(OperationResult.FAILURE));
                Logger.e("UserAccountController.processResult(): result was null");
            }
        }
    }

    /**
     * Requires an authenticated driver in preferences, because driverData is used without a null
     * check.
     */
    private void saveUserAccountResponse(UserAccountResponse userAccountResponse) {
        DriverData driverData = appPreferences.getAuthenticatedDriver();
        Account account = DBClientImpl.getInstance().getAccount(driverData.getAccountId());

        if (account != null) {
            account.setUniversalAccountId(userAccountResponse.getAccountUniversalId());
            account.setAccountRegionId(userAccountResponse.getAccountRegionId());
            DBClientImpl.getInstance().saveDBEntity(account);

            // The account is read back after saving, so the app-wide account holds the copy the
            // database stored.
            Account upAccount = DBClientImpl.getInstance().getAccount(driverData.getAccountId());
            DriverApp.getInstance().setAccount(upAccount);
        }

        Driver driver = DBClientImpl.getInstance().getDriver(driverData.getDriverId());
        if (driver != null) {
            driver.setUserName(userAccountResponse.getUsername());
            DBClientImpl.getInstance().saveDBEntity(driver);
        }

        // The downloaded flag is set even when neither the account row nor the driver row was
        // found.
        appPreferences.setIsUserAccountDownloaded(true);
    }
}
