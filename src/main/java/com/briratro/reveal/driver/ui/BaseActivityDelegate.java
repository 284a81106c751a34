package com.briratro.reveal.driver.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.api_client.pushnotification.UnRegisterPushNotificationClientRetrofit;
import com.briratro.reveal.driver.constants.AppConstants;
import com.briratro.reveal.driver.preferences.AppPreferences;
import com.briratro.reveal.driver.preferences.PersistentPrefs;
import com.briratro.reveal.driver.ui.fragments.dialog.ForceUpgradeDialog;
import com.briratro.reveal.driver.ui.login.LoginActivity;
import com.briratro.reveal.driver.ui.vehicle_check.VehicleCheckActivity;
import com.briratro.reveal.driver.util.AlertNotificationManager;
import com.briratro.reveal.driver.util.DeviceToolBox;

import java.lang.ref.WeakReference;

public class BaseActivityDelegate {
    public static final String FORCE_LOGOUT = "FORCE_LOGOUT";
    private final Activity activity;
    private final AppPreferences appPreferences;
    private final ActivityBroadcastReceiver activityBroadcastReceiver;
    private final IntentFilter filter = new IntentFilter();
    private boolean loggingOut;

    /**
     * Constructor
     *
     * @param activity Activity which uses receiver
     */
    public BaseActivityDelegate(Activity activity) {
        this.activity = activity;
        appPreferences = AppPreferences.get();
        activityBroadcastReceiver = new ActivityBroadcastReceiver(activity);

        filter.addAction(AppConstants.Broadcasts.ACTION_UPGRADE_REQUIRED.getAction());
        filter.addAction(AppConstants.Broadcasts.ACTION_FORCE_LOGOUT_REQUIRED.getAction());
        filter.addAction(AppConstants.Broadcasts.ACTION_ACCOUNT_LOCKED_FORCE_LOGOUT_REQUIRED.getAction());
    }

    /**
     * Must pair with onResume, since unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    public void onPause() {
        activity.unregisterReceiver(activityBroadcastReceiver);
    }

    public void onResume() {
        // NOT_EXPORTED, so only broadcasts sent from inside this app reach the receiver.
        ContextCompat.registerReceiver(activity, activityBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Perform logout from activity with calling activity finish
     */
    public void performLogoutAndFinish() {
        // One logout per activity: force-logout broadcasts that arrive while it runs (the
        // unregister's own answer among them) find it under way.
        if (loggingOut) {
            return;
        }
        loggingOut = true;
        // Push unregistration runs in the background while the session is still set; preferences
        // and auth are cleared when it has ended, and a failure there never stops the logout.
        unRegisterPushNotification();
    }

    public void performLogout() {
        appPreferences.setIsUserAccountDownloaded(false);
        DriverApp.getInstance().onLogout();

        AlertNotificationManager.get().clearNotify();

        Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        // The flag is read from PersistentPrefs before appPreferences.logout() runs below, so the
        // login screen gets the value as it stood at logout.
        bundle.putBoolean(FORCE_LOGOUT, PersistentPrefs.get().isForceLogout());
        intent.putExtras(bundle);
        activity.startActivity(intent);
        // Preferences and auth are cleared only after the login screen is started.
        appPreferences.logout();
        DriverApp.getInstance().getAuthHelper().logout();
    }

    public void forceUpgrade() {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(activity.getString(R.string.app_playstore_link))));
        } catch (Exception e) {
            Logger.e("%s %s %s", activity.getClass().getName(), "forceUpgrade", e);
        } finally {
            // In finally, so the user is still logged out and the activity finished when the store
            // link cannot be opened or throws.
            performLogoutAndFinish();
        }
    }

    private void unRegisterPushNotification() {
        final DeviceToolBox deviceToolBox = DeviceToolBox.createDeviceToolBox(activity);
        final UnRegisterPushNotificationClientRetrofit unRegisterPushNotificationClient = new UnRegisterPushNotificationClientRetrofit(deviceToolBox, activity);
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                // Errors are only logged; a failed unregistration is not retried.
                try {
                    unRegisterPushNotificationClient.run();
                } catch (Exception e) {
                    Logger.e("%s %s %s", activity.getClass().getName(), "unRegisterPushNotification", e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                performLogout();
                activity.finish();
            }
        }.execute(null, null, null);
    }

    public static final class ActivityBroadcastReceiver extends BroadcastReceiver {

        /**
         * A weak reference lets a destroyed activity be collected even if this receiver outlives
         * it; each handler checks for null.
         */
        private WeakReference<Activity> activityWeakReference;

        public ActivityBroadcastReceiver(Activity activity) {
            this.activityWeakReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Null intents are ignored. Actions are compared one by one, and an unknown action
            // does nothing.
            if (intent != null) {
                if (AppConstants.Broadcasts.ACTION_UPGRADE_REQUIRED.getAction().equals(intent.getAction())) {
                    Activity activity = activityWeakReference.get();
                    if (activity != null)
                        ForceUpgradeDialog.show(activity.getFragmentManager());
                }

                if (AppConstants.Broadcasts.ACTION_FORCE_LOGOUT_REQUIRED.getAction().equals(intent.getAction())) {
                    Activity activity = activityWeakReference.get();
                    if (activity != null) {
                        // These checks are not exclusive, so an activity matching several types
                        // gets every matching handler.
                        if (activity instanceof BaseSlidingFragmentActivity)
                            ((BaseSlidingFragmentActivity) activity).logoutAndFinish();
                        if (activity instanceof VehicleCheckActivity)
                            ((VehicleCheckActivity) activity).onUnauthorized();
                        if (activity instanceof LoginActivity)
                            ((LoginActivity) activity).logout();
                    }
                }

                // Same as the force logout above, except that LoginActivity gets the
                // account-locked variant.
                if (AppConstants.Broadcasts.ACTION_ACCOUNT_LOCKED_FORCE_LOGOUT_REQUIRED.getAction().equals(intent.getAction())) {
                    Activity activity = activityWeakReference.get();
                    if (activity != null) {
                        if (activity instanceof BaseSlidingFragmentActivity)
                            ((BaseSlidingFragmentActivity) activity).logoutAndFinish();
                        if (activity instanceof VehicleCheckActivity)
                            ((VehicleCheckActivity) activity).onUnauthorized();
                        if (activity instanceof LoginActivity)
                            ((LoginActivity) activity).logoutWithAccountLocked();
                    }
                }
            }
        }
    }
}
