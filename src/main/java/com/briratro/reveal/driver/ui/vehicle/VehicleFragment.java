/*
 * Shows the driver's assigned vehicle and lets them pick another one from three tabs: recently
 * used vehicles, vehicles near the device, and a vehicle search. User actions are handed to the
 * controller fragment, which runs the work. Outcomes come back as event-bus events to the onEvent
 * handlers, which refill the shared list adapter, update the assigned-vehicle header and stop the
 * progress spinner. The assigned vehicle stored in AppPreferences drives the header, and the flags
 * isAssignVehicleAction, isFetchingData and isRefreshing tie a user action to the event that
 * answers it. Search runs over the local vehicle list or online, depending on whether the
 * account's vehicle limit is exceeded.
 */
package com.briratro.reveal.driver.ui.vehicle;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.controller.ControllerFragment;
import com.briratro.reveal.driver.controller.IControllerFragment;
import com.briratro.reveal.driver.data.db.model.Account;
import com.briratro.reveal.driver.data.db.model.BaseVehicle;
import com.briratro.reveal.driver.data.db.model.NearbyVehicle;
import com.briratro.reveal.driver.data.db.model.Vehicle;
import com.briratro.reveal.driver.data.local.Feature;
import com.briratro.reveal.driver.eventbus.vehicle.GetAssignedVehicleEvent;
import com.briratro.reveal.driver.eventbus.vehicle.GetNearbyVehiclesEvent;
import com.briratro.reveal.driver.eventbus.vehicle.LocalSearchEvent;
import com.briratro.reveal.driver.eventbus.vehicle.VehiclesDownloadEvent;
import com.briratro.reveal.driver.eventbus.vehicle.VehiclesOnlineSearchEvent;
import com.briratro.reveal.driver.eventbus.vehicle.VehiclesOnlineSearchRefineRequiredEvent;
import com.briratro.reveal.driver.preferences.AppPreferences;
import com.briratro.reveal.driver.preferences.PersistentPrefs;
import com.briratro.reveal.driver.services.synchronization.assignment.AssignmentSyncService;
import com.briratro.reveal.driver.ui.MainActionListener;
import com.briratro.reveal.driver.ui.fragments.dialog.ConfigurableMultiButtonDialog;
import com.briratro.reveal.driver.ui.fragments.dialog.LocationSettingsDialog;
import com.briratro.reveal.driver.ui.nav.FragmentCacheController;
import com.briratro.reveal.driver.ui.stops.StopsTabItemView;
import com.briratro.reveal.driver.ui.views.TabBarLayout;
import com.briratro.reveal.driver.util.Device;
import com.briratro.reveal.driver.util.DeviceToolBox;
import com.briratro.reveal.driver.util.event_logging.FirebaseEventLogger;

import java.util.ArrayList;
import java.util.List;

public class VehicleFragment extends Fragment
        implements AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener,
        TabBarLayout.TabListener,
        SwipeRefreshLayout.OnRefreshListener,
        ConfigurableMultiButtonDialog.Listener,
        FragmentCacheController {

    /**
     * Tag under which getInstance looks the fragment up in the FragmentManager; it is also the log
     * tag.
     */
    public static final String TAG = VehicleFragment.class.getName();
    public static final String SEARCH_TAG = VehicleFragment.class.getName() + "_search";
    public static final String ASSIGNED_TAG = VehicleFragment.class.getName() + "_assigned";
    public static final String NEARBY_TAG = VehicleFragment.class.getName() + "_nearby";

    /**
     * Bundle keys written in onSaveInstanceState and read back in onViewCreated; each key must
     * match between the two.
     */
    private static final String BUNDLE_SELECTED_TAB = "bundle_selected_tab";
    private static final String NO_VEHICLE_SELECTED = "noVehicleSelected";
    private static final String ENTER_ANIM_DONE = "enterAnimDone";
    private static final String IS_FETCHING_DATA = "isFetchingData";
    private static final String IS_REFRESHING = "isRefreshing";
    private static final String GET_NEARBY_VEHICLES_PROGRESS = "GET_NEARBY_VEHICLES_PROGRESS";

    /**
     * Upper bound on the nearby results shown; a longer list is cut before it is sorted.
     */
    private static final int MAX_NEARBY_TO_SHOW = 10;

    /**
     * True after the user removed the assigned vehicle. It keeps the header in its red no-vehicle
     * state across state restores, and it makes the add animation start from red and fade the
     * remove button in.
     */
    private boolean noVehicleSelected;
    private boolean enterAnimDone;
    /**
     * Set when the user assigns or removes a vehicle, so the next GetAssignedVehicleEvent is taken
     * as the answer to that action and only stops the spinner instead of resyncing the header. It
     * is cleared in that handler or when the assign dialog is cancelled.
     */
    private boolean isAssignVehicleAction;
    /**
     * isFetchingData marks a pending load and isRefreshing says it came from the pull-to-refresh
     * gesture. Both are saved so that a recreated view shows the spinner again.
     */
    private boolean isFetchingData;
    private boolean isRefreshing;
    /**
     * Header bar colours filled in onCreate: index 0 is dark grey for the normal assigned state, 1
     * is green for the flash after a new assignment, and 2 is red when no vehicle is assigned.
     */
    private int[] vehicleListStatusBarAnimColors;
    private View vehicleListStatusBarView;
    private ImageView removeButton;
    private TextView vehicleNameTextView;
    private IControllerFragment controller;
    private MainActionListener mainActionListener;
    private Account account;
    private DeviceToolBox deviceToolBox;
    private SearchView searchBar;
    private View searchBarView;
    private TextView noVehiclesFoundTextView;
    private VehicleListAdapter vehicleListAdapter;
    private SwipeRefreshLayout swipeRefreshContainer;
    /**
     * Two-slot array reused by xFadeRemoveButton as the start and end layers of the remove
     * button's cross-fade.
     */
    private final Drawable[] removeButtonBackgrounds = new Drawable[2];
    /**
     * Runs the delayed spinner hides, the delayed recent-list reload and the second icon
     * cross-fade of the add animation.
     */
    private final Handler handler = new Handler();
    /**
     * Last text typed or submitted in the search bar. The refine dialog reruns it, and
     * showSearchTabList reapplies it when the search tab opens again.
     */
    private String currentSearchCriteria;
    private TabBarLayout vehicleTabBarLayout;
    private Device device;
    private boolean locationPermissionIsGranted;
    /**
     * Ids given to ConfigurableMultiButtonDialog so the button callbacks can tell the dialogs
     * apart; the id is also used as the dialog's fragment tag.
     */
    private final int SHORT_SEARCH_WARNING_DIALOG = 100;
    private final int SHORT_SEARCH_NO_NETWORK_WARNING_DIALOG = 101;
    private final int VEHICLE_DOWNLOAD_DIALOG = 200;
    private final int VEHICLE_DOWNLOAD_INSTRUCTION_DIALOG = 300;
    private final int VEHICLE_REFINE_SEARCH_DIALOG = 400;
    /**
     * Passed as the showAll argument of doVehicleSearch; SHOW_ALL_RESULTS is used only after the
     * user picks show-all in the refine dialog.
     */
    private final boolean DO_NOT_SHOW_ALL_RESULTS = false;
    private final boolean SHOW_ALL_RESULTS = true;
    /**
     * Argument of setTabVehicles: whether the nearby tab starts a fresh request or only shows the
     * cached list.
     */
    private static final boolean DO_NOT_RELOAD_VEHICLES = false;
    private static final boolean RELOAD_VEHICLES = true;

    /**
     * Defaults to RECENT; the enum ordinal doubles as the tab position in the tab bar.
     */
    private VehicleTabType selectedTab = VehicleTabType.RECENT;
    /**
     * Last nearby list received, so that switching back to the nearby tab can show it at once
     * while a new request runs.
     */
    private List<BaseVehicle> cachedNearbyVehicles = new ArrayList<>();
    /**
     * Request code passed to LocationSettingsDialog when location services are off.
     */
    private static int LOCATION_REQUEST_CODE = 1001;

    public static VehicleFragment newInstance() {
        return new VehicleFragment();
    }

    /**
     * Reuses the fragment already added under TAG when there is one. In that case the search text
     * is cleared and the current tab's list is refilled from the controller without starting a
     * nearby request. Otherwise a new fragment is created, which sets up its tab in onViewCreated.
     */
    public static VehicleFragment getInstance(FragmentManager fm) {
        VehicleFragment fragment = (VehicleFragment) fm.findFragmentByTag(VehicleFragment.TAG);
        if (fragment == null) {
            fragment = VehicleFragment.newInstance();
        } else {
            fragment.clearSearchBar();
            fragment.setTabVehicles(DO_NOT_RELOAD_VEHICLES);
        }
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement MainActionListener; any other activity fails at attach time with
        // IllegalStateException.
        if (activity instanceof MainActionListener) {
            mainActionListener = (MainActionListener) activity;
        } else {
            throw new IllegalStateException(activity.getClass().getSimpleName() + " must implement MainActionListener");
        }
        // The controller is created here, before onViewCreated and the event handlers use it.
        controller = ControllerFragment.create(getActivity().getSupportFragmentManager());
        // Paired with the unregister in onDetach, so events reach this fragment only while it is
        // attached.
        DriverApp.appEventBus.register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getContext() != null) {
            // Both coarse and fine location must be granted for the flag to be true. The flag is
            // passed to runGetAssignedVehicle from the nearby refresh and from the vehicle
            // assignment handler.
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "LOCATION permission Is granted.");
                locationPermissionIsGranted = true;
            } else {
                Log.e(TAG, "LOCATION permission Is not granted.");
                locationPermissionIsGranted = false;
            }
        }
        account = DriverApp.getInstance().getAccount();
        device = DeviceToolBox.createDeviceToolBox(getActivity());
        vehicleListStatusBarAnimColors = new int[]{getResources().getColor(R.color.primary_dark_grey), getResources().getColor(R.color.vehicles_list_status_bar_green), getResources().getColor(R.color.vehicles_list_status_bar_red)};
        deviceToolBox = DeviceToolBox.createDeviceToolBox(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_vehicle, container, false);

        ListView lv = view.findViewById(R.id.fragment_vehicles_list_view);
        // One adapter serves all three tabs; each tab switch or result hands it a new list through
        // add, followed by notifyDataSetChanged.
        vehicleListAdapter = new VehicleListAdapter(getActivity());
        lv.setAdapter(vehicleListAdapter);
        lv.setOnItemClickListener(this);
        noVehiclesFoundTextView = view.findViewById(R.id.fragment_vehicles_empty_search);
        // The empty view shows whatever message the current tab or the last result set on
        // noVehiclesFoundTextView.
        lv.setEmptyView(noVehiclesFoundTextView);
        vehicleTabBarLayout = view.findViewById(R.id.fragment_vehicles_tab_bar_layout);
        searchBar = view.findViewById(R.id.fragment_vehicles_search_bar);
        searchBarView = view.findViewById(R.id.fragment_vehicles_search_bar_view);
        swipeRefreshContainer = view.findViewById(R.id.swipe_refresh_container);
        swipeRefreshContainer.setOnRefreshListener(this);
        swipeRefreshContainer.setColorSchemeResources(R.color.primary_dark_blue, R.color.primary_dark_grey);
        // createTabs runs before onViewCreated restores selectedTab, so it first highlights the
        // default RECENT tab; onViewCreated then selects the real one.
        createTabs();

        vehicleNameTextView = view.findViewById(R.id.assigned_vehicle_name);
        vehicleListStatusBarView = view.findViewById(R.id.fragment_vehicles_list_status_bar);
        removeButton = view.findViewById(R.id.remove_vehicle_button);
        // Removal goes through a confirmation dialog in doRemoveVehicle.
        removeButton.setOnClickListener(v -> doRemoveVehicle());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // On restore, the saved tab is selected again and its list refilled without a network
        // reload. If a load was pending, the spinner is shown again.
        if (savedInstanceState != null) {
            noVehicleSelected = savedInstanceState.getBoolean(NO_VEHICLE_SELECTED, false);
            enterAnimDone = savedInstanceState.getBoolean(ENTER_ANIM_DONE, false);
            selectedTab = (VehicleTabType) savedInstanceState.getSerializable(BUNDLE_SELECTED_TAB);
            isFetchingData = savedInstanceState.getBoolean(IS_FETCHING_DATA, false);
            isRefreshing = savedInstanceState.getBoolean(IS_REFRESHING, false);
            selectTab(selectedTab.getTabIndex());
            setTabVehicles(DO_NOT_RELOAD_VEHICLES);
            if (isFetchingData) {
                if (isRefreshing) {
                    swipeRefreshContainer.setRefreshing(true);
                } else {
                    toggleProgressVisibility(true);
                }
            }
        } else if (controller.getRecentVehicles().size() > 0) {
            selectedTab = VehicleTabType.RECENT;
            onTabSelected(vehicleTabBarLayout, selectedTab.ordinal());
        } else {
            selectedTab = VehicleTabType.SEARCH;
            onTabSelected(vehicleTabBarLayout, selectedTab.ordinal());
        }

        // Keeps the tab bar's highlight in step with selectedTab on all three paths above.
        vehicleTabBarLayout.setSelectedTab(selectedTab.ordinal());

        initSearchBar();

        BaseVehicle assignedVehicle = AppPreferences.get().getAssignedVehicle();
        // The header shows the stored vehicle only when the user has not just removed one.
        // Otherwise the bar turns red and the remove button is hidden but keeps its layout space.
        if (!noVehicleSelected && assignedVehicle != null) {
            vehicleNameTextView.setText(assignedVehicle.getLabel());
            removeButton.setVisibility(View.VISIBLE);
        } else {
            vehicleListStatusBarView.setBackgroundColor(vehicleListStatusBarAnimColors[2]);

            removeButton.setVisibility(View.INVISIBLE);
        }

        vehicleListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on each resume, so coming back with location services still off shows the dialog
        // again.
        if (!device.locationServicesEnabled()) {
            LocationSettingsDialog.show(getActivity().getFragmentManager(), LOCATION_REQUEST_CODE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys must match those read in onViewCreated.
        outState.putSerializable(BUNDLE_SELECTED_TAB, selectedTab);
        outState.putBoolean(NO_VEHICLE_SELECTED, noVehicleSelected);
        outState.putBoolean(ENTER_ANIM_DONE, enterAnimDone);
        outState.putBoolean(IS_FETCHING_DATA, isFetchingData);
        outState.putBoolean(IS_REFRESHING, isRefreshing);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DriverApp.appEventBus.unregister(this);
    }

    // AdapterView.OnItemClickListener

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The vehicle is taken from the clicked list's own adapter at the tapped position and
        // passed to the assign flow, which may ask for confirmation first.
        BaseVehicle vehicle = ((VehicleListAdapter) parent.getAdapter()).getItem(position);
        doAssignVehicle(vehicle);

        FirebaseEventLogger.INSTANCE.clickedOnAssignVehicleFromVehicleScreen();
    }

    /**
     * Stops the pull-to-refresh spinner if it is running; it does nothing before onCreateView has
     * set swipeRefreshContainer.
     */
    private void onRefreshingFinished() {
        if (swipeRefreshContainer != null && swipeRefreshContainer.isRefreshing()) {
            swipeRefreshContainer.setRefreshing(false);
        }
    }

    // Event bus handling

    @SuppressWarnings("unused")
    public void onEvent(VehiclesDownloadEvent event) {
        // Answer to the full vehicle download started from the download dialog. On success the
        // current tab is refilled from local data; on failure or missing authorisation an OK
        // dialog reports it. Both paths hide the spinner.
        if (event != null) {
            switch (event.getOperationResult()) {
                case SUCCESS:
                    toggleProgressVisibility(false);
                    setTabVehicles(DO_NOT_RELOAD_VEHICLES);
                    break;
                case FAILURE:
                case UNAUTHORISED: {
                    toggleProgressVisibility(false);
                    new AlertDialog.Builder(getActivity())
                            .setTitle(null)
                            .setCancelable(true)
                            .setMessage(R.string.vehicle_search_download_failed_message)
                            .setPositiveButton(R.string.alert_dialog_ok, (dialog, which) -> dialog.cancel())
                            .create()
                            .show();
                }
                break;
            }
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(GetNearbyVehiclesEvent event) {
        // Results are applied only while the nearby tab is open. The spinner and the fetch flag
        // are cleared whatever tab is selected, so a late answer still ends the loading state.
        if (selectedTab == VehicleTabType.NEARBY) {
            if (event != null) {
                List<NearbyVehicle> nearbyVehicles = event.getVehicles();
                noVehiclesFoundTextView.setText(R.string.get_nearby_vehicles_no_vehicles);

                // Truncation happens before sorting. With 25 results, the first 10 in the order
                // received are kept and then sorted by the adapter.
                if (nearbyVehicles != null && nearbyVehicles.size() > MAX_NEARBY_TO_SHOW) {
                    nearbyVehicles = nearbyVehicles.subList(0, MAX_NEARBY_TO_SHOW);
                }

                // update list adapter with loaded vehicles
                vehicleListAdapter.add(nearbyVehicles);
                vehicleListAdapter.sortNearByVehicles();
                vehicleListAdapter.notifyDataSetChanged();
                // The cache takes the adapter's list after sorting and is shown the next time the
                // nearby tab opens.
                cachedNearbyVehicles = vehicleListAdapter.getList();
            }
        }
        toggleProgressVisibility(false);
        isFetchingData = false;
        onRefreshingFinished();
    }

    @SuppressWarnings("unused")
    public void onEvent(GetAssignedVehicleEvent event) {
        // When the event answers a user assign or remove, the header is already up to date, so
        // only the flag is reset and the spinner stopped.
        if (isAssignVehicleAction) {
            isAssignVehicleAction = false;
            onRefreshingFinished();
        } else if (event != null) {
            // Otherwise the header is synced with the stored vehicle without animation, or cleared
            // when none is stored. removeVehicleUI sets isAssignVehicleAction, so the next
            // GetAssignedVehicleEvent only stops the spinner.
            NearbyVehicle assignedNetworkVehicle = AppPreferences.get().getAssignedVehicle();
            if (assignedNetworkVehicle != null) {
                onVehicleAdded(assignedNetworkVehicle, false);
            } else {
                removeVehicleUI();
            }
            // On the nearby tab the refresh goes on with a permission check and a nearby request,
            // whose answer or failure stops the spinner; on other tabs the spinner stops here.
            if (selectedTab == VehicleTabType.NEARBY) {
                checkPermissionAndGetNearbyVehicles();
            } else {
                onRefreshingFinished();
            }
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(VehiclesOnlineSearchEvent event) {
        // Results are applied only on the search tab. An empty result list sets the no-results
        // message. FAILURE and UNAUTHORISED only write a log line and leave the earlier list in
        // place.
        if (selectedTab == VehicleTabType.SEARCH) {
            if (event != null) {
                switch (event.getOperationResult()) {
                    case SUCCESS:
                        List<Vehicle> vehicles = event.getVehicles();
                        if (vehicles != null && vehicles.size() == 0) {
                            noVehiclesFoundTextView.setText(R.string.no_vehicle_results_found);
                        }
                        vehicleListAdapter.add(vehicles);
                        vehicleListAdapter.sortVehicles();
                        vehicleListAdapter.notifyDataSetChanged();
                        isFetchingData = false;
                        break;
                    case FAILURE:
                        Logger.e("Online search failure");
                        isFetchingData = false;
                        break;
                    case UNAUTHORISED:
                        Logger.e("Online search unauthorized");
                        isFetchingData = false;
                        break;
                    // Any other result returns at once, leaving isFetchingData and the spinner as
                    // they are.
                    default:
                        return;
                }
            }
        }
        // Also reached for null events and for events that arrive while another tab is selected.
        isFetchingData = false;
        onRefreshingFinished();
    }

    @SuppressWarnings("unused")
    public void onEvent(VehiclesOnlineSearchRefineRequiredEvent event) {
        // The online search hit its result limit. The dialog offers show-all or refine, and the
        // count from the event goes into its message.
        if (event != null) {
            showRefineOnlineSearchDialog(event.getNumberOfVehiclesDownloaded());
        }
        onRefreshingFinished();
    }

    @SuppressWarnings("unused")
    public void onEvent(LocalSearchEvent event) {
        // The keyword from the event is applied as a filter on the adapter's current list instead
        // of replacing that list.
        if (event != null) {
            vehicleListAdapter.getFilter().filter(event.getKeyword());
        }
        onRefreshingFinished();
    }

    /*
     * this event is fired from the AssignmentSyncService when a valid assignment has been received
     */
    @SuppressWarnings("unused")
    public void onEvent(AssignmentSyncService.VehicleAssignmentEvent event) {
        // A follow-up load needs both the roadside-assistance feature and a pending user assign
        // action. With a stored vehicle, the controller reloads the assigned vehicle. Without one,
        // a GetAssignedVehicleEvent is posted straight away, and that handler treats it as the
        // answer to the user action.
        if (event != null) {
            NearbyVehicle currentlyAssigned = AppPreferences.get().getAssignedVehicle();
            Logger.d("VehicleAssignment %s", "assignment");
            boolean getAssignedVehicle = (controller.isFeatureEnabled(Feature.FEATURE_ROADSIDE_ASSISTANCE) && isAssignVehicleAction);
            if (currentlyAssigned != null) {
                // The header update is posted to the view's queue and skipped if the fragment has
                // been detached by then. If the header shows the no-vehicle text, the vehicle is
                // applied through onVehicleAdded, which also stores and saves it again; otherwise
                // only the label, the grey bar and the remove button are refreshed.
                vehicleNameTextView.post(() -> {
                    if (!isAdded()) {
                        return;
                    }
                    if (vehicleNameTextView.getText().toString().equalsIgnoreCase(getString(R.string.no_vehicle_assigned))) {
                        onVehicleAdded(currentlyAssigned, false);
                    } else {
                        vehicleListStatusBarView.setBackgroundColor(vehicleListStatusBarAnimColors[0]);
                        vehicleNameTextView.setText(currentlyAssigned.getLabel());
                        removeButton.setVisibility(View.VISIBLE);
                    }
                });
                if (getAssignedVehicle) {
                    controller.runGetAssignedVehicle(getActivity(), locationPermissionIsGranted);
                }
            } else if (getAssignedVehicle) {
                DriverApp.appEventBus.post(new GetAssignedVehicleEvent());
            }
        }
    }

    //  TabBarLayout.TabListener

    @Override
    public void onTabSelected(TabBarLayout tabBar, int position) {
        // The tab is switched first, then pending nearby requests are cancelled and the spinner
        // cleared, and only then is the new tab loaded with a reload. This order keeps a nearby
        // request started for the new tab from being cancelled.
        selectTab(position);
        cancelVehicleSearches();
        toggleProgressVisibility(false);
        onRefreshingFinished();
        setTabVehicles(RELOAD_VEHICLES);
    }

    //  SwipeRefreshLayout.OnRefreshListener

    @Override
    public void onRefresh() {
        // Ignored while detached or before onAttach has created the controller.
        if (!isAdded() || controller == null) return;
        // Any running nearby request is dropped, and the fetch flags are set before the
        // tab-specific reload.
        cancelVehicleSearches();
        isRefreshing = true;
        isFetchingData = true;
        if (device.hasNetworkConnection()) {
            // Each tab reloads the assigned vehicle. The nearby tab also passes the location
            // permission state, and the GetAssignedVehicleEvent handler then requests nearby
            // vehicles while that tab is open. The search tab also repeats the current query.
            switch (selectedTab) {
                case RECENT:
                    controller.runGetAssignedVehicle(getActivity());
                    break;

                case NEARBY:
                    controller.runGetAssignedVehicle(getActivity(), locationPermissionIsGranted);
                    break;

                case SEARCH:
                    controller.runGetAssignedVehicle(getActivity());
                    doKeywordSearch(searchBar.getQuery().toString());
                    break;
            }
        } else {
            // Without a network nothing is requested, and the spinner is stopped after 200 ms.
            handler.postDelayed(this::onRefreshingFinished, 200);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // 2222 is the request code used by checkPermissionAndGetNearbyVehicles. Only
        // grantResults[0], the coarse location entry of that request, is checked here.
        if (requestCode == 2222) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                locationPermissionIsGranted = true;
                controller.runGetNearbyVehicles(getActivity());
            } else {
                // On denial the choice is logged to analytics and the spinner stopped; no nearby
                // request is made.
                Log.e(TAG, "User Denied LOCATION permission.");
                locationPermissionIsGranted = false;
                FirebaseEventLogger.INSTANCE.locationPermissionWasDenied(TAG);
                onRefreshingFinished();
            }
        }
    }

    // ConfigurableMultiButtonDialog.Listener

    @Override
    public void onAlertDialogPositiveButtonTapped(int dialogId) {
        // These callbacks receive taps from the dialogs created with setActivityListener(this):
        // the short-search warning, the download question and the refine dialog.
        if (dialogId == SHORT_SEARCH_WARNING_DIALOG) {
            searchBar.requestFocus();
        }

        if (dialogId == VEHICLE_DOWNLOAD_DIALOG) {
            // Agreeing stores the positive answer for this account, which lets keyword searches on
            // a local-search account run locally. It then starts the full download, whose outcome
            // arrives as VehiclesDownloadEvent.
            PersistentPrefs.get().setVehiclesDownloadQuestionAsked(account.getId(), PersistentPrefs.VehicleDownloadQuestionState.ASKED_POSITIVE_ANSWER);
            toggleProgressVisibility(true);
            controller.runGetVehicles(getActivity());
        }

        if (dialogId == VEHICLE_REFINE_SEARCH_DIALOG) {
            // Show-all reruns the last search text with showAll set and briefly shows the spinner.
            showProgressAndHideWithDelay();
            doVehicleSearch(currentSearchCriteria, SHOW_ALL_RESULTS);
            searchBar.clearFocus();
        }
    }

    @Override
    public void onAlertDialogNegativeButtonTapped(int dialogId) {
        if (dialogId == VEHICLE_DOWNLOAD_DIALOG) {
            // Declining stores the negative answer, so showSearchTab does not ask again, and then
            // shows the download instruction dialog.
            PersistentPrefs.get().setVehiclesDownloadQuestionAsked(account.getId(), PersistentPrefs.VehicleDownloadQuestionState.ASKED_NEGATIVE_ANSWER);
            showVehicleDownloadInstructionDialog();
        }

        if (dialogId == VEHICLE_REFINE_SEARCH_DIALOG) {
            // Refine puts focus back in the search bar so the query can be edited.
            searchBar.requestFocus();
        }
    }

    @Override
    public void onAlertDialogNeutralButtonTapped(int dialogId) {
        // nothing
    }

    protected void showAlertDialog(ConfigurableMultiButtonDialog dialog) {
        // Uses the dialog's "id" argument as its fragment tag, and shows nothing when the fragment
        // has no activity.
        int id = dialog.getArguments().getInt("id");
        FragmentActivity activity = getActivity();
        if (activity != null) {
            dialog.show(activity.getFragmentManager(), String.valueOf(id));
        }
    }

    // Implementation

    private boolean isOfflineSearchAccount() {
        // Local search is used when there is no account or when its vehicle limit is not exceeded;
        // only accounts over the limit search online.
        if (account == null || !account.isVehicleLimitExceeded()) {
            return true;
        }
        return false;
    }

    private void clearSearchList()  { // resets the search results to the active vehicles (offline search) or an empty list
        if (selectedTab != VehicleTabType.SEARCH) {
            return;
        }

        List<Vehicle> searchResults = new ArrayList<>();

        // Local-search accounts get a copy of all active vehicles; online accounts get an empty
        // list until a search runs.
        if (isOfflineSearchAccount()) {
            List<Vehicle> activeVehicles = controller.getActiveVehicles();
            searchResults = new ArrayList<>(activeVehicles);
        }

        // update list adapter with searched vehicles
        vehicleListAdapter.add(searchResults);
        vehicleListAdapter.sortVehicles();
        vehicleListAdapter.notifyDataSetChanged();
        isFetchingData = false;
    }

    private void initSearchBar() {
        // The SearchView's inner text field is found by its framework id name, so that it can be
        // given the light sans-serif font.
        TextView searchText = searchBar.findViewById(
                searchBar.getContext().getResources().getIdentifier(
                        "android:id/search_src_text", null, null));
        searchText.setTypeface(Typeface.create("sans-serif-light", 0));

        searchBar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                doKeywordSearch(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Every change updates currentSearchCriteria. Local-search accounts filter on each
                // keystroke. Online accounts wait for submit and react here only when the text is
                // emptied, restoring the list and removing the filter.
                currentSearchCriteria = query;
                if (isOfflineSearchAccount()) {
                    if (query.length() > 0) {
                        doLocalVehicleSearch(query);
                    } else {
                        clearSearchList();
                        clearSearch(); // Needed in case something was already typed in search bar
                    }
                } else {
                    if (query.length() == 0) {
                        clearSearchList();
                        clearSearch(); // Needed in case something was already typed in search bar
                    }
                }
                return true;
            }
        });
    }

    private void doKeywordSearch(String query) {

        // Handles a submitted search. Local-search accounts that accepted the download search
        // locally. Other local-search accounts, like online accounts, search online when the text
        // has two or more characters. For example, "A" shows the too-short warning, "AB" with a
        // network starts an online search, and "AB" without one shows the no-network dialog.
        currentSearchCriteria = query;
        deviceToolBox.hideKeyboard(searchBarView.getWindowToken());
        if (isOfflineSearchAccount()) {
            if (account != null && PersistentPrefs.get().getVehiclesDownloadedQuestionAsked(account.getId()) == PersistentPrefs.VehicleDownloadQuestionState.ASKED_POSITIVE_ANSWER) {
                if (query.length() > 0) {
                    doLocalVehicleSearch(query);
                } else {
                    onRefreshingFinished();
                }
            } else {
                if (query.length() > 1) {
                    if (device.hasNetworkConnection()) {
                        // The spinner is shown for only 200 ms; the results arrive later through
                        // the search events.
                        showProgressAndHideWithDelay();
                        doVehicleSearch(query, DO_NOT_SHOW_ALL_RESULTS);
                        searchBar.clearFocus();
                    } else {
                        showNoNetworkWarningDialog();
                        onRefreshingFinished();

                    }
                } else if (query.length() == 1) {
                    showSearchLengthWarningDialog();
                    onRefreshingFinished();
                } else {
                    onRefreshingFinished();
                }
            }
        } else {
            // Online accounts follow the same length rules, and an empty query resets the list to
            // empty and clears the filter.
            if (query.length() > 1) {
                if (device.hasNetworkConnection()) {
                    showProgressAndHideWithDelay();
                    doVehicleSearch(query,DO_NOT_SHOW_ALL_RESULTS);
                    searchBar.clearFocus();
                } else {
                    showNoNetworkWarningDialog();
                    onRefreshingFinished();
                }
            } else if (query.length() == 1) {
                showSearchLengthWarningDialog();
                onRefreshingFinished();
            } else {
                clearSearchList();
                clearSearch(); // Needed in case something was already typed in search bar
                onRefreshingFinished();
            }
        }
    }

    // Search bar only, don't re-query the current vehicle list
    private void clearSearch() {
        vehicleListAdapter.getFilter().filter(null);
    }

    private void selectTab(int index) {
        // index must be a valid ordinal of VehicleTabType, because values()[index] throws
        // otherwise; tab positions therefore follow enum order.
        selectedTab = VehicleTabType.values()[index];
    }

    private void xFadeRemoveButton(int startId, int endId, int duration) {
        // The guard matters because this is also called from a delayed handler callback, and
        // getResources throws once the fragment is no longer attached.
        if (!isAdded()) return;

        Resources res = getResources();
        removeButtonBackgrounds[0] = res.getDrawable(startId);
        removeButtonBackgrounds[1] = res.getDrawable(endId);
        // The TransitionDrawable fades from layer 0 to layer 1 over duration milliseconds.
        TransitionDrawable trans = new TransitionDrawable(removeButtonBackgrounds);
        removeButton.setBackgroundDrawable(trans);
        trans.startTransition(duration);
    }

    /**
     * The spinner turns off 200 ms later whether or not the work it was shown for has finished.
     */
    private void hideProgressWithDelay() {
        handler.postDelayed(new Runnable() {
            public void run() {
                toggleProgressVisibility(false);
            }
        }, 200);
    }

    private void showProgressAndHideWithDelay() {
        toggleProgressVisibility(true);
        hideProgressWithDelay();
    }

    private void toggleProgressVisibility(boolean visible) {
        // The spinner of swipeRefreshContainer doubles as the general progress indicator; the call
        // is ignored before onCreateView.
        if (swipeRefreshContainer == null) return;
        swipeRefreshContainer.setRefreshing(visible);
    }

    private void doAssignVehicle(BaseVehicle vehicle) {
        // Set first, so the GetAssignedVehicleEvent that follows an assignment is treated as its
        // answer. The cancel listener clears it when the user backs out.
        isAssignVehicleAction = true;

        if (AppPreferences.get().getAssignedVehicle() != null) {
            NearbyVehicle currentAssignedNetworkVehicle = AppPreferences.get().getAssignedVehicle();
            // With a vehicle already assigned, the user confirms first. The message differs when
            // the tapped vehicle has the same id as the current one. The negative button calls
            // cancel, which also fires the cancel listener.
            int message = vehicle != null && Long.compare(vehicle.getId(), currentAssignedNetworkVehicle.getId()) == 0? R.string.alert_dialog_assign_vechicle_current : R.string.alert_dialog_add_and_remove_current_message;
            new AlertDialog.Builder(getActivity())
                    .setTitle(null)
                    .setCancelable(true)
                    .setMessage(getString(message, vehicle.getLabel()))
                    .setPositiveButton(R.string.assign_vechicle_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            onVehicleAdded(vehicle, true);
                            showProgressAndHideWithDelay();
                        }
                    })
                    .setNegativeButton(R.string.assign_vehicle_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setOnCancelListener(dialog -> isAssignVehicleAction = false)
                    .create()
                    .show();
        } else {
            // With no current vehicle, the assignment happens at once.
            onVehicleAdded(vehicle, true);
            showProgressAndHideWithDelay();
        }
    }

    private void onVehicleAdded(BaseVehicle vehicle, boolean isAnimated) {
        // The animation starts before noVehicleSelected is cleared, because doAddVehicleAnimation
        // reads the old value to pick the red start colour and the fade-in of the remove button.
        vehicleNameTextView.setText(vehicle.getLabel());
        if (isAnimated) {
            doAddVehicleAnimation();
        } else {
            removeButton.setVisibility(View.VISIBLE);
            removeButton.setAlpha(1f);
            vehicleListStatusBarView.setBackgroundColor(vehicleListStatusBarAnimColors[0]);
        }

        noVehicleSelected = false;

        // The vehicle is stored locally first, as an assigned NearbyVehicle built from its id,
        // label and VIN, and then saved through the controller.
        NearbyVehicle assignedVehicle = NearbyVehicle.createAssigned(vehicle.getId(), vehicle.getLabel(), vehicle.getVin());
        AppPreferences.get().saveAssignedVehicle(assignedVehicle);
        controller.runSaveAssignedVehicle(vehicle);

        // The recent list is refreshed 500 ms later, and only if the recent tab is still open at
        // that point; the try covers only the scheduling.
        if (selectedTab == VehicleTabType.RECENT) {
            try {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (selectedTab == VehicleTabType.RECENT) {
                            vehicleListAdapter.add(controller.getRecentVehicles());
                            vehicleListAdapter.notifyDataSetChanged();
                        }
                    }
                }, 500);
            } catch (Exception e) {
                Logger.e("something happened in onVehicleAdded - " + e.getMessage());
            }
        }
    }

    private void createTabs() {
        vehicleTabBarLayout.setTabListener(this);
        // Tab views are added only when the bar is empty, one per enum value at its ordinal, so
        // calling this again does not duplicate them.
        if (vehicleTabBarLayout.getChildCount() == 0) {
            for (VehicleTabType tabType : VehicleTabType.values()) {
                StopsTabItemView tabView = new StopsTabItemView(getActivity(), getString(tabType.getTabTitleId()));
                vehicleTabBarLayout.addTabView(tabView, tabType.ordinal());
            }
        }
        vehicleTabBarLayout.setSelectedTab(selectedTab.ordinal());
    }

    /**
     * Fills the list for selectedTab and sets that tab's empty-list message and search bar
     * visibility. The nearby tab shows the cached list at once and, when reloadVehicles is true,
     * turns the spinner on and starts a permission check and request. The recent and search tabs
     * read the controller's local data. Every call for the nearby or search tab logs a tab click
     * to analytics.
     */
    private void setTabVehicles(boolean reloadVehicles) {
        switch (selectedTab) {
            case RECENT:
                swipeRefreshContainer.setEnabled(true);
                noVehiclesFoundTextView.setText(R.string.get_recent_vehicles_no_vehicles);
                searchBar.setVisibility(View.GONE);

                vehicleListAdapter.add(controller.getRecentVehicles());
                vehicleListAdapter.notifyDataSetChanged();
                break;

            case NEARBY:
                swipeRefreshContainer.setEnabled(true);
                noVehiclesFoundTextView.setText(R.string.get_nearby_vehicles_no_vehicles);
                searchBar.setVisibility(View.GONE);

                vehicleListAdapter.add(cachedNearbyVehicles);
                vehicleListAdapter.notifyDataSetChanged();
                if (reloadVehicles) {
                    toggleProgressVisibility(true);
                    checkPermissionAndGetNearbyVehicles();
                    isFetchingData = true;
                }

                FirebaseEventLogger.INSTANCE.clickedOnNearbyFromVehicleScreen();
                break;

            case SEARCH:
                showSearchTab();

                FirebaseEventLogger.INSTANCE.clickedOnSearchFromVehicleScreen();
                break;
        }
    }

    /**
     * Both coarse and fine location must be granted before nearby vehicles are requested. The
     * permission prompt is raised whenever either permission is missing. The prompt's answer comes
     * back with request code 2222.
     */
    private void checkPermissionAndGetNearbyVehicles() {
        if (getContext() != null) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "LOCATION permission Is granted.");
                controller.runGetNearbyVehicles(getActivity());

                locationPermissionIsGranted = true;
            } else {
                Log.e(TAG, "LOCATION permission Is not granted.");
                locationPermissionIsGranted = false;

                // Without permission no request is made, so the refresh spinner is stopped before
                // the prompt appears.
                onRefreshingFinished();

                if (getActivity() != null) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, 2222);
                } else {
                    Log.d(TAG, "getActivity() is null. Cannot ask permissions to user.");
                    onRefreshingFinished();
                }
            }
        } else {
            Log.d(TAG, "getContext() is null. Cannot check granted permissions.");
            onRefreshingFinished();
        }
    }

    private void showSearchTab() {
        // The download question is asked only for a local-search account whose state is still
        // NOT_ASKED; the list is shown either way.
        if (isOfflineSearchAccount() && account != null && PersistentPrefs.get().getVehiclesDownloadedQuestionAsked(account.getId()) == PersistentPrefs.VehicleDownloadQuestionState.NOT_ASKED) {
            showVehicleDownloadListDialog();
        }
        showSearchTabList();
    }

    private void clearSearchBar() {
        if (searchBar != null) {
            // Setting the query to an empty string without submitting triggers onQueryTextChange,
            // which clears the filter and, on the search tab, resets the list.
            searchBar.setQuery("", false);
        }
    }

    private void showSearchTabList() {
        swipeRefreshContainer.setEnabled(true);
        searchBar.setVisibility(View.VISIBLE);
        // Starts from all active vehicles and runs any stored search text again as a local search.
        vehicleListAdapter.add(controller.getActiveVehicles());

        // Re-apply the current search text to the active vehicles
        if (currentSearchCriteria != null && !currentSearchCriteria.isEmpty() && !currentSearchCriteria.equals("")) {
            doLocalVehicleSearch(currentSearchCriteria);
        }

        noVehiclesFoundTextView.setText(R.string.no_vehicle_results_found);
        vehicleListAdapter.sortVehicles();
        vehicleListAdapter.notifyDataSetChanged();
    }

    private void cancelVehicleSearches() {
        // Only the nearby request is cancelled here; the flags are reset so that the next load
        // starts clean.
        this.isRefreshing = false;
        this.isFetchingData = false;
        controller.cancelGetNearbyVehicles();
    }

    private void doRemoveVehicle() {
        FirebaseEventLogger.INSTANCE.clickRemoveAssignedVehicle();

        // Confirming clears the stored vehicle before the UI and controller removal. The message
        // names the vehicle by the header's current text.
        new AlertDialog.Builder(getActivity())
                .setTitle(null)
                .setCancelable(true)
                .setMessage(getString(R.string.alert_dialog_remove_vehicle_message, vehicleNameTextView.getText()))
                .setPositiveButton(R.string.assign_vechicle_yes, (dialog, which) -> {
                    AppPreferences.get().saveAssignedVehicle(null);
                    removeVehicleUI();
                })
                .setNegativeButton(R.string.assign_vehicle_no, (dialog, which) -> dialog.cancel())
                .create()
                .show();
    }

    private void removeVehicleUI() {
        // The flag makes the next GetAssignedVehicleEvent count as the answer to this removal.
        isAssignVehicleAction = true;
        controller.runRemoveAssignedVehicle();
        noVehicleSelected = true;
        doRemoveVehicleAnimation();
        showProgressAndHideWithDelay();
    }

    private void doRemoveVehicleAnimation() {
        // Over one second the bar fades from grey to red while the remove button fades out. The
        // label changes when the animation starts, and the button is hidden, keeping its space,
        // when it ends.
        ObjectAnimator color = ObjectAnimator.ofInt(vehicleListStatusBarView, "backgroundColor", new int[]{vehicleListStatusBarAnimColors[0], vehicleListStatusBarAnimColors[2]});
        color.setEvaluator(new ArgbEvaluator());

        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(removeButton, View.ALPHA, 1, 0);

        AnimatorSet animationSetOut = new AnimatorSet();
        animationSetOut.play(color).with(fadeOut);
        animationSetOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                vehicleNameTextView.setText((R.string.no_vehicle_assigned));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                removeButton.setVisibility(View.INVISIBLE);
            }
        });

        animationSetOut.setDuration(1000);
        animationSetOut.start();
    }

    private void doAddVehicleAnimation() {
        // The bar starts from red when no vehicle was assigned and from grey otherwise.
        int alertColor = vehicleListStatusBarAnimColors[0];
        if (noVehicleSelected) {
            alertColor = vehicleListStatusBarAnimColors[2];
        }

        ObjectAnimator color = ObjectAnimator.ofInt(vehicleListStatusBarView, "backgroundColor", new int[]{alertColor, vehicleListStatusBarAnimColors[1]});
        color.setEvaluator(new ArgbEvaluator());

        ObjectAnimator returnToNormalColor = ObjectAnimator.ofInt(vehicleListStatusBarView, "backgroundColor", new int[]{vehicleListStatusBarAnimColors[1], vehicleListStatusBarAnimColors[0]});
        returnToNormalColor.setEvaluator(new ArgbEvaluator());

        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(removeButton, View.ALPHA, 0, 1);

        final AnimatorSet animationSetOut = new AnimatorSet();

        // With no earlier vehicle, the remove button also fades in as the colour returns, because
        // its alpha was left at 0 by the remove animation.
        if (noVehicleSelected) {
            animationSetOut.play(returnToNormalColor).with(fadeIn);
        } else {
            animationSetOut.play(returnToNormalColor);
        }

        animationSetOut.setStartDelay(2000);
        animationSetOut.setDuration(1000);

        // Timeline from the start: from 0 to 1 s the bar goes to green while the icon cross-fades
        // from red to white. At 1 s the out set starts; it waits 2 s and then takes 1 s to return
        // to grey. At 3 s the icon cross-fades back to red.
        AnimatorSet animationSetIn = new AnimatorSet();
        animationSetIn.play(color);
        animationSetIn.setDuration(1000);
        animationSetIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        xFadeRemoveButton(R.drawable.delete_icon_white, R.drawable.delete_icon_red, 1000);
                    }
                }, 2000);
                animationSetOut.start();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                removeButton.setVisibility(View.VISIBLE);
                xFadeRemoveButton(R.drawable.delete_icon_red, R.drawable.delete_icon_white, 1000);
            }
        });
        animationSetIn.start();
    }

    private void doEnterAnim() {
        ObjectAnimator color = ObjectAnimator.ofInt(vehicleListStatusBarView, "backgroundColor", new int[]{vehicleListStatusBarAnimColors[0], vehicleListStatusBarAnimColors[1], vehicleListStatusBarAnimColors[2], vehicleListStatusBarAnimColors[0]});
        color.setDuration(2000);
        color.setEvaluator(new ArgbEvaluator());
        color.setRepeatMode(ValueAnimator.REVERSE);

        color.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ObjectAnimator fadeIn = ObjectAnimator.ofFloat(removeButton, View.ALPHA, 0, 1);
                fadeIn.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        removeButton.setVisibility(View.VISIBLE);
                    }
                });
                fadeIn.setDuration(400);
                fadeIn.start();
            }
        });

        color.start();
    }

    private void doVehicleSearch(String searchCriteria, boolean showAll) {
        // The showAll flag is passed through to the controller's online search; its outcome is
        // handled by the search event handlers.
        controller.runSearchVehicle(getActivity(), searchCriteria, showAll);
    }

    private void doLocalVehicleSearch(String searchCriteria) {
        controller.runLocalSearchVehicle(searchCriteria);
    }

    private void showNoNetworkWarningDialog() {
        // Unlike the short-search warning, this dialog is created without
        // setActivityListener(this).
        ConfigurableMultiButtonDialog dialog = ConfigurableMultiButtonDialog.newInstance(SHORT_SEARCH_NO_NETWORK_WARNING_DIALOG, false);
        dialog.setPositiveButtonTitleId(R.string.alert_dialog_ok);
        dialog.setMessage(R.string.client_error_no_network_connection);
        showAlertDialog(dialog);
    }

    private void showSearchLengthWarningDialog() {
        ConfigurableMultiButtonDialog dialog = ConfigurableMultiButtonDialog.newInstance(SHORT_SEARCH_WARNING_DIALOG, false);
        dialog.setPositiveButtonTitleId(R.string.alert_dialog_ok);
        dialog.setActivityListener(this);
        dialog.setTitle(R.string.vehicle_search_query_too_short_title);
        dialog.setMessage(R.string.vehicle_search_query_too_short_message);
        showAlertDialog(dialog);
    }

    private void showVehicleDownloadInstructionDialog() {
        ConfigurableMultiButtonDialog dialog = ConfigurableMultiButtonDialog.newInstance(VEHICLE_DOWNLOAD_INSTRUCTION_DIALOG, false);
        dialog.setPositiveButtonTitleId(R.string.alert_dialog_ok);
        dialog.setMessage(R.string.vehicle_search_download_instruction_message);
        showAlertDialog(dialog);
    }

    private void showVehicleDownloadListDialog() {
        ConfigurableMultiButtonDialog dialog = ConfigurableMultiButtonDialog.newInstance(VEHICLE_DOWNLOAD_DIALOG, false);
        dialog.setPositiveButtonTitleId(R.string.alert_dialog_yes);
        dialog.setNegativeButtonTitleId(R.string.alert_dialog_no);
        dialog.setActivityListener(this);
        dialog.setMessage(R.string.vehicle_search_download_option_dialog_message);
        dialog.setTitle(R.string.vehicle_search_download_option_dialog_title);
        showAlertDialog(dialog);
        // The state becomes DIALOG_OPEN as soon as the dialog is shown, so opening the search tab
        // again before an answer does not ask a second time.
        PersistentPrefs.get().setVehiclesDownloadQuestionAsked(account.getId(), PersistentPrefs.VehicleDownloadQuestionState.DIALOG_OPEN);
    }

    private void showRefineOnlineSearchDialog(String numberOfLoadedVehicles) {
        ConfigurableMultiButtonDialog dialog = ConfigurableMultiButtonDialog.newInstance(VEHICLE_REFINE_SEARCH_DIALOG, false);
        dialog.setPositiveButtonTitleId(R.string.alert_dialog_show_all);
        dialog.setActivityListener(this);
        dialog.setNegativeButtonTitleId(R.string.alert_dialog_refine);
        // The count arrives as a String from the event and is inserted into the message; show-all
        // and refine map to the positive and negative callbacks.
        dialog.setMessage(getString(R.string.vehicle_online_search_refine_message, numberOfLoadedVehicles));
        showAlertDialog(dialog);
    }

    @Override
    public boolean isFragmentCached() {
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // nothing
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // nothing
    }
}
