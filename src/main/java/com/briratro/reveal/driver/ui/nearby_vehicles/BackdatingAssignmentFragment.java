/*
 * Hosts a two-tab screen for backdating a vehicle assignment: a TIME tab that shows a
 * DateTimeFragment and a JOURNEY tab that shows a JourneyDetailsFragment for the vehicle passed in
 * its arguments. A tab tap arrives in onTabSelected, which looks up or creates the matching
 * fragment, swaps it into timeJourneyContainer through the fragment manager and tells the host
 * activity which one is now visible. The chosen tab is kept across recreation in the
 * saved-instance bundle. The host activity must implement OnBackdatingInteractionListener, or
 * attaching throws.
 */
package com.briratro.reveal.driver.ui.nearby_vehicles;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.data.db.DBClientImpl;
import com.briratro.reveal.driver.data.db.model.Assignment;
import com.briratro.reveal.driver.data.db.model.NearbyVehicle;
import com.briratro.reveal.driver.preferences.AppPreferences;
import com.briratro.reveal.driver.ui.stops.StopsTabItemView;
import com.briratro.reveal.driver.ui.views.TabBarLayout;

import org.joda.time.DateTime;

public class BackdatingAssignmentFragment extends Fragment implements TabBarLayout.TabListener {
    public static final String TAG = BackdatingAssignmentFragment.class.getSimpleName();
    private static final String BUNDLE_SELECTED_TAB = "Bundle.SELECTED_TAB";
    private static final String BUNDLE_SELECTED_VEHICLE = "Bundle.SELECTED_VEHICLE";

    /**
     * Starts as TIME, is replaced from the saved bundle in onCreate, and is overwritten on every
     * tab selection.
     */
    private VehicleAssignmentType selectedTab = VehicleAssignmentType.TIME;
    /**
     * Read from the arguments in onCreate and passed to JourneyDetailsFragment when the JOURNEY
     * tab is shown.
     */
    private NearbyVehicle selectedVehicle = null;
    private TabBarLayout tabBarLayout;
    private JourneyDetailsFragment assignmentJourneyDetailsFragment;
    private DateTimeFragment assignmentDateTimeFragment;
    private FrameLayout timeJourneyContainer;

    private BackdatingAssignmentFragment.OnBackdatingInteractionListener mListener;

    /**
     * Stores the vehicle as a parcelable argument so it comes back with the fragment; onCreate
     * expects these arguments to exist.
     */
    private static BackdatingAssignmentFragment newInstance(NearbyVehicle selectedVehicle) {
        BackdatingAssignmentFragment fragment = new BackdatingAssignmentFragment();
        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_SELECTED_VEHICLE, selectedVehicle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the instance already registered under TAG if there is one, and then selectedVehicle
     * is ignored because that fragment keeps its own argument; otherwise it builds a new one. It
     * does not add the fragment to any container.
     */
    public static BackdatingAssignmentFragment create(FragmentManager fragmentManager, NearbyVehicle selectedVehicle) {
        BackdatingAssignmentFragment fragment = (BackdatingAssignmentFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = newInstance(selectedVehicle);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedVehicle = getArguments().getParcelable(BUNDLE_SELECTED_VEHICLE);
        if (savedInstanceState != null) {
            // The saved value is a tab index used directly as a position in values(), so each
            // type's tab index must equal its ordinal. With no saved state the TIME default from
            // the field stays.
            selectedTab = VehicleAssignmentType.values()[savedInstanceState.getInt(BUNDLE_SELECTED_TAB, VehicleAssignmentType.TIME.getTabIndex())];
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_backdating_assignment, container, false);
        timeJourneyContainer = view.findViewById(R.id.timeJourneyContainer);
        tabBarLayout = view.findViewById(R.id.tabBarLayout);
        // Tabs must exist before a selection is set. onTabSelected is called directly so the child
        // fragment for the current, possibly restored, tab is shown every time the view is
        // created, not only after a tap.
        createTabs();
        tabBarLayout.setSelectedTab(selectedTab.getTabIndex());
        onTabSelected(tabBarLayout, selectedTab.getTabIndex());
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws instead of continuing because the show methods call mListener without a null
        // check.
        if (activity instanceof BackdatingAssignmentFragment.OnBackdatingInteractionListener) {
            mListener = (BackdatingAssignmentFragment.OnBackdatingInteractionListener) activity;
        } else {
            throw new IllegalStateException(activity.getClass().getSimpleName() + " must implement "
                    + BackdatingAssignmentFragment.OnBackdatingInteractionListener.class.getSimpleName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the activity isn't held after detach; the show methods must therefore run
        // only while attached.
        mListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored as the tab index, which onCreate turns back into a type.
        outState.putInt(BUNDLE_SELECTED_TAB, selectedTab.getTabIndex());
        super.onSaveInstanceState(outState);
    }

    // -------------------------------------------------------------------
    // region TabListener events
    // -------------------------------------------------------------------
    @Override
    public void onTabSelected(TabBarLayout tabBar, int selectedTabIndex) {
        // Same index-to-ordinal mapping as onCreate; an index outside values() throws.
        VehicleAssignmentType selectedAssignmentType = VehicleAssignmentType.values()[selectedTabIndex];
        if (selectedAssignmentType == VehicleAssignmentType.TIME) {
            // The result is stored in the field before showing because the show method checks
            // isAdded on the field, not on its argument.
            assignmentDateTimeFragment = DateTimeFragment.createAssignmentDateTimeFragment(getFragmentManager());
            showAssignmentDateTimeFragment(assignmentDateTimeFragment);
        } else if (selectedAssignmentType == VehicleAssignmentType.JOURNEY) {
            assignmentJourneyDetailsFragment = JourneyDetailsFragment.create(getFragmentManager(), selectedVehicle);
            showAssignmentJourneyDetailsFragment(assignmentJourneyDetailsFragment);
        }
        // Recorded after the fragment is shown, so onSaveInstanceState saves the tab that is
        // actually visible.
        selectTab(selectedTabIndex);
    }

    // endregion

    private void setTab() {
        // Shows the child for the stored selectedTab in the same way as onTabSelected, without
        // changing the selection.
        switch (selectedTab) {
            case TIME:
                assignmentDateTimeFragment = DateTimeFragment.createAssignmentDateTimeFragment(getFragmentManager());
                showAssignmentDateTimeFragment(assignmentDateTimeFragment);
                break;
            case JOURNEY:
                assignmentJourneyDetailsFragment = JourneyDetailsFragment.create(getFragmentManager(), selectedVehicle);
                showAssignmentJourneyDetailsFragment(assignmentJourneyDetailsFragment);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the vehicle's ignition-on time only when useIgnitionOnDateTime allows it, otherwise
     * null.
     */
    private DateTime getDefaultAssignmentDateTime(NearbyVehicle vehicle) {
        DateTime dateTime = null;
        if (useIgnitionOnDateTime(vehicle)) {
            dateTime = vehicle.getIgnitionOnDateUtc();
        }
        return dateTime;
    }

    /**
     * True only when the vehicle, the driver's last assignment and the ignition-on time all exist
     * and the ignition came on strictly after that assignment. For example, an ignition at 08:00
     * after a last assignment at 07:30 gives true, and equal times give false.
     */
    private boolean useIgnitionOnDateTime(NearbyVehicle vehicle) {
        boolean useIgnitionOnDateTime = false;
        if (vehicle == null) {
            return false;
        }

        Assignment lastAssignment = null;
        try {
            // Any exception from this chain of calls leaves lastAssignment null, so the result
            // falls back to false.
            lastAssignment = DBClientImpl.getInstance().getLastAssignmentForDriver(AppPreferences.get().getAuthenticatedDriver().getDriverId());
        } catch (Exception ex) {
        }
        if (lastAssignment != null && vehicle.getIgnitionOnDateUtc() != null) {
            useIgnitionOnDateTime = vehicle.getIgnitionOnDateUtc().isAfter(lastAssignment.getAssignmentDateUtc());
        }
        return useIgnitionOnDateTime;
    }

    private void selectTab(int index) {
        selectedTab = VehicleAssignmentType.values()[index];
    }

    private void showAssignmentDateTimeFragment(DateTimeFragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // When the fragment is not yet added, it replaces whatever is in the container and is
        // tagged with DateTimeFragment.TAG, the tag createAssignmentDateTimeFragment searches for;
        // the back-stack entry lets the back key undo the swap. When it is already added, it is
        // only made visible.
        if (!assignmentDateTimeFragment.isAdded()) {
            transaction.replace(timeJourneyContainer.getId(), fragment, DateTimeFragment.TAG).addToBackStack(null);
        } else {
            transaction.show(assignmentDateTimeFragment);
        }
        transaction.commit();
        // Runs right after commit, which is asynchronous, so the host can hear of the switch
        // before the transaction has executed.
        mListener.onShowAssignmentDateTimeFragment();
    }

    private void showAssignmentJourneyDetailsFragment(JourneyDetailsFragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Same pattern as the date-time tab, tagged with JourneyDetailsFragment.TAG.
        if (!assignmentJourneyDetailsFragment.isAdded()) {
            transaction.replace(timeJourneyContainer.getId(), fragment, JourneyDetailsFragment.TAG).addToBackStack(null);
        } else {
            transaction.show(assignmentJourneyDetailsFragment);
        }
        transaction.commit();
        mListener.onShowAssignmentJourneyDetailsFragment();
    }

    private void createTabs() {
        // The listener is set on every call so taps reach this instance. The two tabs are added
        // only when the bar has no children, so a second call adds no duplicates; each is placed
        // at its type's tab index.
        tabBarLayout.setTabListener(this);
        if (tabBarLayout.getChildCount() == 0) {
            StopsTabItemView timeTab = new StopsTabItemView(getActivity(), getString(R.string.time_label), R.color.white);
            tabBarLayout.addTabView(timeTab, VehicleAssignmentType.TIME.getTabIndex());

            StopsTabItemView journeyTab = new StopsTabItemView(getActivity(), getString(R.string.journey_label), R.color.white);
            tabBarLayout.addTabView(journeyTab, VehicleAssignmentType.JOURNEY.getTabIndex());
        }
        tabBarLayout.setSelectedTab(selectedTab.getTabIndex());
    }

    /**
     * Implemented by the host activity; each method is called right after the matching child
     * fragment's transaction is committed.
     */
    public interface OnBackdatingInteractionListener {
        void onShowAssignmentDateTimeFragment();

        void onShowAssignmentJourneyDetailsFragment();
    }
}
