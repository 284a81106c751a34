/*
 * Signs in driver 7 with a vehicle assigned and walks the home menu. It checks the header texts,
 * the order of the tile tags, the Stops badge after a stop sync, each page a tile opens, and About
 * reached through Settings. It also checks the back history, plus the analytics events and
 * Crashlytics user id logged along the way. shownPage finds the visible fragment in the main
 * content container, tags lists the tile tags without spacers, and badge renders a single tile to
 * read its badge.
 */
package com.briratro.reveal.driver.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.briratro.reveal.driver.AppHost;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.SignedInStart;
import com.briratro.reveal.driver.stubserver.StubServer;
import com.briratro.reveal.driver.ui.MainActivity;
import com.briratro.reveal.driver.ui.nav.MenuTile;
import com.briratro.reveal.driver.ui.scorecard.ScorecardFragment;
import com.briratro.reveal.driver.ui.settings.AboutFragment;
import com.briratro.reveal.driver.ui.settings.SettingsListFragment;
import com.briratro.reveal.driver.ui.stops.StopsFragment;
import com.briratro.reveal.driver.ui.today.TodayFragment;
import com.briratro.reveal.driver.ui.vehicle.VehicleFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Home and menu, with the menu's analytics: the menu's tiles, header, pages and back history. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    @Test
    public void menuOpensEachPageAndBackReturns() {
        StubServer server = AppHost.start();
        // Driver 7 gets a vehicle before sign-in, so the header's vehicle box has a VIN to show.
        server.assignVehicle(7, 900);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        // Events logged before the test's actions are counted so that only later ones are checked.
        int eventsBefore = analytics.getLoggedEvents().size();

        MainActivity main = SignedInStart.signIn();
        AppHost.waitFor("Today page", () -> shownPage(main) instanceof TodayFragment, 10000);

        // Header: the driver's name and the roadside-assistance box with the vehicle's VIN.
        assertEquals("Ann Lee", ((TextView) main.findViewById(R.id.menu_title)).getText().toString());
        // Either condition passes, since isShown also needs every ancestor to be visible.
        assertTrue(main.findViewById(R.id.linear_layout_rsa_container).isShown()
                || main.findViewById(R.id.linear_layout_rsa_container).getVisibility() == View.VISIBLE);
        // Spaces are removed so the check does not depend on how the groups are separated.
        String vin = ((TextView) main.findViewById(R.id.text_view_vin)).getText().toString().replace(" ", "");
        // Shown as two groups of eight (the ninth character is left out, as VINFormatUtils says).
        assertTrue(vin, vin.contains("1FTBW3XM") && vin.contains("HKA12012"));

        GridView grid = (GridView) main.findViewById(R.id.menu_grid);
        // tags drops spacer tiles, so the list holds only the real tiles in grid order; LOGOUT has
        // no fragment class and uses a plain string tag.
        assertEquals(List.of(TodayFragment.TAG, StopsFragment.TAG, VehicleFragment.TAG, ScorecardFragment.TAG,
                SettingsListFragment.TAG, "LOGOUT"), tags(grid.getAdapter()));

        // The Stops tile's badge counts the stops still open once the stops are read.
        AppHost.runStopSyncs();
        // badge returns null while the badge is hidden, and "6".equals(null) is false, so the wait
        // keeps polling.
        AppHost.waitFor("Stops badge", () -> "6".equals(badge(grid, StopsFragment.TAG)), 10000);

        AppHost.tapMenuTile(main, StopsFragment.TAG);
        AppHost.waitFor("Stops page", () -> shownPage(main) instanceof StopsFragment, 10000);
        AppHost.tapMenuTile(main, VehicleFragment.TAG);
        AppHost.waitFor("Vehicle page", () -> shownPage(main) instanceof VehicleFragment, 10000);
        AppHost.tapMenuTile(main, ScorecardFragment.TAG);
        AppHost.waitFor("Scorecard page", () -> shownPage(main) instanceof ScorecardFragment, 10000);
        AppHost.tapMenuTile(main, SettingsListFragment.TAG);
        AppHost.waitFor("Settings page", () -> shownPage(main) instanceof SettingsListFragment, 10000);
        // About has no menu tile; it is reached from Settings through the activity callback.
        main.onAboutSettingSelected();
        AppHost.waitFor("About page", () -> shownPage(main) instanceof AboutFragment, 10000);

        // Back history: About → Settings → Today (opening a menu page clears all but Today).
        main.onBackPressed();
        AppHost.waitFor("back to Settings", () -> shownPage(main) instanceof SettingsListFragment, 10000);
        main.onBackPressed();
        AppHost.waitFor("back to Today", () -> shownPage(main) instanceof TodayFragment, 10000);

        // The menu's analytics events and the Crashlytics user id (driver 7).
        List<String> events = new ArrayList<>();
        // Only entries after eventsBefore are collected, and each entry's first element is
        // compared as the event name.
        analytics.getLoggedEvents().subList(eventsBefore, analytics.getLoggedEvents().size())
                .forEach(e -> events.add(e.first));
        // containsAll on a one-element list only checks that the Stops tile logged its event.
        assertTrue(events.toString(), events.containsAll(List.of("clicked_open_stops_screen_from_menu")));
        assertEquals("7", FirebaseCrashlytics.getInstance().getUserId());
    }

    /**
     * Returns the first visible fragment in main_content_container, or null while none is visible;
     * callers poll it with waitFor.
     */
    private static Fragment shownPage(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.main_content_container && f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    /** The badge text on the tile with the given tag, or null while the badge is hidden. */
    private static String badge(GridView grid, String tag) {
        // The tag must exist among the tiles; the search stops at the first match.
        int position = 0;
        while (!tag.equals(((MenuTile) grid.getAdapter().getItem(position)).getTag())) {
            position++;
        }
        // A null convertView makes the adapter build a fresh tile from its current data rather
        // than reading the one on screen.
        View tile = grid.getAdapter().getView(position, null, grid);
        View badge = tile.findViewById(R.id.nav_menu_badge);
        // Any visibility other than VISIBLE, whether INVISIBLE or GONE, yields null.
        return badge.getVisibility() == View.VISIBLE
                ? ((TextView) tile.findViewById(R.id.nav_menu_badge_txt)).getText().toString() : null;
    }

    private static List<String> tags(ListAdapter adapter) {
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            MenuTile tile = (MenuTile) adapter.getItem(i);
            // Tags starting with BLANK are left out as spacers.
            if (!tile.getTag().startsWith("BLANK")) {
                tags.add(tile.getTag());
            }
        }
        return tags;
    }
}
