/*
 * Runs the driver sign-in flow as a sequence of steps held in loginState (LOGIN,
 * TERMS_AND_CONDITIONS, LOADING_VEHICLES, NEARBY_VEHICLES, HOME), saving the step to preferences
 * and reading it back in onCreate so the flow resumes where it left off. Credentials go to a
 * controller fragment, whose observer callbacks lead to a per-driver terms check, then location
 * permission and an assigned-vehicle lookup, optionally a nearby-vehicle choice, and finally
 * MainActivity. Several transitions pass a tag to the progress wheel, and
 * onProgressAnimationFinished uses that tag to run the next step after the wheel has spun down.
 * Fragment transactions go through handleFragmentTransaction, which parks them while commits are
 * off and replays them in onRestart and onResume. Separately, a version-status response arriving
 * from an intent extra, from stored data or from a broadcast (listened for only while resumed)
 * enables or disables the login controls.
 */
package com.briratro.reveal.driver.ui.login;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.os.ConfigurationCompat;
import androidx.fragment.app.FragmentActivity;

import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.data.db.DBClientImpl;
import com.briratro.reveal.driver.data.db.model.Assignment;
import com.briratro.reveal.driver.data.db.model.Driver;
import com.briratro.reveal.driver.data.db.model.NearbyVehicle;
import com.briratro.reveal.driver.data.db.model.Vehicle;
import com.briratro.reveal.driver.data.local.Region;
import com.briratro.reveal.driver.data.network.RestClient;
import com.briratro.reveal.driver.mavi.MaviClient;
import com.briratro.reveal.driver.mavi.MaviController;
import com.briratro.reveal.driver.preferences.AppPreferences;
import com.briratro.reveal.driver.preferences.PersistentPrefs;
import com.briratro.reveal.driver.region.RegionData;
import com.briratro.reveal.driver.services.synchronization.assignment.AssignmentSyncService;
import com.briratro.reveal.driver.ui.BaseActivityDelegate;
import com.briratro.reveal.driver.ui.MainActivity;
import com.briratro.reveal.driver.ui.fragments.TermsAndConditionsFragment;
import com.briratro.reveal.driver.ui.fragments.dialog.ForceLogoutDialog;
import com.briratro.reveal.driver.ui.fragments.dialog.ForceUpgradeDialog;
import com.briratro.reveal.driver.ui.fragments.dialog.LocationSettingsDialog;
import com.briratro.reveal.driver.ui.fragments.dialog.NoVehicleAssignmentWarningDialog;
import com.briratro.reveal.driver.ui.login.controller.ILoginControllerFragment;
import com.briratro.reveal.driver.ui.login.controller.LoginController;
import com.briratro.reveal.driver.ui.login.controller.LoginControllerFragment;
import com.briratro.reveal.driver.ui.login.controller.LoginVehiclesController;
import com.briratro.reveal.driver.ui.nearby_vehicles.NearbyVehiclesFragment;
import com.briratro.reveal.driver.ui.views.SmallProgressWheel;
import com.briratro.reveal.driver.ui.views.VideoContainer;
import com.briratro.reveal.driver.util.AppUiUtils;
import com.briratro.reveal.driver.util.DateUtils;
import com.briratro.reveal.driver.util.Device;
import com.briratro.reveal.driver.util.DeviceToolBox;
import com.briratro.reveal.driver.util.event_logging.FirebaseEventLogger;
import com.briratro.reveal.driver.vehicles.NearByVehiclesFinder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telmera.mavi.network.MaviResponse;
import com.telmera.mavi.storage.MaviDataStore;
import com.telmera.mavi.ui.mavi.EolActivity;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends FragmentActivity implements
        LoginFragment.LoginActionListener,
        NearbyVehiclesFragment.NearbyVehiclesActionListener,
        LocationSettingsDialog.Callback,
        NoVehicleAssignmentWarningDialog.Callback,
        TermsAndConditionsFragment.OnTermsAcceptedListener,
        ForceUpgradeDialog.Callback,
        SmallProgressWheel.ProgressAnimationFinishedListener,
        LoginController.LoginControllerObserver,
        ForceLogoutDialog.ForceLogoutCallback,
        LoginVehiclesController.LoginVehiclesControllerObserver {

    /**
     * Used as the JSON field read from the launch "data" extra and also as the extra key under
     * which the stop id goes to MainActivity.
     */
    private static final String NAVIGATION_JOB_ID = "jobid";
    private static final String NAVIGATION_DATA = "data";
    public static final String TAG = "LoginActivity";
    /**
     * Passed to requestPermissions in getAssignedVehicle and matched in
     * onRequestPermissionsResult.
     */
    public static final int LOCATION_PERMISSION_REQUEST_CODE = 2222;
    /**
     * Progress tags are passed to smallProgressWheel.stopProgress and come back in
     * onProgressAnimationFinished, where they choose the follow-up action.
     */
    private static final String PROGRESS_CALLBACK_RESTORE_LOGIN = "PROGRESS_CALLBACK_RESTORE_LOGIN";
    private static final String PROGRESS_CALLBACK_SHOW_NEARBY_VEHICLES = "PROGRESS_CALLBACK_SHOW_NEARBY_VEHICLES";
    private static final String PROGRESS_CALLBACK_SHOW_TERMS = "PROGRESS_CALLBACK_SHOW_TERMS";
    private static final String PROGRESS_CALLBACK_SHOW_NO_LOCATION = "PROGRESS_CALLBACK_SHOW_NO_LOCATION";
    private static final String PROGRESS_CALLBACK_SHOW_LOCATION_NOT_ENABLED = "PROGRESS_CALLBACK_SHOW_LOCATION_NOT_ENABLED";
    private static final String PROGRESS_CALLBACK_FORCE_UPGRADE = "PROGRESS_CALLBACK_FORCE_UPGRADE";
    /**
     * Request codes for LocationSettingsDialog; onActivityResult uses them to decide whether to
     * resume the assigned-vehicle lookup or the nearby-vehicle search once the user returns.
     */
    private static final int LOCATION_REQUEST_CODE_ASSIGNED_VEHICLE = 1000;
    private static final int LOCATION_REQUEST_CODE_NEARBY_VEHICLES = 1001;
    /**
     * Last response handled by checkVersionInfo; expandViewClick forwards it, so it is null until
     * some response has been handled.
     */
    private MaviResponse maviResponse;
    private VideoContainer videoContainer;
    private LoginFragment loginFragment;
    private View termsAndConditionsContainer;
    private TermsAndConditionsFragment termsAndConditionsFragment;
    /**
     * Read from resources in onCreate and used as the animator duration, in milliseconds, both for
     * sliding the terms panel in and for sliding it out.
     */
    private long termsFragSlideTime;
    private NearbyVehiclesFragment nearbyVehiclesFragment;
    private FrameLayout nearbyVehiclesContainer;
    /**
     * Current step of the flow; onPause, onSaveInstanceState and onDestroy persist it, and
     * onCreate restores it.
     */
    private LoginState loginState;
    private SmallProgressWheel smallProgressWheel;
    private Device device;
    private BaseActivityDelegate baseActivityDelegate;
    private AppPreferences appPreferences;
    private PersistentPrefs persistentPrefs;
    private Driver driver;
    /**
     * False from onSaveInstanceState or onStop until the next onRestart, onResume or
     * onActivityResult; while false, transactions are parked instead of committed.
     */
    private boolean canCommitTransaction = false;
    /**
     * Holds parked transactions keyed by fragment tag; HashMap iteration order is unspecified, so
     * parked transactions are not committed in the order they were parked.
     */
    private final HashMap<String, FragmentTransaction> fragmentTransactions = new HashMap<>();
    /**
     * Set from the "FORCE_LOGOUT" launch extra; either this or the persisted flag makes onCreate
     * show the forced-logout dialog.
     */
    private boolean forceLogout = false;
    /**
     * Created in onCreate on the support fragment manager, unlike the UI fragments, which use the
     * platform manager; it does the login and vehicle work and reports back through the observer
     * methods implemented here.
     */
    private ILoginControllerFragment loginController;
    private IntentFilter maviResponseFilter = new IntentFilter("MAVI_RESPONSE");

    /**
     * Registered as not exported in onResume and unregistered in onPause, so responses are handled
     * only while the activity is resumed; intents without a parcelable "MAVI_RESPONSE_EXTRA" are
     * ignored.
     */
    private final BroadcastReceiver maviResponseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MaviResponse mResponse = null;
            if (intent.getParcelableExtra("MAVI_RESPONSE_EXTRA") != null) {
                mResponse = intent.getParcelableExtra("MAVI_RESPONSE_EXTRA");
            }
            if (mResponse != null) {
                checkVersionInfo(mResponse);
            }

        }
    };

    /**
     * The choice is stored per driver id, so driver must already be loaded. Accepting slides the
     * panel away, and the next step (vehicle lookup or home) starts when that animation ends.
     * Declining resets the step to LOGIN, so a later launch starts at the form, and then logs out
     * and finishes.
     */
    @Override
    public void onTermsAccepted(boolean accepted) {
        if (accepted) {
            persistentPrefs.acceptTerms(driver.getId(), true);
            hideTermsAndConditions();
        } else {
            persistentPrefs.acceptTerms(driver.getId(), false);
            loginState = LoginState.LOGIN;
            baseActivityDelegate.performLogoutAndFinish();
        }
    }

    /**
     * The wheel is shown before the controller call; the outcome comes back through
     * onLoginSuccess, onLoginFailure, onLoginUnauthorized or onAccountLocked.
     */
    @Override
    public void onLoginAction() {
        showProgress();
        loginController.doLogin(loginFragment.getUsername(), loginFragment.getPassword(), loginFragment.getSelectedRegion());
    }

    /**
     * Only the location request is handled. Only the first result is checked, which is COARSE
     * because getAssignedVehicle requests COARSE then FINE. An empty result array counts as a
     * denial. A grant goes to the nearby-vehicle list; a denial skips vehicle selection and opens
     * home.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showNearbyVehicles();
            } else {
                Log.e(TAG, "User Denied LOCATION permission.");
                FirebaseEventLogger.INSTANCE.locationPermissionWasDenied(TAG);
                openHomeScreen();
            }
        }
    }

    /**
     * Relies on driver having been set, which onLoginSuccess does before it calls
     * loginFragment.loginSuccess().
     */
    @Override
    public void onLoginProgressComplete() {
        doTermsCheck(driver);
    }

    @Override
    public void onLoginRestoreForm() {
        hideProgress(PROGRESS_CALLBACK_RESTORE_LOGIN);
    }

    /**
     * When the step is already NEARBY_VEHICLES, getAssignedVehicle leaves the wheel and the step
     * as they are and only re-runs the controller lookup.
     */
    @Override
    public void onNearbyVehiclesRetry() {
        getAssignedVehicle();
    }

    /**
     * Builds a local Vehicle from the chosen entry under the driver's account and saves it. It
     * then queues an assignment stamped with the current UTC time for upload and stores the
     * vehicle as the assigned one. The vehicle is saved before the assignment that refers to it is
     * built.
     */
    @Override
    public void onNearbyVehiclesContinue(NearbyVehicle nearbyVehicle) {
        FirebaseEventLogger.INSTANCE.clickContinueFromNearbyVehicleInLogin();
        final Vehicle vehicle = new Vehicle(nearbyVehicle, driver.getAccount());
        DBClientImpl.getInstance().saveDBEntity(vehicle);
        final Assignment assignment = new Assignment(driver.getAccount(), driver, vehicle, DateUtils.getCurrentDateTimeUtc());
        AssignmentSyncService.addAssignmentForUpload(assignment);
        appPreferences.saveAssignedVehicle(nearbyVehicle);
        openHomeScreen();
    }

    @Override
    public void onNearbyVehiclesSkip() {
        FirebaseEventLogger.INSTANCE.skipNearbyVehiclesFromLogin();
        openHomeScreen();
    }

    @Override
    public void onLocationSettingsDialogCancelled() {
        openHomeScreen();
    }

    /**
     * The failure is shown on whichever screen is up: the login form unless the nearby list is
     * showing.
     */
    @Override
    public void onVehiclesFailure() {
        if (loginState != LoginState.NEARBY_VEHICLES) {

            loginFragment.loginFailure();
        } else {
            nearbyVehiclesFragment.nearbyVehiclesFailure();
        }
    }

    @Override
    public void onOpenHomeScreen() {
        openHomeScreen();
    }

    @Override
    public void onShowNearbyVehicles() {
        showNearbyVehicles();
    }

    /**
     * The in-progress indicator is cleared before the empty result is shown; the same order is
     * used in the two callbacks below.
     */
    @Override
    public void onNoNearbyVehiclesFound() {
        nearbyVehiclesFragment.setInProgress(false);
        nearbyVehiclesFragment.noNearbyVehiclesFound();
    }

    @Override
    public void onDisplayNearbyVehicles(final Collection<NearbyVehicle> nearbyVehiclesToDisplay,
                                        final NearByVehiclesFinder.AutomaticallySelectedVehicleReason reason) {

        nearbyVehiclesFragment.setInProgress(false);
        nearbyVehiclesFragment.displayNearbyVehicles(nearbyVehiclesToDisplay, reason);
    }

    @Override
    public void onNearbyVehiclesFailure() {
        nearbyVehiclesFragment.setInProgress(false);
    }

    /**
     * Spins the wheel down; the SHOW_NO_LOCATION tag then sends the no-location message to the
     * login form or to the nearby list, depending on the step when the animation ends.
     */
    @Override
    public void onVehiclesLocationNotObtained() {
        hideProgress(PROGRESS_CALLBACK_SHOW_NO_LOCATION);
    }

    /**
     * During LOADING_VEHICLES the login form is removed and the settings dialog uses the
     * assigned-vehicle code. During NEARBY_VEHICLES the list shows its no-location state and the
     * dialog uses the nearby code. In any other step only the wheel is stopped. This tag has no
     * case in onProgressAnimationFinished, so its animation end only hides the wheel.
     */
    @Override
    public void onVehiclesLocationServicesDisabled() {
        hideProgress(PROGRESS_CALLBACK_SHOW_LOCATION_NOT_ENABLED);
        if (loginState == LoginState.LOADING_VEHICLES) {
            hideLoginFragment();
            LocationSettingsDialog.show(getFragmentManager(), LOCATION_REQUEST_CODE_ASSIGNED_VEHICLE);
        } else if (loginState == LoginState.NEARBY_VEHICLES) {
            nearbyVehiclesFragment.onNoLocation();
            LocationSettingsDialog.show(getFragmentManager(), LOCATION_REQUEST_CODE_NEARBY_VEHICLES);
        }
    }

    @Override
    public LoginState getLoginState() {
        return loginState;
    }

    /**
     * The tag's follow-up runs when the wheel reports its animation finished, not here.
     */
    private void hideProgress(final String tag) {
        smallProgressWheel.stopProgress(tag);
    }

    @Override
    public void onForceUpgradeDialogUpgradeClicked() {
        hideProgress(PROGRESS_CALLBACK_FORCE_UPGRADE);
        baseActivityDelegate.forceUpgrade();
    }

    /**
     * The wheel is hidden for every tag, including null. Only RESTORE_LOGIN, SHOW_TERMS and
     * SHOW_NO_LOCATION trigger more work. SHOW_NO_LOCATION reads loginState at this moment, so a
     * step change during the animation changes which screen gets the message.
     */
    @Override
    public void onProgressAnimationFinished(final String tag) {
        smallProgressWheel.setVisibility(View.GONE);
        if (tag != null) {
            switch (tag) {

                case PROGRESS_CALLBACK_RESTORE_LOGIN:
                    loginFragment.restoreLoginForm();
                    break;
                case PROGRESS_CALLBACK_SHOW_TERMS:
                    showTermsAndConditions();
                    break;
                case PROGRESS_CALLBACK_SHOW_NO_LOCATION:
                    if (loginState == LoginState.LOGIN) {
                        loginFragment.onNoLocation();
                    } else if (loginState == LoginState.LOADING_VEHICLES || loginState == LoginState.NEARBY_VEHICLES) {
                        nearbyVehiclesFragment.onNoLocation();
                    }
                    break;
            }
        }
    }

    /**
     * Loads the authenticated driver's record for the later steps, then stores the login time and
     * the region picked on the form under the driver id. The region key is logged with the device
     * locale (for example "en_US") only when the system locale list has a first entry.
     */
    @Override
    public void onLoginSuccess() {
        driver = DBClientImpl.getInstance().getDriver(AppPreferences.get().getAuthenticatedDriver().getDriverId());
        loginFragment.loginSuccess();
        AppPreferences.get().setLoginTime();
        PersistentPrefs.get().saveDriverRegion(AppPreferences.get().getAuthenticatedDriver().getDriverId(), getDriverRegion());
        FirebaseEventLogger.INSTANCE.successfulLogin();
        //geographic information
        Locale locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
        if (locale != null) {
            FirebaseEventLogger.INSTANCE.recordRegionMapping(loginFragment.getSelectedRegion().getKey(), locale.toString());
        }
    }

    @Override
    public void onLoginFailure() {
        loginFragment.loginFailure();
    }

    /**
     * Clears the persisted force-logout flag so that the next onCreate does not show the
     * forced-logout dialog, then marks the form unauthorized.
     */
    @Override
    public void onLoginUnauthorized() {
        persistentPrefs.updateForceLogoutFlag(false);
        loginFragment.loginUnauthorized();
    }

    /**
     * Same flag reset as onLoginUnauthorized, then shows the locked-account state on the form.
     */
    @Override
    public void onAccountLocked() {
        persistentPrefs.updateForceLogoutFlag(false);
        loginFragment.accountLocked();
    }

    /**
     * Read from the form's current selection, not from stored data.
     */
    @Override
    public Region getDriverRegion() {
        return loginFragment.getSelectedRegion();
    }

    /**
     * Back from stopped: commits are allowed again, and any transactions parked while stopped are
     * committed now.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        canCommitTransaction = true;
        commitTransactions();
    }

    /**
     * Commits are re-enabled here because this result can arrive before onResume. On the nearby
     * path the fragment is re-attached; only when that commit goes through immediately are pending
     * transactions executed so showProgress finds a live view. The search starts even if the
     * attach was parked. If location services are still off, both paths give up and open home.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        canCommitTransaction = true;
        if (requestCode == LOCATION_REQUEST_CODE_NEARBY_VEHICLES) {
            if (device.locationServicesEnabled()) {
                nearbyVehiclesFragment.setInProgress(true);
                FragmentTransaction transaction = getFragmentManager().beginTransaction().attach(nearbyVehiclesFragment);
                if (handleFragmentTransaction(NearbyVehiclesFragment.TAG, transaction)) {
                    getFragmentManager().executePendingTransactions();
                    nearbyVehiclesFragment.showProgress();
                }
                getNearbyVehicles();
            } else {
                openHomeScreen();
            }
        } else if (requestCode == LOCATION_REQUEST_CODE_ASSIGNED_VEHICLE) {
            if (device.locationServicesEnabled()) {
                getAssignedVehicle();
            } else {
                openHomeScreen();
            }
        }
    }


    /**
     * The controller fragment is created first because onCreate's later steps query it. A stored
     * HOME step jumps to MainActivity before any layout is set. Otherwise the layout is built and
     * the switch resumes the stored step.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loginController = LoginControllerFragment.create(getSupportFragmentManager());

        canCommitTransaction = true;
        baseActivityDelegate = new BaseActivityDelegate(this);
        appPreferences = AppPreferences.get();
        device = DeviceToolBox.createDeviceToolBox(this);
        loginState = appPreferences.getLoginState();

        // The driver record is loaded only when preferences hold an authenticated driver. The REST
        // client is created with the region's security URL only if it is not yet initialised and
        // that record exists.
        if (appPreferences.getAuthenticatedDriver() != null) {
            driver = DBClientImpl.getInstance().getDriver(appPreferences.getAuthenticatedDriver().getDriverId());
            if (driver != null) {
                FirebaseCrashlytics.getInstance().setUserId(String.valueOf(driver.getId()));
            }

            if (!RestClient.isInitialised() && (driver != null)) {
                final Region regionData = RegionData.forDriver(appPreferences.getAuthenticatedDriver());
                RestClient.create(regionData.getApiSecurityURLString());
            }
        }

        persistentPrefs = PersistentPrefs.get();

        // Returns before setContentView, so the view and fragment fields stay null on this path;
        // hideNearbyVehiclesFragment null-checks its fragment for this reason.
        if (loginState == LoginState.HOME) {
            openHomeScreen();
            return;
        }

        if (getIntent().getExtras() != null) {
            forceLogout = getIntent().getExtras().getBoolean("FORCE_LOGOUT", false);
        }
        // The persisted flag is cleared right after the dialog is shown, so the dialog appears
        // once per flag set.
        if (persistentPrefs.isForceLogout() || forceLogout) {
            ForceLogoutDialog.show(getSupportFragmentManager());
            persistentPrefs.updateForceLogoutFlag(false);
        }


        setContentView(R.layout.activity_login);
        smallProgressWheel = findViewById(R.id.spinner_loading);
        smallProgressWheel.setVisibility(View.GONE);
        smallProgressWheel.setProgressAnimationFinishedListener(this);

        nearbyVehiclesContainer = findViewById(R.id.nearby_vehicles_container);

        termsAndConditionsContainer = findViewById(R.id.terms_container);
        // The terms, login and nearby fragments come from factory methods on the platform fragment
        // manager; every transaction in this class runs on that manager.
        termsAndConditionsFragment = TermsAndConditionsFragment.create(getFragmentManager());
        termsFragSlideTime = getResources().getInteger(R.integer.terms_frag_slide_anim_time);

        loginFragment = LoginFragment.create(getFragmentManager());
        nearbyVehiclesFragment = NearbyVehiclesFragment.create(getFragmentManager());

        Logger.d("LOGIN STATE %s", loginState.name());

        // TERMS_AND_CONDITIONS needs driver to be non-null because doTermsCheck reads its id. The
        // default branch falls back to the form for any other stored value.
        switch (loginState) {
            case LOGIN:
                showLoginForm();
                break;
            case TERMS_AND_CONDITIONS:
                hideLoginFragment();
                doTermsCheck(driver);
                break;
            case LOADING_VEHICLES:
                hideLoginFragment();
                getAssignedVehicle();
                break;
            case NEARBY_VEHICLES:
                hideLoginFragment();
                showNearbyVehicles();
                break;
            default:
                showLoginForm();
                break;
        }

        // The background video loops; onResume plays it and onPause stops it.
        videoContainer = findViewById(R.id.video);
        videoContainer.setVideoUri(Uri.parse("android.resource://" + getPackageName() + "/2131755009"));
        videoContainer.setLooping(true);

        // The container height comes from AppUiUtils rather than from the layout.
        setNearbyVehiclesContainerHeight();
    }


    /**
     * Saving the step here as well as in onPause keeps the last transition, such as HOME from
     * openHomeScreen, for the next onCreate.
     */
    @Override
    protected void onDestroy() {
        appPreferences.saveLoginState(loginState);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        baseActivityDelegate.onPause();
        appPreferences.saveLoginState(loginState);

        if (videoContainer != null && videoContainer.isPlaying()) {
            videoContainer.stop();
        }

        // Pairs with the registration in onResume; each pause unregisters exactly what the
        // previous resume registered.
        unregisterReceiver(maviResponseReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        baseActivityDelegate.onResume();

        if (videoContainer != null && !videoContainer.isPlaying()) {
            videoContainer.play();
        }
        canCommitTransaction = true;
        commitTransactions();
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering to this receiver.
        ContextCompat.registerReceiver(this, (maviResponseReceiver), maviResponseFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A commit after the state has been saved throws IllegalStateException, so transactions
        // are parked from this point on.
        canCommitTransaction = false;
        appPreferences.saveLoginState(loginState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After onStop, commits are parked rather than run, because committing after the state is
        // saved throws IllegalStateException. onCreate, onRestart, onResume and onActivityResult
        // turn commits back on.
        canCommitTransaction = false;
    }

    /**
     * Slides the panel from 0 down to the content height with an accelerating curve; if the
     * content has not been measured, the height is 0 and the panel does not move. When the slide
     * ends, the panel is hidden, the fragment is removed, and the flow continues the same way as
     * an already-accepted terms check.
     */
    private void hideTermsAndConditions() {
        //Drop the terms and accept screen off the bottom of the screen
        final View container = findViewById(android.R.id.content);
        ObjectAnimator termsHideAnim = ObjectAnimator.ofFloat(termsAndConditionsContainer, View.TRANSLATION_Y, 0, container.getMeasuredHeight());
        termsHideAnim.setInterpolator(new AccelerateInterpolator(1.1f));
        termsHideAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                termsAndConditionsContainer.setVisibility(View.INVISIBLE);
                FragmentTransaction transaction = getFragmentManager().beginTransaction().remove(termsAndConditionsFragment);
                handleFragmentTransaction(TermsAndConditionsFragment.TAG, transaction);
                if (loginController.isVehicleFeatureEnabled()) {
                    getAssignedVehicle();
                } else {
                    openHomeScreen();
                }
            }
        });
        termsHideAnim.setDuration(termsFragSlideTime);
        termsHideAnim.start();
    }


    //================================================================================
    // Login
    //================================================================================

    private void getAssignedVehicle() {


        //Check Location Permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Both COARSE and FINE must be granted before the lookup runs.
            Log.d(TAG, "LOCATION permission Is granted.");

            // Outside NEARBY_VEHICLES this shows the wheel if it is not already visible, moves to
            // LOADING_VEHICLES and cancels any running assigned-vehicle task so that only one
            // runs. In NEARBY_VEHICLES (a retry from the list) the step and wheel are left
            // unchanged.
            if (loginState != LoginState.NEARBY_VEHICLES) {
                if (!isProgressShowing()) {
                    showProgress();
                }
                loginState = LoginState.LOADING_VEHICLES;
                nearbyVehiclesFragment.setInProgress(true);
                if (loginController.isAssignedVehicleRunning()) {
                    loginController.cancelVehicleTasks();
                }
            }

            // Results arrive through the vehicle-controller observer methods implemented in this
            // class.
            loginController.getAssignedVehicle(LoginActivity.this, true);
        } else { //if Permission Is not Granted
            Log.e(TAG, "LOCATION permission Is not granted.");
            // A rationale flag means the user has denied before, so the flow opens home instead of
            // asking again. Otherwise the system prompt is shown, and its answer arrives in
            // onRequestPermissionsResult.
            if (ActivityCompat.shouldShowRequestPermissionRationale(LoginActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(LoginActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Log.e(TAG, "User Already Denied LOCATION permission.");
                FirebaseEventLogger.INSTANCE.locationPermissionWasDenied(TAG);
                openHomeScreen();

            } else {
                // Request the location permissions
                ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
            }
        }
    }


    /**
     * startProgress is paired with stopProgress(tag) in hideProgress; isProgressShowing relies on
     * the visibility set here.
     */
    private void showProgress() {
        smallProgressWheel.setVisibility(View.VISIBLE);
        smallProgressWheel.startProgress(true);
    }

    /**
     * The step is set first so that a restart resumes at the terms check. If the terms are already
     * accepted, the flow goes on to vehicles or home. If not, a visible wheel is spun down with
     * the SHOW_TERMS tag so that the panel appears after the animation; otherwise the panel is
     * shown at once.
     */
    private void doTermsCheck(final Driver driver) {
        loginState = LoginState.TERMS_AND_CONDITIONS;

        if (persistentPrefs.areTermsAccepted(driver.getId())) {
            if (loginController.isVehicleFeatureEnabled()) {
                getAssignedVehicle();
            } else {
                openHomeScreen();
            }
        } else {
            if (isProgressShowing()) {
                hideProgress(PROGRESS_CALLBACK_SHOW_TERMS);
            } else {
                showTermsAndConditions();
            }

        }
    }


    /**
     * A zero-duration animator parks the panel at the content height, below the visible area,
     * before the fragment is attached, so the panel never shows at its layout position. It then
     * slides up to 0 with a decelerating curve and becomes visible when the slide starts.
     */
    private void showTermsAndConditions() {

        View container = findViewById(android.R.id.content);
        //Set the Y position to the bottom of the screen
        ObjectAnimator termsDisplayAnim = ObjectAnimator.ofFloat(termsAndConditionsContainer, View.TRANSLATION_Y, container.getMeasuredHeight(), container.getMeasuredHeight());
        termsDisplayAnim.setDuration(0);
        termsDisplayAnim.start();
        //attach the fragment
        FragmentTransaction transaction = getFragmentManager().beginTransaction().replace(termsAndConditionsContainer.getId(), termsAndConditionsFragment, TermsAndConditionsFragment.TAG);
        handleFragmentTransaction(TermsAndConditionsFragment.TAG, transaction);

        //show section and raise to top of the screen
        ObjectAnimator termsShowAnimation = ObjectAnimator.ofFloat(termsAndConditionsContainer, View.TRANSLATION_Y, container.getMeasuredHeight(), 0);
        termsShowAnimation.setInterpolator(new DecelerateInterpolator(1.1f));
        termsShowAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                termsAndConditionsContainer.setVisibility(View.VISIBLE);
            }
        });
        termsShowAnimation.setDuration(termsFragSlideTime);
        termsShowAnimation.start();

    }


    /**
     * The wheel's visibility is the only record of whether progress is showing.
     */
    private boolean isProgressShowing() {
        return smallProgressWheel.getVisibility() == View.VISIBLE;
    }

    /**
     * Removes the nearby list, sets HOME so that the saved step sends the next launch straight to
     * MainActivity, and stops the controller's vehicle tasks. MainActivity receives the stop id
     * and the cached version response, and this activity then finishes.
     */
    private void openHomeScreen() {
        hideNearbyVehiclesFragment();
        loginState = LoginState.HOME;
        loginController.cancelVehicleTasks();
        final Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        intent.putExtra(NAVIGATION_JOB_ID, getStopId());
        intent.putExtra("MAVI_RESPONSE", MaviController.getCachedResponse(getApplicationContext()));
        startActivity(intent);
        finish();
    }

    /**
     * Returns 0 when there is no launch intent, no "data" extra, unparsable JSON, or no "jobid"
     * field, because optLong defaults to 0. For example, data {"jobid": 42} gives 42.
     */
    private long getStopId() {
        final Intent launchIntent = getIntent();
        long stopId = 0;

        if (launchIntent != null) {

            String data = launchIntent.getStringExtra(NAVIGATION_DATA);

            if (data != null) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonObject != null) {
                    stopId = jsonObject.optLong(NAVIGATION_JOB_ID);
                }
            }


        }

        return stopId;
    }

    //================================================================================
    // Nearby Vehicles
    //================================================================================

    private void getNearbyVehicles() {
        loginController.getNearbyVehicles(this);
    }

    /**
     * The SHOW_NEARBY_VEHICLES tag has no case in onProgressAnimationFinished, so its spin-down
     * only hides the wheel while the list fragment slides in.
     */
    private void showNearbyVehicles() {
        loginState = LoginState.NEARBY_VEHICLES;

        if (isProgressShowing()) {
            hideProgress(PROGRESS_CALLBACK_SHOW_NEARBY_VEHICLES);
        }
        showNearbyVehiclesFragment();

    }

    /**
     * On first show, the fragment is added with slide animations for enter, exit, pop-enter and
     * pop-exit, marked in progress, and the search is started even if the add was parked. If the
     * fragment is already added, its indicator is synced with whether the controller's search is
     * still running.
     */
    private void showNearbyVehiclesFragment() {
        if (!nearbyVehiclesFragment.isAdded()) {
            nearbyVehiclesFragment.setInProgress(true);
            FragmentTransaction transaction = getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.slide_up_animator, R.animator.slide_down_animator, R.animator.slide_up_animator, R.animator.slide_down_animator)
                    .add(R.id.nearby_vehicles_container, nearbyVehiclesFragment, NearbyVehiclesFragment.TAG);
            handleFragmentTransaction(NearbyVehiclesFragment.TAG, transaction);
            getNearbyVehicles();
        } else {
            nearbyVehiclesFragment.setInProgress(loginController.isNearbyVehiclesRunning());
        }
    }

    /**
     * The null check covers openHomeScreen being called from onCreate before the fragments are
     * created.
     */
    private void hideNearbyVehiclesFragment() {
        if (nearbyVehiclesFragment != null && nearbyVehiclesFragment.isAdded()) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction().remove(nearbyVehiclesFragment);
            handleFragmentTransaction(NearbyVehiclesFragment.TAG, transaction);
        }
    }

    //================================================================================
    // Login Fragment
    //================================================================================

    private void hideLoginFragment() {
        // Removal is skipped when the form is not added, so calling this repeatedly from the
        // resume branches in onCreate is harmless.
        if (loginFragment.isAdded()) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction().remove(loginFragment);
            handleFragmentTransaction(LoginFragment.TAG, transaction);
        }
    }

    private boolean isLoginInProgress() {
        return loginController.isLoginInProgress();
    }

    /**
     * If the controller is still logging in, the wheel is shown again and the form is told, so the
     * form reflects a login that is still in flight. The form is placed with replace only when it
     * is not already added.
     */
    private void showLoginForm() {
        if (isLoginInProgress()) {
            showProgress();

        }
        loginFragment.setLoginInProgress(isLoginInProgress());

        if (!loginFragment.isAdded()) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction().replace(R.id.login_container, loginFragment, LoginFragment.TAG);
            handleFragmentTransaction(LoginFragment.TAG, transaction);
        }
    }


    private void setNearbyVehiclesContainerHeight() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) nearbyVehiclesContainer.getLayoutParams();
        params.height = AppUiUtils.getNearbyVehiclesContainerHeight(this);
        nearbyVehiclesContainer.setLayoutParams(params);
    }

    /**
     * Every parked transaction is committed before the map is cleared; the commits run in the
     * map's unspecified order.
     */
    private void commitTransactions() {
        for (Map.Entry<String, FragmentTransaction> entry : fragmentTransactions.entrySet()) {
            entry.getValue().commit();
        }
        fragmentTransactions.clear();
    }

    /**
     * Commits at once while commits are allowed; otherwise parks the transaction under its
     * fragment tag until onRestart or onResume. A later transaction with the same tag replaces the
     * parked one, so at most one waits per fragment. Returns false when the transaction was parked
     * or its commit failed.
     */
    private boolean handleFragmentTransaction(final String tag, final FragmentTransaction transaction) {
        // A transaction whose commit throws is logged and not parked again, so it is dropped.
        boolean committed = false;
        if (canCommitTransaction) {
            try {
                transaction.commit();
                committed = true;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                committed = false;
            }
        } else {
            fragmentTransactions.put(tag, transaction);
        }
        return committed;
    }

    @Override
    public void onNoVehicleConnectionWarningDialogOK() {
        openHomeScreen();
    }

    /**
     * After the login step, this resets to LOGIN, removes the list, spins the wheel down so that
     * the form is restored, logs out and shows the forced-logout dialog, clearing the persisted
     * flag so that the next onCreate does not show it again. At the LOGIN step it only marks the
     * form unauthorized.
     */
    public void logout() {
        if (loginState != LoginState.LOGIN) {
            loginState = LoginState.LOGIN;
            hideNearbyVehiclesFragment();
            hideProgress(PROGRESS_CALLBACK_RESTORE_LOGIN);
            baseActivityDelegate.performLogout();
            ForceLogoutDialog.show(getSupportFragmentManager());
            persistentPrefs.updateForceLogoutFlag(false);
        } else {
            onLoginUnauthorized();
        }
    }

    /**
     * Like logout, but it also clears the password and restores the form immediately, and shows no
     * dialog. At the LOGIN step it falls through to the locked-account display.
     */
    public void logoutWithAccountLocked() {
        if (loginState != LoginState.LOGIN) {
            loginState = LoginState.LOGIN;
            hideNearbyVehiclesFragment();
            hideProgress(PROGRESS_CALLBACK_RESTORE_LOGIN);
            loginFragment.clearPassword();
            loginFragment.restoreLoginForm();
            baseActivityDelegate.performLogout();
        } else {
            onAccountLocked();
        }
    }

    /**
     * Stores the response for expandViewClick, then acts on its status. Statuses outside 1 to 5
     * leave the controls and banner as they are. Only status 4 disables the controls and shows the
     * banner; every other handled status enables the controls and hides it.
     */
    private void checkVersionInfo(final MaviResponse mResponse) {

        maviResponse = mResponse;
        switch (mResponse.getStatus()) {

            // Only re-enable the login controls.
            case 1:
                enableLoginControls();
                break;

            // New version available.
            case 2:
                enableLoginControls();
                MaviController.showNewVersionActivity(getApplicationContext(), mResponse);
                break;

            // Near end of life.
            case 3:
                enableLoginControls();
                MaviController.showNearEolActivity(getApplicationContext(), mResponse);
                break;

            // End of life: login is blocked.
            case 4:
                disableLoginControls();
                MaviController.showEolActivity(getApplicationContext(), mResponse);
                break;

            // Offline.
            case 5:
                enableLoginControls();
                MaviController.showOfflineActivity(getApplicationContext(), mResponse);
                break;

        }

    }

    /**
     * Takes a View so that it fits a layout onClick handler. It forwards the last stored response,
     * which is null if none has been handled yet.
     */
    public void expandViewClick(final View view) {
        final Intent intent = new Intent(this, EolActivity.class);
        intent.putExtra("MAVI_RESPONSE_EXTRA", maviResponse);
        startActivity(intent);
    }

    /**
     * Each form view is null-checked because the fragment's views may not exist yet; the banner is
     * looked up in the activity layout.
     */
    private void disableLoginControls() {
        if (loginFragment.getUsernameEditText() != null) {
            loginFragment.getUsernameEditText().setEnabled(false);
        }
        if (loginFragment.getPasswordEditText() != null) {
            loginFragment.getPasswordEditText().setEnabled(false);
        }
        if (loginFragment.getSubmitButton() != null) {
            loginFragment.getSubmitButton().setEnabled(false);
        }
        findViewById(R.id.eolBanner).setVisibility(View.VISIBLE);
    }

    private void enableLoginControls() {
        if (loginFragment.getUsernameEditText() != null) {
            loginFragment.getUsernameEditText().setEnabled(true);
        }
        if (loginFragment.getPasswordEditText() != null) {
            loginFragment.getPasswordEditText().setEnabled(true);
        }
        if (loginFragment.getSubmitButton() != null) {
            loginFragment.getSubmitButton().setEnabled(true);
        }
        findViewById(R.id.eolBanner).setVisibility(View.GONE);
    }

    /**
     * Runs once the login form's view exists, so that the controls can be toggled. It starts a
     * fresh version check and meanwhile applies the response passed in the launch intent, or else
     * the stored one. A response that later reaches the receiver is applied the same way.
     */
    @Override
    public void onCreatedView() {
        MaviClient mc = new MaviClient();
        mc.callMavi(LoginActivity.this);
        if (getIntent().hasExtra("MAVI_RESPONSE")) {
            checkVersionInfo((MaviResponse) getIntent().getParcelableExtra("MAVI_RESPONSE"));
        } else {
            checkVersionInfo(MaviDataStore.getVersionInfo(getApplicationContext()));
        }
    }

    @Override
    public void onForceLogoutDialogOK() {
        //do nothing!
    }
}
