/*
 * Supplies the text for the diagnostic rows. It formats the sync, refresh and login times with the
 * user's date and time formats, and reads the authenticated driver's pending counts from the
 * database. It also supplies the assigned vehicle label. getInstance builds the single instance
 * once and re-reads the user formats on every call, so each caller gets the current formats. Three
 * time getters fall back to a string resource when the stored time is 0.
 */
package com.briratro.reveal.driver.ui.settings;

import android.content.Context;

import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.data.db.DBClientImpl;
import com.briratro.reveal.driver.data.db.model.Account;
import com.briratro.reveal.driver.preferences.AppPreferences;
import com.briratro.reveal.driver.util.AppUiUtils;
import com.briratro.reveal.driver.util.DateUtils;

import org.joda.time.DateTime;

/**
 * Process-wide singleton that formats timestamps and pending counts for the diagnostic screen. The
 * application Context of the first Context passed is kept for the life of the process.
 */
public class DiagnosticDataProvider {

    private static DiagnosticDataProvider instance;
    private Context context;
    /**
     * Tick values are moved to the Java epoch by subtracting this offset, then divided by 10,000
     * ticks per millisecond. For example, a stored TICKS_AT_EPOCH + 10,000,000 gives 10,000,000 /
     * 10,000 = 1000 ms, one second after the epoch.
     */
    private final long TICKS_AT_EPOCH = 621355968000000000L;
    private final long TICKS_PER_MILLISECOND = 10000;
    private String userDateFormat;
    private String userTimeFormat;
    /**
     * Overwritten on each vehicle-time lookup from the app's current account.
     */
    private Account account;

    public static DiagnosticDataProvider getInstance(Context context) {
        if (instance == null)
            instance = new DiagnosticDataProvider(context);
        // Runs on every call, not only on creation, so a format changed in preferences applies the
        // next time a screen asks.
        instance.refresh();
        return instance;
    }

    private DiagnosticDataProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    private void refresh() {
        userDateFormat = AppUiUtils.getUserDateFormat();
        userTimeFormat = AppUiUtils.getUserTimeFormat();
    }

    private long getVehicleListUpdateTime() {
        account = DriverApp.getInstance().getAccount();
        return account.getLastUpdateVehicle();
    }

    public String getVehicleListUpdateTimeAsString() {
        long time = getVehicleListUpdateTime();
        // Zero means the vehicle list was never synced, so a not-synced message is shown instead
        // of a date.
        if (time != 0) {
            // Convert Ticks (.NET) To Milliseconds (Java)
            time = (time - TICKS_AT_EPOCH) / TICKS_PER_MILLISECOND;
            DateTime dateTime = new DateTime(time);
            return DateUtils.formatDate(dateTime, userDateFormat) + " " + DateUtils.formatTime(dateTime, userTimeFormat);
        } else {
            return context.getString(R.string.settings_diagnostic_information_vehicles_not_synced);
        }
    }

    public String getLoginTimeAsString() {
        // There is no zero check here. The stored login time is formatted as is, as epoch
        // milliseconds.
        long time = AppPreferences.get().getLoginTime();
        DateTime dateTime = new DateTime(time);
        return DateUtils.formatDate(dateTime, userDateFormat) + " " + DateUtils.formatTime(dateTime, userTimeFormat);
    }

    public String getStopRefreshTimeAsString() {
        // Already in Java milliseconds, so there is no tick conversion, unlike the vehicle time.
        long time = AppPreferences.get().getStopRefreshTime();
        if (time != 0) {
            DateTime dateTime = new DateTime(time);
            return DateUtils.formatDate(dateTime, userDateFormat) + " " + DateUtils.formatTime(dateTime, userTimeFormat);
        } else {
            return context.getString(R.string.settings_diagnostic_stop_list_not_refreshed);
        }
    }

    public String getStopUpdateTimeAsString() {
        long time = AppPreferences.get().getStopUpdateTime();
        if (time != 0) {
            DateTime dateTime = new DateTime(time);
            return DateUtils.formatDate(dateTime, userDateFormat) + " " + DateUtils.formatTime(dateTime, userTimeFormat);
        } else {
            return context.getString(R.string.settings_diagnostic_stop_list_not_updated);
        }
    }

    private Long getCountPendingStopStatus() {
        // Counted for the authenticated driver's id read from AppPreferences.
        return DBClientImpl.getInstance().getDriverPendingStopStatusHistoryCount(AppPreferences.get().getAuthenticatedDriver().getDriverId());

    }

    public String getCountPendingStopStatusAsString() {
        // String.valueOf prints the Long as decimal text.
        return String.valueOf(getCountPendingStopStatus());
    }

    public long getCountPendingVehicleAssignment() {
        return DBClientImpl.getInstance().getCountPendingAssignmentsByDriver(AppPreferences.get().getAuthenticatedDriver().getDriverId());
    }

    public String getCountPendingVehicleAssignmentsAsString() {
        return String.valueOf(getCountPendingVehicleAssignment());
    }

    public String getCurrentlyAssignedVehicleAsString() {
        // The default text is kept unless AppPreferences holds an assigned vehicle, whose label
        // then replaces it.
        String result = context.getString(R.string.no_vehicle_assigned);

        if (AppPreferences.get().getAssignedVehicle() != null) {
            result = AppPreferences.get().getAssignedVehicle().getLabel();
        }

        return result;
    }
}
