/*
 * Fetches account and driver configuration from the server and compares it with what is stored
 * locally. Only when something differs does it write the new values to the database and to the
 * app-wide account and driver configuration. getConfiguration passes the stored stop-status
 * timestamp to the client and starts a background task. The task's result handler posts a
 * GetConfigurationEvent with SUCCESS, NOTHING_TO_SYNC or FAILURE, and posts SUCCESS only after the
 * save has run in the same Runnable. The authenticated driver comes from the preferences, and the
 * current account comes from DriverApp.getInstance().
 */
package com.briratro.reveal.driver.controller.settings;

import android.os.Handler;

import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.api_client.ClientResult;
import com.briratro.reveal.driver.api_client.RetrofitWebServiceClient;
import com.briratro.reveal.driver.api_client.login.ConfigurationClientRetrofit;
import com.briratro.reveal.driver.controller.ControllerFragment;
import com.briratro.reveal.driver.data.db.DBClientImpl;
import com.briratro.reveal.driver.data.db.model.Account;
import com.briratro.reveal.driver.data.db.model.AccountFeature;
import com.briratro.reveal.driver.data.db.model.DriverMetric;
import com.briratro.reveal.driver.data.db.model.StopStatus;
import com.briratro.reveal.driver.data.db.model.types.DistanceUnit;
import com.briratro.reveal.driver.data.db.model.types.SpeedUnit;
import com.briratro.reveal.driver.data.network.models.AccountConfiguration;
import com.briratro.reveal.driver.data.network.models.DriverConfiguration;
import com.briratro.reveal.driver.data.network.models.MetricConfiguration;
import com.briratro.reveal.driver.data.network.responses.ConfigurationResponse;
import com.briratro.reveal.driver.eventbus.OperationResult;
import com.briratro.reveal.driver.eventbus.settings.GetConfigurationEvent;
import com.briratro.reveal.driver.preferences.AppPreferences;
import com.briratro.reveal.driver.util.Device;
import com.briratro.reveal.driver.util.cache.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ConfigurationController {
   private ConfigurationAsyncTask configurationAsyncTask;
   
   private Handler handler;
   private AppPreferences appPreferences;
   private Device device;
   
   /**
    * One client instance is reused for every fetch, so a last-updated value set on an earlier call
    * is not cleared by later calls.
    */
   private ConfigurationClientRetrofit configurationClient;

   public ConfigurationController(ControllerFragment fragment) {
      appPreferences = fragment.getAppPreferences();
      device = fragment.getDevice();

      // The field is always null at this point, so a new Handler is always made, bound to the
      // constructing thread's Looper; saves posted to it run on that thread.
      if (handler == null) {
         handler = new Handler();
      }

      configurationClient = new ConfigurationClientRetrofit(device, fragment.getActivity());
   }

   public void onDestroy() {
      if (configurationAsyncTask != null) {
         configurationAsyncTask.cancel(true);
      }
   }
   
   public void getConfiguration() {
      Account account = DriverApp.getInstance().getAccount();
      // With no account, or a stamp of zero or below, setLastUpdated is skipped and the client
      // keeps whatever value it already had.
      if (account != null && account.getLastUpdateStopStatus() > 0) {
         configurationClient.setLastUpdated(account.getLastUpdateStopStatus());
      }
      
      configurationAsyncTask = new ConfigurationAsyncTask();
      configurationAsyncTask.execute(configurationClient);
   }

   /**
    * Returns true at the first difference, checking in this order: any stop statuses in the
    * response, the vehicle-limit flag, the feature list, whether a stored driver configuration
    * exists, the unit and format fields, and then the scorecard metrics. Any stop status in the
    * response counts as a change without being compared to stored ones.
    */
   private boolean isConfigurationChanged(AccountConfiguration accountConfiguration, DriverConfiguration driverConfiguration) {
      if (accountConfiguration.getStopStatuses().size() > 0) {
         return true;
      }
      
      Account currentAccount = DriverApp.getInstance().getAccount();
      if (currentAccount.isVehicleLimitExceeded() != accountConfiguration.isVehicleLimitExceeded()) {
         return true;
      }
      
      // A difference in feature count is a change, and equal counts ensure the pairwise walk below
      // never calls next() past the end.
      if (currentAccount.getAccountFeatures().size() != accountConfiguration.getAccountFeatures().size()) {
         return true;
      }
      // same size, so compare both sorted lists pairwise
      // getAccountFeatures() returns a copy, so the copy that is sorted is the one walked. The
      // response list is copied before sorting. Both feature types sort by name.
      List<AccountFeature> currentFeatures = currentAccount.getAccountFeatures();
      Collections.sort(currentFeatures);
      Iterator<AccountFeature> currentFeatureIterator = currentFeatures.iterator();
      List<com.briratro.reveal.driver.data.network.models.AccountFeature> responseFeatures = new ArrayList<>(accountConfiguration.getAccountFeatures());
      Collections.sort(responseFeatures);
      for (com.briratro.reveal.driver.data.network.models.AccountFeature responseFeature : responseFeatures) {
         AccountFeature currentFeature = currentFeatureIterator.next();
         // Example: stored [A on, B off] against response [A on, B on] matches on the first pair
         // and returns true on the second.
         if (!currentFeature.getName().equals(responseFeature.getName()) || currentFeature.isEnabled().booleanValue() != responseFeature.isEnabled()) {
            return true;
         }
      }
      
      // check driver config against response
      long loggedInDriverId = appPreferences.getAuthenticatedDriver().getDriverId();
      com.briratro.reveal.driver.data.db.model.DriverConfiguration currentDriverConfiguration = DBClientImpl.getInstance().getDriverConfiguration(loggedInDriverId);
      
      if (currentDriverConfiguration == null) {
         return true;
      }
      
      // Units are compared by numeric value because the response carries raw ints while the stored
      // model holds typed units; date and time formats are compared by string equality.
      if ((currentDriverConfiguration.getSpeedUnit().getValue() != driverConfiguration.getSpeedUnit())
            || (currentDriverConfiguration.getDistanceUnit().getValue() != driverConfiguration.getDistanceUnit())
            || !currentDriverConfiguration.getDateFormat().equals(driverConfiguration.getDateFormat())
            || !currentDriverConfiguration.getTimeFormat().equals(driverConfiguration.getTimeFormat())) {
         return true;
      }
      
      if (currentDriverConfiguration.getScorecardMetrics().size() != driverConfiguration.getScorecardMetrics().size()) {
         return true;
      }
      // getScorecardMetrics() returns a copy, so the copy that is sorted is the one walked; the
      // response's list is sorted in place. Sizes were checked equal first, so next() never runs
      // past the end.
      List<DriverMetric> currentMetrics = currentDriverConfiguration.getScorecardMetrics();
      Collections.sort(currentMetrics);
      Iterator<DriverMetric> driverMetricIterator = currentMetrics.iterator();
      List<MetricConfiguration> metricRecords = driverConfiguration.getScorecardMetrics();
      Collections.sort(metricRecords);
      for (MetricConfiguration metricConfiguration : metricRecords) {
         DriverMetric storedMetric = driverMetricIterator.next();
         // Metrics match only when both the type value and the hero flag agree at every sorted
         // position.
         if ( (storedMetric.getMetricType().getValue() != metricConfiguration.getMetricType()) || (storedMetric.isHero() != metricConfiguration.isHero()) ) {
            return true;
         }
     }
      return false;
   }
   
   /**
    * Saves the account data first, then overwrites the driver configuration, replaces its
    * scorecard metrics, and finally publishes the configuration read back from the database.
    */
   private void saveConfigurationResponse(ConfigurationResponse response, long lastUpdated) {
      saveAccountConfiguration(response.getAccountConfiguration(), lastUpdated);

      DriverConfiguration receivedDriverConfig = response.getDriverConfiguration();
      com.briratro.reveal.driver.data.db.model.DriverConfiguration driverConfiguration = DBClientImpl.getInstance().getDriverConfiguration(receivedDriverConfig.getDriverId());
      // If no row is stored under the response's driver id, a new one is built; in both cases its
      // id is then set to the authenticated driver's id.
      if (driverConfiguration == null) {
         driverConfiguration = new com.briratro.reveal.driver.data.db.model.DriverConfiguration();
      }
      driverConfiguration.setDateFormat(receivedDriverConfig.getDateFormat());
      driverConfiguration.setDistanceUnit(DistanceUnit.fromValue(receivedDriverConfig.getDistanceUnit()));
      driverConfiguration.setSpeedUnit(SpeedUnit.fromValue(receivedDriverConfig.getSpeedUnit()));
      driverConfiguration.setTimeFormat(receivedDriverConfig.getTimeFormat());
      driverConfiguration.setId(appPreferences.getAuthenticatedDriver().getDriverId());
      DBClientImpl.getInstance().saveDriverConfiguration(driverConfiguration);
      
      // The new metric rows are built before the old ones are deleted; deleting after saving would
      // also remove the new rows, since they share the driver id.
      List<DriverMetric> metricRecords = new ArrayList<>();
      for (MetricConfiguration metricConfig : receivedDriverConfig.getScorecardMetrics()) {
         DriverMetric existingDriverMetric = new DriverMetric(driverConfiguration, metricConfig);
         metricRecords.add(existingDriverMetric);
   }
      // delete the existing records 
      DBClientImpl.getInstance().deleteDriverMetricsByDriverId(driverConfiguration.getId());
      // then store the new ones
      DBClientImpl.getInstance().saveDBEntityCollection(metricRecords);
      
      // reload the saved configuration from the database
      driverConfiguration = DBClientImpl.getInstance().getDriverConfiguration(driverConfiguration.getId());
               
      // The copy read back from the database replaces the app-wide configuration, so later
      // comparisons use the stored rows.
      DriverApp.getInstance().setDriverConfiguration(driverConfiguration);
   }

   /**
    * The vehicle-limit flag and the features are written only when the response's last-updated
    * stamp is positive. Stop statuses are saved in every case, as an empty list when the response
    * has none.
    */
   private void saveAccountConfiguration(AccountConfiguration accountConfiguration, long lastUpdated) {
      long accountId = appPreferences.getAuthenticatedDriver().getAccountId();

      if (lastUpdated > 0) {
         Account accountToSave = DriverApp.getInstance().getAccount();

         accountToSave.setLastUpdateStopStatus(lastUpdated);
         accountToSave.setVehicleLimitExceeded(accountConfiguration.isVehicleLimitExceeded());
         DBClientImpl.getInstance().saveDBEntity(accountToSave);

         List<AccountFeature> accountFeatures = new ArrayList<>();
         for (com.briratro.reveal.driver.data.network.models.AccountFeature feature : accountConfiguration.getAccountFeatures()) {
            accountFeatures.add(new AccountFeature(accountToSave, feature.getName(), feature.isEnabled()));
         }
         DBClientImpl.getInstance().saveAccountFeatures(accountToSave, accountFeatures);
         
         // The account is read again by the authenticated driver's account id, so the app-wide
         // account carries the features just saved.
         Account updatedAccount = DBClientImpl.getInstance().getAccount(accountId);
         DriverApp.getInstance().setAccount(updatedAccount);
      }

      List<StopStatus> stopStatuses = new ArrayList<>();
      for (com.briratro.reveal.driver.data.network.models.StopStatus stopStatus : accountConfiguration.getStopStatuses()) {
         stopStatuses.add(new StopStatus(stopStatus));
      }
      DBClientImpl.getInstance().saveStopStatuses(stopStatuses, accountId);
   }

   private class ConfigurationAsyncTask extends AsyncTask<ConfigurationClientRetrofit, Void, RetrofitWebServiceClient.Response<ConfigurationResponse>> {

      @Override
      protected RetrofitWebServiceClient.Response<ConfigurationResponse> doInBackground(ConfigurationClientRetrofit... clients) {
         if (clients.length == 0) {
            return null;
         }

         ConfigurationClientRetrofit client = clients[0];
         return client.run();
      }

      @Override
      protected void onPostExecute(final RetrofitWebServiceClient.Response<ConfigurationResponse> response) {
         super.onPostExecute(response);
         if (this.isCancelled()) {
            return;
         }
         
         // A response counts as successful only when all three checks pass; anything else posts
         // FAILURE and logs.
         if (response != null && response.getResponseObject() != null && response.getResult() == ClientResult.SUCCESS ) {
            final ConfigurationResponse configurationResponse = response.getResponseObject();
            // A response that lacks either configuration part is treated as nothing to sync, not
            // as a failure.
            if (configurationResponse.getAccountConfiguration() != null && configurationResponse.getDriverConfiguration() != null) {
                  if (isConfigurationChanged(configurationResponse.getAccountConfiguration(), configurationResponse.getDriverConfiguration())) {
                     // The Thread object serves only as a Runnable and is never started, so the
                     // save and the SUCCESS event run on the handler's thread.
                     handler.post(new Thread(new Runnable() {

                        @Override
                        public void run() {
                           // Uses the last-updated value from the response, which decides in
                           // saveAccountConfiguration whether the account data is written.
                           saveConfigurationResponse(configurationResponse, response.getLastUpdated());

                           DriverApp.appEventBus.post(new GetConfigurationEvent(OperationResult.SUCCESS));
                        }

                     }));
                     
                  } else {
                     DriverApp.appEventBus.post(new GetConfigurationEvent(OperationResult.NOTHING_TO_SYNC));
                  }
               } else {
                  // nothing to sync
                  DriverApp.appEventBus.post(new GetConfigurationEvent(OperationResult.NOTHING_TO_SYNC));                  
               }
         } else {
            DriverApp.appEventBus.post(new GetConfigurationEvent(OperationResult.FAILURE));
            Logger.e("ConfigurationController.processResult(): result was null");
         }
      }


   }
}
