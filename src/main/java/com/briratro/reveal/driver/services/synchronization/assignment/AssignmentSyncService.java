package com.briratro.reveal.driver.services.synchronization.assignment;

import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.api_client.add_assignment.AddAssignmentClientRetrofit;
import com.briratro.reveal.driver.data.db.DBClientImpl;
import com.briratro.reveal.driver.data.db.DBManager;
import com.briratro.reveal.driver.data.db.model.Assignment;
import com.briratro.reveal.driver.services.ServiceManager;
import com.briratro.reveal.driver.services.synchronization.SyncClient;
import com.briratro.reveal.driver.services.synchronization.SyncDaoManager;
import com.briratro.reveal.driver.services.synchronization.SyncQueueUploadService;
import com.briratro.reveal.driver.services.synchronization.SyncStatus;

/**
 * This service will upload Assignments to the server. 
 */
public class AssignmentSyncService extends SyncQueueUploadService {
	public static class VehicleAssignmentEvent {
		/**
		 * Carries no data; listeners must reload assignments themselves.
		 */
		protected VehicleAssignmentEvent() { }
	}
	
	/**
	 * Marks the assignment UNSYNCED and saves it before starting the service, so the upload queue
	 * finds it as pending.
	 */
	public static void addAssignmentForUpload(Assignment assignment){
		assignment.setSyncStatus(SyncStatus.UNSYNCED);
		DBClientImpl.getInstance().saveDBEntity(assignment);
		ServiceManager.getInstance().startAssignmentSyncService();
	}
	
	
	@Override
	protected SyncDaoManager getSyncDaoManager() {
		return DBManager.getInstance().getDb().getAssignmentDao();
	}
	
	@Override
	protected synchronized SyncClient getSyncClient() {
		return AddAssignmentClientRetrofit.getInstance(getApplicationContext());
	}

	@Override
	protected void onSyncFinished() {
		Logger.d("AssignmentSyncService %s", "onSyncFinished");
		// Posted once the queue has been worked through, whatever the result of each upload.
		DriverApp.appEventBus.post(new VehicleAssignmentEvent());
	}
}
