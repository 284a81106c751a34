/*
 * Stores per-driver and app-wide settings in one private SharedPreferences file named
 * "PersistentPrefs", reached through a process-wide singleton that init must create before get
 * will return it. Most keys are a fixed prefix with the driver id appended, so terms acceptance,
 * the vehicle-download question state, the security guid and token, and the region are kept apart
 * per driver. Terms acceptance is saved as an "accepted:version" string and counts only when it
 * matches the current AppConstants.TERMS_VERSION. Region reads return the stored key to
 * RegionData, so RegionData.init must also have run.
 */
package com.briratro.reveal.driver.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.api_client.driver.DriverData;
import com.briratro.reveal.driver.constants.AppConstants;
import com.briratro.reveal.driver.data.local.Region;
import com.briratro.reveal.driver.region.RegionData;

/**
 * Application wide persistent preferences that are used by various parts of the app
 */
public class PersistentPrefs {

    /**
     * Separates the accepted flag from the terms version in the stored terms value, written by
     * createTermsVal and split apart again in areTermsAccepted.
     */
    private static final String DELIM = ":";
    private static final String FORCE_LOGOUT = "FORCE_LOGOUT";
    private static final String APP_PREFERENCES_IS_VEHICLE_LIST_DOWNLOAD_QUESTION_ASKED = "AppPreferences.APP_PREFERENCES_IS_VEHICLE_LIST_DOWNLOAD_QUESTION_ASKED";
    private static final String APP_PREFERENCES_KEYCHAIN_GUID = "KEYCHAIN_GUID";
    private static final String APP_PREFERENCES_KEYCHAIN_TOKEN = "KEYCHAIN_TOKEN";
    private static final String APP_PREFERENCES_REGION = "REGION";
    private static final String APP_PREFERENCES_SELECTED_SERVER_INDEX = "AppPreferences.SELECTED_SERVER_INDEX";

    /**
     * Assigned once in the constructor and shared by every getter and setter.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Created by the first init call and returned by get.
     */
    private static PersistentPrefs persistentPrefs;

    private PersistentPrefs(Context context) {
        sharedPreferences = context.getSharedPreferences("PersistentPrefs", Context.MODE_PRIVATE);
    }

    /**
     * The terms key is the bare driver id with no prefix, so driver 42 is stored under "42",
     * unlike the prefixed keys used elsewhere.
     */
    private static String getTermsKey(long driverId) {
        return String.valueOf(driverId);
    }

    //region Initializers

    public static synchronized void init(Context context) {
        // Later init calls keep the first instance and ignore their context.
        if (persistentPrefs == null) {
            persistentPrefs = new PersistentPrefs(context);
        }
    }

    public static synchronized PersistentPrefs get() {
        // Reading before init fails fast rather than returning null.
        if (persistentPrefs == null) {
            throw new IllegalStateException("PersistentPrefs: call init() first");
        }

        return persistentPrefs;
    }

    //endregion

    //region Terms and Policys

    public boolean areTermsAccepted(long driverId) {
        // A driver id of 0 is treated as no driver and always yields false.
        if (driverId != 0) {
            String termsValue = sharedPreferences.getString(getTermsKey(driverId), null);
            // A key that is missing or empty means the terms were never accepted.
            if (TextUtils.isEmpty(termsValue)) {
                return false;
            }

            String[] split = termsValue.split(DELIM);
            // A value without the delimiter cannot be parsed, so it is logged and treated as not
            // accepted.
            if (split.length < 2) {
                Logger.e("PersistentPrefs.areTermsAccepted(): Malformed value: %s for diver: %s", termsValue, driverId);
                return false;
            }

            String acceptedStr = split[0];
            String termsVersionStr = split[1];
            // Both parts must match, so "true:2" returns false once TERMS_VERSION is 3, and
            // raising TERMS_VERSION makes every driver accept again.
            if (Boolean.TRUE.toString().equals(acceptedStr) && (String.valueOf(AppConstants.TERMS_VERSION).equals(termsVersionStr))) {
                return true;
            }
        }

        return false;
    }

    public void acceptTerms(long driverId, boolean isAccepted) {
        if (driverId != 0) {
            // commit writes synchronously; storing false still records the current version
            // alongside it.
            sharedPreferences.edit().putString(getTermsKey(driverId), createTermsVal(isAccepted)).commit();
        } else {
            // With id 0 nothing is written.
            Logger.e("PersistentPrefs.acceptTerms(): driver was null. cannot accept terms");
        }
    }

    //endregion

    //region Logout Flag

    public void updateForceLogoutFlag(Boolean flag) {
        // flag is unboxed by putBoolean, so it must not be null.
        sharedPreferences.edit().putBoolean(FORCE_LOGOUT, flag).commit();
    }

    public Boolean isForceLogout() {
        // Defaults to false when the flag was never written.
        return sharedPreferences.getBoolean(FORCE_LOGOUT, false);
    }

    private String createTermsVal(boolean isAccepted) {
        // Yields "true:<TERMS_VERSION>" or "false:<TERMS_VERSION>", the exact format
        // areTermsAccepted parses.
        return isAccepted + DELIM + AppConstants.TERMS_VERSION;
    }

    //endregion
    //region Preference

    public enum VehicleDownloadQuestionState {NOT_ASKED, ASKED_POSITIVE_ANSWER, ASKED_NEGATIVE_ANSWER, ENABLED_FROM_SETTINGS, DIALOG_OPEN}

    /**
     * The state is saved as its ordinal, so reordering the enum constants would change what
     * existing stored values mean.
     */
    public void setVehiclesDownloadQuestionAsked(Long driverId, VehicleDownloadQuestionState isVehicleListQuestionAsked) {
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(APP_PREFERENCES_IS_VEHICLE_LIST_DOWNLOAD_QUESTION_ASKED + driverId, isVehicleListQuestionAsked.ordinal());
        // apply writes in the background, unlike the commit calls used by the other setters.
        editor.apply();
    }

    public VehicleDownloadQuestionState getVehiclesDownloadedQuestionAsked(Long driverId) {
        // A driver with no stored value reads as NOT_ASKED.
        final int isVehicleListQuestionAskedValue = sharedPreferences.getInt(APP_PREFERENCES_IS_VEHICLE_LIST_DOWNLOAD_QUESTION_ASKED + driverId, VehicleDownloadQuestionState.NOT_ASKED.ordinal());
        // Turns the stored ordinal back into the enum; the value must be inside the range of
        // values().
        return VehicleDownloadQuestionState.values()[isVehicleListQuestionAskedValue];
    }

    public String getSecurityGuid(long driverId) {
        // Returns null when no guid has been stored for this driver.
        return sharedPreferences.getString(APP_PREFERENCES_KEYCHAIN_GUID + driverId, null);
    }

    public void setSecurityGuid(long driverId, String guid) {
        sharedPreferences.edit().putString(APP_PREFERENCES_KEYCHAIN_GUID + driverId, guid).commit();
    }

    public String getSecurityToken(long driverId) {
        return sharedPreferences.getString(APP_PREFERENCES_KEYCHAIN_TOKEN + driverId, null);
    }

    public void setSecurityToken(long driverId, String token) {
        sharedPreferences.edit().putString(APP_PREFERENCES_KEYCHAIN_TOKEN + driverId, token).commit();
    }

    public void saveDriverRegion(long driverId, Region region) {
        // Only the region key is persisted, and region must be non-null; getDriverRegion turns the
        // key back into a Region.
        sharedPreferences.edit().putString(APP_PREFERENCES_REGION + driverId, region.getKey()).commit();
    }

    public Region getDriverRegion(DriverData driver) {
        // A null driver is logged and gives a null region, with no lookup.
        if (driver == null) {
            Logger.e("AppPreference issue", "getDriverRegion() passed in driver null");
            return null;
        }

        String regionKey = sharedPreferences.getString(APP_PREFERENCES_REGION + driver.getDriverId(), null);
        // A missing key is only logged; the null key still goes to RegionData, which falls back to
        // its default US region.
        if (regionKey == null) {
            Logger.e("AppPreference issue", "getDriverRegion()  driver is not consistent with SharePreference");
        }

        return RegionData.getRegionByKey(regionKey);
    }

    /**
     * Same lookup keyed by a boxed id, so callers holding only the id need not build a DriverData.
     */
    public Region getDriverRegion(Long driverId) {
        if (driverId == null) {
            Logger.e("AppPreference issue", "getDriverRegion() passed in driverId null");
            return null;
        }

        String regionKey = sharedPreferences.getString(APP_PREFERENCES_REGION + driverId, null);
        if (regionKey == null) {
            Logger.e("AppPreference issue", "getDriverRegion()  driver is not consistent with SharePreference");
        }

        return RegionData.getRegionByKey(regionKey);
    }

    public void saveSelectedServerIndexPreference(int selectedServerIndex) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(APP_PREFERENCES_SELECTED_SERVER_INDEX, selectedServerIndex);
        editor.commit();
    }

    public int getSelectedServerIndexPreference() {
        // Returns 0 until an index has been saved.
        return sharedPreferences.getInt(APP_PREFERENCES_SELECTED_SERVER_INDEX, 0);
    }


    //endregion
}
