/*
 * Checks the settings row list of an account with all features, then walks from About into its
 * Terms and privacy policy pages. The version string shows in two places, the first row's extra
 * text and the About header, and both must match. Back navigation returns to About between the two
 * sub-pages, since each is opened from About's own list.
 */
package com.briratro.reveal.driver.ui.settings;

import static com.briratro.reveal.driver.ui.settings.SettingsSteps.click;
import static com.briratro.reveal.driver.ui.settings.SettingsSteps.list;
import static com.briratro.reveal.driver.AppHost.waitForFragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings rows of an account with all features; About, Terms and the US privacy policy. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAboutTest {

    @Test
    public void aboutShowsVersionAndOpensTermsAndUsPrivacyPolicy() throws Exception {
        MainActivity main = SettingsSteps.signedInSettings();
        ListView rows = list(main, SettingsListFragment.class);
        // all features: About, Vehicle list, Diagnostic, Dropped items, Display, Reset configuration
        assertEquals(6, rows.getAdapter().getCount());
        // The first row, About, carries the app version as its extra text.
        assertEquals("Version 1.45.0.1", ((SettingsListViewItem) rows.getAdapter().getItem(0)).getItemAdditionalInfo());

        click(rows, 0);
        AboutFragment about = waitForFragment(main, AboutFragment.class);
        assertEquals("Driver\nVersion 1.45.0.1",
                ((TextView) about.getView().findViewById(R.id.about_header_text)).getText().toString());
        click(list(main, AboutFragment.class), 0);
        TCFragment terms = waitForFragment(main, TCFragment.class);
        assertFalse(((TextView) terms.getView().findViewById(R.id.termsText)).getText().toString().isEmpty());

        // Back pops the Terms page so that About's list is shown again for the second click.
        main.onBackPressed();
        click(list(main, AboutFragment.class), 1);
        PrivacyPolicyFragment privacy = waitForFragment(main, PrivacyPolicyFragment.class);
        WebView web = (WebView) privacy.getView().findViewById(R.id.privacyPolicyWebView);
        // The policy reaches the WebView as Base64 load data, so it is decoded as UTF-8 before it
        // is compared with the US policy string, which the signed-in account's region selects.
        String html = new String(Base64.decode(shadowOf(web).getLastLoadData().data, Base64.DEFAULT), "UTF-8");
        assertEquals(main.getString(R.string.privacy_policy_us), html);
    }
}
