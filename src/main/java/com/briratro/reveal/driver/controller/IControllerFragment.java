/*
 * Contract for the object through which driver screens ask for vehicle lookups and assignment,
 * stop lists per day and stop status changes, the driver's location, feature flags, configuration,
 * push registration, dropped-item upload and the user account. ControllerFragment implements it
 * and hands each call to a lazily built controller.
 */
package com.briratro.reveal.driver.controller;

import android.content.Context;
import android.location.Location;

import com.briratro.reveal.driver.data.db.model.BaseVehicle;
import com.briratro.reveal.driver.data.db.model.Stop;
import com.briratro.reveal.driver.data.db.model.StopStatus;
import com.briratro.reveal.driver.data.db.model.Vehicle;
import com.briratro.reveal.driver.data.db.model.types.StopStatusType;
import com.briratro.reveal.driver.data.local.Feature;

import java.util.Collection;

public interface IControllerFragment {

    /**
     * May return null when no fix has been accepted or set yet.
     */
    Location getDriverLocation();

    void setDriverLocation(Location location);

    void startStopUpdateService();

    void runGetVehicles(Context context);

    void runSearchVehicle(Context context, String searchTerm, boolean exact);

    void runLocalSearchVehicle(String searchTerm);

    void runSaveAssignedVehicle(BaseVehicle vehicle);

    void runRemoveAssignedVehicle();

    Collection<Stop> getCurrentStops();

    Collection<Stop> getOutstandingStops();

    /**
     * @return history stop for this driver from today
     */
    Collection<Stop> getHistoryTodayStops();

    /**
     * @return history stop for this driver from yesterday
     */
    Collection<Stop> getHistoryYesterdayStops();

    /**
     * @return history stop for this driver from the day before yesterday
     */
    Collection<Stop> getHistoryDayBeforeYesterdayStops();

    boolean hasHistoryStops();

    boolean hasCurrentStops();

    Collection<Stop> getTodayStops();

    Collection<Stop> getTomorrowStops();

    StopStatus getStopStatus(Stop stop);

    void runGoogleMapUrlSigner(int width, int height, double latitude,
                               double longitude);

    java.util.List<Vehicle> getActiveVehicles();

    Collection<Vehicle> getRecentVehicles();

    void runGetNearbyVehicles(Context context);

    void runGetAssignedVehicle(Context context);

    /**
     * The one-argument overload uses cached values in the implementation.
     */
    void runGetAssignedVehicle(Context context, boolean useCachedValues);

    void updateStopStatus(Stop stop, StopStatusType stopStatusType);

    /**
     * Pending stop changes follow a three-step flow: recorded here, then either sent with
     * pushPendingStopStatusChange or dropped with discardPendingStopStatusChange.
     */
    void setPendingStopStatusChange(final Stop stop,
                                    final StopStatusType stopStatusType);

    void pushPendingStopStatusChange(final Stop stop);

    void discardPendingStopStatusChange(Stop stop, StopStatusType stopStatusType);

    void updateStops();

    void updateStopsHistory();

    void cancelGetNearbyVehicles();

    void runUploadDroppedItems();

    /**
     * Returns false when no account is available.
     */
    boolean isFeatureEnabled(Feature feature);

    void runGetConfiguration();

    void runGetStops();

    int getNumberOfStops();

    int getIncompleteStopsCount();

    boolean shouldReRegisterForPush();

    void registerForPushNotifications();

    void clearVehicleOnlineSearchCache();

    void runGetUserAccount();
}
