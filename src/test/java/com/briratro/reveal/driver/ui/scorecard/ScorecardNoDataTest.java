/*
 * Signs in, opens the scorecard while the stub server is up, then stops the server and opens a
 * metric's details. The details should show the no-data text, switch the leaderboard's title bar
 * to its warning state with a warning icon, and open the warning dialog when the bar is tapped.
 * The scorecard helpers are shared with ScorecardTest.
 */
package com.briratro.reveal.driver.ui.scorecard;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.briratro.reveal.driver.AppHost;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.SignedInStart;
import com.briratro.reveal.driver.data.db.model.types.MetricType;
import com.briratro.reveal.driver.stubserver.StubServer;
import com.briratro.reveal.driver.ui.MainActivity;
import com.briratro.reveal.driver.ui.fragments.dialog.NoLeaderboardDataWarningDialog;
import com.briratro.reveal.driver.ui.views.ParallaxRecyclerView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Scorecard error path: details with the server gone show "no data" and the leaderboard warning, which opens its dialog. */
@RunWith(RobolectricTestRunner.class)
public class ScorecardNoDataTest {

    @Test
    public void detailsWithoutServerShowNoDataAndLeaderboardWarning() {
        AppHost.start();
        MainActivity main = SignedInStart.signIn();
        List<ScorecardMetricTile.Tile> tiles = ScorecardTest.openScorecard(main);
        // The server is stopped only after the tiles have loaded, so the overview has its data and
        // only the details requests fail.
        StubServer.get().stop();
        ScorecardTest.tapTile(main, tiles, MetricType.NUMBER_OF_STOPS);
        ScorecardDetailsFragment details = AppHost.waitForFragment(main, ScorecardDetailsFragment.class);
        View noData = details.getView().findViewById(R.id.fragment_scorecard_detail_no_data_text_view);
        AppHost.waitFor("no data", () -> noData.getVisibility() == View.VISIBLE, 15000);

        // the leaderboard's title bar turns to a warning, and tapping it explains
        ParallaxRecyclerView list = (ParallaxRecyclerView) details.getView()
                .findViewById(R.id.fragment_scorecard_detail_recyclerview);
        ParallaxRecyclerView.Adapter<?, ?> adapter = (ParallaxRecyclerView.Adapter<?, ?>) list.getAdapter();
        // Item 0 of the adapter's items is taken to be the leaderboard title bar.
        LeaderBoardListItem.TitleBar title = (LeaderBoardListItem.TitleBar) adapter.getItems().get(0);
        AppHost.waitFor("warning", () -> title.getState() == LeaderBoardListItem.TitleBar.State.STATE_WARNING, 15000);
        // Header rows come before the items in adapter positions, so item 0 sits at the header
        // count.
        int position = adapter.getHeaderCount();
        list.scrollToPosition(position);
        // After scrolling, the view holder exists only once the row is laid out, hence the wait.
        AppHost.waitFor("title bar", () -> list.findViewHolderForAdapterPosition(position) != null, 5000);
        View bar = list.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(View.VISIBLE, bar.findViewById(R.id.fm_header_list_warning_image).getVisibility());
        // Tapping the warning bar opens the dialog, found by its tag in the activity's fragment
        // manager.
        bar.performClick();
        AppHost.waitFor("dialog", () -> main.getSupportFragmentManager()
                .findFragmentByTag(NoLeaderboardDataWarningDialog.TAG) != null, 5000);
    }
}
