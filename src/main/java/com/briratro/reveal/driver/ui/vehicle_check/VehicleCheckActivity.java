/*
 * Runs a full-window vehicle check in which the driver picks a nearby vehicle. When that vehicle
 * differs from the stored assigned one, the driver also picks a backdated start time or journey
 * before an assignment is saved and queued for upload. The vehicle list comes from the launching
 * intent, or from a new one through onNewIntent, and is shown in a nearby-vehicles fragment; later
 * lists come from a VehicleCheckController through the observer callbacks. vehicleCheckState and
 * selectedVehicle record which step is on screen and are written to the saved instance state, so
 * onCreate can rebuild that step after recreation. Each exit path ends in finishVehicleCheck,
 * which shrinks the overlay icon, pops the fragments and finishes after one sliding duration.
 */
package com.briratro.reveal.driver.ui.vehicle_check;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.data.db.DBClientImpl;
import com.briratro.reveal.driver.data.db.model.Assignment;
import com.briratro.reveal.driver.data.db.model.Driver;
import com.briratro.reveal.driver.data.db.model.NearbyVehicle;
import com.briratro.reveal.driver.data.db.model.NearbyVehicleJourney;
import com.briratro.reveal.driver.data.db.model.Vehicle;
import com.briratro.reveal.driver.data.db.model.types.ObjectRowState;
import com.briratro.reveal.driver.eventbus.vehicle.location.LocationNotObtainedEvent;
import com.briratro.reveal.driver.eventbus.vehicle.location.LocationServicesDisabledEvent;
import com.briratro.reveal.driver.preferences.AppPreferences;
import com.briratro.reveal.driver.services.synchronization.assignment.AssignmentSyncService;
import com.briratro.reveal.driver.ui.BaseActivityDelegate;
import com.briratro.reveal.driver.ui.fragments.dialog.ForceLogoutDialog;
import com.briratro.reveal.driver.ui.fragments.dialog.ForceUpgradeDialog;
import com.briratro.reveal.driver.ui.fragments.dialog.LocationSettingsDialog;
import com.briratro.reveal.driver.ui.fragments.dialog.NoVehicleAssignmentWarningDialog;
import com.briratro.reveal.driver.ui.nearby_vehicles.BackdatingAssignmentFragment;
import com.briratro.reveal.driver.ui.nearby_vehicles.DateTimeFragment;
import com.briratro.reveal.driver.ui.nearby_vehicles.JourneyDetailsFragment;
import com.briratro.reveal.driver.ui.nearby_vehicles.NearbyVehiclesFragment;
import com.briratro.reveal.driver.util.AppUiUtils;
import com.briratro.reveal.driver.util.DateUtils;
import com.briratro.reveal.driver.util.Device;
import com.briratro.reveal.driver.util.DeviceToolBox;
import com.briratro.reveal.driver.vehicles.FoundVehicleType;
import com.briratro.reveal.driver.vehicles.NearByVehiclesFinder;
import com.briratro.reveal.driver.vehicles.VehicleCheckController;

import java.util.ArrayList;
import java.util.Collection;

import org.joda.time.DateTime;

/**
 * Implements the listener interfaces of the controller, dialogs and fragments it hosts, so every
 * button or result in them is routed back into the methods below.
 */
public class VehicleCheckActivity extends FragmentActivity implements
        NearbyVehiclesFragment.NearbyVehiclesActionListener,
        VehicleCheckController.VehicleCheckObserver,
        ForceUpgradeDialog.Callback,
        ForceLogoutDialog.ForceLogoutCallback,
        NoVehicleAssignmentWarningDialog.Callback,
        LocationSettingsDialog.Callback, DateTimeFragment.DateTimeActionListener,
        JourneyDetailsFragment.JourneyDetailsActionListener,
        BackdatingAssignmentFragment.OnBackdatingInteractionListener {

    public static final String TAG = "VehicleCheckActivity";
    /**
     * Intent extra keys read both in onCreate on a fresh start and in refreshVehicles after
     * onNewIntent.
     */
    public static final String BUNDLE_SELECTED_VEHICLE_REASON = "Bundle.SELECTED_VEHICLE_REASON";
    public static final String BUNDLE_VEHICLES_EXTRA = "Bundle.Extra.VEHICLES_EXTRA";
    /**
     * Keys for the saved instance state; onCreate reads them back only when savedInstanceState is
     * non-null.
     */
    private static final String BUNDLE_VEHICLE_CHECK_STATE = "Bundle.VEHICLE_CHECK_STATE";
    private static final String BUNDLE_SELECTED_VEHICLE = "Bundle.SELECTED_VEHICLE";

    /**
     * The icon widens to 103% of its width in the X phases; GROW_TO_Y of 1.0 means the Y phase
     * ends at full height.
     */
    private static final float GROW_TO_X = 1.03f;
    private static final float GROW_TO_Y = 1.0f;
    /**
     * Share of the sliding duration spent on the Y phase; the remaining 40% is split into two
     * equal segments.
     */
    private static final float Y_ANIM_DURATION_RATIO = 0.6f;
    /**
     * Height grows from 10% to full with the pivot at the horizontal centre and bottom edge, so
     * the icon rises from its base.
     */
    private static final ScaleAnimation GROW_Y_ANIMATION =
            new ScaleAnimation(1.0f, 1.0f, 0.1f, GROW_TO_Y, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 1.0f);
    /**
     * Collapses the height to zero toward the bottom edge.
     */
    private static final ScaleAnimation SHRINK_Y_ANIMATION =
            new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 1.0f);
    /**
     * Width bulges to GROW_TO_X and back around the horizontal centre.
     */
    private static final ScaleAnimation GROW_X_ANIMATION =
            new ScaleAnimation(1.0f, GROW_TO_X, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 1.0f);
    private static final ScaleAnimation SHRINK_X_ANIMATION =
            new ScaleAnimation(GROW_TO_X, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 1.0f);
    /**
     * Both axes bulge and return together, pivoting on the bottom centre.
     */
    private static final ScaleAnimation GROW_XY_ANIMATION =
            new ScaleAnimation(1.0f, GROW_TO_X, 1.0f, GROW_TO_X, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 1.0f);
    private static final ScaleAnimation SHRINK_XY_ANIMATION =
            new ScaleAnimation(GROW_TO_X, 1.0f, GROW_TO_X, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 1.0f);

    /**
     * Request codes handed to LocationSettingsDialog and matched in onActivityResult to pick which
     * lookup to retry.
     */
    private static final int LOCATION_REQUEST_CODE_ASSIGNED_VEHICLE = 1000;
    private static final int LOCATION_REQUEST_CODE_NEARBY_VEHICLES = 1001;

    private FrameLayout vehicleCheckContainer;
    private ImageView iconImageView;
    private AppPreferences appPreferences;
    private Driver driver;
    private TextView overlayMessageTextView;

    private NearbyVehiclesFragment nearbyVehiclesFragment;
    private BackdatingAssignmentFragment backdatingAssignmentFragment;
    private VehicleCheckController vehicleCheckController;

    /**
     * True from onCreate, onRestart and onActivityResult; false after onStop. While false,
     * handleFragmentTransaction queues transactions instead of committing them.
     */
    private boolean canCommitTransaction = false;

    /**
     * Transactions held back while commits are blocked, committed in order by commitTransactions.
     */
    private Collection<FragmentTransaction> fragmentTransactions = new ArrayList<>();

    /**
     * Step on screen; starts at the list step. onShowVehicles sets it to null when the found type
     * is not nearby vehicles, and on restore a null state rebuilds neither fragment.
     */
    private VehicleCheckState vehicleCheckState = VehicleCheckState.NEARBY_VEHICLES;
    /**
     * Runs the delayed finish() posted by finishVehicleCheck.
     */
    private Handler handler = new Handler();
    /**
     * Set by onNearbyVehiclesContinue and cleared by onNearbyVehiclesSkip. onDone and
     * runGetJourneyDetails read it, and it is parcelled into the saved state so the backdating
     * step still has it after recreation.
     */
    private NearbyVehicle selectedVehicle = null;

    private Device device;
    private BaseActivityDelegate baseActivityDelegate;

    /**
     * Upgrade choice from the force-upgrade dialog is handed to the shared delegate.
     */
    @Override
    public void onForceUpgradeDialogUpgradeClicked() {
        baseActivityDelegate.forceUpgrade();
    }

    @Override
    public void onVehicleListEmpty() {
        nearbyVehiclesFragment.noNearbyVehiclesFound();
    }

    /**
     * When the list fragment is already attached, it shows the new list and reason in place.
     * Otherwise the list is stored on the fragment for display once attached, and the fragment is
     * added with the icon animation.
     */
    @Override
    public void onShowVehicles(Collection<NearbyVehicle> nearbyVehicles, NearByVehiclesFinder.AutomaticallySelectedVehicleReason reason) {
        nearbyVehiclesFragment.setInProgress(false);
        if (nearbyVehiclesFragment.isAdded()) {
            nearbyVehiclesFragment.displayNearbyVehicles(nearbyVehicles, reason);
        } else {
            nearbyVehiclesFragment.setVehiclesToDisplay(nearbyVehicles);
            growIconAnimation();
            showNearbyVehiclesFragment(nearbyVehiclesFragment);
        }
        // The list step is kept only when the controller reports nearby vehicles as the found
        // type; any other type leaves the state null.
        vehicleCheckState = vehicleCheckController.getFoundVehicleType() == FoundVehicleType.NEARBY_VEHICLES ? VehicleCheckState.NEARBY_VEHICLES : null;
    }

    /**
     * An unauthorized response logs the driver out and closes the screen through the delegate.
     */
    @Override
    public void onUnauthorized() {
        baseActivityDelegate.performLogoutAndFinish();
    }

    @Override
    public void onVehicleCheckFinished() {
        finishVehicleCheck();
    }

    /**
     * Any non-null event opens the location settings dialog. The nearby request code makes
     * onActivityResult retry the nearby search.
     */
    public void onEvent(LocationServicesDisabledEvent event) {
        if (event != null) {
            LocationSettingsDialog.show(getFragmentManager(), LOCATION_REQUEST_CODE_NEARBY_VEHICLES);
        }
    }

    /**
     * A null event is ignored. A missing location matters only for the nearby search, where the
     * fragment is told to show its no-location state; the assigned-vehicle type and any other type
     * are ignored.
     */
    public void onEvent(LocationNotObtainedEvent event) {
        if (event == null) {
            return;
        }
        if (event.getFoundVehicleType() == FoundVehicleType.ASSIGNED_VEHICLE) {
            return;
        } else {
            if (event.getFoundVehicleType() == FoundVehicleType.NEARBY_VEHICLES) {
                nearbyVehiclesFragment.onNoLocation();
            }
        }
    }

    /**
     * Cancelling the settings dialog ends the check only when no assigned vehicle is stored in
     * preferences; otherwise the screen stays open.
     */
    @Override
    public void onLocationSettingsDialogCancelled() {
        if (!hasAssignedVehicle()) {
            finishVehicleCheck();
        }
    }

    /**
     * Retry restarts the lookup through the controller's getAssignedVehicle.
     */
    @Override
    public void onNearbyVehiclesRetry() {
        vehicleCheckController.getAssignedVehicle();
    }

    /**
     * Picking the stored assigned vehicle again saves an assignment starting now, in UTC, and ends
     * the check. Any other pick moves to the backdating step. Either way the selection is kept for
     * onDone and for the saved state.
     */
    @Override
    public void onNearbyVehiclesContinue(NearbyVehicle selectedVehicle) {
        // Vehicles match when their ids compare equal with compareTo. A null stored vehicle means
        // no match, so the backdating step follows.
        final boolean isSameVehicleSelected = appPreferences.getAssignedVehicle() != null && appPreferences.getAssignedVehicle().getId().compareTo(selectedVehicle.getId()) == 0;
        if (isSameVehicleSelected) {
            addAssignment(selectedVehicle, DateUtils.getCurrentDateTimeUtc());
            finishVehicleCheck();
        } else {
            vehicleCheckState = VehicleCheckState.ASSIGNMENT_DATE;
            backdatingAssignmentFragment = BackdatingAssignmentFragment.create(getFragmentManager(), selectedVehicle);
            showBackdatingAssignmentFragment(backdatingAssignmentFragment);
        }
        this.selectedVehicle = selectedVehicle;
    }

    /**
     * Clearing the selection keeps it out of the saved state; no assignment is written before
     * finishing.
     */
    @Override
    public void onNearbyVehiclesSkip() {
        selectedVehicle = null;
        finishVehicleCheck();
    }

    /**
     * Commits were blocked after onStop; reopening allows them again and flushes any transactions
     * queued while stopped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        canCommitTransaction = true;
        commitTransactions();
    }

    /**
     * Commits are re-enabled first, because this can run before onRestart and the retried lookup
     * may lead to fragment changes. In both branches the check ends if location services are still
     * off after the settings screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        canCommitTransaction = true;
        if (requestCode == LOCATION_REQUEST_CODE_NEARBY_VEHICLES) {
            if (device.locationServicesEnabled()) {
                vehicleCheckController.getNearbyVehicles();
            } else {
                finishVehicleCheck();
            }
        } else if (requestCode == LOCATION_REQUEST_CODE_ASSIGNED_VEHICLE) {
            if (device.locationServicesEnabled()) {
                vehicleCheckController.getAssignedVehicle();
            } else {
                finishVehicleCheck();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DriverApp.appEventBus.register(this);
        canCommitTransaction = true;
        baseActivityDelegate = new BaseActivityDelegate(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_vehicle_check);
        vehicleCheckContainer = ((FrameLayout) findViewById(R.id.activity_vehicle_check_container));
        setVehicleCheckContainerHeight();
        iconImageView = (ImageView) findViewById(R.id.main_overlay_icon);
        overlayMessageTextView = (TextView) findViewById(R.id.main_overlay_message);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        appPreferences = AppPreferences.get();
        device = DeviceToolBox.createDeviceToolBox(this);
        driver = DBClientImpl.getInstance().getDriver(appPreferences.getAuthenticatedDriver().getDriverId());
        vehicleCheckController = VehicleCheckController.create(getSupportFragmentManager());
        // Fresh start: the list and the auto-selection reason come from the intent extras, as in
        // refreshVehicles.
        if (savedInstanceState == null) {
            nearbyVehiclesFragment = NearbyVehiclesFragment.newInstance();
            nearbyVehiclesFragment.setInProgress(false);
            ArrayList<NearbyVehicle> vehicles = getIntent().getParcelableArrayListExtra(BUNDLE_VEHICLES_EXTRA);
            NearByVehiclesFinder.AutomaticallySelectedVehicleReason automaticallySelectedVehicleReason = (NearByVehiclesFinder.AutomaticallySelectedVehicleReason) getIntent().getSerializableExtra(BUNDLE_SELECTED_VEHICLE_REASON);
            nearbyVehiclesFragment.setVehiclesToDisplay(vehicles);
            nearbyVehiclesFragment.setAutomaticallySelectedVehicleReason(automaticallySelectedVehicleReason);
            showNearbyVehiclesFragment(nearbyVehiclesFragment);
        } else {
            // Recreated: the saved step is rebuilt, with the list's progress flag mirroring
            // whether the controller's nearby search is still running. The backdating step is
            // rebuilt with the restored selectedVehicle.
            vehicleCheckState = (VehicleCheckState) savedInstanceState.getSerializable(BUNDLE_VEHICLE_CHECK_STATE);
            selectedVehicle = savedInstanceState.getParcelable(BUNDLE_SELECTED_VEHICLE);

            if (vehicleCheckState == VehicleCheckState.NEARBY_VEHICLES) {
                nearbyVehiclesFragment = NearbyVehiclesFragment.create(getFragmentManager());
                nearbyVehiclesFragment.setInProgress(vehicleCheckController.isFindNearbyVehiclesRunning());
                showNearbyVehiclesFragment(nearbyVehiclesFragment);
            } else if (vehicleCheckState == VehicleCheckState.ASSIGNMENT_DATE) {
                backdatingAssignmentFragment = BackdatingAssignmentFragment.create(getFragmentManager(), selectedVehicle);
                showBackdatingAssignmentFragment(backdatingAssignmentFragment);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DriverApp.appEventBus.unregister(this);
    }

    /**
     * Pause and resume are forwarded to the shared delegate.
     */
    @Override
    protected void onPause() {
        super.onPause();
        baseActivityDelegate.onPause();
    }

    /**
     * A new launch with fresh extras rebuilds the list fragment in the running activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent); // so that getIntent() in refreshVehicles() returns the new intent
        refreshVehicles();
    }

    @Override
    protected void onResume() {
        super.onResume();
        baseActivityDelegate.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The state is always saved. The vehicle is saved only when set, so getParcelable returns
        // null for it on restore otherwise.
        outState.putSerializable(BUNDLE_VEHICLE_CHECK_STATE, vehicleCheckState);
        if (selectedVehicle != null) {
            outState.putParcelable(BUNDLE_SELECTED_VEHICLE, selectedVehicle);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        // Stopping cancels any running check and blocks commits until onRestart or
        // onActivityResult.
        super.onStop();
        vehicleCheckController.cancelVehicleCheck();
        canCommitTransaction = false;
    }

    /**
     * System back is ignored; going back is only possible through the fragments' onBack callbacks.
     */
    @Override
    public void onBackPressed() {
        //Disable back button on the activity
        return;
    }

    /**
     * Mirrors the fresh-start branch of onCreate using the current intent. Any exception is logged
     * and swallowed, leaving the current screen unchanged.
     */
    private void refreshVehicles() {
        try {
            nearbyVehiclesFragment = NearbyVehiclesFragment.newInstance();
            nearbyVehiclesFragment.setInProgress(false);
            ArrayList<NearbyVehicle> vehicles = getIntent().getParcelableArrayListExtra(BUNDLE_VEHICLES_EXTRA);
            NearByVehiclesFinder.AutomaticallySelectedVehicleReason automaticallySelectedVehicleReason = (NearByVehiclesFinder.AutomaticallySelectedVehicleReason) getIntent().getSerializableExtra(BUNDLE_SELECTED_VEHICLE_REASON);
            nearbyVehiclesFragment.setVehiclesToDisplay(vehicles);
            nearbyVehiclesFragment.setAutomaticallySelectedVehicleReason(automaticallySelectedVehicleReason);
            showNearbyVehiclesFragment(nearbyVehiclesFragment);
        } catch (Exception e) {
            Logger.e("Error while refreshing vehicles", e);
        }
    }

    /**
     * Writes the vehicle as an ACTIVE row under the app's account and stores it in preferences as
     * the assigned vehicle, which is what the next same-vehicle test compares against. It then
     * builds an assignment for the loaded driver from startTime and queues it with the sync
     * service.
     */
    private void addAssignment(NearbyVehicle vehicle, DateTime startTime) {
        final DriverApp driverApp = DriverApp.getInstance();
        final Vehicle dbVehicle = new Vehicle(vehicle.getId(), vehicle.getLabel(),
                ObjectRowState.ACTIVE, vehicle.getVin());
        dbVehicle.setAccount(driverApp.getAccount());
        DBClientImpl.getInstance().saveDBEntity(dbVehicle);
        appPreferences.saveAssignedVehicle(vehicle);
        final Assignment assignment = new Assignment(driver.getAccount(), driver, dbVehicle,
                startTime);
        AssignmentSyncService.addAssignmentForUpload(assignment);
    }

    /**
     * The cast assumes the container's parent is a LinearLayout; the height comes from AppUiUtils.
     */
    private void setVehicleCheckContainerHeight() {
        LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams) vehicleCheckContainer.getLayoutParams();
        params.height = AppUiUtils.getVehicleCheckContainerHeight(this);
        vehicleCheckContainer.setLayoutParams(params);
    }

    /**
     * One duration drives the fragment slides, the icon flips and the delay before finish().
     */
    private int getSlidingDuration() {
        return getResources().getInteger(R.integer.vehicle_check_sliding_anim_time);
    }

    /**
     * Timeline: the Y grow runs from 0 for the Y duration, then the X bulge and X return each take
     * one segment. For example, a 1000 ms sliding time gives a 600 ms Y phase and two segments of
     * 199 ms, because the float ratio sits just under 0.2 and the cast truncates.
     */
    private void growIconAnimation() {
        final int slidingDuration = getSlidingDuration();
        final long effectiveYDuration = (long) (slidingDuration * Y_ANIM_DURATION_RATIO);
        final long segmentDuration = (long) (slidingDuration
                * ((1.0f - Y_ANIM_DURATION_RATIO) / 2.0));
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new LinearInterpolator());
        final ScaleAnimation growYAnim = GROW_Y_ANIMATION;
        // The animations are shared static instances, so each call resets their offsets and
        // durations before use.
        growYAnim.setStartOffset(0);
        growYAnim.setDuration(effectiveYDuration);
        animationSet.addAnimation(growYAnim);

        final ScaleAnimation growXAnim = GROW_X_ANIMATION;
        growXAnim.setStartOffset(effectiveYDuration);
        growXAnim.setDuration(segmentDuration);
        animationSet.addAnimation(growXAnim);

        final ScaleAnimation shrinkXAnim = SHRINK_X_ANIMATION;
        shrinkXAnim.setStartOffset(effectiveYDuration + segmentDuration);
        shrinkXAnim.setDuration(segmentDuration);
        animationSet.addAnimation(shrinkXAnim);
        iconImageView.startAnimation(animationSet);
    }

    /**
     * Reverses the grow: a both-axis bulge for one segment, a return for the next, then a Y
     * collapse starting at two segments. With 1000 ms that is 199 + 199 + 600 = 998 ms, close to
     * the finish delay.
     */
    private void shrinkIconAnimation() {

        final int slidingDuration = getSlidingDuration();
        final long effectiveYDuration = (long) (slidingDuration * Y_ANIM_DURATION_RATIO);
        final long segmentDuration = (long) (slidingDuration
                * ((1.0f - Y_ANIM_DURATION_RATIO) / 2.0));
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new AccelerateInterpolator());
        final ScaleAnimation growXYAnim = GROW_XY_ANIMATION;
        growXYAnim.setStartOffset(0);
        growXYAnim.setDuration(segmentDuration);
        animationSet.addAnimation(growXYAnim);

        final ScaleAnimation shrinkXYAnim = SHRINK_XY_ANIMATION;
        shrinkXYAnim.setStartOffset(segmentDuration);
        shrinkXYAnim.setDuration(segmentDuration);
        animationSet.addAnimation(shrinkXYAnim);

        final ScaleAnimation shrinkYAnim = SHRINK_Y_ANIMATION;
        shrinkYAnim.setStartOffset(segmentDuration * 2);
        shrinkYAnim.setDuration(effectiveYDuration);
        // Fill-after keeps the icon collapsed until the activity finishes instead of snapping
        // back.
        animationSet.setFillAfter(true);
        animationSet.addAnimation(shrinkYAnim);
        iconImageView.startAnimation(animationSet);
    }

    /**
     * The fragment is added only if it is not yet attached. The add goes through
     * handleFragmentTransaction, so it waits while commits are blocked. It replaces whatever is in
     * the container and is pushed under NearbyVehiclesFragment.TAG, which removeFragments pops by
     * name.
     */
    private void showNearbyVehiclesFragment(NearbyVehiclesFragment fragment) {
        overlayMessageTextView.setText(R.string.vehicle_check_prompt_message);
        if (!fragment.isAdded()) {
            handleFragmentTransaction(
                    getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_up_animator,
                            R.animator.slide_down_animator, R.animator.slide_up_animator, R.animator.slide_down_animator)
                            .replace(vehicleCheckContainer.getId(), fragment, NearbyVehiclesFragment.TAG)
                            .addToBackStack(NearbyVehiclesFragment.TAG));
        }
        growIconAnimation();
    }

    /**
     * Flips the icon for one sliding duration and, halfway through, swaps in the horizontally
     * mirrored time-change bitmap.
     */
    private void showAssignmentDateTimeFragment() {
        ObjectAnimator anim = (ObjectAnimator) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.flipping);
        anim.setTarget(iconImageView);
        anim.setDuration(getSlidingDuration());
        anim.start();
        final android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.time_change_icon);
                Bitmap mirrorImage = AppUiUtils.flipImageHorizontally(icon);
                iconImageView.setImageBitmap(mirrorImage);
            }
        }, getSlidingDuration() / 2);
        overlayMessageTextView.setText(R.string.change_assignment_prompt_message);
    }

    /**
     * Same flip as the date-time step, swapping in the mirrored journey-change icon and its
     * prompt.
     */
    private void showAssignmentJourneyDetailsFragment() {
        ObjectAnimator anim = (ObjectAnimator) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.flipping);
        anim.setTarget(iconImageView);
        anim.setDuration(getSlidingDuration());
        anim.start();
        final android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.journey_change_icon);
                Bitmap mirrorImage = AppUiUtils.flipImageHorizontally(icon);
                iconImageView.setImageBitmap(mirrorImage);
            }
        }, getSlidingDuration() / 2);
        overlayMessageTextView.setText(R.string.change_assignment_journey_prompt_message);
    }

    /**
     * This transaction is committed at once, not through handleFragmentTransaction's queue. It
     * slides in from the right and then runs the same flip and time icon swap as the date-time
     * step.
     */
    private void showBackdatingAssignmentFragment(BackdatingAssignmentFragment fragment) {
        if (!fragment.isAdded()) {
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.slide_in_from_right, R.animator.slide_out_to_left, R.animator.slide_up_animator, R.animator.slide_down_animator)
                    .replace(vehicleCheckContainer.getId(), fragment, BackdatingAssignmentFragment.TAG)
                    .addToBackStack(BackdatingAssignmentFragment.TAG).commit();
        }
        ObjectAnimator anim = (ObjectAnimator) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.flipping);
        anim.setTarget(iconImageView);
        anim.setDuration(getSlidingDuration());
        anim.start();
        final android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.time_change_icon);
                Bitmap mirrorImage = AppUiUtils.flipImageHorizontally(icon);
                iconImageView.setImageBitmap(mirrorImage);
            }
        }, getSlidingDuration() / 2);
        overlayMessageTextView.setText(R.string.change_assignment_prompt_message);
    }

    /**
     * Each inclusive pop removes the named back-stack entry and everything above it.
     */
    private void removeFragments() {
        getFragmentManager().popBackStack(NearbyVehiclesFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getFragmentManager().popBackStack(BackdatingAssignmentFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * The delay equals the sliding duration, so the shrink animation and the fragment slide-outs
     * can play before the activity closes.
     */
    private void finishVehicleCheck() {
        shrinkIconAnimation();
        removeFragments();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, getSlidingDuration());
    }

    private boolean hasAssignedVehicle() {
        return appPreferences.getAssignedVehicle() != null;
    }

    /**
     * Acknowledging the no-assignment warning ends the check.
     */
    @Override
    public void onNoVehicleConnectionWarningDialogOK() {
        finishVehicleCheck();
    }

    @Override
    public void onShowAssignmentDateTimeFragment() {
        showAssignmentDateTimeFragment();
    }

    @Override
    public void onShowAssignmentJourneyDetailsFragment() {
        showAssignmentJourneyDetailsFragment();
    }

    /**
     * Commits in queue order, then clears the queue so no transaction is committed twice.
     */
    private void commitTransactions() {
        for (FragmentTransaction fragmentTransaction : fragmentTransactions) {
            fragmentTransaction.commit();
        }
        fragmentTransactions.clear();
    }

    /**
     * Returns true when committed now and false when queued for commitTransactions.
     */
    private boolean handleFragmentTransaction(FragmentTransaction fragmentTransaction) {
        if (canCommitTransaction) {
            fragmentTransaction.commit();
            return true;
        }
        fragmentTransactions.add(fragmentTransaction);
        return false;
    }

    /**
     * Shared back handler for the date-time, journey-details and backdating steps. It pops the
     * backdating entry if present and returns to the list step. If the manager no longer holds the
     * list fragment, a new one is created and a fresh nearby search is started.
     */
    public void onBack() {
        backdatingAssignmentFragment = (BackdatingAssignmentFragment) getFragmentManager().findFragmentByTag(BackdatingAssignmentFragment.TAG);
        if (backdatingAssignmentFragment != null) {
            getFragmentManager().popBackStack(BackdatingAssignmentFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        vehicleCheckState = VehicleCheckState.NEARBY_VEHICLES;
        nearbyVehiclesFragment = (NearbyVehiclesFragment) getFragmentManager().findFragmentByTag(NearbyVehiclesFragment.TAG);
        if (nearbyVehiclesFragment == null) {
            nearbyVehiclesFragment = NearbyVehiclesFragment.newInstance();
            vehicleCheckController.getNearbyVehicles();
        }
        nearbyVehiclesFragment.setInProgress(false);
        if (!nearbyVehiclesFragment.isAdded()) {
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.slide_in_from_left, R.animator.slide_out_to_right, R.animator.slide_up_animator, R.animator.slide_down_animator)
                    .replace(R.id.activity_vehicle_check_container, nearbyVehiclesFragment, NearbyVehiclesFragment.TAG)
                    .addToBackStack(NearbyVehiclesFragment.TAG).commit();
        }
        overlayMessageTextView.setText(R.string.vehicle_check_prompt_message);

        // This flip uses a fixed 1000 ms with the icon swap at 500 ms, its midpoint, rather than
        // the sliding duration.
        ObjectAnimator anim = (ObjectAnimator) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.flipping);
        anim.setTarget(iconImageView);
        anim.setDuration(1000);
        anim.start();
        new Handler().postDelayed(() -> iconImageView.setImageResource(R.drawable.assign_vehicle_icon), 500);
    }

    /**
     * A DateTime is used directly as the start time, and a journey's start time is first moved to
     * the local time zone. Any other object saves nothing, but the check still finishes.
     * selectedVehicle must be set, either from continue or from the restored state.
     */
    public void onDone(Object done) {
        if (done instanceof DateTime) {
            addAssignment(selectedVehicle, (DateTime) done);
        } else if (done instanceof NearbyVehicleJourney) {
            NearbyVehicleJourney nearbyVehicleJourney = (NearbyVehicleJourney) done;
            addAssignment(selectedVehicle, nearbyVehicleJourney.getStartTime().withZone(DateUtils.getLocalTimeZone()));
        }
        finishVehicleCheck();
    }

    /**
     * Date-time results and back presses go to the shared onDone and onBack handlers.
     */
    @Override
    public void onDateTimeDone(DateTime dateTime) {
        onDone(dateTime);
    }

    @Override
    public void onDateTimeBack() {
        onBack();
    }

    /**
     * Requests the selected vehicle's journeys from the controller; nothing happens when no
     * vehicle is selected.
     */
    @Override
    public void runGetJourneyDetails() {
        if (vehicleCheckController != null) {
            if (selectedVehicle != null) {
                vehicleCheckController.getNearbyVehicleJourneys(selectedVehicle.getId());
            }
        }
    }

    /**
     * Journey results and back presses use the same shared handlers as the date-time step.
     */
    @Override
    public void onJourneyDetailsDone(Object done) {
        onDone(done);
    }

    @Override
    public void onJourneyDetailsBack() {
        onBack();
    }

    /**
     * The force-logout dialog's OK reuses the unauthorized path, logging out and finishing.
     */
    @Override
    public void onForceLogoutDialogOK() {
        onUnauthorized();
    }

}
