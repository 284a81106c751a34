/*
 * Persists the driver app's session and settings state in the default SharedPreferences file
 * behind a process-wide singleton. init(Context) must run once before get(), and most accessors
 * read or write one key from the constants below. Objects such as the authenticated driver and the
 * assigned vehicle are stored as JSON strings, enums as ordinals, and timestamps as UTC epoch
 * milliseconds. Toggles read the current value with its default and write the negation. Writes use
 * either commit(), which blocks until saved, or apply(), which updates memory at once and saves in
 * the background; logout() wipes every key in the file.
 */
package com.briratro.reveal.driver.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.api_client.driver.DriverData;
import com.briratro.reveal.driver.data.db.deprecation.model.NearbyVehicle1;
import com.briratro.reveal.driver.data.db.model.NearbyVehicle;
import com.briratro.reveal.driver.data.local.Region;
import com.briratro.reveal.driver.region.RegionData;
import com.briratro.reveal.driver.ui.login.LoginState;
import com.briratro.reveal.driver.util.json.GsonUtils;
import com.google.gson.Gson;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class AppPreferences {

    /**
     * Stored key names; changing a string here leaves data already saved under the old key
     * unreadable by these accessors.
     */
    private static final String APP_PREFERENCES_ASSIGNED_VEHICLE = "AppPreferences.ASSIGNED_VEHICLE";
    private static final String APP_PREFERENCES_DRIVER = "AppPreferences.DRIVER";
    private static final String APP_PREFERENCES_IS_LOGIN = "AppPreferences.IS_LOGIN";
    private static final String APP_PREFERENCES_IS_USER_ACCOUNT_DOWNLOADED = "AppPreferences.IS_USER_ACCOUNT_DOWNLOADED";
    private static final String APP_PREFERENCES_IS_FROM_DIRECTIONS = "AppPreferences.IS_FROM_DIRECTIONS";
    private static final String APP_PREFERENCES_ROUTING = "AppPreferences.SELECTED_ROUTING_APP";
    private static final String APP_PREFERENCES_VERSION_CODE = "AppPreferences.VERSION_CODE";
    private static final String APP_PREFERENCES_STOP_REFRESH_TIME = "AppPreferences.STOP_REFRESH_TIME";
    private static final String APP_PREFERENCES_STOP_UPDATE_TIME = "AppPreferences.STOP_UPDATE_TIME";
    private static final String APP_PREFERENCES_NAV = "AppPreferences.SELECTED_NAV_OPTION";
    private static final String APP_PREFERENCES_IS_NAV_APP_DEFAULT = "AppPreferences.IS_NAV_APP_DEFAULT";
    private static final String APP_PREFERENCES_LOGIN_TIME = "AppPreferences.LOGIN_TIME";
    private static final String DISPLAY_SETTINGS_SHOW_STOPS = "AppPreferences.DISPLAY_SETTINGS_SHOW_STOPS";
    private static final String DISPLAY_SETTINGS_SHOW_VEHICLE_ASSIGNMENT = "AppPreferences.DISPLAY_SETTINGS_SHOW_VEHICLE_ASSIGNMENT";
    private static final String DISPLAY_SETTINGS_SHOW_DRIVER_SCORECARD = "AppPreferences.DISPLAY_SETTINGS_SHOW_DRIVER_SCORECARD";
    private static final String SHOULD_DISPLAY_CONNECTIVITY_WARNING_BANNER = "AppPreferences.CURRENTLY_DISPLAYING_CONNECTIVITY_WARNING_BANNER";
    private static final String MAP_SETTINGS_SHOW_STOPS = "AppPreferences.MAP_SETTINGS_SHOW_STOPS";
    private static final String MAP_SETTINGS_SHOW_SATELLITE = "AppPreferences.MAP_SETTINGS_SHOW_SATELLITE";
    private static final String MAP_SETTINGS_SHOW_TRAFFIC = "AppPreferences.MAP_SETTINGS_SHOW_TRAFFIC";
    private static final String APP_PREFERENCES_LAST_SESSION_TIMESTAMP = "AppPreferences.LAST_SESSION_TIMESTAMP";
    private static final String APP_PREFERENCES_DAILY_SESSION_COUNT = "AppPreferences.DAILY_SESSION_COUNT";
    private static final String APP_PREFERENCES_SHOULD_SHOW_RATE_THIS_APP = "AppPreferences.SHOULD_SHOW_RATE_THIS_APP";
    private static final String APP_PREFERENCES_RATE_THIS_APP_DISPLAY_DATE = "AppPreferences.RATE_THIS_APP_DISPLAY_DATE";
    private static final String APP_PREFERENCES_OPEN_STOP_DETAILS_DAILY_COUNT = "AppPreferences.OPEN_STOP_DETAILS_DAILY_COUNT";
    private static final String APP_PREFERENCES_OPEN_STOP_DETAILS_LAST_OPEN_TIMESTAMP = "AppPreferences.OPEN_STOP_DETAILS_LAST_OPEN_TIMESTAMP";
    private static final String APP_PREFERENCES_LOGIN_STATE = "AppPreferences.LOGIN_STATE";
    private static final String APP_PREFERENCES_CURRENTLY_SELECTED_REGION = "AppPreferences.CURRENTLY_SELECTED_REGION";

    /**
     * Set once by init() and never replaced; null until then.
     */
    private static AppPreferences appPrefsInstance = null;
    private SharedPreferences sharedPreferences;

    private AppPreferences(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A second call is ignored, so the preferences stay bound to the context given first. Both
     * static methods synchronize on the class, so concurrent first calls create only one instance.
     */
    public static synchronized void init(Context context) {
        if (appPrefsInstance == null) {
            appPrefsInstance = new AppPreferences(context);
        }
    }

    /**
     * Throws IllegalStateException rather than returning null when init() has not run yet.
     */
    public static synchronized AppPreferences get() {
        if (appPrefsInstance == null) {
            throw new IllegalStateException("AppPreferences: call init() first");
        }
        return appPrefsInstance;
    }

    public void saveAuthenticatedDriver(DriverData driverData) {
        // Serialized with a plain Gson instance, not the ORMLite-configured one used for the
        // vehicle; getAuthenticatedDriver reads it back the same way.
        final String json = new Gson().toJson(driverData);
        final SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(APP_PREFERENCES_DRIVER, json);
        edit.apply();
    }

    public DriverData getAuthenticatedDriver() {
        // An unset key, including one wiped by logout(), yields the empty default and therefore
        // null.
        String json = sharedPreferences.getString(APP_PREFERENCES_DRIVER, "");
        if (!TextUtils.isEmpty(json)) {
            return new Gson().fromJson(json, DriverData.class);
        } else {
            return null;
        }
    }

    /**
     * clearing sharePreference at logout
     */
    public void logout() {
        // clear() removes every key in the default file, including the per-driver region entries;
        // the FCM values live in a separate named file and survive. commit() blocks, so the wipe
        // is on disk before the log line runs.
        sharedPreferences.edit().clear().commit();
        Logger.i("sharePreference been clear - AppPreference.logout()");
    }

    public void saveAssignedVehicle(NearbyVehicle nearbyVehicle) {
        // A null vehicle is stored as an empty string, which getAssignedVehicle turns back into
        // null.
        sharedPreferences.edit().putString(APP_PREFERENCES_ASSIGNED_VEHICLE,
                (nearbyVehicle != null) ? GsonUtils.createGsonForOrmlite().toJson(nearbyVehicle) : "").commit();
    }

    public NearbyVehicle getAssignedVehicle() {
        // The empty default covers both "never saved" and "saved as null"; both cases return null.
        String jsonValue = sharedPreferences.getString(APP_PREFERENCES_ASSIGNED_VEHICLE, "");
        if (!TextUtils.isEmpty(jsonValue)) {
            NearbyVehicle nearbyVehicle;
            try {
                // Only a NumberFormatException from the ORMLite-configured Gson triggers the
                // migration below; any other parse failure propagates to the caller.
                nearbyVehicle = GsonUtils.createGsonForOrmlite().fromJson(jsonValue, NearbyVehicle.class);
            } catch (NumberFormatException firstCatchException) {
                // stored in the older format; migrate it
                NearbyVehicle1 nearbyVehicle1 = GsonUtils.createGson().fromJson(jsonValue, NearbyVehicle1.class);
                // Copies the seven fields of the older model into a new object one by one.
                nearbyVehicle = new NearbyVehicle();
                nearbyVehicle.setId(nearbyVehicle1.getId());
                nearbyVehicle.setLabel(nearbyVehicle1.getLabel());
                nearbyVehicle.setLatitude(nearbyVehicle1.getLatitude());
                nearbyVehicle.setLongitude(nearbyVehicle1.getLongitude());
                nearbyVehicle.setProximity(nearbyVehicle1.getProximity());
                nearbyVehicle.setIgnitionOnDateUtc(nearbyVehicle1.getIgnitionOnDateUtc());
                nearbyVehicle.setAssignmentStartDateUtc(nearbyVehicle1.getAssignmentStartDateUtc());
                // Rewrites the stored value in the current format, so later reads succeed on the
                // first parse and skip this branch.
                saveAssignedVehicle(nearbyVehicle);
            }
            return nearbyVehicle;
        } else {
            return null;
        }
    }

    public void saveLoginState(LoginState loginState) {
        // Stored as the enum ordinal, so reordering the LoginState constants changes what already
        // saved values mean.
        sharedPreferences.edit().putInt(APP_PREFERENCES_LOGIN_STATE, loginState.ordinal()).commit();
    }

    public LoginState getLoginState() {
        // With nothing stored this is 0, which maps to the first LoginState constant.
        int ordinal = sharedPreferences.getInt(APP_PREFERENCES_LOGIN_STATE, 0);
        return LoginState.values()[ordinal];
    }

    /**
     * Get the user's region
     */
    @Deprecated
    public Region getDriverRegion(Long driverId) {
        // A null or 0 id logs and returns null without reading preferences.
        if (driverId == null || driverId == 0) {
            Logger.e("AppPreference issue", "getDriverRegion() passed in driver not valid");
            return null;
        } else {
            // The driver id itself is the key, e.g. id 42 reads key "42". A missing entry is
            // logged but still passed on as null to RegionData.getRegionByKey.
            if (sharedPreferences.getString(String.valueOf(driverId), null) == null) {
                Logger.e("AppPreference issue", "getDriverRegion()  driver is not consistent with SharePreference");
            }
            return RegionData.getRegionByKey(sharedPreferences.getString(String.valueOf(driverId), null));
        }
    }


    public void setIsLogin(boolean isLogin) {
        sharedPreferences.edit().putBoolean(APP_PREFERENCES_IS_LOGIN, isLogin).commit();
    }

    public boolean isLogin() {
        // Defaults to true when never set.
        return sharedPreferences.getBoolean(APP_PREFERENCES_IS_LOGIN, true);
    }

    public void setIsUserAccountDownloaded(boolean isUserAccountDownloaded) {
        sharedPreferences.edit().putBoolean(APP_PREFERENCES_IS_USER_ACCOUNT_DOWNLOADED, isUserAccountDownloaded).apply();
    }

    public boolean isUserAccountDownloaded() {
        return sharedPreferences.getBoolean(APP_PREFERENCES_IS_USER_ACCOUNT_DOWNLOADED, false);
    }

    public void setIsFromDirections(boolean isFromDirections) {
        sharedPreferences.edit().putBoolean(APP_PREFERENCES_IS_FROM_DIRECTIONS, isFromDirections).commit();
    }

    public boolean isFromDirections() {
        return sharedPreferences.getBoolean(APP_PREFERENCES_IS_FROM_DIRECTIONS, false);
    }

    public String getRoutingApp() {
        return sharedPreferences.getString(APP_PREFERENCES_ROUTING, "");
    }

    public void setRoutingApp(String packageName) {
        sharedPreferences.edit().putString(APP_PREFERENCES_ROUTING, packageName).commit();
    }

    public int getNavOptionSelected() {
        // Defaults to 1 when no option has been stored.
        return sharedPreferences.getInt(APP_PREFERENCES_NAV, 1);
    }

    public void setNavOptionSelected(int appName) {
        sharedPreferences.edit().putInt(APP_PREFERENCES_NAV, appName).commit();
    }

    public void disableNavDefault(boolean isNavDefault) {
        sharedPreferences.edit().putBoolean(APP_PREFERENCES_IS_NAV_APP_DEFAULT, isNavDefault).apply();
    }

    public boolean isNavDefaultDisabled() {
        // Defaults to true when unset; disableNavDefault writes this same key with whatever value
        // it is given.
        return sharedPreferences.getBoolean(APP_PREFERENCES_IS_NAV_APP_DEFAULT, true);
    }

    public void toggleDisableNavDefault() {
        // Reads the current value (default true) and writes its negation, so with nothing stored
        // the first toggle stores false.
        sharedPreferences.edit().putBoolean(APP_PREFERENCES_IS_NAV_APP_DEFAULT, !isNavDefaultDisabled()).commit();
    }

    public void setLoginTime() {
        // Stored as UTC epoch milliseconds; this and the two stop time getters return 0 when never
        // set.
        sharedPreferences.edit().putLong(APP_PREFERENCES_LOGIN_TIME, new DateTime(DateTimeZone.UTC).getMillis()).commit();
    }

    public long getLoginTime() {
        return sharedPreferences.getLong(APP_PREFERENCES_LOGIN_TIME, 0);
    }

    public void setStopRefreshTime() {
        sharedPreferences.edit().putLong(APP_PREFERENCES_STOP_REFRESH_TIME, new DateTime(DateTimeZone.UTC).getMillis()).commit();
    }

    public long getStopRefreshTime() {
        return sharedPreferences.getLong(APP_PREFERENCES_STOP_REFRESH_TIME, 0);
    }

    public void setStopUpdateTime() {
        sharedPreferences.edit().putLong(APP_PREFERENCES_STOP_UPDATE_TIME, new DateTime(DateTimeZone.UTC).getMillis()).commit();
    }

    public long getStopUpdateTime() {
        return sharedPreferences.getLong(APP_PREFERENCES_STOP_UPDATE_TIME, 0);
    }

    public void toggleDisplaySettingShowStops() {
        // The three today-page flags share this toggle pattern; each defaults to true, so the
        // first toggle on a fresh install stores false.
        sharedPreferences.edit().putBoolean(DISPLAY_SETTINGS_SHOW_STOPS, !todayPageShouldShowStops()).commit();
    }

    public boolean todayPageShouldShowStops() {
        return sharedPreferences.getBoolean(DISPLAY_SETTINGS_SHOW_STOPS, true);
    }

    public void toggleDisplaySettingShowVehicleAssignment() {
        sharedPreferences.edit().putBoolean(DISPLAY_SETTINGS_SHOW_VEHICLE_ASSIGNMENT, !todayPageShouldShowVehicleAssignment()).commit();
    }

    public boolean todayPageShouldShowVehicleAssignment() {
        return sharedPreferences.getBoolean(DISPLAY_SETTINGS_SHOW_VEHICLE_ASSIGNMENT, true);
    }

    public void toggleDisplaySettingShowDriverScorecard() {
        sharedPreferences.edit().putBoolean(DISPLAY_SETTINGS_SHOW_DRIVER_SCORECARD, !todayPageShouldShowDriverScorecard()).commit();
    }

    public boolean todayPageShouldShowDriverScorecard() {
        return sharedPreferences.getBoolean(DISPLAY_SETTINGS_SHOW_DRIVER_SCORECARD, true);
    }

    public void setShouldDisplayConnectivityWarningBanner(boolean shouldDisplayConnectivityWarningBanner) {
        sharedPreferences.edit().putBoolean(SHOULD_DISPLAY_CONNECTIVITY_WARNING_BANNER, shouldDisplayConnectivityWarningBanner).commit();
    }

    public boolean shouldDisplayConnectivityWarningBanner() {
        // Defaults to false, so no banner is indicated until a caller sets it.
        return sharedPreferences.getBoolean(SHOULD_DISPLAY_CONNECTIVITY_WARNING_BANNER, false);
    }

    public int getVersionCode() {
        // Returns 0 when no version code has been stored.
        return sharedPreferences.getInt(APP_PREFERENCES_VERSION_CODE, 0);
    }

    public void setVersionCode(int version) {
        sharedPreferences.edit().putInt(APP_PREFERENCES_VERSION_CODE, version).commit();
    }

    public boolean isMapShowingStops() {
        return sharedPreferences.getBoolean(MAP_SETTINGS_SHOW_STOPS, true);
    }

    public void setMapShowingStops(boolean showStops) {
        sharedPreferences.edit().putBoolean(MAP_SETTINGS_SHOW_STOPS, showStops).commit();
    }

    public void toggleMapShowingStops() {
        sharedPreferences.edit().putBoolean(MAP_SETTINGS_SHOW_STOPS, !isMapShowingStops()).commit();
    }

    public boolean isMapShowingSatellite() {
        return sharedPreferences.getBoolean(MAP_SETTINGS_SHOW_SATELLITE, false);
    }

    public boolean isMapShowingTraffic() {
        return sharedPreferences.getBoolean(MAP_SETTINGS_SHOW_TRAFFIC, false);
    }

    public void toggleMapShowingSatellite() {
        // Satellite and traffic default to false, so their first toggle stores true.
        sharedPreferences.edit().putBoolean(MAP_SETTINGS_SHOW_SATELLITE, !isMapShowingSatellite()).commit();
    }

    public void toggleMapShowingTraffic() {
        sharedPreferences.edit().putBoolean(MAP_SETTINGS_SHOW_TRAFFIC, !isMapShowingTraffic()).commit();
    }

    public long getLastSessionDateTime() {
        return sharedPreferences.getLong(APP_PREFERENCES_LAST_SESSION_TIMESTAMP, 0);
    }

    public int getDailySessionCount() {
        return sharedPreferences.getInt(APP_PREFERENCES_DAILY_SESSION_COUNT, 0);
    }

    public void setShouldDisplayRateThisApp(boolean shouldDisplayRateThisApp) {
        sharedPreferences.edit().putBoolean(APP_PREFERENCES_SHOULD_SHOW_RATE_THIS_APP, shouldDisplayRateThisApp).apply();
    }

    public void incrementDailySessionCount() {
        // Read-then-write; apply() updates the in-memory value at once, so an immediate
        // getDailySessionCount() already sees the new count, e.g. 3 becomes 4.
        sharedPreferences.edit().putInt(APP_PREFERENCES_DAILY_SESSION_COUNT, getDailySessionCount() + 1).apply();
    }

    public void logLastSessionDateTime(long sessionTimestamp) {
        sharedPreferences.edit().putLong(APP_PREFERENCES_LAST_SESSION_TIMESTAMP, sessionTimestamp).apply();
    }

    public void resetDailySessionCount() {
        // Resets to 1, not 0; an increment right after yields 2.
        sharedPreferences.edit().putInt(APP_PREFERENCES_DAILY_SESSION_COUNT, 1).apply();
    }

    public boolean getShouldDisplayRateThisApp() {
        return sharedPreferences.getBoolean(APP_PREFERENCES_SHOULD_SHOW_RATE_THIS_APP, false);
    }

    public void logDisplayRateThisAppDate(long logDisplayRateThisAppDate) {
        // Stores the caller's timestamp as given; nothing here converts or checks it.
        sharedPreferences.edit().putLong(APP_PREFERENCES_RATE_THIS_APP_DISPLAY_DATE, logDisplayRateThisAppDate).apply();
    }

    public long getRateThisAppDisplayDate() {
        return sharedPreferences.getLong(APP_PREFERENCES_RATE_THIS_APP_DISPLAY_DATE, 0);
    }

    public void incrementOpenStopDetailsDailyCount() {
        // Same read-then-write pattern as the session counter; unset counts start from 0, so the
        // first increment stores 1.
        sharedPreferences.edit().putInt(APP_PREFERENCES_OPEN_STOP_DETAILS_DAILY_COUNT, getOpenStopDetailsDailyCount() + 1).apply();
    }

    public int getOpenStopDetailsDailyCount() {
        return sharedPreferences.getInt(APP_PREFERENCES_OPEN_STOP_DETAILS_DAILY_COUNT, 0);
    }

    public void logLastOpenStopDetailsDateTime(long sessionTimestamp) {
        sharedPreferences.edit().putLong(APP_PREFERENCES_OPEN_STOP_DETAILS_LAST_OPEN_TIMESTAMP, sessionTimestamp).apply();
    }

    public long getLastOpenStopDetailsDateTime() {
        return sharedPreferences.getLong(APP_PREFERENCES_OPEN_STOP_DETAILS_LAST_OPEN_TIMESTAMP, 0);
    }

    public void resetOpenStopDetailsDailyCount() {
        // Like resetDailySessionCount, resets to 1 rather than 0.
        sharedPreferences.edit().putInt(APP_PREFERENCES_OPEN_STOP_DETAILS_DAILY_COUNT, 1).apply();
    }

    public void saveCurrentlySelectedRegion(Region selectedRegion) {
        // Only the region's key string is stored; a null region throws NullPointerException before
        // anything is written.
        sharedPreferences.edit().putString(APP_PREFERENCES_CURRENTLY_SELECTED_REGION, selectedRegion.getKey()).apply();
    }

    public String getCurrentlySelectedRegion() {
        // Returns the stored key, or "" when none has been saved or after logout().
        return sharedPreferences.getString(APP_PREFERENCES_CURRENTLY_SELECTED_REGION, "");
    }
}
