package com.briratro.reveal.driver.ui.login;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import com.briratro.reveal.driver.AppHost;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.SignedInStart;
import com.briratro.reveal.driver.preferences.AppPreferences;
import com.briratro.reveal.driver.preferences.PersistentPrefs;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the login tests do on the device: type, tap, pick a region, stand somewhere. */
public final class LoginScreen {

    private LoginScreen() {
    }

    /**
     * A fresh install, as on a new device: the preference singletons are kept in static fields,
     * which outlive Robolectric's per-test application, so they are made again on this one.
     */
    public static void freshInstall() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            for (Class<?> prefs : new Class<?>[]{AppPreferences.class, PersistentPrefs.class}) {
                for (Field field : prefs.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == prefs) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        AppPreferences.init(app);
        PersistentPrefs.init(app);
    }

    /** Starts the launcher, signs in through the form and the region picker; the terms show. */
    public static LoginActivity signIn(String user, String password, String regionKey) {
        return signIn(Robolectric.buildActivity(LoginActivity.class), user, password, regionKey);
    }

    public static LoginActivity signIn(ActivityController<LoginActivity> launcher, String user, String password,
                                       String regionKey) {
        LoginActivity login = launcher.setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.submit_button).performClick();
        SignedInStart.pickRegion(login, regionKey);
        SignedInStart.waitForView(login, R.id.accept);
        return login;
    }

    /** Waits until an activity of the class is started (anywhere in the app) and returns its intent. */
    public static Intent waitForStart(Class<?> activity) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        AppHost.waitFor(activity.getSimpleName(), () -> {
            for (Intent next; found[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        }, 20000);
        return found[0];
    }

    /** Location granted and enabled; the device's GPS reports a fix at the place given every half second. */
    static void standAt(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    shadowOf(manager).setProviderEnabled(provider, true);
                    Location location = new Location(provider);
                    location.setLatitude(latitude);
                    location.setLongitude(longitude);
                    location.setAccuracy(10);
                    location.setTime(System.currentTimeMillis());
                    location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                    shadowOf(manager).simulateLocation(location);
                }
                main.postDelayed(this, 500);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }
}
