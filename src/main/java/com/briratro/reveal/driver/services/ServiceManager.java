/*
 * Starts and stops two background sync services, assignment sync and stop-status history sync,
 * through one application context held in a static field. initialize must store that context
 * before getInstance is first called, or the constructor throws. A start happens only when
 * ActivityManager does not list the service as running and the app reports that it is in the
 * foreground, while a stop checks only that the service is running.
 */
package com.briratro.reveal.driver.services;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.services.synchronization.assignment.AssignmentSyncService;
import com.briratro.reveal.driver.services.synchronization.stop_status.StopStatusHistorySyncService;

import java.util.List;

public class ServiceManager {
    private static final String TAG = "ServiceManager";

    private static ServiceManager serviceManagerInstance = null;
    /**
     * Static, so getContext and every instance method read whatever initialize last stored.
     */
    private static Context context;

    public static synchronized void initialize(Context applicationContext) {
        context = applicationContext;
    }

    public static Context getContext(){
        return context;
    }

    private ServiceManager() {
        // Stops an instance being built before initialize has supplied a context.
        if (context == null) {
            throw new RuntimeException(TAG + " Context == null: make sure to call initialize(Context applicationContext) before making a call to getInstance()");
        }
    }

    public static synchronized ServiceManager getInstance() {
        // Created lazily once, under the class lock.
        if (serviceManagerInstance == null) {
            serviceManagerInstance = new ServiceManager();
        }
        return serviceManagerInstance;
    }

    //region Start Services

    public void startServices() {
        // Each start call checks its own service, so a service already running is left alone while
        // the other may still start.
        startAssignmentSyncService();
        startStopStatusHistorySyncService();
    }

    public void startAssignmentSyncService() {
        // When either check fails the call does nothing and reports nothing.
        if (!isAssignmentSyncServiceRunning() && canStartService()) {
            Intent i = new Intent(context, AssignmentSyncService.class);
            context.startService(i);
        }
    }

    public void startStopStatusHistorySyncService() {
        if (!isStopStatusHistorySyncServiceRunning() && canStartService()) {
            Intent i = new Intent(context, StopStatusHistorySyncService.class);
            context.startService(i);
        }
    }

    //endregion

    //region Can Start / Running Checks

    private boolean canStartService() {
        // Without a DriverApp instance services cannot start.
        return DriverApp.getInstance() != null && DriverApp.getInstance().isInForeground();
    }

    private boolean isServiceRunning(String serviceClassName) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, which is then matched by fully
        // qualified class name.
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (serviceClassName.equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private boolean isAssignmentSyncServiceRunning() {
        return isServiceRunning(AssignmentSyncService.class.getName());
    }

    private boolean isStopStatusHistorySyncServiceRunning() {
        return isServiceRunning(StopStatusHistorySyncService.class.getName());
    }

    //endregion

    //region Stop Services

    private void stopAssignmentSyncService() {
        // A stop is sent only to a service that is listed as running.
        if (isAssignmentSyncServiceRunning()) {
            Intent i = new Intent(context, AssignmentSyncService.class);
            context.stopService(i);
        }
    }

    private void stopStopStatusHistorySyncService() {
        if (isStopStatusHistorySyncServiceRunning()) {
            Intent i = new Intent(context, StopStatusHistorySyncService.class);
            context.stopService(i);
        }
    }

    public void stopAllServices() {
        // Unlike starting, stopping does not depend on the app being in the foreground.
        stopAssignmentSyncService();
        stopStopStatusHistorySyncService();
    }

    //endregion
}
