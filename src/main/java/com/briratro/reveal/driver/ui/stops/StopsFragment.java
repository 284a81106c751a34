/*
 * Shows the driver's stops screen: a map and two tabbed, grouped lists, one of current stops
 * (outstanding, today, tomorrow) and one of history stops (today, yesterday, day before
 * yesterday). Stop data comes from the controller fragment, and event-bus events trigger
 * rebuilding the grouped maps that feed the expandable adapters. Swiping a current stop sets a
 * pending status change on the controller and shows an undo bar. Undo discards that change;
 * dismissing the bar pushes it, and so does detaching while it is still pending. Scroll positions,
 * panel expansion, the map fullscreen flag and the pending undo action are kept across pause, hide
 * and configuration changes.
 */
package com.briratro.reveal.driver.ui.stops;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.controller.ControllerFragment;
import com.briratro.reveal.driver.controller.IControllerFragment;
import com.briratro.reveal.driver.data.db.model.Stop;
import com.briratro.reveal.driver.data.db.model.types.StopStatusType;
import com.briratro.reveal.driver.eventbus.map.MapActionEvent;
import com.briratro.reveal.driver.eventbus.stops.StopErrorMessageEvent;
import com.briratro.reveal.driver.eventbus.stops.StopsHistoryUpdatedEvent;
import com.briratro.reveal.driver.eventbus.stops.StopsUpdateEvent;
import com.briratro.reveal.driver.ui.FmMap;
import com.briratro.reveal.driver.ui.MainActionListener;
import com.briratro.reveal.driver.ui.views.TabBarLayout;
import com.briratro.reveal.driver.ui.views.UndoBarView;
import com.briratro.reveal.driver.ui.views.expandableswipelistview.SwipeListView;
import com.briratro.reveal.driver.ui.views.slidinguppanel_scrollview.SlidingUpPanelLayout;
import com.briratro.reveal.driver.util.AppUiUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the tab listener so the tab bar can switch lists, and FmMap so a host can ask about
 * or toggle map fullscreen.
 */
public class StopsFragment extends Fragment implements TabBarLayout.TabListener, FmMap {

    /**
     * Also the tag that getInstance looks the fragment up by in the fragment manager.
     */
    public static final String TAG = StopsFragment.class.getName();

    /**
     * Keys for onSaveInstanceState; the two position keys are written only when the position is
     * above zero.
     */
    private static final String BUNDLE_IS_MAP_FULLSCREEN = "bundleIsMapFullscreen";
    private static final String BUNDLE_HAS_LOADED_STOPS = "bundleHasLoadedStops";
    private static final String BUNDLE_STOP_UNDO_ACTION = "bundleStopUndoAction";
    private static final String BUNDLE_STOP_CURRENT_POSITION = "bundleStopCurrentPosition";
    private static final String BUNDLE_HISTORY_STOP_CURRENT_POSITION = "bundleHistoryStopCurrentPosition";
    private static final String BUNDLE_STOP_PANEL_EXPANDED = "bundleStopPanelExpanded";

    /**
     * Static, so the chosen tab outlives a recreated fragment without going through the bundle;
     * onCreateView selects it on the tab bar.
     */
    public static StopsTab tab = StopsTab.CURRENT;

    private StopsMapFragment mapFragment;
    private ImageButton mapButton;

    private FrameLayout mapContainer;
    /**
     * Updated from MapActionEvent, not from toggleFullScreen directly.
     */
    private boolean isMapFullscreen = false;
    private boolean areStopsLoaded = false;

    private View currentStopsTabView;
    private View historyStopsTabView;

    private IControllerFragment controller;

    /**
     * The no-argument constructor binds to the looper of the thread that builds the fragment;
     * showUndoBar posts through it.
     */
    private Handler handler = new Handler();

    private SwipeListView currentStopsListView;
    private TextView noCurrentStopsTextView;
    private ExpandableListView historyStopsListView;
    private TextView noHistoryStopsTextView;

    private List<Stop> outstandingStops = new ArrayList<>();
    private List<Stop> todayStops = new ArrayList<>();
    private List<Stop> tomorrowStops = new ArrayList<>();
    /**
     * Insertion order fixes the order of the headers handed to the adapter, so outstanding comes
     * before today and today before tomorrow.
     */
    private Map<CurrentHeader, List<Stop>> currentStopsMap = new LinkedHashMap<>();
    private ExpandableStopsAdapter currentStopsAdapter;

    private List<Stop> historyTodayStops = new ArrayList<>();
    private List<Stop> historyYesterdayStops = new ArrayList<>();
    private List<Stop> historyDayBeforeYesterdayStops = new ArrayList<>();
    private Map<HistoryHeader, List<Stop>> historyStopsMap = new LinkedHashMap<>();
    private ExpandableHistoryStopsAdapter historyStopsAdapter;

    private UndoBarView undoBarView;
    /**
     * The swipe whose status change is pending on the controller; null when nothing is pending. It
     * is cleared by pushPendingStops or by the restore step after an undo.
     */
    private StopUndoAction stopUndoAction;
    private StopsTabBarLayout tabBarLayout;

    private MainActionListener mainActionListener;

    private SlidingUpPanelLayout slidingUpPanelLayout;
    /**
     * Computed once, on the first global layout, and used as the panel height and to centre the
     * empty-list messages.
     */
    private int stopListContainerHeight;

    /**
     * Overlay made visible while the undo bar is up, so touches outside the bar can be handled.
     */
    private View dismissUndoTouchView;

    /**
     * First visible row of the current list; restored with a 50 ms delay so the list has its data
     * first.
     */
    private int currentStopPositionInList = 0;

    private int historyStopPositionInList = 0;

    /**
     * Whether the sliding panel should be reopened on resume or on the next stops rebuild.
     */
    private boolean stopPanelExpanded = false;

    public static StopsFragment newInstance() {
        return new StopsFragment();
    }

    /**
     * Get an existing instance or create a new one for the class
     * @param fragmentManager The fragment manager from the parent activity or fragment
     * @return An instance of the class
     */
    public static StopsFragment getInstance(final FragmentManager fragmentManager) {
        // An instance already in the manager gets its map setting persisted; a new instance is
        // only built and not yet added to any manager.
        StopsFragment instance = (StopsFragment) fragmentManager.findFragmentByTag(TAG);
        if (instance == null) {
            instance = newInstance();
        } else {
            instance.persistMapSetting(); // Persist the map setting when the user has come back to the stops fragment
        }
        return instance;
    }

    /**
     * Showing again refreshes the map and restarts stop updates; hiding snapshots positions and
     * panel state as onPause does.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshMap();
            controller.startStopUpdateService();
        } else {
            setListStatusVariables();
        }
    }

    /**
     * The activity must implement MainActionListener or attach fails with IllegalStateException.
     * Registration on the event bus here is undone in onDetach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainActionListener) {
            mainActionListener = (MainActionListener) activity;
        } else {
            throw new IllegalStateException(activity.getClass().getSimpleName() + " must implement MainActionListener");
        }
        controller = ControllerFragment.create(getActivity().getSupportFragmentManager());
        // subscribe to eventbus
        DriverApp.appEventBus.register(this);
    }

    /**
     * Only non-view state is restored here; list positions and panel state wait for
     * onViewStateRestored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            isMapFullscreen = savedInstanceState.getBoolean(BUNDLE_IS_MAP_FULLSCREEN, false);
            areStopsLoaded = savedInstanceState.getBoolean(BUNDLE_HAS_LOADED_STOPS, false);
            stopUndoAction = savedInstanceState.getParcelable(BUNDLE_STOP_UNDO_ACTION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stops, container, false);

        tabBarLayout = (StopsTabBarLayout) view.findViewById(R.id.fragment_stops_tab_bar_layout);
        tabBarLayout.setTabListener(this);
        tabBarLayout.setSelectedTab(tab);

        mapButton = (ImageButton) view.findViewById(R.id.fragment_stops_tab_bar_map_button);
        mapContainer = (FrameLayout) view.findViewById(R.id.fragment_stops_map_container);

        historyStopsTabView = view.findViewById(R.id.fragment_stops_history_tab_view);

        currentStopsListView = (SwipeListView) view.findViewById(R.id.fragment_stops_current_list_view);
        historyStopsListView = (ExpandableListView) view.findViewById(R.id.fragment_stops_history_list_view);

        currentStopsListView.setSwipeOpenOnLongPress(false);
        currentStopsListView.setAnimationTime(getResources().getInteger(R.integer.stops_list_view_anim_duration));
        // Returning true consumes the click, so only the OUTSTANDING header can be collapsed or
        // expanded by tapping; the others stay as expandAllHeaders left them.
        currentStopsListView.setOnGroupClickListener((expandableListView, view1, i, l) -> currentStopsAdapter.getGroup(i)
                != CurrentHeader.OUTSTANDING);
        currentStopsListView.setArrowView(R.id.list_view_item_stop_arrow_icon);

        // Consuming every header click keeps all history groups expanded.
        historyStopsListView.setOnGroupClickListener((expandableListView, view1, i, l) -> true);

        currentStopsTabView = view.findViewById(R.id.fragment_stops_current_tab_view);

        noCurrentStopsTextView = (TextView) view.findViewById(R.id.fragment_stops_no_current_stops_text_view);
        noHistoryStopsTextView = (TextView) view.findViewById(R.id.fragment_stops_no_history_stops_text_view);

        slidingUpPanelLayout = (SlidingUpPanelLayout) view.findViewById(R.id.fragment_stops_sliding_up_panel_layout);
        // The inflated layout may not contain the panel. Without it the list keeps its own
        // scrolling and positions fall back to list state alone.
        if (slidingUpPanelLayout != null) {
            currentStopsListView.setScrollingEnabled(false); // disable scrolling for the list view because sliding up panel scroll layout takes care
            slidingUpPanelLayout.setEnableDragViewTouchEvents(true);

            slidingUpPanelLayout.setPanelSlideListener(panelSlideListener);
            slidingUpPanelLayout.setScrollableView(currentStopsListView, 0);

            ViewTreeObserver vtPanelLayout = slidingUpPanelLayout.getViewTreeObserver();
            if (vtPanelLayout.isAlive()) {
                // One-shot listener: it removes itself after the first pass, when real sizes are
                // known.
                vtPanelLayout.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        stopListContainerHeight = AppUiUtils.getStopListContainerHeight(requireActivity());
                        slidingUpPanelLayout.setPanelHeight(stopListContainerHeight);

                        // Top margin centres the text in the container, e.g. a container of 600 px
                        // and text of 40 px gives (600 - 40) / 2 = 280. The history text uses half
                        // the container, 300, without subtracting its own height.
                        AppUiUtils.removeOnGlobalLayoutListener(slidingUpPanelLayout, this);
                        ((ViewGroup.MarginLayoutParams) noCurrentStopsTextView.getLayoutParams())
                                .setMargins(0, (stopListContainerHeight - noCurrentStopsTextView.getHeight()) / 2, 0, 0);
                        noCurrentStopsTextView.requestLayout();
                        ((ViewGroup.MarginLayoutParams) noHistoryStopsTextView.getLayoutParams())
                                .setMargins(0, stopListContainerHeight / 2, 0, 0);
                        noHistoryStopsTextView.requestLayout();
                    }
                });
            }
        }

        undoBarView = (UndoBarView) view.findViewById(R.id.fragment_stops_undo_bar_view);
        dismissUndoTouchView = view.findViewById(R.id.fragment_stops_dismiss_undo_touch_view);
        // When the bar is not on screen the touch hides everything and is consumed; while it is
        // shown the touch passes through to the views below.
        dismissUndoTouchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!undoBarView.isShown()) {
                    dismissUndoView();
                    return true;
                } else {
                    return false;
                }
            }
        });

        return view;
    }

    /**
     * updateTabs and updateLayouts need the views from onCreateView, and the map fragment is
     * attached into mapContainer only after the layout has been set for the saved fullscreen flag.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateTabs();

        if (mapButton != null) {
            mapButton.setOnClickListener(view1 -> toggleFullScreen());
        }

        updateLayouts(isMapFullscreen);
        mapFragment = StopsMapFragment.create(getChildFragmentManager(), StopsMapFragment.TAG, mapContainer);
        if (!isMapFullscreen) {
            mainActionListener.adjustMarginsForNavigationBar();
        }

        // Force a stops update
        controller.updateStops();
        controller.startStopUpdateService();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // getInt gives 0 when the key is absent, matching onSaveInstanceState writing only
        // positions above zero.
        currentStopPositionInList = savedInstanceState != null ? savedInstanceState.getInt(BUNDLE_STOP_CURRENT_POSITION) : currentStopPositionInList;
        historyStopPositionInList = savedInstanceState != null ? savedInstanceState.getInt(BUNDLE_HISTORY_STOP_CURRENT_POSITION) : historyStopPositionInList;
        // Without a saved flag the panel counts as expanded whenever the list was scrolled past
        // its first row.
        stopPanelExpanded = savedInstanceState != null
                ? savedInstanceState.getBoolean(BUNDLE_STOP_PANEL_EXPANDED, currentStopPositionInList > 0) : currentStopPositionInList > 0;

        // Show undo bar after the orientation changes
        if (stopUndoAction != null && !stopUndoAction.isUndoClicked()) {
            showUndoBar(stopUndoAction);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The panel is also opened when the list is scrolled down, because a scrolled list inside
        // a collapsed panel would be out of view.
        if (slidingUpPanelLayout != null) {
            if (stopPanelExpanded || currentStopPositionInList > 0) {
                slidingUpPanelLayout.expandPanel();
            }
        }

        // Delayed 50 ms so the lists have laid out their adapters before the selection is applied.
        currentStopsListView.postDelayed(() -> currentStopsListView.setSelection(currentStopPositionInList), 50);
        historyStopsListView.postDelayed(() -> historyStopsListView.setSelection(historyStopPositionInList), 50);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(BUNDLE_IS_MAP_FULLSCREEN, isMapFullscreen);
        outState.putBoolean(BUNDLE_HAS_LOADED_STOPS, areStopsLoaded);

        // Removing the key keeps the bundle from carrying any undo action when none is pending.
        if (stopUndoAction != null) {
            outState.putParcelable(BUNDLE_STOP_UNDO_ACTION, stopUndoAction);
        } else {
            outState.remove(BUNDLE_STOP_UNDO_ACTION);
        }

        // Positions are read from the live lists here rather than trusting the fields, which may
        // be stale since the last pause.
        currentStopPositionInList = currentStopsListView.getFirstVisiblePosition();
        if (currentStopPositionInList > 0) {
            outState.putInt(BUNDLE_STOP_CURRENT_POSITION, currentStopPositionInList);
        }

        historyStopPositionInList = historyStopsListView.getFirstVisiblePosition();
        if (historyStopPositionInList > 0) {
            outState.putInt(BUNDLE_HISTORY_STOP_CURRENT_POSITION, historyStopPositionInList);
        }

        outState.putBoolean(BUNDLE_STOP_PANEL_EXPANDED, stopPanelExpanded);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        // Snapshot taken before the views can be destroyed.
        setListStatusVariables();
        super.onPause();
    }

    @Override
    public void onDetach() {
        // A change neither undone nor pushed is committed here, so leaving the screen with the bar
        // still up does not lose it.
        if (stopUndoAction != null && !stopUndoAction.isUndoClicked()) {
            controller.pushPendingStopStatusChange(stopUndoAction.getStop());
        }

        super.onDetach();

        //(un)subscribe to eventbus
        DriverApp.appEventBus.unregister(StopsFragment.this);
    }

    /**
     * Set the status of the list view and sliding panel when the fragment is paused or hidden
     */
    private void setListStatusVariables() {
        currentStopPositionInList = currentStopsListView != null ? currentStopsListView.getFirstVisiblePosition() : currentStopPositionInList;
        historyStopPositionInList = historyStopsListView != null ? historyStopsListView.getFirstVisiblePosition() : historyStopPositionInList;
        stopPanelExpanded = slidingUpPanelLayout != null ? slidingUpPanelLayout.isPanelExpanded() : currentStopPositionInList > 0 || stopPanelExpanded;
    }

    /**
     * Only hides the bar and re-enables swiping; stopUndoAction is neither pushed nor cleared
     * here.
     */
    private void dismissUndoView() {
        undoBarView.setVisibility(View.INVISIBLE);
        dismissUndoTouchView.setVisibility(View.GONE);
        enableStopsListView();
    }

    /**
     * Invoked by the event bus through reflection. The three handled results all rebuild lists and
     * map; any other result is ignored, and exceptions are logged as warnings rather than thrown
     * into the bus.
     */
    @SuppressWarnings("unused") // called using reflection
    public void onEvent(StopsUpdateEvent event) {
        if (event == null) {
            return;
        }
        try {
            switch (event.getOperationResult()) {
                case SUCCESS:
                case FAILURE:
                case UNAUTHORISED:
                    if (isAdded()) {
                        areStopsLoaded = true;
                        updateStops();
                        updateMap();
                    }
                    break;
            }
        } catch (Exception e) {
            Logger.w(TAG, e);
        }
    }

    /**
     * The map is cleared first because updateHistoryStops only adds non-empty groups, so a group
     * that emptied would otherwise remain.
     */
    @SuppressWarnings("unused")
    public void onEvent(StopsHistoryUpdatedEvent event) {
        if (event == null) {
            return;
        }

        try {
            historyStopsMap.clear();
            updateHistoryStops();
        } catch (Exception e) {
            Logger.e("handleStopHistoryUpdatedEvent", e);
        }
    }

    /**
     * Only events from StopsMapFragment count; going fullscreen closes any swiped-open rows before
     * the lists are hidden.
     */
    @SuppressWarnings("unused") // called using reflection
    public void onEvent(MapActionEvent event) {
        if (event != null && event.getCaller().equals(StopsMapFragment.class) && isAdded()) {
            isMapFullscreen = event.isShow();
            if (isMapFullscreen) {
                currentStopsListView.closeOpenedItems();
            }
            updateLayouts(isMapFullscreen);
        }
    }

    @SuppressWarnings("unused") // called using reflection
    public void onEvent(StopErrorMessageEvent event) {
        // The context check keeps a detached fragment from building a toast.
        if (getContext() != null) {
            Toast.makeText(getContext(), event.getMessageId(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean isMapFullscreen() {
        return isMapFullscreen;
    }

    /**
     * Only asks the map fragment; isMapFullscreen changes when a MapActionEvent comes back.
     */
    @Override
    public void toggleFullScreen() {
        if (mapFragment != null) {
            mapFragment.toggleFullScreen();
        }
    }

    @Override
    public void onTabSelected(TabBarLayout tabBarLayout, int tabId) {
        // The tab id is used as an ordinal into StopsTab, so tab ids must match the enum order.
        tab = StopsTab.values()[tabId];
        updateTabs();
    }

    /**
     * The map always gets the controller's current stops, never the history.
     */
    public void updateMap() {
        if (mapFragment != null) {
            mapFragment.setStops(controller.getCurrentStops());
            mapFragment.updateStopsOnMap();
        }
    }

    /**
     * Force persist the map setting
     */
    public void persistMapSetting() {
        if (mapFragment != null) {
            mapFragment.persistMapSetting();
        }
    }

    public void refreshMap() {
        if (mapFragment != null) {
            mapFragment.refreshMap();
        }
    }

    private boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Needs the view to exist, since tabBarLayout and the tab views are set in onCreateView.
     */
    public void setTab(StopsTab stopsTab) {
        tab = stopsTab;
        tabBarLayout.setSelectedTab(tab);
        updateTabs();
    }

    public void updateTabs() {
        switch (tab) {
            case HISTORY:
                currentStopsTabView.setVisibility(View.GONE);
                historyStopsTabView.setVisibility(View.VISIBLE);
                break;
            case CURRENT:
                currentStopsTabView.setVisibility(View.VISIBLE);
                historyStopsTabView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The list is hidden while rebuilding. Both maps are cleared because the update methods only
     * add non-empty groups, so a group whose stops are gone drops out.
     */
    private void updateStops() {
        currentStopsListView.setVisibility(View.INVISIBLE);

        currentStopsMap.clear();
        historyStopsMap.clear();
        if (slidingUpPanelLayout != null && stopPanelExpanded) {
            slidingUpPanelLayout.expandPanel();
        }

        updateCurrentStops();
        updateHistoryStops();
    }

    /**
     * Callers must clear currentStopsMap first, as this method only adds entries. Example: no
     * outstanding, 3 today and 2 tomorrow gives the map {TODAY, TOMORROW}, so group 0 is TODAY.
     */
    public void updateCurrentStops() {
        if (controller.hasCurrentStops()) {
            currentStopsListView.setVisibility(View.VISIBLE);
            noCurrentStopsTextView.setVisibility(View.GONE);

            // Copies are taken so the adapter holds lists the controller cannot change under it.
            outstandingStops = new ArrayList<>(controller.getOutstandingStops());
            todayStops = new ArrayList<>(controller.getTodayStops());
            tomorrowStops = new ArrayList<>(controller.getTomorrowStops());

            if (!outstandingStops.isEmpty()) {
                currentStopsMap.put(CurrentHeader.OUTSTANDING, outstandingStops);
            }
            if (!todayStops.isEmpty()) {
                currentStopsMap.put(CurrentHeader.TODAY, todayStops);
            }
            if (!tomorrowStops.isEmpty()) {
                currentStopsMap.put(CurrentHeader.TOMORROW, tomorrowStops);
            }

            // The adapter is built once and then refreshed through setData; it also serves as the
            // list's swipe listener.
            if (currentStopsAdapter == null) {
                currentStopsAdapter = new ExpandableStopsAdapter(getActivity(), currentStopsMap);
                currentStopsAdapter.setListViewListener(new CurrentStopsListViewListener());
                currentStopsListView.setAdapter(currentStopsAdapter);
                currentStopsListView.setSwipeListViewListener(currentStopsAdapter);
            } else {
                currentStopsAdapter.setData(currentStopsMap);
            }

            // Expand all headers in the list view
            expandAllHeaders(currentStopsListView);
            currentStopsListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Restore the position in the list after the rotation of the screen
                    currentStopsListView.setSelection(currentStopPositionInList);
                }
            }, 50);

            // After an undo the row swiped away is brought back once the new data is laid out. An
            // in-progress undo restores without animation because that row was updated in place
            // rather than collapsed.
            if (stopUndoAction != null && stopUndoAction.isUndoClicked()) {
                final int undoPosition = stopUndoAction.getUndoPosition();

                currentStopsListView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The posted runnable may run after detach, hence the check. Clearing
                        // stopUndoAction stops onDetach and pushPendingStops from sending the
                        // undone change.
                        if (isAdded()) {
                            if (stopUndoAction != null && stopUndoAction.getActionText()
                                    .contains(getString(R.string.stop_status_in_progress))) {
                                currentStopsListView.restore(undoPosition);
                            } else {
                                currentStopsListView.restoreAnimate(undoPosition);
                            }
                            stopUndoAction = null;
                        }
                    }
                });
            }
        } else {
            currentStopsListView.setVisibility(View.GONE);
            noCurrentStopsTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same flow as updateCurrentStops for the three history groups, without swipe or undo
     * handling.
     */
    private void updateHistoryStops() {
        if (controller.hasHistoryStops()) {
            historyStopsListView.setVisibility(View.VISIBLE);
            noHistoryStopsTextView.setVisibility(View.GONE);

            historyTodayStops = new ArrayList<>(controller.getHistoryTodayStops());
            historyYesterdayStops = new ArrayList<>(controller.getHistoryYesterdayStops());
            historyDayBeforeYesterdayStops = new ArrayList<>(controller.getHistoryDayBeforeYesterdayStops());

            if (!historyTodayStops.isEmpty()) {
                historyStopsMap.put(HistoryHeader.TODAY, historyTodayStops);
            }
            if (!historyYesterdayStops.isEmpty()) {
                historyStopsMap.put(HistoryHeader.YESTERDAY, historyYesterdayStops);
            }
            if (!historyDayBeforeYesterdayStops.isEmpty()) {
                historyStopsMap.put(HistoryHeader.DAY_BEFORE_YESTERDAY, historyDayBeforeYesterdayStops);
            }

            if (historyStopsAdapter == null) {
                historyStopsAdapter = new ExpandableHistoryStopsAdapter(getActivity(), historyStopsMap);
                historyStopsListView.setAdapter(historyStopsAdapter);
            } else {
                historyStopsAdapter.setData(historyStopsMap);
            }

            // Expand all headers in the list view
            expandAllHeaders(historyStopsListView);
            historyStopsListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Restore the position in the list after the rotation of the screen
                    historyStopsListView.setSelection(historyStopPositionInList);
                }
            }, 50);
        } else {
            historyStopsListView.setVisibility(View.GONE);
            noHistoryStopsTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing before an adapter is set; group count follows the non-empty groups in the map.
     */
    private void expandAllHeaders(ExpandableListView listView) {
        ExpandableListAdapter adapter = listView.getExpandableListAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                listView.expandGroup(i);
            }
        }
    }

    /**
     * Portrait grows or shrinks the panel's main content after the next layout pass and needs the
     * panel to exist. Landscape shows or hides the map container and brings the matching views to
     * the front.
     */
    private void updateLayouts(boolean isFullscreen) {
        if (isPortrait()) {
            if (isFullscreen) {
                tabBarLayout.setVisibility(View.GONE);
                slidingUpPanelLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        slidingUpPanelLayout.expandMainContent();
                    }
                });
            } else {
                tabBarLayout.setVisibility(View.VISIBLE);
                slidingUpPanelLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        slidingUpPanelLayout.shrinkMainContent();
                    }
                });
                // Returning from fullscreen leaves the list unscrollable so the panel gets drags
                // until it is expanded again.
                currentStopsListView.setScrollingEnabled(false); // disable scrolling for the list view because sliding up panel scroll layout takes care
            }
        } else {
            if (isFullscreen) {
                mapContainer.bringToFront();
                mapContainer.setVisibility(View.VISIBLE);
            } else {
                mapContainer.setVisibility(View.GONE);
                historyStopsTabView.bringToFront();
                currentStopsTabView.bringToFront();
            }
        }
    }

    /**
     * The overlay appears at once, while the bar's text and listener, its display and the swipe
     * lock wait for the next turn of the handler's loop. A null action shows the bar with whatever
     * it held before.
     */
    private void showUndoBar(final StopUndoAction undoAction) {
        dismissUndoTouchView.setVisibility(View.VISIBLE);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (undoAction != null) {
                    undoBarView.setActionText(undoAction.getActionText());
                    undoBarView.setUndoListener(new StopUndoListener(undoAction));
                }
                undoBarView.show();
                disableStopsListView();
            }
        });
    }

    /**
     * The listener runs when the hide animation ends; onUndoClicked relies on that to refresh
     * stops only after the bar is gone.
     */
    private void hideUndoBar(Animator.AnimatorListener animatorListener) {
        dismissUndoTouchView.setVisibility(View.INVISIBLE);
        undoBarView.hide(animatorListener);
    }

    private void enableStopsListView() {
        currentStopsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The left swipe mode here pairs with no swipe mode in disableStopsListView. The two
        // methods must be kept in step.
        currentStopsListView.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
    }

    /**
     * Swipes and selection are locked while a change waits on the bar, so only one pending change
     * is shown at a time.
     */
    private void disableStopsListView() {
        currentStopsListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        currentStopsListView.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
    }

    /**
     * Commits the change and clears it so it is not pushed again on detach; does nothing when no
     * change is pending.
     */
    private void pushPendingStops() {
        if (stopUndoAction != null) {
            controller.pushPendingStopStatusChange(stopUndoAction.getStop());
            stopUndoAction = null;
        }
    }

    /**
     * Keeps the stop and its old status from construction, so the discard uses the values of the
     * swipe that showed this bar.
     */
    private class StopUndoListener implements UndoBarView.UndoListener {

        private Stop stop;
        private StopStatusType oldStatusType;

        public StopUndoListener(StopUndoAction undoAction) {
            this.stop = undoAction.getStop();
            this.oldStatusType = undoAction.getOldStopStatusType();
        }

        @Override
        public void onUndoClicked(UndoBarView undoBarView) {
            try {
                stopUndoAction.setUndoClicked(true);
                controller.discardPendingStopStatusChange(stop, oldStatusType);
                hideUndoBar(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(() -> controller.updateStops());
                        }
                    }
                });
            } catch (Exception ex) {
                Logger.e("onUndoClicked raised an exception: " + ex.getMessage());
            }
            enableStopsListView();
        }

        @Override
        public void onDismissed(UndoBarView undoBarView) {
            pushPendingStops();
            enableStopsListView();
        }
    }

    /**
     * Panel slide listener to retrieve slide events such as expanded/collapsed events
     */
    private SlidingUpPanelLayout.PanelSlideListener panelSlideListener = new SlidingUpPanelLayout.PanelSlideListener() {
        @Override
        public void onPanelSlide(View view, float v) {
            // Not implemented here
        }

        @Override
        public void onPanelCollapsed(View view) {
            currentStopsListView.setScrollingEnabled(false); // disable scrolling to allow dragging the panel up to show stops
        }

        @Override
        public void onPanelExpanded(View view) {
            currentStopsListView.setScrollingEnabled(true); // re-enable scrolling to allow scrolling the stops list
        }

        @Override
        public void onPanelAnchored(View view) {
            // Not implemented here
        }

        @Override
        public void onPanelHidden(View view) {
            // Not implemented here
        }
    };

    /**
     * Each status swipe records an undo action, animates the row, shows the bar and only then sets
     * the pending change on the controller.
     */
    private class CurrentStopsListViewListener implements ExpandableStopsAdapter.StopListViewListener {

        @Override
        public void onStopSelected(Stop stop, int position) {
            Logger.d("StopsFragment %s", "onStopSelected");
            mainActionListener.openStopDetailsPage(stop, false);
            currentStopsListView.closeOpenedItems();
        }

        @Override
        public void onStopInProgress(Stop stop, int position) {
            Logger.d("StopInProgress %d position", position);
            stopUndoAction = new StopUndoAction(stop, position, StopStatusType.IN_PROCESS, getActivity(), controller);
            // In progress keeps the row and animates an update, while completed and refused
            // collapse it out of the list.
            currentStopsListView.closeAndUpdateAnimate(position);
            showUndoBar(stopUndoAction);
            controller.setPendingStopStatusChange(stop, StopStatusType.IN_PROCESS);
        }

        @Override
        public void onStopCompleted(Stop stop, int position) {
            Logger.d("StopsFragment %s", "onStopCompleted");
            stopUndoAction = new StopUndoAction(stop, position, StopStatusType.COMPLETE, getActivity(), controller);
            currentStopsListView.closeAndCollapseAnimate(position);
            showUndoBar(stopUndoAction);
            controller.setPendingStopStatusChange(stop, StopStatusType.COMPLETE);
        }

        @Override
        public void onStopRefused(Stop stop, int position) {
            Logger.d("StopsFragment %s", "onStopRefused");
            stopUndoAction = new StopUndoAction(stop, position, StopStatusType.CANCELED, getActivity(), controller);
            currentStopsListView.closeAndCollapseAnimate(position);
            showUndoBar(stopUndoAction);
            controller.setPendingStopStatusChange(stop, StopStatusType.CANCELED);
        }

        @Override
        public void onStopItemRemoved(Stop stop, int position) {
            Logger.d("StopsFragment %s", "onStopItemRemoved");
            // With no rows left the list is hidden until the controller's next update decides what
            // to show.
            if (currentStopsListView.getCount() == 0) {
                currentStopsListView.setVisibility(View.GONE);
            }
            controller.updateStops();
        }

        @Override
        public void onStopItemUpdated(Stop stop, int position) {
            controller.updateStops();
        }

        @Override
        public void onStopItemReadded(Stop stop, int position) {
            // Not implemented
        }
    }
}
