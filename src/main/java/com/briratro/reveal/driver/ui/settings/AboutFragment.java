/*
 * Shows the About settings screen: a header with the app name and version over a two-row list.
 * onAttach requires the host activity to be a SettingsListener and a NavigationDrawerListener.
 * onCreate builds the rows and the adapter, onCreateView fills the header, and onListItemClick
 * maps a tapped row's position to a listener call. The row order in onCreate has to match the case
 * numbers in onListItemClick.
 */
package com.briratro.reveal.driver.ui.settings;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;

import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.ui.nav.FragmentCacheController;
import com.briratro.reveal.driver.ui.nav.NavigationDrawerListener;

import java.util.ArrayList;
import java.util.List;

public class AboutFragment extends ListFragment implements FragmentCacheController {

    public static final String TAG = AboutFragment.class.getName();

    private TextView titleTextView;
    private List<SettingsListViewItem> items;
    private SettingsListener listener;

    /**
     * Reuses the fragment the manager already holds under TAG, or else makes a new one. The new
     * instance is not added to the manager here.
     */
    public static AboutFragment getInstance(FragmentManager fragmentManager) {
        AboutFragment fragment = (AboutFragment) fragmentManager.findFragmentByTag(AboutFragment.TAG);
        if (fragment == null) {
            fragment = new AboutFragment();
        }
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Kept so clicks can be forwarded. A host of the wrong type fails at attach time with
            // a message naming the activity.
            listener = (SettingsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnSettingsSelectedListener");
        }

        // Only checked; the reference is not stored.
        if (!(activity instanceof NavigationDrawerListener)) {
            throw new IllegalStateException(activity.getClass().getSimpleName() + " must implement NavigationDrawerListener");
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = new ArrayList<>();

        Resources r = getResources();
        // Terms and conditions becomes row 0 and privacy policy row 1, the positions that
        // onListItemClick switches on. The third value is empty for both rows.
        items.add(new SettingsListViewItem(r.getDrawable(R.drawable.stop_card_arrow_icon), r.getString(R.string.settings_tac_title), ""));
        items.add(new SettingsListViewItem(r.getDrawable(R.drawable.stop_card_arrow_icon), r.getString(R.string.settings_privacy_policy_title), ""));

        setListAdapter(new SettingsListAdapter(getActivity(), items));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_settings_about, container, false);

        titleTextView = (TextView) view.findViewById(R.id.about_header_text);
        // Two lines: the app name, then the version string from SettingsListFragment.
        titleTextView.setText(getString(R.string.settings_about_app_name) + "\n" + SettingsListFragment.getAppVersionNameAsString(getActivity()));

        return view;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // Position is the index into items. Any index other than 0 or 1 is only logged.
        switch (position) {
            case 0:
                listener.onTermsAndConditionsSettingSelected();
                break;
            case 1:
                listener.onPrivacyPolicySettingSelected();
                break;
            default:
                Logger.e("Click not handled");
        }
    }

    /**
     * Returns true, while the other settings fragments shown return false.
     */
    public boolean isFragmentCached() {
        return true;
    }

}
