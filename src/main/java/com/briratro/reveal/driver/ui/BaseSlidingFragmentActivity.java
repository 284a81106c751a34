/*
 * Base activity for the driver screens that pairs an AppCompat activity with a sliding side menu
 * and a vehicle-check flow. The sliding helper is created in onCreate, and content views, key
 * presses, view lookups and saved state are all routed through it, so subclasses must call
 * setContentView only after this onCreate has run. On start, after a return from background with a
 * network connection, the activity starts services and asks the vehicle check controller for the
 * assigned vehicle while a bottom bar shows progress. Controller callbacks and location events
 * then hide that bar, open the vehicle check screen, or show location and warning dialogs.
 * Location dialog results come back through onActivityResult, and one of two request codes picks
 * which lookup to retry.
 */
package com.briratro.reveal.driver.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.controller.ControllerFragment;
import com.briratro.reveal.driver.controller.IControllerFragment;
import com.briratro.reveal.driver.data.db.DBClientImpl;
import com.briratro.reveal.driver.data.db.model.Account;
import com.briratro.reveal.driver.data.db.model.Driver;
import com.briratro.reveal.driver.data.db.model.NearbyVehicle;
import com.briratro.reveal.driver.data.local.Feature;
import com.briratro.reveal.driver.data.network.RestClient;
import com.briratro.reveal.driver.eventbus.vehicle.location.LocationNotObtainedEvent;
import com.briratro.reveal.driver.eventbus.vehicle.location.LocationServicesDisabledEvent;
import com.briratro.reveal.driver.preferences.AppPreferences;
import com.briratro.reveal.driver.region.RegionData;
import com.briratro.reveal.driver.services.ServiceManager;
import com.briratro.reveal.driver.ui.fragments.dialog.ForceLogoutDialog;
import com.briratro.reveal.driver.ui.fragments.dialog.LocationSettingsDialog;
import com.briratro.reveal.driver.ui.fragments.dialog.NoVehicleAssignmentWarningDialog;
import com.briratro.reveal.driver.ui.nav.NavigationDrawerListener;
import com.briratro.reveal.driver.ui.nav.NavigationDrawerMode;
import com.briratro.reveal.driver.ui.vehicle_check.VehicleCheckActivity;
import com.briratro.reveal.driver.ui.views.VehicleCheckBarView;
import com.briratro.reveal.driver.util.Device;
import com.briratro.reveal.driver.util.DeviceToolBox;
import com.briratro.reveal.driver.util.Utils;
import com.briratro.reveal.driver.vehicles.FoundVehicleType;
import com.briratro.reveal.driver.vehicles.NearByVehiclesFinder;
import com.briratro.reveal.driver.vehicles.VehicleCheckController;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper;

import java.util.ArrayList;
import java.util.Collection;

public abstract class BaseSlidingFragmentActivity extends AppCompatActivity implements NoVehicleAssignmentWarningDialog.Callback, ForceLogoutDialog.ForceLogoutCallback, LocationSettingsDialog.Callback, VehicleCheckController.VehicleCheckObserver, NavigationDrawerListener {

    /**
     * Request codes given to LocationSettingsDialog and matched in onActivityResult: this one
     * reruns the assigned vehicle lookup, the next one reruns the nearby vehicles lookup.
     */
    private static final int LOCATION_REQUEST_CODE_ASSIGNED_VEHICLE = 1000;
    private static final int LOCATION_REQUEST_CODE_NEARBY_VEHICLES = 1001;

    protected AppPreferences appPreferences;
    protected Device device;
    protected IControllerFragment controller;
    protected Driver driver;
    private SlidingActivityHelper slidingActivityHelper;
    private Bundle savedInstanceState;
    private BaseActivityDelegate baseActivityDelegate;
    protected VehicleCheckController vehicleCheckController;

    private VehicleCheckBarView vehicleCheckBarView;
    /**
     * Set in onBackPressed and reset in onCreate; while it is true, the vehicle check screen is
     * not opened after the bar finishes hiding.
     */
    private boolean backButtonPressed = false;
    /**
     * Stops onNetworkConnectionChanged from starting a second check after onStart already ran one;
     * cleared in onStop so the next start can check again.
     */
    private boolean vehicleCheckDone = false;

    private NavigationDrawerMode navigationDrawerMode;

    /**
     * Reads a flag kept in AppPreferences rather than in this instance, so it survives across
     * activities until it is set again.
     */
    public boolean isFromLoginPage() {
        return appPreferences.isLogin();
    }

    public void setFromLoginPage(boolean isLogin) {
        appPreferences.setIsLogin(isLogin);
    }

    public boolean isFromDirections() {
        return appPreferences.isFromDirections();
    }

    public void setIsFromDirections(boolean isFromDirections) {
        appPreferences.setIsFromDirections(isFromDirections);
    }

    /**
     * Dialog dismissals (cancel here, OK below) hide the bar at once, while an empty vehicle list
     * or a finished check hides it with animation.
     */
    @Override
    public void onLocationSettingsDialogCancelled() {
        hideVehicleCheckBar(false);
    }

    @Override
    public void onNoVehicleConnectionWarningDialogOK() {
        hideVehicleCheckBar(false);
    }

    @Override
    public void onVehicleListEmpty() {
        hideVehicleCheckBar(true);
    }

    /**
     * Opens the vehicle check screen only after the bar's hide animation ends, and only if back
     * was not pressed, the app is in the foreground and a driver is still authenticated. If the
     * bar was never created, hideVehicleCheckBar does nothing, the listener never fires and no
     * screen opens.
     */
    @Override
    public void onShowVehicles(final Collection<NearbyVehicle> vehiclesForDisplay, final NearByVehiclesFinder.AutomaticallySelectedVehicleReason selectedVehicleReason) {
        hideVehicleCheckBar(false, new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (!backButtonPressed && DriverApp.getInstance().isInForeground()
                        && appPreferences.getAuthenticatedDriver() != null) {
                    Intent vehicleCheckIntent = new Intent(BaseSlidingFragmentActivity.this, VehicleCheckActivity.class);
                    // The collection is copied into an ArrayList because
                    // putParcelableArrayListExtra accepts only an ArrayList.
                    vehicleCheckIntent.putParcelableArrayListExtra("Bundle.Extra.VEHICLES_EXTRA", new ArrayList<>(vehiclesForDisplay));
                    vehicleCheckIntent.putExtra("Bundle.SELECTED_VEHICLE_REASON", selectedVehicleReason);
                    // With CLEAR_TOP, a VehicleCheckActivity already in the task is brought
                    // forward with the activities above it cleared, instead of a second one being
                    // stacked.
                    vehicleCheckIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(vehicleCheckIntent);
                }
            }
        });
    }

    @Override
    public void onVehicleCheckFinished() {
        hideVehicleCheckBar(true);
    }

    // This subscription receives event which is fired when location services is not enabled
    public void onEvent(LocationServicesDisabledEvent event) {
        // Both vehicle types hide the bar and show the location settings dialog, and differ only
        // in the request code that onActivityResult later uses to choose the retry; any other type
        // is ignored. IllegalStateException is caught and logged, as fragment transactions can
        // throw it once the activity state has been saved.
        if (event == null) return;
        if (event.getFoundVehicleType() == FoundVehicleType.ASSIGNED_VEHICLE) {
            hideVehicleCheckBar(true);
            try {
                LocationSettingsDialog.show(getFragmentManager(),
                        LOCATION_REQUEST_CODE_ASSIGNED_VEHICLE);
            } catch (IllegalStateException e) {
                Logger.e(BaseSlidingFragmentActivity.class.getSimpleName() + ": %s", e);
            }
        } else if (event.getFoundVehicleType() == FoundVehicleType.NEARBY_VEHICLES) {
            hideVehicleCheckBar(true);
            try {
                LocationSettingsDialog.show(getFragmentManager(),
                        LOCATION_REQUEST_CODE_NEARBY_VEHICLES);
            } catch (IllegalStateException e) {
                Logger.e(BaseSlidingFragmentActivity.class.getSimpleName() + ": %s", e);
            }
        }
    }

    //This subscription receives event which is fired when location is not obtained
    public void onEvent(LocationNotObtainedEvent event) {
        // An assigned vehicle lookup only hides the bar; a nearby lookup also warns the driver,
        // but only when no vehicle is stored as assigned.
        if (event == null) return;
        if (event.getFoundVehicleType() == FoundVehicleType.ASSIGNED_VEHICLE) {
            hideVehicleCheckBar(true);
        } else if (event.getFoundVehicleType() == FoundVehicleType.NEARBY_VEHICLES) {
            if (!hasAssignedVehicle()) {
                showNoVehicleConnectionWarningDialog();
            }
            hideVehicleCheckBar(true);
        }
    }

    @Override
    public View findViewById(int id) {
        // Falls back to the sliding helper, so views held by the helper rather than by the
        // activity's own content can still be found.
        View v = super.findViewById(id);
        if (v != null) {
            return v;
        }
        return slidingActivityHelper.findViewById(id);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The sliding helper gets the key first, and the default handling runs only if the helper
        // does not consume it.
        boolean b = slidingActivityHelper.onKeyUp(keyCode, event);
        if (b) {
            return b;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller fragment and the sliding helper are set up before anything else. The
        // driver is loaded from the database only when an authenticated driver exists; otherwise
        // driver stays null and initRestClient does nothing. Registration on the event bus comes
        // last and is undone in onDestroy.
        initController(getSupportFragmentManager());

        slidingActivityHelper = new SlidingActivityHelper(this);
        slidingActivityHelper.onCreate(savedInstanceState);

        backButtonPressed = false;

        appPreferences = AppPreferences.get();
        device = DeviceToolBox.createDeviceToolBox(this);
        // Kept so onStart can tell a recreated activity apart, since a check still running then
        // needs its bar shown again.
        this.savedInstanceState = savedInstanceState;

        if (appPreferences.getAuthenticatedDriver() != null) {
            driver = DBClientImpl.getInstance().getDriver(appPreferences.getAuthenticatedDriver()
                    .getDriverId());
        } else {
            Logger.e("There is no authenticated driver");
        }

        vehicleCheckController = VehicleCheckController.create(getSupportFragmentManager());

        baseActivityDelegate = new BaseActivityDelegate(this);
        initRestClient();
        DriverApp.appEventBus.register(this);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        slidingActivityHelper.onPostCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int id) {
        // Inflates with no parent and passes the view on to the View overload, which fills the
        // parent in both directions.
        setContentView(getLayoutInflater().inflate(id, null));
    }

    @Override
    public void setContentView(View v) {
        setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View v, ViewGroup.LayoutParams params) {
        // Every setContentView overload ends here, so the helper always registers the view as the
        // layer shown above the menu.
        super.setContentView(v, params);
        slidingActivityHelper.registerAboveContentView(v, params);
    }

    @Override
    protected void onStop() {
        // Cancels any running check when the activity leaves the screen and clears
        // vehicleCheckDone so a later return from background can run a new one.
        super.onStop();
        cancelVehicleCheck();
        vehicleCheckDone = false;
    }

    @Override
    protected void onDestroy() {
        DriverApp.appEventBus.unregister(this);
        super.onDestroy();
    }

    private void initRestClient() {
        // The REST client is created once: it is skipped if it already exists or if no driver was
        // loaded, and its URL comes from the region data of the authenticated driver.
        if (!RestClient.isInitialised() && driver != null) {
            final String apiSecurityURL = RegionData.forDriver(appPreferences.getAuthenticatedDriver()).getApiSecurityURLString();
            RestClient.create(apiSecurityURL);
        }
    }

    private void initController(FragmentManager fm) {
        controller = ControllerFragment.create(fm);
    }

    protected boolean hasAssignedVehicle() {
        return appPreferences.getAssignedVehicle() != null;
    }

    protected void cancelVehicleCheck() {
        vehicleCheckController.cancelVehicleCheck();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOCATION_REQUEST_CODE_NEARBY_VEHICLES) {
            if (device.locationServicesEnabled()) {
                showVehicleCheckBar();
                vehicleCheckController.getNearbyVehicles();
            } else {
                if (!hasAssignedVehicle()) {
                    showNoVehicleConnectionWarningDialog();
                }
            }
        } else if (requestCode == LOCATION_REQUEST_CODE_ASSIGNED_VEHICLE) {
            if (device.locationServicesEnabled()) {
                performVehicleCheck();
            } else {
                if (!hasAssignedVehicle()) {
                    showNoVehicleConnectionWarningDialog();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        backButtonPressed = true;
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        baseActivityDelegate.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        baseActivityDelegate.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        slidingActivityHelper.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        // Restores the bar for a recreated activity whose check is still running. The services and
        // vehicle check start only after a return from background, not when arriving from login or
        // directions, and only with a network connection. Without a connection,
        // onNetworkConnectionChanged starts them later.
        super.onStart();

        if (savedInstanceState != null && vehicleCheckController.isProcessing()) {
            showVehicleCheckBar();
        }

        if (DriverApp.isFromBackground() && !isFromLoginPage() && !isFromDirections()) {
            if (Utils.hasNetworkConnection(this)) {
                ServiceManager.getInstance().startServices();
                if (isVehicleFeatureEnabled()) {
                    performVehicleCheck();
                    vehicleCheckDone = true;
                }
            }
        }

        // The directions flag suppresses a single start: clearing it lets the next return from
        // background run the check.
        if (isFromDirections()) {
            setIsFromDirections(false);
        }

        // Push registration is renewed on each start where the controller reports it is needed,
        // regardless of the checks above.
        if (controller.shouldReRegisterForPush()) {
            controller.registerForPushNotifications();
        }
    }

    /**
     * Adds the bar only once, to the window's content FrameLayout, pinned to the bottom at full
     * width with its height taken from a dimension resource; later calls reuse the same view.
     */
    protected void createVehicleCheckBar() {
        if (vehicleCheckBarView == null) {
            FrameLayout rootView = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
            vehicleCheckBarView = new VehicleCheckBarView(this);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.vehicle_check_bar_height));
            lp.gravity = Gravity.BOTTOM;
            rootView.addView(vehicleCheckBarView, lp);
        }
    }

    protected void forceUpgrade() {
        baseActivityDelegate.forceUpgrade();
    }

    protected void logoutAndFinish(){
        baseActivityDelegate.performLogoutAndFinish();
    }

    /**
     * These mirror the setContentView overloads: they inflate, default to filling the parent, and
     * hand the view to the helper as the menu layer behind the content.
     */
    protected void setBehindContentView(int id) {
        setBehindContentView(getLayoutInflater().inflate(id, null));
    }

    protected void setBehindContentView(View v) {
        setBehindContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected void setBehindContentView(View v, ViewGroup.LayoutParams params) {
        slidingActivityHelper.setBehindContentView(v, params);
    }

    /**
     * These delegate straight to the sliding helper, so they can be used only after onCreate has
     * created it.
     */
    protected SlidingMenu getSlidingMenu() {
        return slidingActivityHelper.getSlidingMenu();
    }

    protected void toggle() {
        slidingActivityHelper.toggle();
    }

    protected void showContent() {
        slidingActivityHelper.showContent();
    }

    protected void showMenu() {
        slidingActivityHelper.showMenu();
    }

    protected void showSecondaryMenu() {
        slidingActivityHelper.showSecondaryMenu();
    }

    protected void setSlidingActionBarEnabled(boolean b) {
        slidingActivityHelper.setSlidingActionBarEnabled(b);
    }

    private void hideVehicleCheckBar(boolean animate) {
        hideVehicleCheckBar(animate, null);
    }

    /**
     * Any failure while showing the warning is logged and swallowed, so callers continue as though
     * the dialog had been shown.
     */
    private void showNoVehicleConnectionWarningDialog() {
        try {
            NoVehicleAssignmentWarningDialog dialog = NoVehicleAssignmentWarningDialog.newInstance();
            dialog.show(getFragmentManager(), NoVehicleAssignmentWarningDialog.TAG);
        } catch (Exception e) {
            Logger.e("something happened while showing NoVehicleAssignmentWarningDialog - " + e.getMessage());
        }
    }

    /**
     * Does nothing when the bar was never created, and in that case the listener is never called.
     */
    private void hideVehicleCheckBar(boolean animate, Animator.AnimatorListener listener) {
        if (vehicleCheckBarView != null) {
            vehicleCheckBarView.hide(animate, listener);
        }
    }

    private void performVehicleCheck() {
        // The bar is shown before the assigned vehicle is requested, so progress is visible while
        // the controller works.
        showVehicleCheckBar();
        vehicleCheckController.getAssignedVehicle();
    }

    private void showVehicleCheckBar() {
        createVehicleCheckBar();
        vehicleCheckBarView.show();
    }

    /**
     * Uses the same gate as onStart, except that the directions flag is not checked. Services
     * start on every qualifying change, but the vehicle check runs once until onStop clears
     * vehicleCheckDone: two offline-to-online changes start services twice and check once.
     */
    public void onNetworkConnectionChanged(boolean hasNetworkConnection) {
        Logger.i("onNetworkConnectionChanged: hasConnection %b", hasNetworkConnection);

        if (DriverApp.isFromBackground() && !isFromLoginPage() && hasNetworkConnection) {
            ServiceManager.getInstance().startServices();
            if (!vehicleCheckDone && isVehicleFeatureEnabled()) {
                performVehicleCheck();
                vehicleCheckDone = true;
            }
        }
    }

    private boolean isVehicleFeatureEnabled() {
        // A missing account is logged and treated as the feature being off.
        Account account = DriverApp.getInstance().getAccount();

        if (account != null) {
            return account.isFeatureEnabled(Feature.FEATURE_VEHICLE_ASSIGN);
        } else {
            Logger.e(BaseSlidingFragmentActivity.class.getSimpleName() + ": isVehicleFeatureEnabled %s", "account is null");
            return false;
        }
    }

    @Override
    public NavigationDrawerMode getNavigationDrawerMode() {
        return navigationDrawerMode;
    }

    @Override
    public void setNavigationDrawerMode(NavigationDrawerMode navigationDrawerMode) {
        if (this.navigationDrawerMode != navigationDrawerMode) {
            if (navigationDrawerMode == NavigationDrawerMode.NAVIGATION_MODE_DRAWER) {
                if (findViewById(R.id.toolbar) != null)
                    ((Toolbar)findViewById(R.id.toolbar)).setNavigationIcon(R.drawable.menu_icon);

                getSlidingMenu().setSlidingEnabled(true);
            }

            this.navigationDrawerMode = navigationDrawerMode;
        }
    }

    @Override
    public void onForceLogoutDialogOK() {
        logoutAndFinish();
    }
}
