/*
 * Signs in driver2, waits for the Today page, and runs the stop sync that page requested. It then
 * checks the tile texts, the scorecard request, the map markers, and that the first two real tiles
 * open the Stops and Scorecard pages. shownPage is public so the other home tests can find the
 * visible page. texts and collect flatten each rendered tile into its TextView texts, and
 * clickTile clicks by tile index while skipping null spacer items.
 */
package com.briratro.reveal.driver.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.briratro.reveal.driver.AppHost;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.SignedInStart;
import com.briratro.reveal.driver.stubserver.StubServer;
import com.briratro.reveal.driver.ui.MainActivity;
import com.briratro.reveal.driver.ui.scorecard.ScorecardFragment;
import com.briratro.reveal.driver.ui.stops.StopsFragment;
import com.briratro.reveal.driver.ui.today.TodayFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Today: the stops on the map and the tiles (stop count, vehicle, hero metric), each opening its page. */
@RunWith(RobolectricTestRunner.class)
public class TodayTest {

    @Test
    public void todayShowsStopsAndTilesThatOpenTheirPages() {
        StubServer server = AppHost.start();
        MainActivity main = SignedInStart.signIn("driver2@example.com", "pass2");
        AppHost.waitFor("Today page", () -> shownPage(main) instanceof TodayFragment, 10000);
        TodayFragment today = (TodayFragment) shownPage(main);
        ListView tiles = (ListView) today.getView().findViewById(R.id.fragment_today_info_tile_list_view);
        AppHost.runStopSyncs(); // the stop sync Today asked for fills SQLite

        // Tiles (driver 8's account shows stops and scorecard): the stop count and hero metric 16 (78).
        AppHost.waitFor("tiles filled", () -> texts(tiles).equals(List.of("1", "", "", "Safety score", "78")), 15000);
        assertTrue(server.requests().toString(), server.requests().contains("GET /v1/scorecard"));

        // Map: one marker per current stop stored in SQLite (6001 today, 6002 tomorrow).
        GoogleMap[] map = new GoogleMap[1];
        // The map only arrives through a callback, so the one-element array hands it out to the
        // wait below.
        today.getMapAsync(m -> map[0] = m);
        // Exactly two markers are expected.
        AppHost.waitFor("markers", () -> map[0] != null && map[0].getMarkers().size() == 2, 15000);
        List<String> positions = new ArrayList<>();
        for (Marker marker : map[0].getMarkers()) {
            // Each position becomes a "lat,lng" string and the list is sorted in natural order, so
            // the order of the markers does not matter.
            positions.add(marker.getPosition().latitude + "," + marker.getPosition().longitude);
        }
        positions.sort(null);
        assertEquals(List.of("52.36,4.8852", "52.3731,4.8926"), positions);

        // Index 0 counts only non-null items, so it is the first real tile.
        clickTile(tiles, 0);
        AppHost.waitFor("Stops page", () -> shownPage(main) instanceof StopsFragment, 10000);
        // Back returns to Today before the second tile is clicked.
        main.onBackPressed();
        AppHost.waitFor("Today again", () -> shownPage(main) instanceof TodayFragment, 10000);
        clickTile(tiles, 1);
        AppHost.waitFor("Scorecard page", () -> shownPage(main) instanceof ScorecardFragment, 10000);
    }

    /**
     * Returns the first visible fragment in main_content_container, or null while none is visible.
     */
    public static Fragment shownPage(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.main_content_container && f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    /** The texts the tiles show (each tile's view as the list would make it). */
    private static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A null adapter gives an empty list, so a wait on it keeps polling until the adapter is
        // set.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) != null) {
                // Null items are skipped, matching how clickTile counts tiles.
                collect(adapter.getView(i, null, list), texts);
            }
        }
        return texts;
    }

    /**
     * Adds a TextView's text and stops there; any other ViewGroup is searched child by child, so
     * texts come out in layout order, and other views add nothing.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Clicks the n-th real tile (spacers skipped). */
    private static void clickTile(ListView list, int n) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // n-- == 0 compares before decrementing, so n drops once per real tile; for example,
            // n=1 skips the first non-null item and clicks the second. The view is null, and i
            // serves as both position and id.
            if (adapter.getItem(i) != null && n-- == 0) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Reached when there are fewer than n+1 non-null items.
        throw new AssertionError("no tile");
    }
}
