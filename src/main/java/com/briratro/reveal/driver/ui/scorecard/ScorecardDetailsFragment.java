/*
 * Shows the detail screen for one scorecard metric. It has a line or stacked chart header and an
 * over-benchmark message. When the leaderboard feature is enabled, it also has a scrolling
 * leaderboard list with a two-tab bar. Callers set the metric type and benchmark flag before the
 * view exists, and onCreateView restores them from saved state when present. onViewCreated builds
 * a ScorecardDetailsController for the authenticated driver and asks it to refresh; the controller
 * then calls back through the View contract methods to toggle charts, add series and deliver
 * leaderboard rows. A floating cell pinned to the bottom repeats the driver's own row while that
 * row is scrolled below the visible area, and selectedTab keeps the tab bar in step with the
 * parallax header scroll.
 */
package com.briratro.reveal.driver.ui.scorecard;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.api_client.scorecard.ScorecardsRemoteDataSource;
import com.briratro.reveal.driver.controller.scorecard.ScorecardDetailsController;
import com.briratro.reveal.driver.data.db.DBClientImpl;
import com.briratro.reveal.driver.data.db.model.Driver;
import com.briratro.reveal.driver.data.db.model.LeaderBoardMetric;
import com.briratro.reveal.driver.data.db.model.ScorecardMetricDetail;
import com.briratro.reveal.driver.data.db.model.types.DistanceUnit;
import com.briratro.reveal.driver.data.db.model.types.MetricType;
import com.briratro.reveal.driver.data.db.model.types.SpeedUnit;
import com.briratro.reveal.driver.data.local.Feature;
import com.briratro.reveal.driver.preferences.AppPreferences;
import com.briratro.reveal.driver.ui.fragments.dialog.NoLeaderboardDataWarningDialog;
import com.briratro.reveal.driver.ui.nav.FragmentCacheController;
import com.briratro.reveal.driver.ui.scorecard.charts.line.LineChartView;
import com.briratro.reveal.driver.ui.scorecard.charts.stack.StackedChartView;
import com.briratro.reveal.driver.ui.views.ParallaxRecyclerView;
import com.briratro.reveal.driver.ui.views.TabBarLayout;
import com.briratro.reveal.driver.util.AppUiUtils;
import com.briratro.reveal.driver.util.DeviceToolBox;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the view the controller drives, as the listener of its own tab bar, and reports itself
 * as never cached.
 */
public class ScorecardDetailsFragment extends Fragment implements TabBarLayout.TabListener,
        FragmentCacheController, ScorecardDetailScreenContract.View {

    public static final String TAG = ScorecardDetailsFragment.class.getName();
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreateView; both places must
     * use the same key for each value.
     */
    private static final String BUNDLE_SELECTED_TAB = "SELECTED_TAB";
    private static final String METRIC_TYPE = "METRIC_TYPE";
    private static final String OVER_BENCHMARK = "OVER_BENCHMARK";
    private static final String DETAIL_DATA = "DETAIL_DATA";
    private static final String GRAPH_SPINNER_STATE = "GRAPH_SPINNER_STATE";

    /**
     * Compared against the index passed to onTabSelected; setupTabBar adds tabs at their enum
     * ordinal, so index 0 is the first LeaderBoardTabType value.
     */
    private static final int SCORECARDS_TAB_INDEX = 0;
    private static final int LEADERBOARD_TAB_INDEX = 1;
    /**
     * The parallax listener selects the leaderboard tab once the revealed header is at or below
     * this percentage, and the chart tab above it; for example 20 gives leaderboard and 21 gives
     * chart.
     */
    private static final int HEADER_COLLAPSE_THRESHOLD_PERCENT = 20; // 20%

    private ScorecardDetailsController scorecardController;
    private View header;
    private View floatingView;
    private ParallaxRecyclerView myRecycler;
    private TabBarLayout tabBarLayout;
    private MetricType metricType;
    private boolean isOverBenchmark;
    /**
     * Only parcelled into and out of saved state in this class.
     */
    private ScorecardMetricDetail detailData;
    /**
     * Stays null until updateLeaderBoardInformation runs; getSelfPosition returns -1 for null, so
     * scroll callbacks before the data arrives are harmless.
     */
    private List<LeaderBoardMetric> leaderBoardDriverList;
    private LeaderboardRecyclerAdapter recyclerAdapter;
    private View benchMessageView;
    private LineChartView lineChartView;
    private StackedChartView stackedChartView;
    private TextView noDataView;
    private boolean isGraphLoaded = false;
    /**
     * Kept from onAttach and used for resources in the chart callbacks and for building the device
     * toolbox in onViewCreated.
     */
    private Context context;
    /**
     * Defaults to the chart tab; overwritten by restored state, onTabSelected and the parallax
     * listener.
     */
    private LeaderBoardTabType selectedTab = LeaderBoardTabType.CHART;
    /**
     * Both heights come from layout params and stay 0 when the leaderboard layout is not used;
     * refreshLeaderBoardAdapter subtracts them from the container height, so they give pixel
     * counts only when the layout sets a fixed size.
     */
    private int tabHeight = 0;
    private int greyLineViewHeight = 0;

    public static ScorecardDetailsFragment newInstance() {
        return new ScorecardDetailsFragment();
    }

    /**
     * Must be called before the view is created on a fresh instance, because onCreateView hands
     * the type to the adapter and onViewCreated hands it to the controller.
     */
    public void setMetricType(MetricType metricType) {
        this.metricType = metricType;
    }

    public void setOverBenchmark(boolean overBenchmark) {
        this.isOverBenchmark = overBenchmark;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {

        // On recreation, the saved values replace whatever the setters stored; a missing tab key
        // falls back to the chart tab, and a missing metric key passes -1 to MetricType.fromValue.
        if (saved != null) {
            selectedTab = LeaderBoardTabType.values()[saved.getInt(BUNDLE_SELECTED_TAB,
                                                                   LeaderBoardTabType.CHART.getTabIndex())];
            metricType = MetricType.fromValue(saved.getInt(METRIC_TYPE, -1));
            isOverBenchmark = saved.getBoolean(OVER_BENCHMARK);
            detailData = saved.getParcelable(DETAIL_DATA);
            isGraphLoaded = saved.getBoolean(GRAPH_SPINNER_STATE);
        }

        View rootView;
        // Picks one of two layouts. Only the leaderboard layout has the recycler, tab bar and
        // floating cell, so those fields, the adapter and the divider height stay unset in the
        // else branch, and the leaderboard paths below are guarded by the same feature check.
        if (DriverApp.getInstance().getAccount().isFeatureEnabled(Feature.FEATURE_LEADERBOARD)) {
            rootView = inflater.inflate(R.layout.fragment_scorecard_detail, container, false);
            floatingView = rootView.findViewById(R.id.floating_cell_view);

            tabBarLayout = (TabBarLayout) rootView.findViewById(R.id.fragment_tab_bar_layout);

            // RecyclerView
            myRecycler = (ParallaxRecyclerView) rootView.findViewById(R.id.fragment_scorecard_detail_recyclerview);
            recyclerAdapter = new LeaderboardRecyclerAdapter(getActivity(), myRecycler, metricType);
            // In portrait the chart header becomes the adapter's header row and scrolls with the
            // list; in landscape it is a separate view that onTabSelected swaps with the list.
            if (context.getResources()
                    .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                header = recyclerAdapter.setHeader(context, R.layout.fragment_scorecard_leaderboard);
            } else {
                header = rootView.findViewById(R.id.fragment_detail_landscape_header_view);
            }
            greyLineViewHeight = rootView.findViewById(R.id.fragment_scorecard_detail_divider_bar).getLayoutParams().height;
            myRecycler.setAdapter(recyclerAdapter);
        } else {
            rootView = inflater.inflate(R.layout.fragment_scorecard_leaderboard, container, false);
            header = rootView;
        }

        //Chart header
        lineChartView = (LineChartView) header.findViewById(R.id.line_chart_view);
        stackedChartView = (StackedChartView) header.findViewById(R.id.stacked_chart_view);
        noDataView = (TextView) header.findViewById(R.id.fragment_scorecard_detail_no_data_text_view);
        benchMessageView = header.findViewById(R.id.leaderboard_below_benchmark_text_view);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {

            // The controller is built only when a driver is authenticated; without one it stays
            // null and neither the detail refresh nor the leaderboard refresh is requested.
            if (AppPreferences.get().getAuthenticatedDriver() != null) {
                Driver authenticatedDriver = DBClientImpl.getInstance().getDriver(AppPreferences.get().getAuthenticatedDriver().getDriverId());
                DeviceToolBox deviceToolBox = DeviceToolBox.createDeviceToolBox(context);
                ScorecardsRemoteDataSource remoteSource = new ScorecardsRemoteDataSource(deviceToolBox);
                SpeedUnit speedUnit = DriverApp.getInstance().getDriverConfiguration().getSpeedUnit();
                DistanceUnit distanceUnit = DriverApp.getInstance().getDriverConfiguration().getDistanceUnit();
                scorecardController = new ScorecardDetailsController(this,
                                                                    remoteSource,
                                                                    authenticatedDriver,
                                                                    DBClientImpl.getInstance(),
                                                                    speedUnit,
                                                                    distanceUnit);
            }

            // Runs setupRecyclerList first, so the title bar row is already in the adapter before
            // setupTabBar scrolls the list through onTabSelected.
            if (DriverApp.getInstance().getAccount().isFeatureEnabled(Feature.FEATURE_LEADERBOARD)) {
                setupRecyclerList();
                setupTabBar();
            }

            if (scorecardController != null) {
                scorecardController.refreshScorecardDetail(metricType);
            }
        }

        // Runs even when there is no activity, so the benchmark message always matches the flag
        // set before creation or restored from the bundle.
        resetVisibilityOfBenchmarkView(isOverBenchmark);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Controller tasks are cancelled only if a controller was built in onViewCreated.
        if (scorecardController != null) {
            scorecardController.cancelTasks();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        // The tab is stored by ordinal and restored by indexing values(), so the enum order must
        // match between saving and restoring.
        savedState.putInt(BUNDLE_SELECTED_TAB, selectedTab.ordinal());
        savedState.putInt(METRIC_TYPE, metricType.getValue());
        savedState.putBoolean(OVER_BENCHMARK, isOverBenchmark);
        savedState.putParcelable(DETAIL_DATA, detailData);
        savedState.putBoolean(GRAPH_SPINNER_STATE, isGraphLoaded);
    }

    private void setupTabBar() {
        tabBarLayout.setTabListener(this);

        // Tabs are created only when the bar is empty, so a second setup does not add duplicate
        // tabs; each tab gets its active and inactive drawables.
        if (tabBarLayout.getChildCount() == 0) {
            // Create the tabs within the TabBarLayout.
            // NOTE: They must be created in order of the tab index.
            for (LeaderBoardTabType leaderBoardTabType : LeaderBoardTabType.values()) {

                int activeImageId = leaderBoardTabType.getActiveDrawable();
                int inactiveImageId = leaderBoardTabType.getInactiveDrawable();

                IconTabItemView tab = new IconTabItemView(getActivity(),
                                                          getResources().getDrawable(activeImageId),
                                                          getResources().getDrawable(inactiveImageId));
                tabBarLayout.addTabView(tab, leaderBoardTabType.ordinal());
            }
        }
        // Captured here for refreshLeaderBoardAdapter's row count, so it is 0 if the leaderboard
        // arrives before the tab bar is set up.
        tabHeight = tabBarLayout.getLayoutParams().height;

        // onTabSelected is called directly so the restored tab's scroll position or landscape
        // visibility is applied at setup.
        tabBarLayout.setSelectedTab(selectedTab.ordinal());
        onTabSelected(tabBarLayout, selectedTab.getTabIndex());
    }

    private void setupRecyclerList() {
        // RecyclerView onScrollListener
        myRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                setStickyListItemVisibility(myRecycler,
                                            floatingView,
                                            getSelfPosition(leaderBoardDriverList));
            }
        });

        // RecyclerView onParallaxScrollListener
        myRecycler.setOnParallaxScrollListener((recyclerView, parallaxView, percentRevealOffset, offset) -> {
            if (percentRevealOffset <= HEADER_COLLAPSE_THRESHOLD_PERCENT &&
                selectedTab != LeaderBoardTabType.LEADERBOARD) {
                tabBarLayout.setSelectedTab(LeaderBoardTabType.LEADERBOARD.getTabIndex());
                selectedTab = LeaderBoardTabType.LEADERBOARD;
            } else if (percentRevealOffset > HEADER_COLLAPSE_THRESHOLD_PERCENT &&
                       selectedTab != LeaderBoardTabType.CHART) {
                tabBarLayout.setSelectedTab(LeaderBoardTabType.CHART.getTabIndex());
                selectedTab = LeaderBoardTabType.CHART;
            }
        });

        // RecyclerView onItemClickListener
        myRecycler.setOnItemClickListener(((adapter, pos, view) -> {
            LeaderBoardListItem.ListItem item = (LeaderBoardListItem.ListItem) adapter.getItem(pos);
            if ( item.getType() == LeaderBoardListItem.ListItem.Type.ITEM_TYPE_TITLE ) {
                if ( ((LeaderBoardListItem.TitleBar) item).getState() == LeaderBoardListItem.TitleBar.State.STATE_WARNING ) {
                    NoLeaderboardDataWarningDialog.show(getFragmentManager());
                }
            }
        }));

        // Adds the title bar in its loading state before asking for leaderboard data;
        // updateLeaderBoardInformation later sets it to normal, and showLeaderboardWarning sets it
        // to warning.
        if (recyclerAdapter != null) {
            recyclerAdapter.addItem(new LeaderBoardListItem.TitleBar(getString(
                    R.string.scorecard_leaderboard_title)));
            recyclerAdapter.setTitleBarState(LeaderBoardListItem.TitleBar.State.STATE_LOADING);

            if (scorecardController != null) {
                scorecardController.refreshLeaderboard(metricType);
            }
        }
    }

    @Override
    public void onTabSelected(TabBarLayout tabs, int index) {
        // The index is used directly as a position in LeaderBoardTabType.values().
        selectedTab = LeaderBoardTabType.values()[index];
        // In portrait the chart tab scrolls back to the header at position 0, and the leaderboard
        // tab jumps so position 1, the row after the header, sits at the top. The floating cell
        // update is posted because positions change only after the scroll.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            switch (index) {
                case SCORECARDS_TAB_INDEX:
                    myRecycler.smoothScrollToPosition(0);
                    break;
                case LEADERBOARD_TAB_INDEX:
                    LinearLayoutManager llm = (LinearLayoutManager) myRecycler.getLayoutManager();
                    llm.scrollToPositionWithOffset(1, 0);
                    break;
                default:
                    break;
            }
            postStickyListItemVisibilityUpdate(myRecycler, floatingView, getSelfPosition(leaderBoardDriverList));
        } else {
            // In landscape the tabs switch between the separate header and the list; the floating
            // cell is hidden with the chart and rechecked when the list is shown.
            switch (index) {
                case SCORECARDS_TAB_INDEX:
                    header.setVisibility(View.VISIBLE);
                    myRecycler.setVisibility(View.GONE);
                    floatingView.setVisibility(View.GONE);
                    break;
                case LEADERBOARD_TAB_INDEX:
                    header.setVisibility(View.GONE);
                    myRecycler.setVisibility(View.VISIBLE);
                    postStickyListItemVisibilityUpdate(myRecycler, floatingView, getSelfPosition(leaderBoardDriverList));
                    break;
                default:
                    break;
            }
        }

    }

    @Override public void showNoDataMessage() {
        noDataView.setVisibility(View.VISIBLE);
    }

    @Override public void hideNoDataMessage() {
        noDataView.setVisibility(View.GONE);
    }

    /**
     * Receives the leaderboard from the controller. The first entry marked as self has its name
     * replaced by the stored driver's full name and is shown in the floating cell. The rows are
     * then rebuilt, the title bar returns to normal, and the floating cell check is posted to run
     * after the new items are laid out.
     */
    @Override public void updateLeaderBoardInformation(ArrayList<LeaderBoardMetric>
                                                               leaderBoard) {
        leaderBoardDriverList = leaderBoard;

        if (recyclerAdapter != null) {

            // Update the floating cell with the current driver's entry.
            for (LeaderBoardMetric leaderBoardMetric : leaderBoardDriverList) {
                if (leaderBoardMetric.isSelf()) {
                    Driver authenticatedDriver = DBClientImpl.getInstance().getDriver(AppPreferences.get().getAuthenticatedDriver().getDriverId());
                    leaderBoardMetric.setName(authenticatedDriver.getFullName());
                    updateFloatingCellContent(leaderBoardMetric);
                    break;
                }
            }
            refreshLeaderBoardAdapter(recyclerAdapter, leaderBoardDriverList);
            recyclerAdapter.setMetricType(metricType);
            recyclerAdapter.setTitleBarState(LeaderBoardListItem.TitleBar.State.STATE_NORMAL);
            postStickyListItemVisibilityUpdate(myRecycler, floatingView, getSelfPosition(leaderBoardDriverList));
        }
    }

    @Override
    public void showLeaderboardWarning() {
        recyclerAdapter.setTitleBarState(LeaderBoardListItem.TitleBar.State.STATE_WARNING);
    }

    /**
     * View.post runs the check later on the UI thread, after pending scroll or item changes have
     * had a chance to lay out.
     */
    private void postStickyListItemVisibilityUpdate(RecyclerView recyclerView, View view, int selfPosition) {
        recyclerView.post(() -> setStickyListItemVisibility(recyclerView, view, selfPosition));
    }

    /**
     * Shows the floating cell while the driver's own row lies past the visible area.
     */
    private void setStickyListItemVisibility(RecyclerView myRList, View floatingView, int selfPosition) {
        // Converts a list index into an adapter position by skipping the header rows and the title
        // bar. For example, self at index 4 with one header gives position 6; if the last visible
        // position is 5, then 6 >= 5 and 5 < 6, so the cell is shown.
        int startPosition = selfPosition + (recyclerAdapter.getHeaderCount() + 1);//count header + top bar
        LinearLayoutManager layoutManager = (LinearLayoutManager) myRList.getLayoutManager();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
        // A last visible position of 0 or less, meaning an empty list or only the header in view,
        // hides the cell. The cell also hides once the driver's row is completely visible.
        if ( lastVisibleItemPosition > 0 && startPosition >= lastVisibleItemPosition &&
             lastCompletelyVisibleItemPosition < startPosition ) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) floatingView.getLayoutParams();
            // Fresh params copy only the width and height, so the cell's sole placement rule is
            // alignment to the parent's bottom.
            RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(lp.width, lp.height);
            ll.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            floatingView.setLayoutParams(ll);
            floatingView.setVisibility(View.VISIBLE);
        }
        else {
            floatingView.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps each metric as a driver row, then pads with placeholder rows when there are fewer rows
     * than fit on screen.
     */
    private void refreshLeaderBoardAdapter(LeaderboardRecyclerAdapter adapter,
                                           List<LeaderBoardMetric> driverList) {
        // Refresh leader board list with the given driver entries.
        ArrayList<LeaderBoardListItem.ListItem> items = new ArrayList<>();

        for (LeaderBoardMetric driver : driverList) {
            items.add(new LeaderBoardListItem.DriverEntry(driver));
        }

        int screenHeight =  getContainerHeightPixels();
        int availableHeight = screenHeight - tabHeight - greyLineViewHeight;
        // The floating cell's height is taken as the row height, rounded up. For example, 1710 -
        // 100 - 4 = 1606 px of space with 150 px rows gives 11 rows; 6 drivers and one header then
        // add 11 - 6 + 1 = 6 placeholders.
        int sumHeightVisibleItems = (int) Math.ceil(availableHeight/ (float) floatingView.getLayoutParams().height);

        //If sumHeightVisibleItems > size insert "Placeholder" instead of "DriverEntry"
        if ( items.size() < sumHeightVisibleItems ){
            int size = (sumHeightVisibleItems - items.size()) + adapter.getHeaderCount();
            for ( int i = 0; i < size; i++ )
                items.add(new LeaderBoardListItem.Placeholder());
        }

        adapter.addItems(items);
    }

    /**
     * Prefers the measured support action bar height. When that is 0, it falls back to the theme's
     * actionBarSize in pixels, and it returns 0 if that attribute does not resolve.
     */
    private int getActionBarHeight(){
        final AppCompatActivity activityRef = (AppCompatActivity) getActivity();
        int actionBarHeight = activityRef.getSupportActionBar().getHeight();
        if ( actionBarHeight != 0 )
            return actionBarHeight;

        final TypedValue tv = new TypedValue();
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            return TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());

        return actionBarHeight;
    }

    /**
     * Returns the list index of the first entry marked as self, or -1 when the list is null or has
     * no such entry.
     */
    private int getSelfPosition(List<LeaderBoardMetric> leaderBoardDriverList){
        if ( leaderBoardDriverList != null ){
            for (LeaderBoardMetric leaderBoardMetric : leaderBoardDriverList) {
                if (leaderBoardMetric.isSelf()){
                    return leaderBoardDriverList.indexOf(leaderBoardMetric);
                }
            }
        }
        return -1;
    }

    private Point getScreenSize(){
        WindowManager window = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = window.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * Reads the platform's status bar dimension by resource name and returns 0 when the resource
     * does not exist.
     */
    private int getStatusBarHeight(){
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Approximates the height under the system and action bars; for example, a 1920 px display
     * with a 63 px status bar and a 147 px action bar gives 1710.
     */
    private int getContainerHeightPixels(){
        return  getScreenSize().y - getStatusBarHeight() - getActionBarHeight();
    }

    /**
     * Uses the same formatting helpers as the list's driver rows, so the floating cell matches the
     * row it mirrors; a null metric leaves the texts unchanged.
     */
    private void updateFloatingCellContent(LeaderBoardMetric leaderBoardMetric) {
        TextView rank = (TextView) floatingView.findViewById(R.id.floating_cell_view_rank);
        TextView name = (TextView) floatingView.findViewById(R.id.floating_cell_view_name);
        TextView score = (TextView) floatingView.findViewById(R.id.floating_cell_view_score);

        if (leaderBoardMetric != null) {
            rank.setText(LeaderboardRecyclerAdapter.DriverViewHolder.getFormattedRank(leaderBoardMetric));
            name.setText(LeaderboardRecyclerAdapter.DriverViewHolder.getFormattedName(leaderBoardMetric));
            score.setText(LeaderboardRecyclerAdapter.DriverViewHolder.getFormattedScore(
                    getActivity(), metricType, leaderBoardMetric));
        }
    }

    private void resetVisibilityOfBenchmarkView(boolean isOverBenchmark) {
        if (isOverBenchmark) {
            // Visible only when the metric is over the benchmark.
            benchMessageView.setVisibility(View.VISIBLE);
        } else {
            benchMessageView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isFragmentCached() {
      return false;
    }

    @Override
    public void showLineChartView() {
        lineChartView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLineChartView() {
        lineChartView.setVisibility(View.GONE);
    }

    /**
     * The series methods each resolve a fixed colour and legend string and append one series to a
     * chart; the controller decides which of them run for the current metric.
     */
    @Override
    public void addUserSeries(ArrayList<Double> values) {
        int color = ContextCompat.getColor(context, R.color.bright_green);
        String userLegend = context.getString(R.string.scorecard_you);
        lineChartView.addSeries(values, userLegend, color);
    }

    @Override
    public void addBenchmarkSeries(ArrayList<Double> values) {
        int color = ContextCompat.getColor(context, R.color.scorecard_metric_details_light_blue);
        String benchMarkLegend = context.getString(R.string.scorecard_benchmark);
        lineChartView.addSeries(values, benchMarkLegend, color);
    }

    @Override
    public void updateLineChartYAxisLabel() {
        lineChartView.updateYAxisLabel(AppUiUtils.getMetricYLabelTitle(context, metricType));
    }

    @Override
    public void updateLineChartXAxisLabels(ArrayList<String> labels) {
        lineChartView.updateXAxisLabels(labels);
    }

    @Override
    public void setLineChartLabelFormatToTimeOfDay() {
        lineChartView.setTimeOfDayFormatToPointTooltip();
    }

    @Override
    public void showStackedChartView() {
        stackedChartView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideStackedChartView() {
        stackedChartView.setVisibility(View.GONE);
    }

    /**
     * Quick starts, hard braking and harsh cornering each get their own colour on the stacked
     * chart.
     */
    @Override
    public void addQuickStartEvents(ArrayList<Double> values) {
        int color = ContextCompat.getColor(context, R.color.scorecard_metric_details_yellow);
        String quickStartLegend = context.getString(R.string.scorecard_hero_metric_legend_4);
        stackedChartView.addSeries(values, quickStartLegend, color);
    }

    @Override
    public void addHardBreakingEvents(ArrayList<Double> values) {
        int color = ContextCompat.getColor(context, R.color.scorecard_metric_details_orange);
        String hardBreakingLegend = context.getString(R.string.scorecard_hero_metric_legend_5);
        stackedChartView.addSeries(values, hardBreakingLegend, color);
    }

    @Override
    public void addHarshCorneringEvents(ArrayList<Double> values) {
        int color = ContextCompat.getColor(context, R.color.scorecard_metric_details_red);
        String harshCorneringLegend = context.getString(R.string.scorecard_hero_metric_legend_6);
        stackedChartView.addSeries(values, harshCorneringLegend, color);
    }

    @Override
    public void updateStackedChartYAxisLabel() {
        stackedChartView.updateYAxisLabel(AppUiUtils.getMetricYLabelTitle(context, metricType));
    }

    @Override
    public void updateStackedChartXAxisLabels(ArrayList<String> labels) {
        stackedChartView.updateXAxisLabels(labels);
    }

    /**
     * Travel time uses the same light blue as the benchmark line, and stop time uses the same
     * yellow as quick starts.
     */
    @Override
    public void addTravelTimeEvents(ArrayList<Double> values) {
        int color = ContextCompat.getColor(context, R.color.scorecard_metric_details_light_blue);
        String travelTimeEvents = context.getString(R.string.scorecard_travel_time);
        stackedChartView.addSeries(values, travelTimeEvents, color);
    }

    @Override
    public void addStopTimeEvents(ArrayList<Double> values) {
        int color = ContextCompat.getColor(context, R.color.scorecard_metric_details_yellow);
        String stopTimeEvents = context.getString(R.string.scorecard_stop_time);
        stackedChartView.addSeries(values, stopTimeEvents, color);
    }

    @Override
    public void setStackedChartToShowMinutesAmount() {
        // Appends the minute unit to legend values; the count variant below removes any suffix
        // instead.
        stackedChartView.addLegendSuffix(context.getString(R.string.time_unit_minute));
    }

    @Override
    public void setStackedChartToShowCountEvents() {
        stackedChartView.disableLegendSuffix();
    }
}
