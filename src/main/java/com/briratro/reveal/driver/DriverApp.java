/*
 * Sets up the application process and keeps app-wide state for the rest of the program. At startup
 * it deletes a fixed set of stale files once and initializes the region, database, preference,
 * notification and service singletons. It also resets a stored last-update value when the
 * installed version code differs from the saved one. As an activity lifecycle listener it tracks
 * which activities are started and derives a static from-background flag when the last one stops.
 * It lazily loads and caches the signed-in driver's configuration and account from the database
 * until logout clears them.
 */
package com.briratro.reveal.driver;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import com.briratro.reveal.driver.api_client.driver.DriverData;
import com.briratro.reveal.driver.controller.stops.StopsController;
import com.briratro.reveal.driver.data.db.DBClientImpl;
import com.briratro.reveal.driver.data.db.DBManager;
import com.briratro.reveal.driver.data.db.model.Account;
import com.briratro.reveal.driver.data.db.model.DriverConfiguration;
import com.briratro.reveal.driver.preferences.AppPreferences;
import com.briratro.reveal.driver.preferences.PersistentPrefs;
import com.briratro.reveal.driver.region.RegionData;
import com.briratro.reveal.driver.services.ServiceManager;
import com.briratro.reveal.driver.util.AlertNotificationManager;
import com.briratro.reveal.driver.util.ForegroundCheckAsyncTask;
import com.briratro.reveal.driver.util.app_rating.UserActivityHelper;
import com.briratro.reveal.driver.util.network.NetworkMonitor;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.telmera.vzcauth.AuthHelper;
import com.telmera.vzcauth.network.AuthScope;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DriverApp extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = DriverApp.class.getSimpleName();
    /**
     * Set in onCreate; getInstance returns null and broadcast fails before that.
     */
    private static DriverApp instance;

    private DriverConfiguration driverConfiguration = null;
    private Account account;
    private StopsController stopsController;
    /**
     * Activities started but not yet stopped, without duplicates; when it becomes empty, the
     * foreground state is checked again.
     */
    private List<Activity> foregroundActivities = new ArrayList<>();
    public static EventBus appEventBus;
    /**
     * Set to true in onCreate and recomputed in onActivityStopped; read through isFromBackground.
     */
    private static boolean fromBackground;
    private static final String USABILLA_APP_ID = "YOUR_USABILLA_APP_ID";
    private AuthHelper authHelper;

    public static DriverApp getInstance() {
        return instance;
    }

    /**
     * Limits the intent to this app's own package before sending, so only its receivers get it;
     * the caller's intent object is modified.
     */
    public static void broadcast(Intent intent) {
        intent.setPackage(instance.getPackageName());
        instance.sendBroadcast(intent);
    }

    public static boolean isFromBackground() {
        return fromBackground;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs before instance is assigned and before the other setup, since it only touches this
        // app's files directory and its own preferences file.
        runGoogleMapsBugFix();

        instance = this;

        RegionData.init(this);
        DBManager.init(this);
        AppPreferences.init(this);
        PersistentPrefs.init(this);
        createNotificationChannel();
        AlertNotificationManager.init(this);

        initServiceManager();

        setFromBackground(true);

        registerActivityLifecycleCallbacks(this);

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        ImageLoader.getInstance().init(config);

        appEventBus = EventBus.getDefault();

        NetworkMonitor.init(getApplicationContext());

        // Must come before saveVersionCode: saving first would make the stored code equal the
        // installed one and hide the upgrade.
        if (isVersionUpgrade()) {
            resetLastUpdateStop();
        }

        saveVersionCode();

        // Built last, so getAuthHelper returns null until onCreate has finished.
        authHelper = new AuthHelper.Builder(getApplicationContext())
                .setAuthenticationScope(Collections.singletonList(AuthScope.DRIVER))
                .build();
    }

    private void createNotificationChannel() {
        CharSequence name = getString(R.string.app_name);
        String description = getString(R.string.settings_about_app_name);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        // The app name serves as both the channel id and its visible name; creating a channel
        // again with an existing id updates it instead of adding a second one. This constructor
        // needs API level 26 or higher.
        NotificationChannel channel = new NotificationChannel(name.toString(), name, importance);
        channel.setDescription(description);
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }

    private void runGoogleMapsBugFix() {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences("google_bug_154855417", Context.MODE_PRIVATE);
            // The "fixed" flag limits the cleanup to once per install. File.delete returns false
            // for missing files instead of throwing. If an exception is thrown first, the flag
            // stays unset and the cleanup runs again on the next launch.
            if(!sharedPreferences.contains("fixed")) {
                File corruptedZoomTables = new File(getFilesDir(), "ZoomTables.data");
                File corruptedSavedClient = new File(getFilesDir(), "SavedClientParameters.data.cs");
                File corruptedData = new File(getFilesDir(),
                        "DATA_ServerControlledParametersManager.data." + getBaseContext().getPackageName());
                File corruptedDataV1 = new File(getFilesDir(),
                        "DATA_ServerControlledParametersManager.data.v1." + getBaseContext().getPackageName());
                corruptedZoomTables.delete();
                corruptedSavedClient.delete();
                corruptedData.delete();
                corruptedDataV1.delete();
                sharedPreferences.edit().putBoolean("fixed", true).apply();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }


    private void resetLastUpdateStop() {
        // Writes 0 as the drivers' last-update-stop value; it is called only when isVersionUpgrade
        // reports a change.
        DBClientImpl.getInstance().updateLastUpdateStopForDrivers(0L);
    }

    /**
     * True only when a code was saved before and differs from the installed one, e.g. saved 49 and
     * installed 50. A saved 0 counts as no earlier version and gives false. A failed package
     * lookup gives true, so the reset still runs.
     */
    private boolean isVersionUpgrade() {
        try {
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            int savedVersionCode = AppPreferences.get().getVersionCode();

            if (savedVersionCode != 0 && savedVersionCode != versionCode) {
                return true;
            }

            return false;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG + ": %s", "failed to get version code");
        }

        return true;
    }

    private void saveVersionCode() {
        try {
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            AppPreferences.get().setVersionCode(versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG + ": %s", "failed to save version code");
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) { }


    @Override
    public void onActivityStarted(Activity activity) {
        // The contains check keeps an activity from being listed twice if its start is reported
        // again.
        if (!foregroundActivities.contains(activity)) {
            foregroundActivities.add(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Called on every resume, not only on the first launch.
        UserActivityHelper.INSTANCE.appWasStarted();
    }

    @Override
    public void onActivityPaused(Activity activity) { }

    @Override
    public void onActivityStopped(Activity activity) {
        // When no started activity remains, the flag becomes the inverse of the process-level
        // check in isInForeground; while others remain started, the app counts as not coming from
        // the background.
        foregroundActivities.remove(activity);
        if (foregroundActivities.isEmpty()) {
            setFromBackground(!isInForeground());
        } else {
            setFromBackground(false);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }

    @Override
    public void onActivityDestroyed(Activity activity) { }

    /**
     * Clears only the cached configuration and account; the next getter call reloads them for
     * whichever driver preferences then report.
     */
    public void onLogout() {
        account = null;
        driverConfiguration = null;
    }


    public boolean isInForeground() {
        boolean result = false;
        try {
            ForegroundCheckAsyncTask checkTask = new ForegroundCheckAsyncTask();
            // get() blocks the calling thread until the task finishes; any exception, including
            // interruption, leaves the result false.
            result = checkTask.execute(DriverApp.this.getApplicationContext()).get();
            checkTask.cancel(true);
        } catch (Exception e) {
        }

        return result;
    }

    private void setFromBackground(boolean fromBg) {
        fromBackground = fromBg;
    }

    public boolean isApplicationRunningBackground(Context cx) {
        ActivityManager am = (ActivityManager) cx.getSystemService(Context.ACTIVITY_SERVICE);
        // The number of tasks requested equals the current count of running app processes.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(am.getRunningAppProcesses().size());
        // True when any running task has one of this app's activities on top
        for (ActivityManager.RunningTaskInfo info : taskInfo) {
            if (info.topActivity.getPackageName().equals(cx.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    private void initServiceManager() {
        ServiceManager.initialize(getApplicationContext());
    }

    /**
     * Loads by the authenticated driver's id and caches the result. With no authenticated driver
     * it logs and returns null. While the cache stays null, each call tries the lookup again.
     */
    public DriverConfiguration getDriverConfiguration() {
        if (driverConfiguration == null) {
            DriverData driver = AppPreferences.get().getAuthenticatedDriver();
            if (driver != null) {
                long driverId = driver.getDriverId();
                driverConfiguration = DBClientImpl.getInstance().getDriverConfiguration(driverId);
            } else {
                Logger.e(TAG + ": getDriverConfiguration %s", "authenticatedDriver is null");
            }
        }

        return driverConfiguration;
    }

    /**
     * Replaces the cache directly; passing null forces a reload on the next get.
     */
    public void setDriverConfiguration(DriverConfiguration driverConfiguration) {
        this.driverConfiguration = driverConfiguration;
    }

    /**
     * Same lazy pattern as getDriverConfiguration, but keyed by the driver's account id.
     */
    public Account getAccount() {
        if (account == null) {
            DriverData driver = AppPreferences.get().getAuthenticatedDriver();
            if (driver != null) {
                long accountId = driver.getAccountId();
                account = DBClientImpl.getInstance().getAccount(accountId);
            } else {
                Logger.e(TAG + ": getAccount %s", "authenticatedDriver is null");
            }
        }

        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public StopsController getStopsController() {
        return stopsController;
    }

    public void setStopsController(StopsController stopsController) {
        this.stopsController = stopsController;
    }

    public AuthHelper getAuthHelper() {
        return authHelper;
    }
}
