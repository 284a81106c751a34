/*
 * Shows the privacy policy text in a WebView. It picks the European text when the authenticated
 * driver's stored region is European, and the US text otherwise. The chosen string resource is
 * base64-encoded and passed to WebView.loadData with the base64 encoding, so characters such as
 * '#' or '%' in the HTML are not read as URL syntax.
 */
package com.briratro.reveal.driver.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.data.local.Region;
import com.briratro.reveal.driver.preferences.AppPreferences;
import com.briratro.reveal.driver.preferences.PersistentPrefs;
import com.briratro.reveal.driver.region.RegionData;
import com.briratro.reveal.driver.ui.nav.FragmentCacheController;
import com.briratro.reveal.driver.ui.nav.NavigationDrawerListener;

public class PrivacyPolicyFragment extends Fragment implements FragmentCacheController {

    public static final String TAG = PrivacyPolicyFragment.class.getName();

    public static PrivacyPolicyFragment getInstance(FragmentManager fragmentManager) {
        PrivacyPolicyFragment instance = (PrivacyPolicyFragment) fragmentManager.findFragmentByTag(TAG);
        if (instance == null) {
            instance = new PrivacyPolicyFragment();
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
        // Only NavigationDrawerListener is required of the host activity here.
        if (!(activity instanceof NavigationDrawerListener)) {
            throw new IllegalStateException(activity.getClass().getSimpleName() + " must implement NavigationDrawerListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_privacy_policy, container, false);
        WebView webview = (WebView) view.findViewById(R.id.privacyPolicyWebView);

        final AppPreferences preferences = AppPreferences.get();
        // The region is looked up for the authenticated driver and may be null.
        final Region driverRegion = PersistentPrefs.get().getDriverRegion(preferences.getAuthenticatedDriver());

        // A null region, like any non-European one, falls through to the US policy.
        if (null != driverRegion && RegionData.isEuropeanRegion(driverRegion)) {
            String base64Text = getEncodedPrivacyPolicy(getString(R.string.privacy_policy_eu));
            webview.loadData(base64Text, "text/html", "base64");
        } else {
            String base64Text = getEncodedPrivacyPolicy(getString(R.string.privacy_policy_us));
            webview.loadData(base64Text, "text/html", "base64");
        }

        return view;
    }

    private String getEncodedPrivacyPolicy(String policy) {
        // getBytes uses the platform default charset, which on Android is UTF-8.
        byte[] data = policy.getBytes();
        // NO_PADDING drops the trailing '=' characters: the two bytes of "Hi" encode as SGk rather
        // than SGk=.
        return Base64.encodeToString(data, Base64.NO_PADDING);
    }
}
