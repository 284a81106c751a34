/*
 * Drives Settings into its Display page, flips the first and last toggles, and checks both the
 * stored preferences and the Today tile list that reads them. The shared SettingsSteps start a
 * signed-in session on Settings. The test then leaves through the menu tile to Today, so the
 * change has to persist across fragments and not just show on the settings page.
 */
package com.briratro.reveal.driver.ui.settings;

import static com.briratro.reveal.driver.ui.settings.SettingsSteps.click;
import static com.briratro.reveal.driver.ui.settings.SettingsSteps.list;
import static com.briratro.reveal.driver.AppHost.waitForFragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.briratro.reveal.driver.AppHost;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.preferences.AppPreferences;
import com.briratro.reveal.driver.ui.MainActivity;
import com.briratro.reveal.driver.ui.today.TodayFragment;
import com.briratro.reveal.driver.ui.today.tiles.StopsTile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The display toggles change the stored Today tiles and default navigation; Today redraws without stops. */
@RunWith(RobolectricTestRunner.class)
public class DisplaySettingsTest {

    @Test
    public void displayTogglesChangeTodayTilesAndDefaultNavigation() {
        MainActivity main = SettingsSteps.signedInSettings();
        // as a stop's "navigate with Telogis" leaves it (that needs the Telogis app on the device)
        AppPreferences.get().disableNavDefault(false);
        // Row 4 of the settings list is Display, by the row order listed in SettingsAboutTest.
        click(list(main, SettingsListFragment.class), 4);
        ListView rows = list(main, DisplaySettingsFragment.class);
        assertEquals(4, rows.getAdapter().getCount()); // stops, vehicle assignment, scorecard, default nav
        click(rows, 0);
        click(rows, 3);
        assertFalse(AppPreferences.get().todayPageShouldShowStops());
        assertTrue(AppPreferences.get().isNavDefaultDisabled());

        AppHost.tapMenuTile(main, TodayFragment.TAG);
        ListView tiles = (ListView) waitForFragment(main, TodayFragment.class).getView()
                .findViewById(R.id.fragment_today_info_tile_list_view);
        // The tile adapter fills after the fragment is shown, so this waits for at least one tile;
        // with an empty list the loop below would check nothing.
        AppHost.waitFor("tiles", () -> tiles.getAdapter() != null && tiles.getAdapter().getCount() > 0, 10000);
        for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
            assertFalse(tiles.getAdapter().getItem(i) instanceof StopsTile);
        }
    }
}
