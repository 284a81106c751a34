/*
 * Uploads locally stored objects that are not yet synchronized, then removes the synced ones.
 * onCreate asks the subclass's SyncDaoManager for unsynced objects and fills a queue sized to
 * match, or stops at once if there are none. onStartCommand starts one worker thread that, under a
 * partial wake lock, drains the queue into a fixed thread pool, one SyncRunnable per object. Each
 * task uploads through its own SyncClient with back-off delays and retries, saves the object's new
 * status, and decrements a shared task counter. Whichever thread then finds the counter at zero
 * and the queue empty shuts the pool down, deletes synced rows, calls onSyncFinished and stops the
 * service.
 */
package com.briratro.reveal.driver.services.synchronization;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.api_client.ClientResult;
import com.briratro.reveal.driver.api_client.RetrofitWebServiceClient;
import com.briratro.reveal.driver.data.db.DBClientImpl;
import com.briratro.reveal.driver.data.db.DBConsts;
import com.briratro.reveal.driver.data.db.model.Driver;
import com.briratro.reveal.driver.region.RegionData;
import com.briratro.reveal.driver.util.Utils;

import java.sql.SQLException;
import java.util.Collection;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/***
 *
 * This service uploads objects within a queue to their respective server
 * in order to get synchronized with each local storage.
 *
 */
public abstract class SyncQueueUploadService extends Service {

    private static final String LOCK_NAME_STATIC = SyncQueueUploadService.class.getPackage().getName() + ".WakeLock";
    /**
     * Back-off delays in milliseconds, indexed by an object's retry count: retry count 0 waits 0
     * ms, retry count 2 waits 30000 ms.
     */
    public static final long[] BEBO_TME_ARRAY = { 0, 5000, 30000, 100000, 300000, 1000000 };

    private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
    /**
     * Pool size is twice the processor count, e.g. 4 cores give 8 upload threads.
     */
    private static final int NTHREADS = NUMBER_OF_CORES * 2;

    private static synchronized ExecutorService createExecutorService () {
        return Executors.newFixedThreadPool(NTHREADS);
    }

    /**
     * retryCount must be 0 to 5, or the array access throws ArrayIndexOutOfBoundsException;
     * SyncRunnable.run checks the count against DBConsts.SYNC_RETRY_COUNT before calling this.
     */
    public static long getBEBOTime(int retryCount) {
        return BEBO_TME_ARRAY[retryCount];
    }

    private final String TAG = getClass().getSimpleName();

    private PowerManager.WakeLock wakeLock;
    /**
     * Created with each service instance and shut down in checkRemainingThreads; a shut-down pool
     * is never recreated.
     */
    private ExecutorService executorService = createExecutorService();
    /**
     * Sized exactly to the unsynced count, so put never blocks; stays null when onCreate found
     * nothing or the query failed, and hasItemsToSync reads null as empty.
     */
    private ArrayBlockingQueue<Synchronizable> syncQueue;
    private Thread thread = null;
    /**
     * Number of SyncRunnables handed to the pool and not yet finished; pool threads and the worker
     * change it only through synchronized methods.
     */
    private int threadCount = 0;
    /**
     * Set once by checkRemainingThreads so the completion steps run a single time, even though the
     * worker and every task call it.
     */
    private boolean syncFinished = false;
    private SyncDaoManager syncDaoManager;

    /**
     * Hands every queued object to the executor, each wrapped
     * in its own SyncRunnable
     */
    private Runnable mainWorker = new Runnable() {
        @Override
        public void run() {
            try {
                lock();
                // An interrupt from stopThread ends the hand-out early; tasks already submitted
                // keep running in the pool.
                while (hasItemsToSync() && !Thread.currentThread().isInterrupted()) {
                    // Counting before polling means the queue never looks empty while an item is
                    // still uncounted, so a fast task cannot trigger completion too early.
                    increaseThreadCount();
                    SyncRunnable syncRunnable = new SyncRunnable(syncQueue.poll());
                    executorService.execute(syncRunnable);
                }
                // Released once every object has been handed to the pool, not when the uploads
                // finish.
                unlock();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even when the queue was empty or the loop threw, so a worker with nothing
                // to hand out still lets the service finish.
                checkRemainingThreads();
            }
        }

        @Override
        protected void finalize() throws Throwable {
            Logger.d("Runnable mainWorker %s", "finalize");
            super.finalize();
        }
    };

    /**
     *
     * Each subclass should define their own {@link SyncClient}
     *
     * @return the client defined
     */
    protected abstract SyncClient getSyncClient();

    /**
     *
     * Each subclass should define their own {@link SyncDaoManager}
     *
     * @return the dao manager defined
     */
    protected abstract SyncDaoManager getSyncDaoManager();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        threadCount = 0;
        // Fetched once here; the same manager is shared by all tasks.
        syncDaoManager = getSyncDaoManager();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME_STATIC);

        try {
            final Collection<? extends Synchronizable> unsyncedObjects = syncDaoManager.getUnsyncedObjects();
            if (unsyncedObjects.isEmpty()) {
                stopSelf();
            } else {
                // Capacity equals the number of objects, so every put fits.
                syncQueue = new ArrayBlockingQueue<>(unsyncedObjects.size());

                for (Synchronizable syncObject : unsyncedObjects) {
                    syncQueue.put(syncObject);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        startThread();
        // START_NOT_STICKY: if the process is killed, the system does not restart the service to
        // resume the queue.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Releases the wake lock and interrupts the worker; tasks already in the pool are not
        // stopped here.
        unlock();
        stopThread();
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        unlock();
        stopThread();
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    /**
     *
     * Starts the worker thread if it is not already running
     *
     */
    protected synchronized void startThread() {
        // Repeated onStartCommand calls reuse the running worker instead of starting a second one.
        if (thread == null) {
            thread = new Thread(mainWorker);
            thread.start();
        }
    }

    private synchronized void decreaseThreadCount() {
        // The floor at zero keeps an extra decrement from making the count negative, which would
        // stop checkRemainingThreads from ever seeing zero.
        if (threadCount > 0) {
            threadCount--;
        }
    }

    private synchronized void increaseThreadCount() {
        threadCount++;
    }

    private boolean hasItemsToSync() {
        return (syncQueue == null ? 0 : syncQueue.size()) > 0;
    }

    private void unlock() {
        // The isHeld check plus catching any Throwable lets the worker, onDestroy and
        // onTaskRemoved all call this without failing on a double release.
        if (wakeLock != null && wakeLock.isHeld()) {
            try {
                wakeLock.release();
            } catch (Throwable th) {
                // ignoring this exception, probably wakeLock was already released
            }
        }
    }

    private synchronized void stopThread() {
        if (thread != null) {
            Thread moribund = thread;
            // The field is cleared before the interrupt so a later startThread can start a fresh
            // worker.
            thread = null;
            moribund.interrupt();
        }
    }

    private void lock() {
        wakeLock.acquire();
    }

    private synchronized int getThreadCount() {
        return threadCount;
    }

    private void deleteSyncedObjects() {
        try {
            syncDaoManager.deleteSyncedObjects();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so pool threads write to the DAO one at a time.
     */
    private synchronized void saveObjectToDatabase(Synchronizable syncObject) {
        syncDaoManager.saveObject(syncObject);
    }

    /**
     *
     * Checks if there are remaining threads to execute
     * or helps to decide what to do in case they are depleted
     *
     */
    private synchronized void checkRemainingThreads() {
        // Completes only once, when no task is outstanding and nothing is left to hand out.
        if (!syncFinished && (getThreadCount() == 0 && !hasItemsToSync())) {
            syncFinished = true;
            executorService.shutdownNow();
            // SQL errors here are only printed; onSyncFinished and stopSelf still run.
            deleteSyncedObjects();
            onSyncFinished();
            stopSelf();
        }
    }

    /**
     * SyncRunnable class works as the executing-task
     * for every Runnable that will be executed within every thread
     * spined by the service
     *
     *
     */
    private class SyncRunnable implements Runnable {

        private Synchronizable syncObject;
        private SyncClient syncClient;

        SyncRunnable(Synchronizable syncObject) {
            this.syncObject = syncObject;
            // Built in the constructor, on the worker thread, so each task owns a separate
            // SyncClient.
            this.syncClient = createSyncClient();
        }

        private SyncClient createSyncClient() {
            SyncClient syncClient = getSyncClient();
            syncClient.setObject(syncObject);
            Driver driver = DBClientImpl.getInstance().getDriver(syncObject.getDriverId());
            // When no driver is stored, the client is given only the object.
            if (driver != null) {
                syncClient.setDriverAndRegion(driver, RegionData.forDriver(syncObject.getDriverId()));
            }
            return syncClient;
        }

        private void uploadObject() {
            RetrofitWebServiceClient.Response response = syncClient.upload();
            // The count rises before the result is handled, so onUploadError compares a count that
            // includes this attempt: with a limit of 3, the third failure drops the item.
            syncObject.setRetryCount(syncObject.getRetryCount() + 1);
            switch (response.getResult()) {
                // SUCCESS, UPGRADE_REQUIRED and INACTIVE_TOKEN all mark the object SYNCED;
                // INVALID_REQUEST and UNAUTHORIZED drop it at once; the remaining cases retry
                // until the limit.
                case SUCCESS:
                    onUploadSuccess();
                    break;
                case UPGRADE_REQUIRED:
                    onUploadSuccess();
                    break;
                case SERVER_NOT_FOUND:
                    onUploadError(ClientResult.SERVER_NOT_FOUND.name());
                    break;
                case INVALID_REQUEST:
                    onUploadFinalError(ClientResult.INVALID_REQUEST.name());
                    break;
                case UNAUTHORIZED:
                    onUploadFinalError(ClientResult.UNAUTHORIZED.name());
                    break;
                case INVALID_TIMESTAMP:
                    onUploadError(ClientResult.INVALID_TIMESTAMP.name());
                    break;
                case INACTIVE_TOKEN:
                    onUploadSuccess();
                    break;
                case ERROR_UNKNOWN:
                    onUploadError(ClientResult.ERROR_UNKNOWN.name());
                    break;
                case INTERNAL_SERVER_ERROR:
                    onUploadError(ClientResult.INTERNAL_SERVER_ERROR.name());
                    break;
                case CONNECTION_TIMEOUT:
                    onUploadError(ClientResult.CONNECTION_TIMEOUT.name());
                    break;
            }
        }

        private void onUploadError(String reason) {
            // Reaching the limit turns a retryable failure into a final one; otherwise UNSYNCED
            // keeps the loop in run going.
            if (syncObject.getRetryCount() >= DBConsts.SYNC_RETRY_COUNT) {
                onUploadFinalError(reason);
            } else {
                syncObject.setSyncStatus(SyncStatus.UNSYNCED);
                Logger.e(syncObject.getClass().getSimpleName() + " upload failure #" + syncObject.getRetryCount() +
                        ". Thread Count : " + getThreadCount() + ". "
                        + syncObject.toString() + "Reason: " + reason);
            }
        }

        private void onUploadFinalError(String reason) {

            // ERROR ends the loop in run, since it repeats only while the status is UNSYNCED.
            syncObject.setSyncStatus(SyncStatus.ERROR);
            Logger.e(syncObject.getClass().getSimpleName() +
                    " upload final failure. Item Dropped. " + "Thread Count : " + getThreadCount() + ". "
                    + syncObject.toString() + "Reason: " + reason);
        }

        private void onUploadSuccess() {
            syncObject.setSyncStatus(SyncStatus.SYNCED);
            Logger.i(syncObject.getClass().getSimpleName() + " upload success. Thread Count : " + getThreadCount() + ". "
                    + syncObject.toString());

            // Calls the service-level hook, which runs on a pool thread.
            SyncQueueUploadService.this.onUploadSuccess();
        }

        @Override
        protected void finalize() throws Throwable {
            Logger.i("SyncRunnable %s", "finalize");
            super.finalize();
        }

        @Override
        public void run() {
            try {
                do {
                    // An object already at the limit is not uploaded; only the save in finally
                    // touches it.
                    if (syncObject.getRetryCount() >= DBConsts.SYNC_RETRY_COUNT) {
                        return;
                    }
                    // The delay grows with the retry count, e.g. 0 ms at retry count 0 and 5000 ms
                    // at retry count 1.
                    Thread.sleep(getBEBOTime(syncObject.getRetryCount()));
                    Context appContext = getApplicationContext();
                    // Without a network the task gives up and the object keeps its current status.
                    if (!Utils.hasNetworkConnection(appContext)) {
                        return;
                    }
                    uploadObject();
                    // Saved after every attempt so the new retry count and status are stored
                    // before the next back-off.
                    saveObjectToDatabase(syncObject);
                } while (syncObject.getSyncStatus() == SyncStatus.UNSYNCED);
            } catch (InterruptedException e) {
                // An interrupt during the back-off sleep lands here; the object is still saved
                // below.
                Logger.e("something happened while syncing", e);
            } finally {
                // Runs on every exit, including the early returns, so each task decrements the
                // count once and the last one to finish can trigger completion.
                saveObjectToDatabase(syncObject);
                decreaseThreadCount();
                checkRemainingThreads();
            }
        }
    }

    /**
     * Hook called after each successful upload.
     * Subclasses may override it.
     *
     */
    protected void onUploadSuccess() { }

    /**
     *
     * This abstract method should be implemented at the subclass level.
     * It is called once every queued object has been processed
     *
     */
    protected abstract void onSyncFinished();

}
