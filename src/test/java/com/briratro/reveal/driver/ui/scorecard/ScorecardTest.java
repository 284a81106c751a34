/*
 * Tests the scorecard for driver 7. The overview tiles should show scores in the driver's units,
 * stored values should be reused on a quick return without a new request, and a tile should open
 * details with a week chart and a two-driver leaderboard. openScorecard and tapTile are also used
 * by ScorecardNoDataTest. The helpers read the recycler adapters directly and wait for view
 * holders because rows are bound only once they have been laid out.
 */
package com.briratro.reveal.driver.ui.scorecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.briratro.reveal.driver.AppHost;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.SignedInStart;
import com.briratro.reveal.driver.data.db.DBClientImpl;
import com.briratro.reveal.driver.data.db.DBManager;
import com.briratro.reveal.driver.data.db.model.LeaderBoardMetric;
import com.briratro.reveal.driver.data.db.model.ScorecardEntity;
import com.briratro.reveal.driver.data.db.model.types.MetricType;
import com.briratro.reveal.driver.stubserver.StubServer;
import com.briratro.reveal.driver.ui.MainActivity;
import com.briratro.reveal.driver.ui.today.TodayFragment;
import com.briratro.reveal.driver.ui.views.ParallaxRecyclerView;
import com.highsoft.highcharts.common.hichartsclasses.HIOptions;
import com.highsoft.highcharts.core.HIChartView;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The scorecard overview, then a metric's details with the leaderboard. */
@RunWith(RobolectricTestRunner.class)
public class ScorecardTest {

    /**
     * The driver id that the stub server signs in through SignedInStart.signIn.
     */
    private static final long DRIVER = 7L;

    @Test
    public void scorecardShowsTilesInDriversUnitsAndATileOpensChartAndLeaderboard() {
        StubServer server = AppHost.start();
        MainActivity main = SignedInStart.signIn();
        List<ScorecardMetricTile.Tile> tiles = openScorecard(main);

        // Driver 7: hero 16 and seven more metrics, all supported; km for distance, mph for speed
        assertEquals(7, tiles.size());
        // The stored distance below is 412.5, shown rounded as "413".
        assertEquals("413", tile(tiles, MetricType.DISTANCE_TRAVELED).getScoreAsString(main));
        assertEquals("32", tile(tiles, MetricType.AVERAGE_SPEED).getScoreAsString(main));
        assertEquals("2/3/1", tile(tiles, MetricType.HARSH_DRIVING).getScoreAsString(main));
        assertEquals(main.getString(R.string.scorecard_hero_title_safety_score),
                ((TextView) main.findViewById(R.id.metric_title)).getText().toString());
        assertEquals(412.5, DBClientImpl.getInstance().getScorecardMetricByDriverIdAndType(DRIVER,
                MetricType.DISTANCE_TRAVELED, false).getScores()[0], 0.0);
        // The safety score, which is read with the flag set to true, must also have been stored.
        assertNotNull(DBClientImpl.getInstance().getScorecardMetricByDriverIdAndType(DRIVER, MetricType.SAFETY_SCORE, true));

        // within 15 minutes the stored values are shown again without asking the server
        long asked = scorecardRequests(server);
        AppHost.tapMenuTile(main, TodayFragment.TAG);
        tiles = openScorecard(main);
        assertEquals(asked, scorecardRequests(server));

        // A tile opens this week's chart, one point a day; mph driver: daily km / 1.6, rounded
        tapTile(main, tiles, MetricType.DISTANCE_TRAVELED);
        ScorecardDetailsFragment details = AppHost.waitForFragment(main, ScorecardDetailsFragment.class);
        HIOptions chart = chartOf(details.getView().findViewById(R.id.line_chart_view));
        AppHost.waitFor("chart", () -> chart.getSeries().size() == 2, 10000);
        // Joda's day of week runs from Monday = 1 to Sunday = 7, so on a Wednesday the chart has 3
        // categories, one for each day so far.
        int days = new LocalDate().getDayOfWeek();
        assertEquals(days, chart.getXAxis().get(0).getCategories().size());
        // Series 0 is the driver's daily values after conversion, and this is the first day's
        // point.
        assertEquals(38.0, chart.getSeries().get(0).getData().get(0), 0.0);
        // The benchmark line is converted the same way: 400 km / 1.6
        assertEquals(250.0, chart.getSeries().get(1).getData().get(0), 0.0);
        assertNotNull(DBClientImpl.getInstance().getScorecardMetricDetailByDriverIdAndType(DRIVER, MetricType.DISTANCE_TRAVELED));
        // One ScorecardEntity row is stored for each day charted.
        assertEquals(days, DBManager.getInstance().getDb().getDaoByClass(ScorecardEntity.class).getCount());

        AppHost.waitFor("leaderboard", () -> leaderboard(details).size() == 2, 10000);
        // The signed-in driver comes first in the leaderboard, marked as self.
        assertTrue(leaderboard(details).get(0).isSelf());
        assertFalse(leaderboard(details).get(1).isSelf());
        assertEquals("Ann Lee", leaderboard(details).get(0).getName());
        // The two leaderboard rows are also stored in the database for this driver and metric.
        assertEquals(2, DBClientImpl.getInstance().getListByDriverIdAndType(DRIVER, MetricType.DISTANCE_TRAVELED).size());
    }

    /** Opens the scorecard from the menu and returns its tiles once all have loaded. */
    @SuppressWarnings("unchecked")
    static List<ScorecardMetricTile.Tile> openScorecard(MainActivity main) {
        // The home screen's Today fragment must be present before the menu can switch to the
        // scorecard.
        AppHost.waitFor("today", () -> main.getSupportFragmentManager().findFragmentByTag(TodayFragment.TAG) != null, 20000);
        AppHost.tapMenuTile(main, ScorecardFragment.TAG);
        ScorecardFragment fragment = AppHost.waitForFragment(main, ScorecardFragment.class);
        ParallaxRecyclerView list = (ParallaxRecyclerView) fragment.getView().findViewById(R.id.scorecard_metric_list);
        ParallaxRecyclerView.Adapter<ScorecardMetricTile.Tile, ?> adapter =
                (ParallaxRecyclerView.Adapter<ScorecardMetricTile.Tile, ?>) list.getAdapter();
        // The check for an empty list matters because allMatch is true on an empty list, which
        // would end the wait before any tile exists.
        AppHost.waitFor("tiles", () -> !adapter.getItems().isEmpty() && adapter.getItems().stream()
                .allMatch(t -> t.getState() == ScorecardMetricTile.Tile.State.STATE_COMPLETE), 20000);
        // A copy is returned so that later changes in the adapter don't alter the tiles the test
        // holds.
        return new ArrayList<>(adapter.getItems());
    }

    static void tapTile(MainActivity main, List<ScorecardMetricTile.Tile> tiles, MetricType type) {
        ScorecardFragment fragment = (ScorecardFragment) main.getSupportFragmentManager().findFragmentByTag(ScorecardFragment.TAG);
        ParallaxRecyclerView list = (ParallaxRecyclerView) fragment.getView().findViewById(R.id.scorecard_metric_list);
        // The adapter position is the header count plus the tile's index in the list given.
        int position = ((ParallaxRecyclerView.Adapter<?, ?>) list.getAdapter()).getHeaderCount() + tiles.indexOf(tile(tiles, type));
        list.scrollToPosition(position);
        AppHost.waitFor("tile shown", () -> list.findViewHolderForAdapterPosition(position) != null, 5000);
        // Clicking the bound row's item view opens that metric's details.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static ScorecardMetricTile.Tile tile(List<ScorecardMetricTile.Tile> tiles, MetricType type) {
        // A missing metric type fails the test with an AssertionError.
        return tiles.stream().filter(t -> t.getMetricType() == type).findFirst().orElseThrow(AssertionError::new);
    }

    private static long scorecardRequests(StubServer server) {
        // Counts scorecard requests both with and without a query string.
        return server.requests().stream().filter(r -> r.startsWith("GET /v1/scorecard?")
                || r.equals("GET /v1/scorecard")).count();
    }

    private static HIOptions chartOf(View chartView) {
        // The chart's options are read from the HIChartView inside the given chart layout.
        return ((HIChartView) chartView.findViewById(R.id.hi_chart_view)).getOptions();
    }

    @SuppressWarnings("unchecked")
    private static List<LeaderBoardMetric> leaderboard(ScorecardDetailsFragment details) {
        ParallaxRecyclerView list = (ParallaxRecyclerView) details.getView()
                .findViewById(R.id.fragment_scorecard_detail_recyclerview);
        List<LeaderBoardMetric> drivers = new ArrayList<>();
        // Only driver entries are kept; the title bar and any other item types are skipped.
        for (Object item : ((ParallaxRecyclerView.Adapter<Object, ?>) list.getAdapter()).getItems()) {
            if (item instanceof LeaderBoardListItem.DriverEntry) {
                drivers.add(((LeaderBoardListItem.DriverEntry) item).getDriver());
            }
        }
        return drivers;
    }
}
