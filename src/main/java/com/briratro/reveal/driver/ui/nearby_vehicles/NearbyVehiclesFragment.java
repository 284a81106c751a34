/*
 * Shows the nearby-vehicle list with a progress wheel, a message text and retry, continue,
 * search-again and skip buttons, switching between loading, list, empty, failure and no-location
 * states. Results arrive through the observer callbacks, which update the inProgress and
 * refreshInProgress flags and redraw only while the fragment is added. Otherwise onViewCreated
 * later picks the state from those flags and the stored list. User actions go to the host activity
 * through NearbyVehiclesActionListener, which onAttach requires. Selection, focus, refresh flags
 * and the selection reason are kept across recreation through the saved bundle.
 */
package com.briratro.reveal.driver.ui.nearby_vehicles;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.data.db.model.NearbyVehicle;
import com.briratro.reveal.driver.eventbus.vehicle.location.LocationServicesDisabledEvent;
import com.briratro.reveal.driver.ui.login.LoginActivity;
import com.briratro.reveal.driver.ui.presenter.NearbyVehiclesObserver;
import com.briratro.reveal.driver.util.DeviceToolBox;
import com.briratro.reveal.driver.vehicles.FoundVehicleType;
import com.briratro.reveal.driver.vehicles.NearByVehiclesFinder.AutomaticallySelectedVehicleReason;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * NearbyVehiclesFragment - Fragment for displaying the Nearby Vehicles list
 */
public class NearbyVehiclesFragment extends Fragment
        implements NearbyVehiclesObserver, OnItemClickListener, OnItemSelectedListener {
    public static final String TAG = "NearbyVehiclesFragment";
    private static final String BUNDLE_SELECTED_VEHICLE = "Bundle.SELECTED_VEHICLE";
    private static final String BUNDLE_REFRESH_CLICKED = "Bundle.REFRESH_CLICKED";
    private static final String BUNDLE_REFRESH_IN_PROGRESS = "Bundle.REFRESH_IN_PROGRESS";
    private static final String BUNDLE_FOCUSED_VEHICLE = "Bundle.FOCUSED_VEHICLE";
    private static final String BUNDLE_AUTOMATIC_SELECTION_REASON = "Bundle.VEHICLES_AUTOMATIC_SELECTION_REASON";
    /**
     * Keys passed to hideProgress to pick which view to draw once the wheel is hidden; they are
     * matched by a string switch, so the values must stay distinct.
     */
    private static final String PROGRESS_CALLBACK_NEARBY_VEHICLES_FAILED =
            "PROGRESS_CALLBACK_NEARBY_VEHICLES_FAILED";
    private static final String PROGRESS_CALLBACK_NO_NEARBY_VEHICLES_FOUND =
            "PROGRESS_CALLBACK_NO_NEARBY_VEHICLES_FOUND";
    private static final String PROGRESS_CALLBACK_SHOW_NEARBY_VEHICLES =
            "PROGRESS_CALLBACK_SHOW_NEARBY_VEHICLES";
    /**
     * Rows shown by the list; show() hands this list to each new adapter. It is refilled in place
     * by setVehiclesToDisplay and cleared whenever the wheel is shown for a new search.
     */
    private final List<NearbyVehicle> vehiclesToDisplay = new ArrayList<>();
    private NearbyVehiclesActionListener nearbyVehiclesActionListener;
    private ListView nearbyVehiclesListView;
    private ImageButton retryButton;
    private Button continueButton;
    private Button skipButton;
    private TextView noVehiclesFoundTextView;
    private ProgressBar progressWheel;
    private Button searchAgainButton;
    private NearbyVehiclesAdapter nearbyVehiclesAdapter;
    /**
     * displayNearbyVehicles, setInProgress and the failure and no-vehicles callbacks change
     * this.
     */
    private boolean inProgress = true; //Always true on Create...
    /**
     * Set by retrySearch and cleared by every result callback; while true, onResume redraws the
     * wheel so a search started before recreation still shows as loading.
     */
    private boolean refreshInProgress = false;
    /**
     * Index of the checked row that continue sends to the host; show() resets it to 0 when it is
     * past the end, so a saved 4 with a new list of 3 rows becomes 0.
     */
    private int selectedVehiclePosition = 0;
    /**
     * Row that show() scrolls to with setSelection; reset to 0 when nothing is selected.
     */
    private int focusedVehiclePosition = 0;
    private AutomaticallySelectedVehicleReason automaticallySelectedVehicleReason;
    private ImageView pointerImageView;
    /**
     * Records an onNoLocation call that arrived while the fragment was not added, so onViewCreated
     * can replay it once.
     */
    private boolean locationServicesDisabled = false;
    /**
     * Set on the first retry that passes the location check and kept in the saved bundle.
     */
    private boolean refreshClicked = false;

    /**
     * Factory method for returning a new NearbyVehiclesFragment
     */
    public static NearbyVehiclesFragment newInstance() {
        return new NearbyVehiclesFragment();
    }

    /**
     * Returns the instance the manager already holds under TAG, or a new one; the caller still has
     * to add or replace it.
     */
    public static NearbyVehiclesFragment create(FragmentManager manager) {
        //Reuse an existing instance if one is already registered
        NearbyVehiclesFragment nearbyVehiclesFragment = (NearbyVehiclesFragment) manager
                .findFragmentByTag(TAG);
        if (nearbyVehiclesFragment == null) {
            nearbyVehiclesFragment = newInstance();
        }

        return nearbyVehiclesFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Failing here keeps every later listener call free of null checks: the host must
        // implement the interface.
        if (activity instanceof NearbyVehiclesActionListener) {
            nearbyVehiclesActionListener = (NearbyVehiclesActionListener) activity;
        } else {
            throw new IllegalStateException(
                    activity.getClass().getSimpleName() + " must implement " +
                            NearbyVehiclesActionListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Neither the list nor inProgress is saved, so a recreated fragment starts in the loading
        // state with an empty list until the presenter delivers again.
        if (savedInstanceState != null) {
            selectedVehiclePosition = savedInstanceState.getInt(BUNDLE_SELECTED_VEHICLE);
            focusedVehiclePosition = savedInstanceState.getInt(BUNDLE_FOCUSED_VEHICLE);
            refreshClicked = savedInstanceState.getBoolean(BUNDLE_REFRESH_CLICKED);
            refreshInProgress = savedInstanceState.getBoolean(BUNDLE_REFRESH_IN_PROGRESS);
            automaticallySelectedVehicleReason =
                    (AutomaticallySelectedVehicleReason) savedInstanceState
                            .getSerializable(BUNDLE_AUTOMATIC_SELECTION_REASON);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nearby_vehicles, container, false);

        nearbyVehiclesListView = (ListView) view
                .findViewById(R.id.fragment_nearby_vehicles_list_view);
        retryButton = (ImageButton) view
                .findViewById(R.id.fragment_nearby_vehicles_retry_button);
        continueButton = (Button) view
                .findViewById(R.id.fragment_nearby_vehicles_continue_button);
        skipButton = (Button) view
                .findViewById(R.id.fragment_nearby_vehicles_skip_button);
        noVehiclesFoundTextView = (TextView) view
                .findViewById(R.id.fragment_nearby_vehicles_no_vehicles_text_view);
        progressWheel = (ProgressBar) view
                .findViewById(R.id.fragment_nearby_vehicles_progress_bar);
        searchAgainButton = (Button) view
                .findViewById(R.id.fragment_nearby_vehicles_search_again_button);
        pointerImageView = (ImageView) view
                .findViewById(R.id.fragment_nearby_vehicles_pointer_image_view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The pointer image is hidden when the host is the login screen.
        if (getActivity() instanceof LoginActivity) {
            pointerImageView.setVisibility(View.GONE);
        }
        noVehiclesFoundTextView.setVisibility(View.GONE);

        continueButton.setOnClickListener(onContinueClicked -> {
            // The position defaults to 0, changes on an item click and is reset by show() when it
            // is past the end of the list. The adapter exists because show() runs in the same call
            // that makes this button visible.
            NearbyVehicle nearbyVehicle = nearbyVehiclesAdapter.getItem(selectedVehiclePosition);
            nearbyVehiclesActionListener.onNearbyVehiclesContinue(nearbyVehicle);
        });

        skipButton.setOnClickListener(onSkipClicked -> nearbyVehiclesActionListener.onNearbyVehiclesSkip());

        // Every button starts hidden; the state branch below turns on the ones that state needs.
        hideRetry();
        hideContinueSearchAgain();

        retryButton.setOnClickListener(onRetryClicked -> retrySearch());

        searchAgainButton.setOnClickListener(onSearchAgainClicked -> retrySearch());

        // Loading shows the wheel and drops any stale rows; otherwise a non-empty list from an
        // earlier delivery is drawn, and an empty one shows the no-vehicles message with retry and
        // search again.
        if (isInProgress()) {
            showProgress();
            vehiclesToDisplay.clear();
        } else if (!vehiclesToDisplay.isEmpty()) {
            showNearbyVehicles();
        } else {
            noNearbyVehiclesFound();
        }

        //Location was reported as unavailable while the fragment was not added
        if (locationServicesDisabled) {
            // Cleared before replaying, so the deferred no-location state is drawn only once.
            locationServicesDisabled = false;
            onNoLocation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // refreshInProgress may come from the saved bundle, so a retry pending across recreation
        // shows the wheel again.
        if (refreshInProgress) {
            showProgress();
            vehiclesToDisplay.clear();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Only positions, flags and the reason are saved; the list itself must be redelivered.
        savedInstanceState.putInt(BUNDLE_SELECTED_VEHICLE, selectedVehiclePosition);
        savedInstanceState.putSerializable(BUNDLE_AUTOMATIC_SELECTION_REASON,
                automaticallySelectedVehicleReason);
        savedInstanceState.putInt(BUNDLE_FOCUSED_VEHICLE, focusedVehiclePosition);
        savedInstanceState.putBoolean(BUNDLE_REFRESH_CLICKED, refreshClicked);
        savedInstanceState.putBoolean(BUNDLE_REFRESH_IN_PROGRESS, refreshInProgress);
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    @Override
    public void displayNearbyVehicles(Collection<NearbyVehicle> nearbyVehicles,
                                      AutomaticallySelectedVehicleReason
                                              automaticallySelectedVehicleReason) {
        // Flags are cleared before drawing; when not added, the list is kept, and onViewCreated
        // draws it because inProgress is now false and the list is non-empty.
        inProgress = false;
        refreshInProgress = false;

        setVehiclesToDisplay(nearbyVehicles);
        setAutomaticallySelectedVehicleReason(
                automaticallySelectedVehicleReason);

        if (isAdded()) {
            showNearbyVehicles();
        }
    }

    @Override
    public void setVehiclesToDisplay(Collection<NearbyVehicle> nearbyVehicles) {
        // The old rows are dropped before the new ones are copied in; an empty collection leaves
        // the list empty.
        if (vehiclesToDisplay.size() > 0) {
            vehiclesToDisplay.clear();
        }

        vehiclesToDisplay.addAll(nearbyVehicles);
    }

    @Override
    public void setAutomaticallySelectedVehicleReason(AutomaticallySelectedVehicleReason
                                                              automaticallySelectedVehicleReason) {
        this.automaticallySelectedVehicleReason = automaticallySelectedVehicleReason;
    }

    @Override
    public int sizeOfCurrentVehiclesToDisplay() {
        if (vehiclesToDisplay != null) {
            return vehiclesToDisplay.size();
        }

        return 0;
    }

    @Override
    public void noNearbyVehiclesFound() {
        if (isAdded()) {
            // A visible wheel is hidden first through hideProgress, which then draws the same
            // message as the direct path: no-vehicles text with retry and search again.
            if (progressWheel.getVisibility() == View.VISIBLE) {
                hideProgress(PROGRESS_CALLBACK_NO_NEARBY_VEHICLES_FOUND);
            } else {
                showNoNearbyVehiclesFound();
            }
        }

        // Flags are cleared even when not added, so a later onViewCreated shows the empty state
        // instead of the wheel.
        refreshInProgress = false;
        inProgress = false;
    }

    @Override
    public void nearbyVehiclesFailure() {
        if (isAdded()) {
            if (progressWheel.getVisibility() == View.VISIBLE) {
                hideProgress(PROGRESS_CALLBACK_NEARBY_VEHICLES_FAILED);
            } else {
                showNearbyVehiclesFailure();
            }
        }

        refreshInProgress = false;
        inProgress = false;
    }

    @Override
    public void onNoLocation() {
        // When added, the retry and search-again buttons and the no-location message are shown at
        // once; otherwise the flag defers them to onViewCreated. inProgress is left unchanged
        // here.
        if (isAdded()) {
            showRetry();
            showSearchAgain();
            toggleProgressVisibility(false);
            showNoLocation();

            refreshInProgress = false;
        } else {
            locationServicesDisabled = true;
        }
    }

    /**
     * Loading state: only the wheel stays visible; the list, message and all three bottom buttons
     * are hidden.
     */
    public void showProgress() {
        toggleProgressVisibility(true);
        nearbyVehiclesListView.setVisibility(View.GONE);
        noVehiclesFoundTextView.setVisibility(View.GONE);
        hideRetry();
        hideContinueSearchAgain();
    }

    private void toggleProgressVisibility(boolean show) {
        // The wheel field is null until onCreateView has run; this guard turns the call into a
        // no-op then.
        if (progressWheel == null) {
            return;
        }
        progressWheel.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void hideProgress(String callback) {
        toggleProgressVisibility(false);

        // A null or unknown key only hides the wheel and draws nothing else.
        if (callback != null) {
            switch (callback) {
                case PROGRESS_CALLBACK_NO_NEARBY_VEHICLES_FOUND:
                    showNoNearbyVehiclesFound();
                    break;
                case PROGRESS_CALLBACK_NEARBY_VEHICLES_FAILED:
                    showNearbyVehiclesFailure();
                    break;
                case PROGRESS_CALLBACK_SHOW_NEARBY_VEHICLES:
                    show();
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Remembers the tapped row for continue and passes the click on to the adapter.
        selectedVehiclePosition = position;
        nearbyVehiclesAdapter.onItemClick(parent, view, position, id);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Stores the focused row so the next show() scrolls back to it.
        focusedVehiclePosition = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        focusedVehiclePosition = 0;
    }

    private void showNoNearbyVehiclesFound() {
        showRetry();
        showSearchAgain();

        nearbyVehiclesListView.setVisibility(View.GONE);
        noVehiclesFoundTextView.setVisibility(View.VISIBLE);
        noVehiclesFoundTextView.setText(R.string.get_nearby_vehicles_no_vehicles);
    }

    private void showNearbyVehiclesFailure() {
        showRetry();
        showSearchAgain();

        nearbyVehiclesListView.setVisibility(View.GONE);
        noVehiclesFoundTextView.setVisibility(View.VISIBLE);
        noVehiclesFoundTextView.setText(R.string.get_nearby_vehicles_fail_general);
    }

    private void showNoLocation() {
        // With rows in the adapter, the message is shown with whatever text it already holds; with
        // no adapter or no rows, it reads no-location.
        if (nearbyVehiclesAdapter != null &&
                nearbyVehiclesAdapter.getCount() > 0) {
            nearbyVehiclesListView.setVisibility(View.GONE);
            noVehiclesFoundTextView.setVisibility(View.VISIBLE);
        } else {
            nearbyVehiclesListView.setVisibility(View.GONE);
            noVehiclesFoundTextView.setVisibility(View.VISIBLE);
            noVehiclesFoundTextView.setText(R.string.no_location_available);
        }
    }

    private void showNearbyVehicles() {
        // Continue replaces search again here, since a list is available to choose from.
        showRetry();
        showContinue();

        // A visible wheel is hidden through hideProgress, which then calls show(); otherwise
        // show() runs directly.
        if (progressWheel.getVisibility() == View.VISIBLE) {
            hideProgress(PROGRESS_CALLBACK_SHOW_NEARBY_VEHICLES);
        } else {
            show();
        }
    }

    private void showRetry() {
        retryButton.setVisibility(View.VISIBLE);
    }

    private void showContinue() {
        continueButton.setVisibility(View.VISIBLE);
        searchAgainButton.setVisibility(View.GONE);
    }

    private void showSearchAgain() {
        continueButton.setVisibility(View.GONE);
        searchAgainButton.setVisibility(View.VISIBLE);
    }

    private void hideRetry() {
        retryButton.setVisibility(View.GONE);
    }

    private void hideContinueSearchAgain() {
        continueButton.setVisibility(View.GONE);
        searchAgainButton.setVisibility(View.GONE);
    }

    private void retrySearch() {
        // With location services off, an event tagged ASSIGNED_VEHICLE goes to the app event bus
        // and nothing else happens: the view stays as is and the host is not asked to retry.
        if (!DeviceToolBox.createDeviceToolBox(getActivity())
                .locationServicesEnabled()) {
            DriverApp.appEventBus.post(new LocationServicesDisabledEvent(
                    FoundVehicleType.ASSIGNED_VEHICLE));
            return;
        }

        if (!refreshClicked) {
            refreshClicked = true;
        }

        showProgress();
        // Set before the host is called, so a pause before the result arrives still restores the
        // wheel in onResume.
        refreshInProgress = true;

        hideRetry();
        hideContinueSearchAgain();

        nearbyVehiclesActionListener.onNearbyVehiclesRetry();
    }

    void show() {
        noVehiclesFoundTextView.setVisibility(View.GONE);

        // Clamps a saved selection that no longer fits, for example after a search that returns
        // fewer rows.
        if (selectedVehiclePosition >= vehiclesToDisplay.size()) {
            selectedVehiclePosition = 0;
        }
        // A new adapter is built on each draw from the current list, selection and selection
        // reason.
        nearbyVehiclesAdapter = new NearbyVehiclesAdapter(getActivity(), vehiclesToDisplay,
                selectedVehiclePosition, automaticallySelectedVehicleReason);
        nearbyVehiclesListView.setAdapter(nearbyVehiclesAdapter);
        nearbyVehiclesListView.setOnItemClickListener(this);

        // Single choice lets setItemChecked mark exactly one row as chosen; setSelection then
        // scrolls to the focused row.
        nearbyVehiclesListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        nearbyVehiclesListView.setItemChecked(selectedVehiclePosition, true);
        nearbyVehiclesListView.setSelection(focusedVehiclePosition);

        nearbyVehiclesListView.setVisibility(View.VISIBLE);
    }

    /**
     * The host activity must implement this: continue receives the adapter item at the selected
     * position, skip and retry carry no data.
     */
    public interface NearbyVehiclesActionListener {
        void onNearbyVehiclesContinue(NearbyVehicle chosenNearbyVehicle);

        void onNearbyVehiclesSkip();

        void onNearbyVehiclesRetry();
    }
}
