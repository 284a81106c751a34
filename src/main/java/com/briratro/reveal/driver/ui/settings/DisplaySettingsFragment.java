/*
 * Builds the display settings screen as a list of on/off rows and turns each row tap into a
 * preference toggle plus a DisplaySettingsChangeEvent on the app event bus. There is one row for
 * each enabled feature, plus a default-navigation row. onAttach must run before onCreate, because
 * onCreate asks the controller which features are enabled. onCreate fills items and the four
 * position masks together, and onListItemClick later maps a tapped position back to a setting
 * through those masks. Switch taps reach onListItemClick through the adapter, which is handed the
 * ListView for that.
 */
package com.briratro.reveal.driver.ui.settings;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;

import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.controller.ControllerFragment;
import com.briratro.reveal.driver.controller.IControllerFragment;
import com.briratro.reveal.driver.data.local.Feature;
import com.briratro.reveal.driver.eventbus.settings.DisplaySettingsChangeEvent;
import com.briratro.reveal.driver.preferences.AppPreferences;
import com.briratro.reveal.driver.ui.MainActionListener;
import com.briratro.reveal.driver.ui.nav.FragmentCacheController;
import com.briratro.reveal.driver.ui.nav.NavigationDrawerListener;

import java.util.ArrayList;
import java.util.List;

public class DisplaySettingsFragment extends ListFragment implements FragmentCacheController {
    public static final String TAG = DisplaySettingsFragment.class.getName();
    private IControllerFragment controller;
    private List<DisplaySettingsListViewItem> items;
    /**
     * Each mask stays 0x00 while its row is absent, so no tapped position can match it. A byte is
     * enough because at most four rows exist, using bits 0 to 3.
     */
    private byte showStopsMask = 0x00;
    private byte showVehicleAssignmentMask = 0x00;
    private byte showDriverScorecardMask = 0x00;
    private byte defaultNavMask = 0x00;
    private ListView listview;
    private View noSettingsView;
    private View settingsView;

    /**
     * Returns the fragment already registered under TAG, or a new unattached one; it does not add
     * the new instance to the manager.
     */
    public static DisplaySettingsFragment getInstance(FragmentManager fragmentManager) {
        DisplaySettingsFragment instance = (DisplaySettingsFragment) fragmentManager.findFragmentByTag(TAG);
        if (instance == null) {
            instance = new DisplaySettingsFragment();
        }
        return instance;
    }

    @Override
    public boolean isFragmentCached() {
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both listener checks fail fast with IllegalStateException when the host activity lacks
        // the interface, before any controller is created.
        if (!(activity instanceof NavigationDrawerListener)) {
            throw new IllegalStateException(activity.getClass().getSimpleName() + " must implement NavigationDrawerListener");
        }
        if (!(activity instanceof MainActionListener)) {
            throw new IllegalStateException(activity.getClass().getSimpleName() + " must implement MainActionListener");
        }
        // onCreate relies on this controller to decide which rows exist, so it must be set before
        // onCreate runs.
        controller = ControllerFragment.create(getActivity().getSupportFragmentManager());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is rebuilt on every onCreate, and row positions follow the order of the checks
        // below.
        items = new ArrayList<DisplaySettingsListViewItem>();
        // Each mask holds the bit of the list position its setting ends up at.
        byte count = 0;
        final Resources res = getResources();
        if (controller.isFeatureEnabled(Feature.FEATURE_STOPS)) {
            items.add(new DisplaySettingsListViewItem(res.getString(R.string.settings_display_show_stops), AppPreferences.get().todayPageShouldShowStops()));
            // When the stops row is present it is always the first row, so its bit is position 0.
            showStopsMask = 0x01;
            count++;
        }
        if (controller.isFeatureEnabled(Feature.FEATURE_VEHICLE_ASSIGN)) {
            items.add(new DisplaySettingsListViewItem(res.getString(R.string.settings_display_show_vehicle_assignment), AppPreferences.get().todayPageShouldShowVehicleAssignment()));
            // Example: with stops disabled and vehicle assignment enabled, count is 0 here, so
            // this mask is 0x01; a following scorecard row then gets 0x02 and the navigation row
            // 0x04.
            showVehicleAssignmentMask = (byte)(0x01 << count);
            count++;
        }
        if (controller.isFeatureEnabled(Feature.FEATURE_SCORECARD)) {
            items.add(new DisplaySettingsListViewItem(res.getString(R.string.settings_display_show_driver_scorecard), AppPreferences.get().todayPageShouldShowDriverScorecard()));
            showDriverScorecardMask = (byte)(0x01 << count);
            count++;
        }
        // The navigation row is listed only while the default is not disabled, and it is built
        // with that same flag, so its switch starts unchecked.
        if (!AppPreferences.get().isNavDefaultDisabled()) {
            items.add(new DisplaySettingsListViewItem(res.getString(R.string.settings_display_default_nav), AppPreferences.get().isNavDefaultDisabled()));
            defaultNavMask = (byte)(0x01 << count);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_settings_display, container, false);
        listview = (ListView) view.findViewById(android.R.id.list);
        noSettingsView = view.findViewById(R.id.display_settings_no_settings_layout);
        settingsView = view.findViewById(R.id.display_settings_list_layout);
        // The adapter shares items and gets the ListView so switch taps can be replayed as item
        // clicks.
        setListAdapter(new DisplaySettingsListAdapter(getActivity(), items, listview));
        // With no features enabled and the navigation default disabled, the list is empty and the
        // placeholder layout is shown instead.
        if (items.isEmpty()) {
            noSettingsView.setVisibility(View.VISIBLE);
            settingsView.setVisibility(View.GONE);
        }
        else {
            noSettingsView.setVisibility(View.GONE);
            settingsView.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onListItemClick(ListView l, final View v, int position, long id) {
        // Turns the position into its bit: position 2 gives 0x04, which matches whichever mask was
        // set when count was 2.
        final byte positionMask = (byte) (0x01 << position);
        // The masks are distinct bits, so the else-if chain toggles at most one preference and
        // posts one matching change event.
        if ((positionMask & showStopsMask) != 0) {
            AppPreferences.get().toggleDisplaySettingShowStops();
            DriverApp.appEventBus.post(new DisplaySettingsChangeEvent(DisplaySettingsChangeEvent.DisplaySettingChangeType.DISPLAY_STOPS_CHANGE));
        } else if ((positionMask & showVehicleAssignmentMask) != 0) {
            AppPreferences.get().toggleDisplaySettingShowVehicleAssignment();
            DriverApp.appEventBus.post(new DisplaySettingsChangeEvent(DisplaySettingsChangeEvent.DisplaySettingChangeType.DISPLAY_VEHICLE_ASSIGNMENT_CHANGE));
        } else if ((positionMask & showDriverScorecardMask) != 0) {
            AppPreferences.get().toggleDisplaySettingShowDriverScorecard();
            DriverApp.appEventBus.post(new DisplaySettingsChangeEvent(DisplaySettingsChangeEvent.DisplaySettingChangeType.DISPLAY_SCORECARD_CHANGE));
        } else if ((positionMask & defaultNavMask) != 0) {
            AppPreferences.get().toggleDisableNavDefault();
            DriverApp.appEventBus.post(new DisplaySettingsChangeEvent(DisplaySettingsChangeEvent.DisplaySettingChangeType.DEFAULT_NAV_APP));
        } else {
            // A position that matches no mask is only logged, and no preference changes.
            Logger.e("Click not handled");
        }
    }
}
