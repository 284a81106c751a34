/*
 * Uploads locally stored items that are in an error sync state. Once the server accepts them, it
 * marks those items dropped and deletes dropped items from the database. Error items are gathered
 * from the assignment and stop-status-history DAOs into a shared list. runUploadDroppedItems hands
 * that list to the client before starting a background task, and the task's result handler later
 * reuses the same list. Each outcome is posted as a DroppedItemsSyncEvent: NOTHING_TO_SYNC when
 * there are no error items, and SUCCESS or FAILURE after the upload.
 */
package com.briratro.reveal.driver.controller.settings;

import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.api_client.ClientResult;
import com.briratro.reveal.driver.api_client.RetrofitWebServiceClient;
import com.briratro.reveal.driver.api_client.drop_items.DroppedItemsClientRetrofit;
import com.briratro.reveal.driver.controller.ControllerFragment;
import com.briratro.reveal.driver.data.db.DBManager;
import com.briratro.reveal.driver.data.db.dao.AssignmentDao;
import com.briratro.reveal.driver.data.db.dao.StopStatusHistoryDao;
import com.briratro.reveal.driver.eventbus.OperationResult;
import com.briratro.reveal.driver.eventbus.settings.DroppedItemsSyncEvent;
import com.briratro.reveal.driver.services.synchronization.SyncDaoManager;
import com.briratro.reveal.driver.services.synchronization.Synchronizable;
import com.briratro.reveal.driver.util.cache.AsyncTask;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DroppedItemsController {

   private static final String LOG_TAG = DroppedItemsController.class.getName();
   /**
    * Filled by collectErrorObjects and read again after the upload, so its contents at upload time
    * are the ones later marked dropped; a second run clears and refills it.
    */
   private List<Synchronizable> errorObjects = new ArrayList<>();

   /**
    * Because this is a HashSet, the DAOs are visited in no fixed order.
    */
   private Set<SyncDaoManager> syncDaoManagers = new HashSet<>();
   private DroppedItemsClientRetrofit droppedItemsClient;
   private DroppedItemsAsyncTask droppedItemsAsyncTask;
   
   public DroppedItemsController(ControllerFragment fragment) {
      droppedItemsClient = DroppedItemsClientRetrofit.getInstance(fragment.getActivity());
      createSyncDaoManagers();
   }

   public void onDestroy() {
      cancelTasks();
   }

   private void cancelTasks() {
      if (droppedItemsAsyncTask != null) {
         droppedItemsAsyncTask.cancel(true);
      }
   }

   private void createSyncDaoManagers() {
      AssignmentDao assignmentDao = DBManager.getInstance().getDb().getAssignmentDao();
      syncDaoManagers.add(assignmentDao);

      StopStatusHistoryDao stopStatusHistoryDao = DBManager.getInstance().getDb().getStopStatusHistoryDao();
      syncDaoManagers.add(stopStatusHistoryDao);
   }

   private void collectErrorObjects() {
      errorObjects.clear();
      // An SQLException from one DAO is logged and skipped, so the list may hold items from only
      // some DAOs and the upload still goes ahead.
      for (SyncDaoManager syncDaoManager : syncDaoManagers) {
         try {
            errorObjects.addAll(syncDaoManager.getErrorObjects());
         } catch (SQLException e) {
            Logger.e(LOG_TAG + ": %s: %s", syncDaoManager.getClass().getSimpleName(), "could not retrieve error objects");
         }
      }
   }

   private void updateErrorItemsToDropped() {
      for (SyncDaoManager syncDaoManager : syncDaoManagers) {
         try {
            // Each DAO receives the whole combined list, not only its own items.
            syncDaoManager.updateErrorObjectsToDropped(errorObjects);
         } catch (SQLException e) {
            Logger.e(LOG_TAG + ": %s: %s", syncDaoManager.getClass().getSimpleName(), "could not update objects to dropped");
         }
      }
   }

   private void deleteDroppedItems() {
      for (SyncDaoManager syncDaoManager : syncDaoManagers) {
         try {
            // Delete failures are logged per DAO and do not change the event already posted.
            syncDaoManager.deleteDroppedItems();
         } catch (SQLException e) {
            Logger.e(LOG_TAG + ": %s: %s", syncDaoManager.getClass().getSimpleName(), "could not delete dropped items");
         }
      }
   }
   
   public void runUploadDroppedItems() {
      collectErrorObjects();
      
      // With an empty list no request is made and NOTHING_TO_SYNC is posted at once.
      if (!errorObjects.isEmpty()) {
         droppedItemsClient.addItems(errorObjects);
         droppedItemsAsyncTask = new DroppedItemsAsyncTask();
         droppedItemsAsyncTask.execute(droppedItemsClient);  
      } else {
         onDroppedItemsNothingToSync();
      }
   }
   
   private void onDroppedItemsNothingToSync() {
      DriverApp.appEventBus.post(new DroppedItemsSyncEvent(OperationResult.NOTHING_TO_SYNC));      
   }

   private void onDroppedItemsSuccess() {
      DriverApp.appEventBus.post(new DroppedItemsSyncEvent(OperationResult.SUCCESS));      
   }

   private void onDroppedItemsFailure() {
      DriverApp.appEventBus.post(new DroppedItemsSyncEvent(OperationResult.FAILURE));      
   }
   
   private class DroppedItemsAsyncTask extends AsyncTask<DroppedItemsClientRetrofit, Void, RetrofitWebServiceClient.Response<Void>> {
      
      @Override
      protected RetrofitWebServiceClient.Response<Void> doInBackground(
            DroppedItemsClientRetrofit... clients) {
         if (clients.length == 0) {
            return null;
         }
         DroppedItemsClientRetrofit client = clients[0];
         return client.run();
      }

      @Override
      protected void onPostExecute(RetrofitWebServiceClient.Response<Void> response) {
         super.onPostExecute(response);
         if (this.isCancelled()) {
            return;
         }
         
         // The SUCCESS event is posted before the database is updated, and the client is reset
         // only on this path.
         if (response != null && response.getResult() == ClientResult.SUCCESS) {
            droppedItemsClient.reset();
            onDroppedItemsSuccess();
            // Marking comes before the delete pass, so the items just uploaded are already marked
            // dropped when deleteDroppedItems runs.
            updateErrorItemsToDropped();
            deleteDroppedItems();
         } else {
            // A null response or any non-SUCCESS result leaves the items in their error state and
            // the client not reset.
            onDroppedItemsFailure();
         }         
      }   
   }
}
