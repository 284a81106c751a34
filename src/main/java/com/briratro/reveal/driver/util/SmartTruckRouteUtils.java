package com.briratro.reveal.driver.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.Locale;

/**
 * Helper to tie the driver application to the SmartTruckRoute application on the device. It checks
 * whether SmartTruckRoute is installed, opens its download page, launches it and fires navigation
 * intents to route to a location within SmartTruckRoute.
 */

public final class SmartTruckRouteUtils {

    /**
     * This package name is used for the install check, the store link and the launch intent.
     */
    public static final String PACKAGE_SMARTTRUCKROUTE = "com.teletype.smarttruckroute";

    /**
     * @param context The application's context.
     * @return Whether SmartTruckRoute is installed
     */
    public static boolean isInstalled(Context context) {
        try {
            // GET_ACTIVITIES only widens the info returned. Whether the app is installed is
            // decided solely by whether the lookup throws.
            context.getPackageManager().getPackageInfo(PACKAGE_SMARTTRUCKROUTE, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Fire an intent to open Google Play application at the Teletype SmartTruckRoute download page.
     *
     * @param context The application's context.
     * @throws ActivityNotFoundException
     */
    public static void download(Context context) throws ActivityNotFoundException {
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(
                "market://details?id=" + PACKAGE_SMARTTRUCKROUTE));
        context.startActivity(intent);
    }

    /**
     * Launch the Teletype SmartTruckRoute application.
     *
     * @param context The application's context.
     * @throws ActivityNotFoundException
     */
    public static void launch(Context context) throws ActivityNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        // Precondition: SmartTruckRoute is installed and has a launcher activity.
        Intent intent = packageManager.getLaunchIntentForPackage(PACKAGE_SMARTTRUCKROUTE);
        context.startActivity(intent);
    }

    /**
     * @param context The application's context.
     * @return Resolve info of SmartTruckRoute.
     * @throws ActivityNotFoundException
     */
    public static ResolveInfo getResolveInfo(Context context) throws ActivityNotFoundException {
        return AppUiUtils.getResolveInfoForPackage(context, PACKAGE_SMARTTRUCKROUTE);
    }

    /**
     * @param context The application's context.
     * @return Display name of SmartTruckRoute application.
     */
    public static String getLabel(Context context) {
        // The result is null when the package does not resolve to an activity.
        return getResolveInfo(context) != null
                       ? getResolveInfo(context).loadLabel(context.getPackageManager()).toString()
                       : null;
    }

    /**
     * Fire an intent to the Teletype SmartTruckRoute application to route to the specified lat/lng.
     *
     * @param context The application's context.
     * @param locationName The title of the location for the prompt to display in SmartTruckRoute.
     * @param lat The latitude of the location to route to.
     * @param lng The longitude of the location to route to.
     * @throws ActivityNotFoundException
     */
    public static void route(Context context,
                             String locationName,
                             double lat,
                             double lng)
            throws ActivityNotFoundException {
        String geoUri = String.format(Locale.US, "smarttruckroute.navigation:q=%s@%.6f,%.6f",
                                      Uri.encode(locationName), lat, lng);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
        context.startActivity(intent);
    }
}
