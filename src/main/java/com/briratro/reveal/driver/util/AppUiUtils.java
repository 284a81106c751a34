package com.briratro.reveal.driver.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.data.db.model.DriverConfiguration;
import com.briratro.reveal.driver.data.db.model.Stop;
import com.briratro.reveal.driver.data.db.model.types.MetricType;
import com.briratro.reveal.driver.data.local.Region;
import com.briratro.reveal.driver.preferences.AppPreferences;
import com.briratro.reveal.driver.preferences.PersistentPrefs;

import java.util.Locale;

/**
 * Static helpers of the screens: user date/time formats, sizes, string lookup by name, map pins,
 * navigation intents, orientation lock and navigation bar margins.
 */
public final class AppUiUtils {

    public static final String PACKAGE_GOOGLE_MAPS = "com.google.android.apps.maps";
    public static final String PACKAGE_TELOGIS_NAV = "com.telogis.nav6";

    /**
     * Share of the usable screen height given to the collapsed stop list panel, the nearby
     * vehicles container of the login screen and the vehicle check container.
     */
    private static final float STOP_LIST_CONTAINER_SHARE = 0.5f;
    private static final float NEARBY_VEHICLES_CONTAINER_SHARE = 0.75f;
    private static final float VEHICLE_CHECK_CONTAINER_SHARE = 0.75f;

    private AppUiUtils() {
    }

    // region formats and strings

    /**
     * Date pattern (Joda) for the driver: the driver configuration's, else the driver region's,
     * else the North American one.
     */
    public static String getUserDateFormat() {
        DriverConfiguration configuration = getDriverConfiguration();
        if (configuration != null && !TextUtils.isEmpty(configuration.getDateFormat())) {
            return configuration.getDateFormat();
        }
        Region region = getDriverRegion();
        if (region != null && !TextUtils.isEmpty(region.getDateFormatString())) {
            return region.getDateFormatString();
        }
        return DateUtils.DATE_FORMATTER_NORTH_AMERICA_STRING;
    }

    /**
     * Time pattern (Joda) for the driver, chosen like {@link #getUserDateFormat()}.
     */
    public static String getUserTimeFormat() {
        DriverConfiguration configuration = getDriverConfiguration();
        if (configuration != null && !TextUtils.isEmpty(configuration.getTimeFormat())) {
            return configuration.getTimeFormat();
        }
        Region region = getDriverRegion();
        if (region != null && !TextUtils.isEmpty(region.getTimeFormatString())) {
            return region.getTimeFormatString();
        }
        return DateUtils.TIME_FORMATTER_NORTH_AMERICA_OCEANIC_STRING;
    }

    private static DriverConfiguration getDriverConfiguration() {
        return DriverApp.getInstance() != null ? DriverApp.getInstance().getDriverConfiguration() : null;
    }

    private static Region getDriverRegion() {
        return PersistentPrefs.get().getDriverRegion(AppPreferences.get().getAuthenticatedDriver());
    }

    /**
     * @return the app's string resource of that name, or null when the name is null or no such
     * string exists
     */
    public static String getStringResourceByName(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return resId != 0 ? context.getString(resId) : null;
    }

    /**
     * Y axis title of a scorecard chart: the plural unit of the metric, in the driver's speed and
     * distance units; empty for metrics without a unit.
     */
    public static String getMetricYLabelTitle(Context context, MetricType metricType) {
        // 100 only selects the plural form of quantity strings.
        final int plural = 100;
        DriverConfiguration configuration = getDriverConfiguration();
        switch (metricType.getMetricUnits()) {
            case UNITS_TIME:
                return context.getString(R.string.scorecard_metric_unit_time);
            case UNITS_SPEED:
                return configuration != null && configuration.getSpeedUnit() != null
                        ? Utils.L10N.getSpeedUnitAsStringPlural(context, configuration.getSpeedUnit()) : "";
            case UNITS_DISTANCE:
                return configuration != null && configuration.getDistanceUnit() != null
                        ? Utils.L10N.getDistanceUnitAsStringPlural(context, configuration.getDistanceUnit()) : "";
            case UNITS_VIOLATIONS:
                return context.getResources().getQuantityString(R.plurals.scorecard_metric_unit_violations, plural);
            case UNITS_STOPS:
                return context.getResources().getQuantityString(R.plurals.scorecard_metric_unit_stops, plural);
            case UNITS_INCIDENTS:
                return context.getResources().getQuantityString(R.plurals.scorecard_metric_unit_incidents, plural);
            case UNITS_SCORE:
                return context.getString(R.string.scorecard_metric_unit_score);
            default:
                return "";
        }
    }

    // endregion

    // region sizes and images

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getWidthPixels(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    /**
     * Screen height without the status bar.
     */
    private static int getUsableHeightPixels(Activity activity) {
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        int statusBarId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarId > 0) {
            height -= activity.getResources().getDimensionPixelSize(statusBarId);
        }
        return height;
    }

    /**
     * Height of the stop list panel when collapsed: half the usable height, the map above it.
     */
    public static int getStopListContainerHeight(Activity activity) {
        return Math.round(getUsableHeightPixels(activity) * STOP_LIST_CONTAINER_SHARE);
    }

    public static int getNearbyVehiclesContainerHeight(Activity activity) {
        return Math.round(getUsableHeightPixels(activity) * NEARBY_VEHICLES_CONTAINER_SHARE);
    }

    public static int getVehicleCheckContainerHeight(Activity activity) {
        return Math.round(getUsableHeightPixels(activity) * VEHICLE_CHECK_CONTAINER_SHARE);
    }

    /**
     * @return a mirrored copy of the bitmap (left and right swapped)
     */
    public static Bitmap flipImageHorizontally(Bitmap source) {
        if (source == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Where Street View has no imagery, the image service answers with a plain one-colour
     * picture; a picture whose sampled pixels all have the same colour counts as unavailable.
     */
    public static boolean isGoogleStreetViewAvailable(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return false;
        }
        final int steps = 8;
        int first = bitmap.getPixel(0, 0);
        for (int i = 0; i <= steps; i++) {
            for (int j = 0; j <= steps; j++) {
                int x = (bitmap.getWidth() - 1) * i / steps;
                int y = (bitmap.getHeight() - 1) * j / steps;
                if (bitmap.getPixel(x, y) != first) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Pin drawable of a stop marker: light pins on the normal map, "ondark" pins on the satellite
     * map; past due stops have their own pin.
     */
    public static int getMarkerResId(boolean isMapSatellite, boolean isPastDue) {
        if (isMapSatellite) {
            return isPastDue ? R.drawable.map_pin_stop_past_due_ondark : R.drawable.map_pin_stop_ondark;
        }
        return isPastDue ? R.drawable.map_pin_stop_past_due : R.drawable.map_pin_stop;
    }

    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    // endregion

    // region orientation and navigation bar

    /**
     * Keeps the screen in its current orientation until {@link #unlockScreenOrientation}.
     */
    public static void lockScreenOrientation(Activity activity) {
        int orientation = activity.getResources().getConfiguration().orientation;
        activity.setRequestedOrientation(orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    public static void unlockScreenOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    private static Point getRealScreenSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        return size;
    }

    private static Point getAppUsableScreenSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * True when a navigation bar stands at the right edge and the root view reaches under it.
     */
    public static boolean isNavigationBarHidingContentRight(Activity activity, ViewGroup rootView) {
        Point appSize = getAppUsableScreenSize(activity);
        if (getRealScreenSize(activity).x <= appSize.x) {
            return false;
        }
        int[] location = new int[2];
        rootView.getLocationOnScreen(location);
        return location[0] + rootView.getWidth() > appSize.x;
    }

    /**
     * True when a navigation bar stands at the bottom edge and the root view reaches under it.
     */
    public static boolean isNavigationBarHidingContentBottom(Activity activity, ViewGroup rootView) {
        Point appSize = getAppUsableScreenSize(activity);
        if (getRealScreenSize(activity).y <= appSize.y) {
            return false;
        }
        int[] location = new int[2];
        rootView.getLocationOnScreen(location);
        return location[1] + rootView.getHeight() > appSize.y;
    }

    /**
     * @return width in px of a navigation bar at the right edge, 0 when there is none
     */
    public static int getNavBarHeightRight(Activity activity, ViewGroup rootView) {
        return Math.max(0, getRealScreenSize(activity).x - getAppUsableScreenSize(activity).x);
    }

    /**
     * @return height in px of a navigation bar at the bottom edge, 0 when there is none
     */
    public static int getNavBarHeightBottom(Activity activity, ViewGroup rootView) {
        return Math.max(0, getRealScreenSize(activity).y - getAppUsableScreenSize(activity).y);
    }

    // endregion

    // region navigation apps

    /**
     * @return the launcher activity of the package, or null when it is not installed
     */
    public static ResolveInfo getResolveInfoForPackage(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageName);
        return context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
    }

    private static Uri directionsUri(Double sourceLatitude, Double sourceLongitude, double destinationLatitude, double destinationLongitude) {
        StringBuilder url = new StringBuilder("https://maps.google.com/maps?");
        if (sourceLatitude != null && sourceLongitude != null) {
            url.append(String.format(Locale.US, "saddr=%.6f,%.6f&", sourceLatitude, sourceLongitude));
        }
        url.append(String.format(Locale.US, "daddr=%.6f,%.6f", destinationLatitude, destinationLongitude));
        return Uri.parse(url.toString());
    }

    /**
     * Directions in Google Maps from the source to the destination; without Google Maps the
     * same address opens in whatever handles it.
     */
    public static void openGoogleDirections(Activity activity, double sourceLatitude, double sourceLongitude,
                                            double destinationLatitude, double destinationLongitude) {
        startGoogleMaps(activity, directionsUri(sourceLatitude, sourceLongitude, destinationLatitude, destinationLongitude));
    }

    /**
     * Directions in Google Maps to the destination, from wherever Google Maps locates the device.
     */
    public static void openGoogleDirections(Activity activity, double destinationLatitude, double destinationLongitude) {
        startGoogleMaps(activity, directionsUri(null, null, destinationLatitude, destinationLongitude));
    }

    private static void startGoogleMaps(Activity activity, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(PACKAGE_GOOGLE_MAPS);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent.setPackage(null);
        }
        startActivitySafely(activity, intent);
    }

    /**
     * Lets the driver pick any installed app to route from the source to the destination.
     */
    public static void openDirections(Activity activity, double sourceLatitude, double sourceLongitude,
                                      double destinationLatitude, double destinationLongitude) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                directionsUri(sourceLatitude, sourceLongitude, destinationLatitude, destinationLongitude));
        startActivitySafely(activity, Intent.createChooser(intent, null));
    }

    /**
     * Lets the driver pick any installed navigation app to go to the destination.
     */
    public static void openDirections(Activity activity, double destinationLatitude, double destinationLongitude) {
        Uri uri = Uri.parse(String.format(Locale.US, "geo:%.6f,%.6f?q=%.6f,%.6f",
                destinationLatitude, destinationLongitude, destinationLatitude, destinationLongitude));
        startActivitySafely(activity, Intent.createChooser(new Intent(Intent.ACTION_VIEW, uri), null));
    }

    /**
     * Hands the stop's position and address to the Telogis navigation app; when it is not
     * installed, its store page opens.
     */
    public static void openTelogisNavApp(Activity activity, Stop stop) {
        String label = stop.getAddressLine1() != null ? stop.getAddressLine1() : "";
        Uri uri = Uri.parse(String.format(Locale.US, "geo:%.6f,%.6f?q=%.6f,%.6f(%s)",
                stop.getLatitude(), stop.getLongitude(), stop.getLatitude(), stop.getLongitude(), Uri.encode(label)));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(PACKAGE_TELOGIS_NAV);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE_TELOGIS_NAV));
        }
        startActivitySafely(activity, intent);
    }

    private static void startActivitySafely(Activity activity, Intent intent) {
        if (activity == null) {
            return;
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e("AppUiUtils: no app for %s", intent);
        }
    }

    // endregion
}
