/*
 * Signs a driver in with stops already synced, opens the Stops page and checks three views of the
 * same stored stops. The current tab must show three groups (outstanding, today, tomorrow) holding
 * stops 5001, 5002 to 5004 and 5005 in that order, with the Outstanding title shown first on
 * screen. The history tab's groups must all be HistoryHeader and together hold exactly 5006 and
 * 5007. The full-screen map must reach five markers. StopsFlow supplies the sign-in and the
 * visible-page lookup, and ids turns one adapter group into its stop ids for comparison.
 */
package com.briratro.reveal.driver.ui.stops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.briratro.reveal.driver.AppHost;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.data.db.model.Stop;
import com.briratro.reveal.driver.ui.MainActivity;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The Stops page lists the stored stops by day, history by status day, and the map shows them. */
@RunWith(RobolectricTestRunner.class)
public class StopsListTest {

    @Test
    public void currentAndHistoryTabsAndMap() {
        AppHost.start();
        MainActivity main = StopsFlow.signedInWithStops();
        AppHost.tapMenuTile(main, StopsFragment.TAG);
        // The page is read only after this wait, because the cast below would throw while the
        // Today fragment is still the visible page in the main container.
        AppHost.waitFor("Stops page", () -> StopsFlow.shownPage(main) instanceof StopsFragment, 10000);
        StopsFragment page = (StopsFragment) StopsFlow.shownPage(main);

        ExpandableListView current = page.getView().findViewById(R.id.fragment_stops_current_list_view);
        // The adapter may not be set yet, so the null check comes before the group count. The
        // assertions below then run only on a list that already has all three groups.
        AppHost.waitFor("current stops", () -> current.getExpandableListAdapter() != null
                && current.getExpandableListAdapter().getGroupCount() == 3, 10000);
        ExpandableListAdapter adapter = current.getExpandableListAdapter();
        assertEquals(List.of(CurrentHeader.OUTSTANDING, CurrentHeader.TODAY, CurrentHeader.TOMORROW),
                List.of(adapter.getGroup(0), adapter.getGroup(1), adapter.getGroup(2)));
        // List equality compares order, so each group's stops must appear in exactly this
        // sequence, for example 5002, 5003, 5004 in the Today group.
        assertEquals(List.of(5001L), ids(adapter, 0));
        assertEquals(List.of(5002L, 5003L, 5004L), ids(adapter, 1));
        assertEquals(List.of(5005L), ids(adapter, 2));
        assertTrue(page.getView().findViewById(R.id.fragment_stops_current_tab_view).isShown());
        // the group headers on screen show their titles, Outstanding first
        List<String> titles = new ArrayList<>();
        // Only rows currently laid out are children of the list view. Rows whose header title is
        // missing or hidden are skipped, so the titles are collected in screen order.
        for (int i = 0; i < current.getChildCount(); i++) {
            TextView title = current.getChildAt(i).findViewById(R.id.view_stops_header_title);
            if (title != null && title.isShown()) {
                titles.add(title.getText().toString());
            }
        }
        // When no title was found the expected text is compared with null, so the failure is an
        // assertion mismatch rather than an IndexOutOfBoundsException.
        assertEquals(CurrentHeader.OUTSTANDING.getStringText(main), titles.isEmpty() ? null : titles.get(0));

        // HISTORY tab: the completed and refused stops, by the day of their status.
        AppHost.tap(page.getView().<StopsTabBarLayout>findViewById(R.id.fragment_stops_tab_bar_layout)
                .getTabView(StopsTab.HISTORY.ordinal()));
        ExpandableListView history = page.getView().findViewById(R.id.fragment_stops_history_list_view);
        assertTrue(history.isShown());
        ExpandableListAdapter historyAdapter = history.getExpandableListAdapter();
        Set<Long> historyIds = new HashSet<>();
        // The history group count is not fixed by the test, so the stops are gathered into a set
        // and only membership is asserted.
        for (int g = 0; g < historyAdapter.getGroupCount(); g++) {
            assertTrue(historyAdapter.getGroup(g) instanceof HistoryHeader);
            historyIds.addAll(ids(historyAdapter, g));
        }
        assertEquals(Set.of(5006L, 5007L), historyIds);

        // Map button: the map goes full screen with a marker per current stop.
        page.getView().findViewById(R.id.fragment_stops_tab_bar_map_button).performClick();
        AppHost.waitFor("full-screen map", page::isMapFullscreen, 10000);
        StopsMapFragment map = (StopsMapFragment) page.getChildFragmentManager().findFragmentByTag(StopsMapFragment.TAG);
        // A one-element array lets the getMapAsync callback store the map, since a lambda can only
        // capture effectively final locals.
        GoogleMap[] googleMap = new GoogleMap[1];
        map.getMapAsync(m -> googleMap[0] = m);
        // Five markers match the five current stops listed above, 5001 to 5005.
        AppHost.waitFor("stop markers", () -> googleMap[0] != null && googleMap[0].getMarkers().size() == 5, 10000);
    }

    /**
     * Reads each child of one group in adapter order and casts it to Stop; a child of any other
     * type throws ClassCastException and fails the test.
     */
    private static List<Long> ids(ExpandableListAdapter adapter, int group) {
        List<Long> ids = new ArrayList<>();
        for (int c = 0; c < adapter.getChildrenCount(group); c++) {
            ids.add(((Stop) adapter.getChild(group, c)).getId());
        }
        return ids;
    }
}
