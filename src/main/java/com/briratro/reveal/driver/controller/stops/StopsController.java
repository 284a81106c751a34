/*
 * Keeps a driver's stops in memory, sorted into date buckets, and ties them to the local database
 * and the stops web service. runGetStops downloads stops in the background, then saves them to the
 * database on the handler's thread. updateStops later reads completed and incomplete stops back
 * from the database and rebuilds the bucket lists under one static lock. Status changes are
 * written as StopStatusHistory rows: immediately UNSYNCED, or held as HOLD_SYNC until
 * pushPendingStopStatusChange releases them or discardPendingStopStatusChange removes them.
 * Results reach the UI only as events posted on DriverApp.appEventBus.
 */
package com.briratro.reveal.driver.controller.stops;

import android.os.AsyncTask;
import android.os.Handler;

import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.api_client.ClientResult;
import com.briratro.reveal.driver.api_client.RetrofitWebServiceClient;
import com.briratro.reveal.driver.api_client.stops.GetStopsClientRetrofit;
import com.briratro.reveal.driver.controller.ControllerFragment;
import com.briratro.reveal.driver.data.db.DBClientImpl;
import com.briratro.reveal.driver.data.db.model.Driver;
import com.briratro.reveal.driver.data.db.model.Stop;
import com.briratro.reveal.driver.data.db.model.StopStatus;
import com.briratro.reveal.driver.data.db.model.StopStatusHistory;
import com.briratro.reveal.driver.data.db.model.types.StopStatusType;
import com.briratro.reveal.driver.data.network.responses.StopsResponse;
import com.briratro.reveal.driver.eventbus.OperationResult;
import com.briratro.reveal.driver.eventbus.stops.StopErrorMessageEvent;
import com.briratro.reveal.driver.eventbus.stops.StopNumberQuery;
import com.briratro.reveal.driver.eventbus.stops.StopsDownloadEvent;
import com.briratro.reveal.driver.eventbus.stops.StopsHistoryUpdatedEvent;
import com.briratro.reveal.driver.eventbus.stops.StopsUpdateEvent;
import com.briratro.reveal.driver.eventbus.stops.UpdateStopStatusLabelEvent;
import com.briratro.reveal.driver.preferences.AppPreferences;
import com.briratro.reveal.driver.services.ServiceManager;
import com.briratro.reveal.driver.services.synchronization.SyncStatus;
import com.briratro.reveal.driver.ui.stops.StopsLocalOrderComparator;
import com.briratro.reveal.driver.ui.stops.StopsScheduledDateComparator;
import com.briratro.reveal.driver.ui.stops.StopsStatusDateComparator;
import com.briratro.reveal.driver.util.DateUtils;
import com.briratro.reveal.driver.util.Device;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class StopsController {

    private static final String TAG = StopsController.class.getSimpleName();

    /**
     * Static, so every StopsController instance serialises its bucket rebuilds and size checks on
     * this one monitor.
     */
    private static Object sharedStopsLock = new Object();

    /**
     * Current buckets, rebuilt only by setCurrentStops; the getters hand out these live lists
     * without taking the lock.
     */
    private ArrayList<Stop> outstandingStops = new ArrayList<>();
    private ArrayList<Stop> todayStops = new ArrayList<>();
    private ArrayList<Stop> tomorrowStops = new ArrayList<>();

    /**
     * History buckets keyed by status date, rebuilt only by setHistoryStops.
     */
    private ArrayList<Stop> historyTodayStops = new ArrayList<>();
    private ArrayList<Stop> historyYesterdayStops = new ArrayList<>();
    private ArrayList<Stop> historyDayBeforeYesterdayStops = new ArrayList<>();

    private ArrayList<Stop> currentStops = new ArrayList<>();
    /**
     * Last-update marker copied from the driver when a download starts; zero makes the download
     * callback treat it as a full refresh.
     */
    private long lastUpdateTime;

    private StopsAsyncTask stopsAsyncTask;
    private UpdateStopsAsyncTask updateStopsAsyncTask;
    private UpdatePendingStopsAsyncTask updatePendingStopsAsyncTask;
    private UpdateHistoryStopsAsyncTask updateHistoryStopsAsyncTask;

    private AppPreferences appPreferences;
    private Driver driver;
    private GetStopsClientRetrofit getStopsClient;
    private Device device;
    /**
     * Created on the thread that constructs the controller, so posted runnables run on that
     * thread's Looper.
     */
    private Handler handler = new Handler();
    /**
     * Updated only when getIncompleteStopsFromDb runs, so it can lag the database.
     */
    private int incompleteStopsCount = 0;

    public StopsController(ControllerFragment controllerFragment) {
        this.appPreferences = controllerFragment.getAppPreferences();
        device = controllerFragment.getDevice();
        getStopsClient = new GetStopsClientRetrofit(device, controllerFragment.getActivity());
        driver = controllerFragment.getDriver();
    }

    public ArrayList<Stop> getOutstandingStops() {
        return outstandingStops;
    }

    public ArrayList<Stop> getTodayStops() {
        return todayStops;
    }

    public ArrayList<Stop> getTomorrowStops() {
        return tomorrowStops;
    }

    public ArrayList<Stop> getHistoryTodayStops() {
        return historyTodayStops;
    }

    public ArrayList<Stop> getHistoryYesterdayStops() {
        return historyYesterdayStops;
    }

    public ArrayList<Stop> getHistoryDayBeforeYesterdayStops() {
        return historyDayBeforeYesterdayStops;
    }

    public ArrayList<Stop> getCurrentStops() {
        return currentStops;
    }

    /**
     * Buckets stops by scheduled date in local time: before today goes to outstanding, today to
     * today, tomorrow to tomorrow, and anything later is logged and dropped. localOrder is
     * numbered from 1 in iteration order across kept stops only. Example: A yesterday, B today, C
     * no date, D tomorrow, E in three days gives A=1, B=2, C=3, D=4, E unnumbered and absent from
     * every list.
     */
    private void setCurrentStops(Collection<Stop> stops) {
        synchronized (sharedStopsLock) {
            outstandingStops.clear();
            todayStops.clear();
            tomorrowStops.clear();
            currentStops.clear();

            // All four lists are cleared first, so null or empty input leaves every current bucket
            // empty.
            if (stops == null || stops.isEmpty()) {
                return;
            }

            DateTime localToday = DateUtils.getLocalDateTime();
            DateTime localTomorrow = DateUtils.getLocalDateTimeTomorrow();
            int i = 1;

            // Undated stops are held back so they are appended to today only after every dated
            // stop has been placed.
            List<Stop> stopsWithNoScheduledDate = new LinkedList<>();

            for (Stop stop : stops) {
                if (stop.getScheduledDateUtc() != null) {
                    // Converting the UTC date to the local zone before comparing makes a stop late
                    // in the UTC day land on the driver's local date.
                    DateTime localStopDate = stop.getScheduledDateUtc().withZone(DateUtils.getLocalTimeZone());

                    switch (StopsScheduledDateComparator.compareDateOnly(localStopDate, localToday)) {
                        case -1:
                            stop.setLocalOrder(i++);
                            outstandingStops.add(stop);
                            break;

                        case 0:
                            stop.setLocalOrder(i++);
                            todayStops.add(stop);
                            break;

                        case 1:
                            // A result of 1 only means after today; the second comparison keeps
                            // only stops on exactly tomorrow.
                            if (StopsScheduledDateComparator.compareDateOnly(localStopDate, localTomorrow) == 0) {
                                stop.setLocalOrder(i++);
                                tomorrowStops.add(stop);
                            } else {
                                Logger.d("Stop (date %s) NOT added", localStopDate.toString());
                            }
                            break;
                    }
                } else {
                    stop.setLocalOrder(i++);
                    stopsWithNoScheduledDate.add(stop);
                }
            }

            //Add stops, which have no scheduled date to today stops
            for (Stop stop : stopsWithNoScheduledDate) {
                todayStops.add(stop);
            }

            // currentStops is built in display order: outstanding first, then today after sorting,
            // then tomorrow.
            for (Stop stop : outstandingStops) {
                Logger.d("Current stop (date %s) added to outstanding, localOrder %d, order %d",
                        stop.getScheduledDateUtc().withZone(DateUtils.getLocalTimeZone()).toString(),
                        stop.getLocalOrder(),
                        stop.getOrder());
                currentStops.add(stop);
            }
            // Sorting today's stops by the comparator reorders the undated stops relative to the
            // dated ones using the localOrder values assigned above.
            Collections.sort(todayStops, new StopsLocalOrderComparator());
            for (Stop stop : todayStops) {
                //noinspection ConstantConditions
                if (stop.getScheduledDateUtc() != null) {
                    Logger.d("Current stop (date %s) added to today, localOrder %d, order %d",
                            stop.getScheduledDateUtc().withZone(DateUtils.getLocalTimeZone()).toString(),
                            stop.getLocalOrder(),
                            stop.getOrder()
                    );
                } else {
                    Logger.d("Current stop (date %s) added to end of today section, localOrder %d, order %d",
                            "null",
                            stop.getLocalOrder(),
                            stop.getOrder());
                }
            }
            currentStops.addAll(todayStops);
            for (Stop stop : tomorrowStops) {
                Logger.d("Current stop (date %s) added to tomorrow, localOrder %d, order %d",
                        stop.getScheduledDateUtc().withZone(DateUtils.getLocalTimeZone()).toString(),
                        stop.getLocalOrder(),
                        stop.getOrder()
                );
                currentStops.add(stop);
            }
        }
    }

    /**
     * Counts outstanding and today stops only; stops scheduled for tomorrow are not included.
     */
    public int getNumberOfStops() {
        synchronized (sharedStopsLock) {
            return todayStops.size() + outstandingStops.size();
        }
    }

    public void onDestroy() {
    }

    private void cancelTasks() {
        if (stopsAsyncTask != null) {
            stopsAsyncTask.cancel(true);
        }
        if (updateStopsAsyncTask != null && !updateStopsAsyncTask.isCancelled()) {
            updateStopsAsyncTask.cancel(true);
            updateStopsAsyncTask = null;
        }
        if (updatePendingStopsAsyncTask != null && !updatePendingStopsAsyncTask.isCancelled()) {
            updatePendingStopsAsyncTask.cancel(true);
            updatePendingStopsAsyncTask = null;
        }
        if (updateHistoryStopsAsyncTask != null && !updateHistoryStopsAsyncTask.isCancelled()) {
            updateHistoryStopsAsyncTask.cancel(true);
            updateHistoryStopsAsyncTask = null;
        }
    }

    /**
     * Does nothing but log when no driver is authenticated. The driver's stored last-update value
     * becomes the request's since-marker and is kept in lastUpdateTime for the callback.
     */
    public void runGetStops() {
        if (appPreferences.getAuthenticatedDriver() != null) {
            lastUpdateTime = driver.getLastUpdateStop();
            getStopsClient.setLastUpdated(lastUpdateTime);
            stopsAsyncTask = new StopsAsyncTask();
            stopsAsyncTask.execute(getStopsClient);
        } else {
            Logger.e("There is no authenticated driver");
        }
    }

    public Collection<Stop> getCompleteStopsFromDb() {
        return DBClientImpl.getInstance().getCompletedStops(driver);
    }

    /**
     * Also caches the result size, using 0 when the database returns null, for
     * getIncompleteStopsCount.
     */
    public Collection<Stop> getIncompleteStopsFromDb() {
        Collection<Stop> stopList = DBClientImpl.getInstance().getIncompletedStops(driver);
        incompleteStopsCount = stopList != null ? stopList.size() : 0;
        return stopList;
    }

    public int getIncompleteStopsCount() {
        return incompleteStopsCount;
    }

    /**
     * Sorts the caller's list in place by Stop's natural ordering before saving; null or empty
     * input writes nothing.
     */
    private void saveStopsToDb(List<Stop> stops) {
        if (stops != null && !stops.isEmpty()) {
            Collections.sort(stops);
            DBClientImpl.getInstance().saveStops(stops, driver.getId());
        }
    }

    private void clearStopsOnDb() {
        DBClientImpl.getInstance().removeDriverStops(driver.getId());
    }

    /**
     * Buckets completed stops by local status date relative to yesterday: earlier goes to
     * day-before-yesterday, so older stops collect there too, equal goes to yesterday, later goes
     * to today. Stops with no status date count as today.
     */
    private void setHistoryStops(Collection<Stop> stops) {
        synchronized (sharedStopsLock) {
            historyTodayStops.clear();
            historyYesterdayStops.clear();
            historyDayBeforeYesterdayStops.clear();

            if (stops == null || stops.isEmpty()) return;

            DateTime localYesterday = DateUtils.getLocalDateTimeYesterday();
            // The cast requires the runtime collection to be an ArrayList, or it throws
            // ClassCastException. Sorting before bucketing keeps each history list in comparator
            // order.
            Collections.sort((ArrayList<Stop>) stops, new StopsStatusDateComparator());
            for (Stop stop : stops) {
                if (stop.getStatusDateUtc() != null) {
                    DateTime localStatusDate = stop.getStatusDateUtc().withZone(DateUtils.getLocalTimeZone());

                    switch (StopsScheduledDateComparator.compareDateOnly(localStatusDate, localYesterday)) {
                        case -1:
                            historyDayBeforeYesterdayStops.add(stop);
                            break;

                        case 0:
                            historyYesterdayStops.add(stop);
                            break;

                        case 1:
                            historyTodayStops.add(stop);
                            break;
                    }
                } else {
                    historyTodayStops.add(stop);
                }
            }
        }
    }

    public boolean hasHistoryStops() {
        synchronized (sharedStopsLock) {
            return (historyTodayStops.size() + historyYesterdayStops.size() +
                    historyDayBeforeYesterdayStops.size()) > 0;
        }
    }

    public boolean hasCurrentStops() {
        synchronized (sharedStopsLock) {
            return currentStops.size() > 0;
        }
    }

    /**
     * Each call starts a fresh task and overwrites the previous reference without cancelling the
     * earlier task.
     */
    public void updateStops() {
        updateStopsAsyncTask = new UpdateStopsAsyncTask();
        updateStopsAsyncTask.execute();
    }

    public void updateStopsHistory() {
        updateHistoryStopsAsyncTask = new UpdateHistoryStopsAsyncTask();
        updateHistoryStopsAsyncTask.execute();
    }

    public void updatePendingStops(final Stop stop, final StopStatusType status) {
        updatePendingStopsAsyncTask = new UpdatePendingStopsAsyncTask(stop, status);
        updatePendingStopsAsyncTask.execute();
    }

    /**
     * Looks up the account's StopStatus matching the type the stop already carries.
     */
    public StopStatus getStopStatus(Stop stop) {
        return DBClientImpl.getInstance().getStopStatus(driver.getAccount().getId(),
                stop.getStopStatus().getStopStatusType());
    }

    /**
     * Runs its database work on the calling thread. An unknown status for the account only posts
     * an error event and leaves the stop unchanged.
     */
    public void updateStopStatus(final Stop stop, final StopStatusType status) {
        StopStatus stopStatus = DBClientImpl.getInstance().getStopStatus(driver.getAccount().getId(), status);

        if (stopStatus != null) {
            StopStatusHistory stopStatusHistory = getStopStatusHistory(stop, stopStatus);
            // UNSYNCED lets the sync service started next pick the row up at once.
            stopStatusHistory.setSyncStatus(SyncStatus.UNSYNCED);
            DBClientImpl.getInstance().saveDBEntity(stopStatusHistory);
            ServiceManager.getInstance().startStopStatusHistorySyncService();
        } else {
            DriverApp.appEventBus.post(new StopErrorMessageEvent(R.string.stop_status_unavailable_message));
        }
    }

    /**
     * Mutates and saves the stop before returning. The history row shares the same UTC timestamp
     * as the stop's status date. The caller must set the sync status and save the row.
     */
    private StopStatusHistory getStopStatusHistory(Stop stop, StopStatus stopStatus) {
        DateTime now = DateTime.now().withZone(DateTimeZone.UTC);
        stop.setStopStatus(stopStatus);
        stop.setStatusDateUtc(now);
        stop.setDriverId(driver.getId());
        DBClientImpl.getInstance().saveDBEntity(stop);
        return new StopStatusHistory(stop, stopStatus, now, driver);
    }

    /**
     * Releases the held change recorded by updatePendingStops by marking it unsynced, then starts
     * the sync service to send it.
     */
    public void pushPendingStopStatusChange(final Stop stop) {
        DBClientImpl.getInstance().markPendingStopStatusHistoryAsUnsynced(driver.getId(), stop);
        ServiceManager.getInstance().startStopStatusHistorySyncService();
    }

    /**
     * Reverts the stop to currentStatus and saves it, then deletes the held history row so the
     * change is never synced.
     */
    public void discardPendingStopStatusChange(final Stop stop, final StopStatusType currentStatus) {
        StopStatus stopStatus = DBClientImpl.getInstance().getStopStatus(driver.getAccount().getId(), currentStatus);
        stop.setStopStatus(stopStatus);
        stop.setDriverId(driver.getId());
        DBClientImpl.getInstance().saveDBEntity(stop);
        DBClientImpl.getInstance().removePendingStopStatusHistory(driver.getId(), stop);
    }

    /**
     * Downloads stops in the background and turns the web-service response into a
     * StopsDownloadEvent, saving stops first on success.
     */
    private class StopsAsyncTask extends com.briratro.reveal.driver.util.cache.AsyncTask<
            GetStopsClientRetrofit,
            Void,
            RetrofitWebServiceClient.Response<StopsResponse>> {

        @Override
        protected RetrofitWebServiceClient.Response<StopsResponse> doInBackground(
                GetStopsClientRetrofit... getStopsClientRetrofit) {
            // With no client argument it returns null, which onPostExecute reports as a failure.
            if (getStopsClientRetrofit.length == 0) {
                return null;
            }

            return getStopsClientRetrofit[0].run();
        }

        @Override
        protected void onPostExecute(final RetrofitWebServiceClient.Response<StopsResponse> response) {
            super.onPostExecute(response);

            // A cancelled task posts no event at all.
            if (isCancelled()) return;

            if (response == null) {
                DriverApp.appEventBus.post(new StopsDownloadEvent(OperationResult.FAILURE, true));
            } else {
                if (response.getResult() == ClientResult.SUCCESS) {
                    if (response.getResponseObject() != null) {
                        final StopsResponse stopsResponse = response.getResponseObject();
                        final List<Stop> stops = new ArrayList<>();
                        // Network models are converted to database Stop entities here, before the
                        // handler hop, so the runnable only saves them.
                        for (com.briratro.reveal.driver.data.network.models.Stop stop : stopsResponse.getStops()) {
                            stops.add(new Stop(stop));
                        }
                        // The save is deferred to the handler's thread, so the event is posted
                        // only after the stops are written.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                //save last refresh time
                                AppPreferences.get().setStopRefreshTime();
                                // Authentication is checked again because the driver may have
                                // signed out during the download.
                                if (appPreferences.getAuthenticatedDriver() != null) {
                                    if (driver != null) {
                                        // Stores the server's marker so the next runGetStops asks
                                        // only for changes since this response.
                                        driver.setLastUpdateStop(response.getLastUpdated());
                                        DBClientImpl.getInstance().saveDBEntity(driver);

                                        //If lastUpdateTime = 0 this is a full refresh. Clear DB prior to inserting
                                        if (lastUpdateTime == 0) {
                                            clearStopsOnDb();
                                        }

                                        if (stops.size() > 0) {
                                            saveStopsToDb(stops);
                                            // The event's flag is false only on this path, where
                                            // stops were received and saved; every other outcome
                                            // posts true.
                                            DriverApp.appEventBus.post(new StopsDownloadEvent(OperationResult.SUCCESS, false));
                                        } else {
                                            DriverApp.appEventBus.post(new StopsDownloadEvent(OperationResult.SUCCESS, true));
                                        }
                                    } else {
                                        DriverApp.appEventBus.post(new StopsDownloadEvent(OperationResult.FAILURE, true));
                                    }
                                } else {
                                    DriverApp.appEventBus.post(new StopsDownloadEvent(OperationResult.FAILURE, true));
                                }
                            }
                        });
                    } else {
                        DriverApp.appEventBus.post(new StopsDownloadEvent(OperationResult.FAILURE, true));
                    }
                } else if (response.getResult() == ClientResult.UNAUTHORIZED ||
                        response.getResult() == ClientResult.INACTIVE_TOKEN
                        || response.getResult() == ClientResult.INVALID_TIMESTAMP) {
                    DriverApp.appEventBus.post(new StopsDownloadEvent(OperationResult.UNAUTHORISED, true));
                } else {
                    DriverApp.appEventBus.post(new StopsDownloadEvent(OperationResult.FAILURE, true));
                }
            }
        }
    }

    /**
     * Records a status change as HOLD_SYNC, so it is stored locally but not sent until
     * pushPendingStopStatusChange.
     */
    private class UpdatePendingStopsAsyncTask extends AsyncTask<Void, Void, Void> {

        private Stop stop;
        private StopStatusType stopStatusType;
        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs after the
         * background step completes.
         */
        private boolean canUpdateStopStatus;

        UpdatePendingStopsAsyncTask(Stop stop, StopStatusType status) {
            this.stop = stop;
            stopStatusType = status;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            StopStatus stopStatus = DBClientImpl.getInstance().getStopStatus(driver.getAccount().getId(), stopStatusType);

            if (stopStatus != null) {
                canUpdateStopStatus = true;

                StopStatusHistory stopStatusHistory = getStopStatusHistory(stop, stopStatus);
                stopStatusHistory.setSyncStatus(SyncStatus.HOLD_SYNC);
                DBClientImpl.getInstance().saveDBEntity(stopStatusHistory);
            } else {
                canUpdateStopStatus = false;

                Logger.e("UpdatePendingStopsAsyncTask %s", "stop status is null");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The label refresh is posted whether or not the status was found; the error message
            // is added only when it was not.
            DriverApp.appEventBus.post(new UpdateStopStatusLabelEvent());

            if (!canUpdateStopStatus) {
                DriverApp.appEventBus.post(new StopErrorMessageEvent(R.string.stop_status_unavailable_message));
            }
        }
    }

    /**
     * Rebuilds both history and current buckets from the database off the main thread. Each
     * rebuild locks on its own, so a reader can see new history alongside old current stops in
     * between.
     */
    private class UpdateStopsAsyncTask extends AsyncTask<Void, Void, Void> {

        UpdateStopsAsyncTask() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            setHistoryStops(getCompleteStopsFromDb());
            setCurrentStops(getIncompleteStopsFromDb());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Both events are posted unconditionally, since this task has no failure path of its
            // own.
            DriverApp.appEventBus.post(new StopNumberQuery());
            DriverApp.appEventBus.post(new StopsUpdateEvent(OperationResult.SUCCESS));
        }
    }

    /**
     * Rebuilds only the history buckets, leaving the current stops and the incomplete count
     * untouched.
     */
    private class UpdateHistoryStopsAsyncTask extends AsyncTask<Void, Void, Void> {

        UpdateHistoryStopsAsyncTask() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            setHistoryStops(getCompleteStopsFromDb());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            DriverApp.appEventBus.post(new StopsHistoryUpdatedEvent());
        }
    }
}
