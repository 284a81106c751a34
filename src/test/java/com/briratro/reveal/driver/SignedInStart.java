package com.briratro.reveal.driver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.briratro.reveal.driver.data.local.Region;
import com.briratro.reveal.driver.region.RegionData;
import com.briratro.reveal.driver.ui.MainActivity;
import com.briratro.reveal.driver.ui.login.LoginActivity;
import com.briratro.reveal.driver.ui.today.TodayFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A signed-in start, the way a driver gets there: the launcher's login form (user name, password,
 * Sign in), the region picker (US_LIVE), the terms (Accept) and, where the account assigns
 * vehicles, the vehicle pick (Skip). The device grants location and stands near the seed's vehicles.
 */
public final class SignedInStart {

    public static final String USER = "driver1@example.com";
    public static final String PASSWORD = "pass1";
    public static final double LATITUDE = 49.8951;
    public static final double LONGITUDE = -97.1384;

    private SignedInStart() {
    }

    /** Signs in as driver1 and returns the MainActivity the login opened, resumed, at Today. */
    public static MainActivity signIn() {
        return signIn(USER, PASSWORD);
    }

    public static MainActivity signIn(String user, String password) {
        return signInHome(user, password).get();
    }

    /** As signIn, giving the home screen's controller (to send the app to the background and back). */
    public static ActivityController<MainActivity> signInHome(String user, String password) {
        ActivityController<LoginActivity> controller = openLoginController(user, password);
        LoginActivity login = controller.get();
        View accept = waitForView(login, R.id.accept);
        AppHost.tap(accept);
        // The app asks for a location only now; the device keeps giving fixes, as a device does.
        AppHost.waitFor("home or vehicle pick", () -> {
            placeDevice();
            return shown(login, R.id.fragment_nearby_vehicles_skip_button) || peekNext(login) != null;
        }, 20000);
        if (peekNext(login) == null) {
            AppHost.tap(login.findViewById(R.id.fragment_nearby_vehicles_skip_button));
            AppHost.waitFor("home", () -> peekNext(login) != null, 20000);
        }
        Intent home = shadowOf(login).getNextStartedActivity();
        if (login.isFinishing()) {
            // As Android would: the finished login screen goes away once home is shown.
            controller.pause().stop().destroy();
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, home).setup();
        // The first home screen after a sign-in plays the splash animation, then opens Today.
        AppHost.waitFor("Today", () -> main.get().getSupportFragmentManager()
                .findFragmentByTag(TodayFragment.TAG) != null, 20000);
        return main;
    }

    /** The launcher with the form filled in and the region picked; the terms are next. */
    public static LoginActivity openLogin(String user, String password) {
        return openLoginController(user, password).get();
    }

    /** As openLogin, giving the launcher's controller (to turn the screen). */
    public static ActivityController<LoginActivity> openLoginController(String user, String password) {
        placeDevice();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, launch).setup();
        LoginActivity login = controller.get();
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        AppHost.tap(login.findViewById(R.id.submit_button));
        pickRegion(login, "US_LIVE");
        return controller;
    }

    /** Taps the region with the given key in the region picker. */
    public static void pickRegion(Activity login, String key) {
        AppHost.waitFor("region picker", () -> regionList(login) != null, 10000);
        ListView list = regionList(login);
        int position = 0;
        for (Region region : RegionData.getRegions()) {
            if (region.getKey().equals(key)) {
                break;
            }
            position++;
        }
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /** Location permission granted and a fix near the seed's vehicles, as the device would give. */
    public static void placeDevice() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(manager).setProviderEnabled(provider, true);
            Location location = new Location(provider);
            location.setLatitude(LATITUDE);
            location.setLongitude(LONGITUDE);
            location.setAccuracy(10);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(location);
        }
    }

    public static View waitForView(Activity activity, int id) {
        AppHost.waitFor("view " + activity.getResources().getResourceEntryName(id),
                () -> shown(activity, id), 20000);
        return activity.findViewById(id);
    }

    private static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    private static ListView regionList(Activity login) {
        View container = login.findViewById(R.id.region_select_container);
        if (container instanceof ViewGroup && ((ViewGroup) container).getChildCount() > 0) {
            View child = ((ViewGroup) container).getChildAt(0);
            if (child instanceof ListView && ((ListView) child).getChildCount() > 0) {
                return (ListView) child;
            }
        }
        return null;
    }

    private static Intent peekNext(Activity activity) {
        return shadowOf(activity).peekNextStartedActivity();
    }
}
