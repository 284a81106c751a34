/*
 * Builds the diagnostic settings list once, in onCreate, from DiagnosticDataProvider values.
 * Feature flags decide which rows appear. The flags come from a controller obtained in onAttach.
 * Because onAttach runs before onCreate, the controller is ready when onCreate queries it. The
 * rows are a snapshot taken at creation and are not refreshed while the fragment lives. Clicks are
 * ignored, and the fragment reports itself as not cached.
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

import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.controller.ControllerFragment;
import com.briratro.reveal.driver.controller.IControllerFragment;
import com.briratro.reveal.driver.data.local.Feature;
import com.briratro.reveal.driver.ui.MainActionListener;
import com.briratro.reveal.driver.ui.nav.FragmentCacheController;
import com.briratro.reveal.driver.ui.nav.NavigationDrawerListener;

import java.util.ArrayList;
import java.util.List;

public class DiagnosticSettingsFragment extends ListFragment implements FragmentCacheController {

    public static final String TAG = DiagnosticSettingsFragment.class.getName();

    private List<DiagnosticSettingsListViewItem> items;
    private DiagnosticDataProvider diagnosticDataProvider;
    /**
     * Set in onAttach and read in onCreate to check the stops and vehicle-assignment features.
     */
    private IControllerFragment controller;

    /**
     * Returns the fragment registered under TAG if one exists; otherwise a new one that the caller
     * must add.
     */
    public static DiagnosticSettingsFragment getInstance(FragmentManager fragmentManager) {
        DiagnosticSettingsFragment fragment = (DiagnosticSettingsFragment) fragmentManager.findFragmentByTag(DiagnosticSettingsFragment.TAG);
        if (fragment == null) {
            fragment = new DiagnosticSettingsFragment();
        }
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof NavigationDrawerListener)) {
            // Both interfaces are only checked at attach time; neither reference is kept.
            throw new IllegalStateException(activity.getClass().getSimpleName() + " must implement NavigationDrawerListener");
        }

        if (!(activity instanceof MainActionListener)) {
            throw new IllegalStateException(activity.getClass().getSimpleName() + " must implement MainActionListener");
        }

        // Called after super.onAttach, so getActivity returns the attached activity here.
        this.controller = ControllerFragment.create(getActivity().getSupportFragmentManager());

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = new ArrayList<>();

        Resources r = getResources();
        // Calling getInstance on every creation also re-reads the user's date and time formats.
        diagnosticDataProvider = DiagnosticDataProvider.getInstance(getActivity());

        // Row order with both features enabled: stop refresh, stop update, vehicle assignment,
        // vehicle sync, login, pending stops, pending assignments, which is seven rows. With
        // neither feature, only the login row remains.
        boolean stopsFeatureEnabled = controller.isFeatureEnabled(Feature.FEATURE_STOPS);
        if (stopsFeatureEnabled) {
            items.add(new DiagnosticSettingsListViewItem(r.getString(R.string.settings_diagnostic_stop_refresh), getStopRefreshTime()));
            items.add(new DiagnosticSettingsListViewItem(r.getString(R.string.settings_diagnostic_stop_update), getStopUpdateTime()));
        }

        boolean vehicleAssignFeature = controller.isFeatureEnabled(Feature.FEATURE_VEHICLE_ASSIGN);
        if (vehicleAssignFeature) {
            // This row shows the assigned vehicle's label, or a no-vehicle message, not a time.
            items.add(new DiagnosticSettingsListViewItem(r.getString(R.string.settings_diagnostic_vehicle_assignment), getVehicleAssignmentTime()));
            items.add(new DiagnosticSettingsListViewItem(r.getString(R.string.settings_diagnostic_vehicle_sync), getVehicleSyncTime()));
        }

        // Always present, whatever the feature flags.
        items.add(new DiagnosticSettingsListViewItem(r.getString(R.string.settings_diagnostic_login), getLoginTime()));

        // The pending-count rows are checked again so they follow the login row instead of their
        // feature's time rows.
        if (stopsFeatureEnabled) {
            items.add(new DiagnosticSettingsListViewItem(r.getString(R.string.settings_diagnostic_pending_stops), getNumberPendingStopStatuses()));
        }

        if (vehicleAssignFeature) {
            items.add(new DiagnosticSettingsListViewItem(r.getString(R.string.settings_diagnostic_pending_assignments), getNumberPendingVehicleAssignments()));
        }

        // The adapter shares the items list built above.
        setListAdapter(new DiagnosticSettingsListAdapter(getActivity(), items));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_diagnostic, container, false);
    }

    /**
     * Each getter below delegates to the matching DiagnosticSettingsListViewItem text source in
     * diagnosticDataProvider.
     */
    private String getStopRefreshTime() {
        return diagnosticDataProvider.getStopRefreshTimeAsString();
    }

    private String getStopUpdateTime() {
        return diagnosticDataProvider.getStopUpdateTimeAsString();
    }

    /**
     * Despite its name, this returns the assigned vehicle's label.
     */
    private String getVehicleAssignmentTime() {
        return diagnosticDataProvider.getCurrentlyAssignedVehicleAsString();
    }

    private String getVehicleSyncTime() {
        return diagnosticDataProvider.getVehicleListUpdateTimeAsString();
    }

    private String getLoginTime() {
        return diagnosticDataProvider.getLoginTimeAsString();
    }

    private String getNumberPendingStopStatuses() {
        return diagnosticDataProvider.getCountPendingStopStatusAsString();
    }

    private String getNumberPendingVehicleAssignments() {
        return diagnosticDataProvider.getCountPendingVehicleAssignmentsAsString();
    }

    /**
     * Reports not cached, so a fresh instance rebuilds the rows with current values.
     */
    public boolean isFragmentCached() {
        return false;
    }

}
