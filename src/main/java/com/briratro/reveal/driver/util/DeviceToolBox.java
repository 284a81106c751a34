/*
 * Implements Device on top of an Android Context. The telephony and input method services are
 * looked up once at construction, and the connectivity service is looked up on each network check.
 * getDeviceNumber builds its identifier from getDeviceUniqueId, so changing one changes the other.
 * Several methods swallow lookup failures and fall back to false, zero or an empty version string
 * instead of throwing.
 */
package com.briratro.reveal.driver.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public class DeviceToolBox implements Device {

    private final Context context;
    private final TelephonyManager telephonyManager;
    /**
     * The keyboard methods skip their work when this is null.
     */
    private final InputMethodManager inputMethodManager;

    private DeviceToolBox(Context context) {
        this.context = context;
        this.telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        this.inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Factory over the private constructor; each call creates a new instance with its own service
     * lookups.
     */
    public static DeviceToolBox createDeviceToolBox(Context context) {
        return new DeviceToolBox(context);
    }

    public boolean hasNetworkConnection() {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean result = false;

        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // Only an active network whose type is Wi-Fi or mobile counts. Any other type, or no
            // active network, yields false. The connection state itself is not examined, only the
            // type.
            result = activeNetworkInfo != null &&
                            (ConnectivityManager.TYPE_WIFI == activeNetworkInfo.getType() ||
                                     ConnectivityManager.TYPE_MOBILE == activeNetworkInfo.getType());
        }

        return result;
    }

    public String getDeviceNumber() {
        String phoneInit;

        // Picks a prefix per phone type. An unrecognized type skips the derivation and returns a
        // random UUID, which differs on every call.
        switch (telephonyManager.getPhoneType()) {
            case TelephonyManager.PHONE_TYPE_CDMA:
                phoneInit = "CD_";
                break;
            case TelephonyManager.PHONE_TYPE_GSM:
                phoneInit = "GS_";
                break;
            default:
                return UUID.randomUUID().toString();
            case TelephonyManager.PHONE_TYPE_NONE:
                phoneInit = "WF_";
                break;
        }

        //Compute a device ID based on the phone ID and phone type
        UUID uuid =
                UUID.nameUUIDFromBytes((phoneInit + getDeviceUniqueId()).getBytes(StandardCharsets.UTF_8));

        // nameUUIDFromBytes hashes the prefix plus the Android ID into a name-based UUID, so the
        // same phone type and ID always give the same string; for example, a GSM phone hashes GS_
        // followed by its ID.
        return uuid.toString();
    }

    public int getAppVersionCode() {
        // Stays 0 when the package lookup fails, so callers get 0 rather than an exception.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Ignore exception - should always have the package name
        }
        return versionCode;
    }

    public String getIdString() {
        String appVersionName = "";
        try {
            appVersionName = context
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0)
                    .versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // No package info
        }
        String appVersionInfo = appVersionName;

        final String osName = System.getProperty("os.name");
        final String osVersion = System.getProperty("os.version");
        final String deviceModelName = Build.MODEL;
        final String deviceManufacturer = Build.MANUFACTURER;
        final String deviceProductName = Build.DISPLAY;
        final Locale defaultLocale = Locale.getDefault();

        // Joins seven fields with semicolons in a fixed order: version name, OS name, OS version,
        // model, manufacturer, Build.DISPLAY and locale. A null system property is appended as the
        // text null, and the version field is empty when package info is missing.
        return appVersionInfo + ";" +
                       osName + ";" +
                       osVersion + ";" +
                       deviceModelName + ";" +
                       deviceManufacturer + ";" +
                       deviceProductName + ";" +
                       defaultLocale;
    }

    public void showKeyboard(View view) {
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(view, 0);
        }
    }

    public void hideKeyboard(IBinder windowToken) {
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    public boolean locationServicesEnabled() {
        boolean result = false;

        try {
            final int locationSetting = Settings.Secure.getInt(context.getContentResolver(), Settings
                    .Secure.LOCATION_MODE);
            // Any location mode other than off counts as enabled; a missing setting leaves the
            // result false.
            result = locationSetting != Settings.Secure.LOCATION_MODE_OFF;
        } catch (Settings.SettingNotFoundException e) {
            // Ignore not found exception
        }

        return result;
    }

    /**
     * Returns the Settings.Secure ANDROID_ID, which getDeviceNumber also hashes.
     */
    public String getDeviceUniqueId() {
        final String androidId = Settings.Secure.getString(context.getContentResolver(),
                                                           Settings.Secure.ANDROID_ID);
        return androidId;
    }
}
