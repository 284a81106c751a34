/*
 * Displays the terms and conditions text, rendered from an HTML-formatted string resource, in a
 * simple layout. getInstance reuses an instance found under TAG in the given FragmentManager, and
 * onAttach rejects hosts that do not implement NavigationDrawerListener.
 */
package com.briratro.reveal.driver.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.ui.nav.FragmentCacheController;
import com.briratro.reveal.driver.ui.nav.NavigationDrawerListener;

public class TCFragment extends Fragment implements FragmentCacheController {

    public static final String TAG = TCFragment.class.getName();

    public static TCFragment getInstance(FragmentManager manager) {
        // Looks up by TAG, so an instance is reused only if it was added with TAG as its tag;
        // otherwise a new instance is returned.
        TCFragment result = (TCFragment) manager.findFragmentByTag(TAG);

        if (result == null) {
            result = new TCFragment();
        }

        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tac, container, false);
        TextView demoText = (TextView) rootView.findViewById(R.id.termsText);
        // Html.fromHtml turns the markup in the resource into styled text for the TextView.
        demoText.setText(Html.fromHtml(getString(R.string.terms_and_conditions_text)));

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof NavigationDrawerListener)) {
            throw new IllegalStateException(activity.getClass().getSimpleName() + " must implement NavigationDrawerListener");
        }
    }

    @Override
    public boolean isFragmentCached() {
        // Returns false, unlike SettingsListFragment, which returns true.
        return false;
    }
}
