/*
 * Shows the settings categories as a list and turns taps into calls on the hosting activity, which
 * must implement SettingsListener and NavigationDrawerListener. onAttach checks the host and gets
 * the controller. onCreate then builds the rows with updateItems, and onListItemClick maps a
 * tapped position back to a listener call. The vehicle list row exists only when the
 * vehicle-assign feature is enabled, so updateItems and the click switch both ask the controller
 * for that flag and shift the later rows by one.
 */
package com.briratro.reveal.driver.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.controller.ControllerFragment;
import com.briratro.reveal.driver.controller.IControllerFragment;
import com.briratro.reveal.driver.data.local.Feature;
import com.briratro.reveal.driver.ui.nav.FragmentCacheController;
import com.briratro.reveal.driver.ui.nav.NavigationDrawerListener;

import java.util.ArrayList;
import java.util.List;

/***
 * Hosts the ListView that displays the settings categories.
 */
public class SettingsListFragment extends ListFragment implements FragmentCacheController {

    public static final String TAG = SettingsListFragment.class.getName();

    /**
     * Set in onAttach. updateItems and onListItemClick both read feature flags through it, so
     * neither may run before the fragment is attached.
     */
    private IControllerFragment controller;

    private SettingsListener listener;
    /**
     * Rows in display order, rebuilt on each updateItems call; onListItemClick indexes into it by
     * the tapped position.
     */
    private List<SettingsListViewItem> items;

    public static SettingsListFragment newInstance() {
        return new SettingsListFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The cast checks that the host implements SettingsListener; a failed cast is rethrown
            // with a message naming the host.
            listener = (SettingsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnSettingsSelectedListener");
        }

        if (!(activity instanceof NavigationDrawerListener)) {
            throw new IllegalStateException(activity.getClass().getSimpleName() + " must implement NavigationDrawerListener");
        }

        // Obtained here because onAttach runs before onCreate, and updateItems in onCreate already
        // needs the controller.
        controller = ControllerFragment.create(getActivity().getSupportFragmentManager());
    }

    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        updateItems();
    }

    @Override
    public void onListItemClick(ListView lv, View v, int position, long id) {
        // Looked up before the switch so the default branch can show this row's title.
        final SettingsListViewItem item = items.get(position);

        // Positions follow the order in updateItems. With vehicle assign enabled they are 0 About,
        // 1 Vehicle list, 2 Diagnostic, 3 Dropped items, 4 Display, 5 Reset. Without it the
        // vehicle row is absent, so 1 is Diagnostic, 2 is Dropped items, 3 is Display and 4 is
        // Reset. The flag is read again on each click, so it must still match the value used when
        // the list was built.
        switch (position){
            case 0:
                listener.onAboutSettingSelected();
                break;
            case 1:
                if (controller.isFeatureEnabled(Feature.FEATURE_VEHICLE_ASSIGN)) {
                    listener.onVehicleListSettingSelected();
                } else {
                    listener.onDiagnosticSettingSelected();
                }
            break;
            case 2:
                if (controller.isFeatureEnabled(Feature.FEATURE_VEHICLE_ASSIGN)) {
                    listener.onDiagnosticSettingSelected();
                } else {
                    listener.onDroppedItemsSettingSelected();
                }
                break;
            case 3:
                if (controller.isFeatureEnabled(Feature.FEATURE_VEHICLE_ASSIGN)) {
                    listener.onDroppedItemsSettingSelected();
                } else {
                    listener.onDisplaySettingsSelected();
                }
                break;
            case 4:
                if (controller.isFeatureEnabled(Feature.FEATURE_VEHICLE_ASSIGN)) {
                    listener.onDisplaySettingsSelected();
                } else {
                    listener.onResetConfigurationSelected();
                }
                break;
            case 5:
                listener.onResetConfigurationSelected();
                break;
            // Any other position shows the row's title as a short toast.
            default:
                Toast.makeText(getActivity(), item.getItemTitle(), Toast.LENGTH_SHORT).show();

        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_list, container, false);
    }

    /**
     * Returns the settings_about_version label, a space and the package's versionName. For
     * example, versionName "3.2" gives the label followed by " 3.2". If the package is not found,
     * or its version name is null or empty, the result is an empty string, because
     * TextUtils.isEmpty covers both null and empty.
     */
    public static String getAppVersionNameAsString(Context context) {
        String result = "";

        try {
            result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("Name not found", e.getMessage());
        }

        if (!TextUtils.isEmpty(result)) {
            result = context.getResources().getString(R.string.settings_about_version) + " " + result;
        }

        return result;
    }

    /**
     * Builds a new list on each call and installs a new adapter over it, so calling it again after
     * the feature flag changes lines the rows up with onListItemClick again. Only the About row
     * has extra text, the app version, and every row uses the same arrow icon.
     */
    public void updateItems() {
        items = new ArrayList<SettingsListViewItem>();

        Resources res = getResources();
        items.add(new SettingsListViewItem(res.getDrawable(R.drawable.stop_card_arrow_icon),
                res.getString(R.string.settings_about_title), getAppVersionNameAsString(getActivity())));

        if (controller.isFeatureEnabled(Feature.FEATURE_VEHICLE_ASSIGN)) {
            items.add(new SettingsListViewItem(res.getDrawable(R.drawable.stop_card_arrow_icon),
                    res.getString(R.string.settings_vehicle_list_title), ""));
        }

        items.add(new SettingsListViewItem(res.getDrawable(R.drawable.stop_card_arrow_icon),
                res.getString(R.string.settings_diagnostic_information_title), ""));
        items.add(new SettingsListViewItem(res.getDrawable(R.drawable.stop_card_arrow_icon),
                res.getString(R.string.settings_dropped_items_title), ""));
        items.add(new SettingsListViewItem(res.getDrawable(R.drawable.stop_card_arrow_icon),
                res.getString(R.string.settings_display_settings_title), ""));
        items.add(new SettingsListViewItem(res.getDrawable(R.drawable.stop_card_arrow_icon),
                res.getString(R.string.settings_reset_configuration_title), ""));

        setListAdapter(new SettingsListAdapter(getActivity(), items));
    }

    /**
     * Returns true, unlike TCFragment and VehicleListSettingsFragment, which return false.
     */
    @Override
    public boolean isFragmentCached() {
        return true;
    }
}
