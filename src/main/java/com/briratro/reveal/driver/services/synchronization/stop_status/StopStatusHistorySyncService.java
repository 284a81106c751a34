package com.briratro.reveal.driver.services.synchronization.stop_status;

import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.api_client.stops.UpdateStopClientRetrofit;
import com.briratro.reveal.driver.data.db.DBManager;
import com.briratro.reveal.driver.eventbus.stops.StopStatusUpdatedEvent;
import com.briratro.reveal.driver.preferences.AppPreferences;
import com.briratro.reveal.driver.services.synchronization.SyncClient;
import com.briratro.reveal.driver.services.synchronization.SyncDaoManager;
import com.briratro.reveal.driver.services.synchronization.SyncQueueUploadService;

/**
 * This service will upload stop status history to the server. 
 */
public class StopStatusHistorySyncService extends SyncQueueUploadService {
	
	@Override
	protected SyncDaoManager getSyncDaoManager() {
		return DBManager.getInstance().getDb().getStopStatusHistoryDao();
	}

	@Override
	protected synchronized SyncClient getSyncClient() {
		return UpdateStopClientRetrofit.getInstance(getApplicationContext());
	}

	@Override
	protected void onSyncFinished() {
		// Carries no data; listeners must reread stop statuses themselves.
		DriverApp.appEventBus.post(new StopStatusUpdatedEvent());
	}

	/**
	 * Runs only after a successful upload, so the stored stop update time marks the last upload
	 * the server accepted.
	 */
	@Override
	protected void onUploadSuccess() {
		AppPreferences.get().setStopUpdateTime();
	};
}
