/*
 * Presses Reset configuration three times against the stub server: after a feature is switched
 * off, with nothing changed, and with the stored driver configuration deleted. Each press ends in
 * a dialog found under the tag "100", whose "message" argument tells which outcome the page chose.
 * Each dialog is dismissed, and its removal awaited, before the next press, so the next lookup by
 * tag cannot find the old dialog. The checks cover the in-memory account, the stored account, the
 * menu grid and the request log.
 */
package com.briratro.reveal.driver.ui.settings;

import static com.briratro.reveal.driver.ui.settings.SettingsSteps.click;
import static com.briratro.reveal.driver.ui.settings.SettingsSteps.list;
import static com.briratro.reveal.driver.ui.settings.SettingsSteps.menuPosition;
import static com.briratro.reveal.driver.AppHost.waitForFragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.briratro.reveal.driver.AppHost;
import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.data.db.DBClientImpl;
import com.briratro.reveal.driver.data.db.DBManager;
import com.briratro.reveal.driver.data.db.model.DriverConfiguration;
import com.briratro.reveal.driver.data.local.Feature;
import com.briratro.reveal.driver.preferences.AppPreferences;
import com.briratro.reveal.driver.stubserver.StubServer;
import com.briratro.reveal.driver.ui.MainActivity;
import com.briratro.reveal.driver.ui.scorecard.ScorecardFragment;
import com.briratro.reveal.driver.ui.today.TodayFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A feature switched off on the server is fetched, stored and drops its menu tile; a reset with no change says so. */
@RunWith(RobolectricTestRunner.class)
public class ResetConfigurationTest {

    @Test
    public void resetConfigurationSavesChangedFeaturesAndRebuildsMenu() throws Exception {
        MainActivity main = SettingsSteps.signedInSettings();
        StubServer server = StubServer.get();
        // The scorecard feature of account 3 is switched off on the stub server only; the app
        // learns of it only through the reset's fetch.
        server.setFeature(3, "scorecard", false);
        // Row 5 is Reset configuration, by the row order listed in SettingsAboutTest.
        click(list(main, SettingsListFragment.class), 5);
        ResetConfigurationFragment reset = waitForFragment(main, ResetConfigurationFragment.class);
        reset.getView().findViewById(R.id.settings_reset_button).performClick();
        AppHost.waitFor("dialog", () -> main.getFragmentManager().findFragmentByTag("100") != null, 10000);
        assertEquals(R.string.settings_reset_configuration_changes_applied_text,
                main.getFragmentManager().findFragmentByTag("100").getArguments().getInt("message"));
        // Both the app's in-memory account and the stored row for account 3 must lose the feature;
        // checking only one would miss a reset that updates memory without saving, or the reverse.
        assertFalse(DriverApp.getInstance().getAccount().isFeatureEnabled(Feature.FEATURE_SCORECARD));
        assertFalse(DBClientImpl.getInstance().getAccount(3L).isFeatureEnabled(Feature.FEATURE_SCORECARD));
        // The scorecard tile must be gone while Today's remains, which shows the menu was rebuilt
        // and not just emptied.
        assertNull(menuPosition(main, ScorecardFragment.TAG));
        assertNotNull(menuPosition(main, TodayFragment.TAG));

        // Reset again with nothing changed on the server: the configuration is fetched, and
        // found the same as the stored one.
        ((android.app.DialogFragment) main.getFragmentManager().findFragmentByTag("100")).dismiss();
        AppHost.waitFor("dialog closed", () -> main.getFragmentManager().findFragmentByTag("100") == null, 10000);
        // The configuration GETs already logged are counted first, so the later check proves that
        // the second press fetched once more.
        long asked = server.requests().stream().filter("GET /v1/configuration"::equals).count();
        reset.getView().findViewById(R.id.settings_reset_button).performClick();
        AppHost.waitFor("second dialog", () -> main.getFragmentManager().findFragmentByTag("100") != null, 10000);
        assertEquals(asked + 1, server.requests().stream().filter("GET /v1/configuration"::equals).count());
        assertEquals(R.string.settings_reset_configuration_no_changes_text,
                main.getFragmentManager().findFragmentByTag("100").getArguments().getInt("message"));

        // With no driver configuration stored, the fetched one is saved as a new row.
        ((android.app.DialogFragment) main.getFragmentManager().findFragmentByTag("100")).dismiss();
        AppHost.waitFor("dialog closed", () -> main.getFragmentManager().findFragmentByTag("100") == null, 10000);
        long driverId = AppPreferences.get().getAuthenticatedDriver().getDriverId();
        // Every DriverConfiguration row is deleted straight through the ORMLite DAO. The database
        // handle is then released, as the other direct-DAO helpers in these tests do.
        com.j256.ormlite.dao.Dao<DriverConfiguration, ?> configurations = DBManager.getInstance().getDb().getDao(DriverConfiguration.class);
        configurations.delete(configurations.queryForAll());
        DBManager.getInstance().releaseDb();
        reset.getView().findViewById(R.id.settings_reset_button).performClick();
        AppHost.waitFor("third dialog", () -> main.getFragmentManager().findFragmentByTag("100") != null, 10000);
        assertEquals(R.string.settings_reset_configuration_changes_applied_text,
                main.getFragmentManager().findFragmentByTag("100").getArguments().getInt("message"));
        // The configuration fetched by the third press must now be stored for the signed-in
        // driver.
        assertNotNull(DBClientImpl.getInstance().getDriverConfiguration(driverId));
    }
}
