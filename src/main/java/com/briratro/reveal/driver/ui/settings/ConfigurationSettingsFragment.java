/*
 * Shows a fixed configuration layout inside a ListFragment. No list adapter is set, and list
 * clicks do nothing. onAttach only checks that the host activity implements
 * NavigationDrawerListener, and isFragmentCached reports false.
 */
package com.briratro.reveal.driver.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;

import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.ui.nav.FragmentCacheController;
import com.briratro.reveal.driver.ui.nav.NavigationDrawerListener;

public class ConfigurationSettingsFragment extends ListFragment implements FragmentCacheController {

    public static final String TAG = ConfigurationSettingsFragment.class.getName();

    /**
     * Returns the instance already registered under TAG, or a new unattached one.
     */
    public static ConfigurationSettingsFragment getInstance(FragmentManager fragmentManager) {
        ConfigurationSettingsFragment fragment = (ConfigurationSettingsFragment) fragmentManager.findFragmentByTag(ConfigurationSettingsFragment.TAG);
        if (fragment == null) {
            fragment = new ConfigurationSettingsFragment();
        }
        return fragment;
    }

    /**
     * A public no-argument constructor lets Android recreate the fragment after its state is
     * restored.
     */
    public ConfigurationSettingsFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof NavigationDrawerListener)) {
            // The host activity is checked but not kept.
            throw new IllegalStateException(activity.getClass().getSimpleName() + " must implement NavigationDrawerListener");
        }
    }

    /**
     * Intentionally empty; rows have no click action.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_configuration, container, false);
    }

    @Override
    public boolean isFragmentCached() {
        // Reports that this fragment is not to be cached.
        return false;
    }
}
