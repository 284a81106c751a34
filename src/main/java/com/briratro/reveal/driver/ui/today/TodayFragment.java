/*
 * Today screen drawn over the base map fragment: a transparent layout holding a tile list is
 * layered on the map, and an InfoTileAdapter fills and animates that list. onAttach requires the
 * activity to act as TodayActionListener and joins the app event bus. onCreateView builds the
 * tiles from feature flags and preferences, onViewCreated shows them (restored, or after a delay),
 * and onResume refreshes them. Scorecard data comes through a loader whose result replaces the
 * scorecard tile, while bus events redraw tiles, refresh stop pins or update the stops count.
 */
package com.briratro.reveal.driver.ui.today;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.controller.ControllerFragment;
import com.briratro.reveal.driver.controller.IControllerFragment;
import com.briratro.reveal.driver.data.db.model.DriverConfiguration;
import com.briratro.reveal.driver.data.db.model.types.MetricType;
import com.briratro.reveal.driver.data.local.Feature;
import com.briratro.reveal.driver.eventbus.map.MapActionEvent;
import com.briratro.reveal.driver.eventbus.network.NetworkConnectivityEvent;
import com.briratro.reveal.driver.eventbus.settings.DisplaySettingsChangeEvent;
import com.briratro.reveal.driver.eventbus.stops.StopNumberEvent;
import com.briratro.reveal.driver.eventbus.stops.StopsUpdateEvent;
import com.briratro.reveal.driver.preferences.AppPreferences;
import com.briratro.reveal.driver.ui.fragments.FMBaseMapFragment;
import com.briratro.reveal.driver.ui.scorecard.ScorecardMetricLoader;
import com.briratro.reveal.driver.ui.scorecard.ScorecardMetricTile;
import com.briratro.reveal.driver.ui.tiles.InfoTile;
import com.briratro.reveal.driver.ui.tiles.InfoTileAdapter;
import com.briratro.reveal.driver.ui.today.tiles.ScorecardTile;
import com.briratro.reveal.driver.ui.today.tiles.StopsTile;
import com.briratro.reveal.driver.ui.today.tiles.VehicleInfoTile;

import java.util.ArrayList;

public class TodayFragment extends FMBaseMapFragment implements AdapterView.OnItemClickListener,
		LoaderManager.LoaderCallbacks<ScorecardMetricLoader.Response> {

	private static final String KEY_TILES_SHOWING = "tilesShowing";
	/**
	 * Bound to the thread that creates the fragment; used for the delayed tile show and the
	 * stop-pin refreshes.
	 */
	private final Handler handler = new Handler();
	public static final String TAG = TodayFragment.class.getName();

	private TodayActionListener todayActionListener;
	private ListView infoTileListView;
	private AppPreferences appPreferences;
	private IControllerFragment controller;
	private InfoTileAdapter infoTileAdapter;
	private View overview;

	/**
	 * Whether the tiles should be visible; saved with the instance state and restored in
	 * onViewCreated.
	 */
	private boolean tilesShowing;

	/**
	 * Reuses the fragment already registered under TAG and asks it to persist its map setting;
	 * otherwise returns a fresh instance.
	 */
	public static TodayFragment getInstance(FragmentManager fragmentManager) {
		TodayFragment todayFragment = (TodayFragment) fragmentManager.findFragmentByTag(TAG);

		if (todayFragment == null) {
			todayFragment = new TodayFragment();
		} else {
			todayFragment.persistMapSetting();
		}

		return todayFragment;
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		if (activity instanceof TodayActionListener) {
			todayActionListener = (TodayActionListener) activity;
		} else {
			// Tile clicks need this callback, so an activity without it fails at once.
			throw new IllegalStateException(activity.getClass().getSimpleName() + " must implement TodayActionListener");
		}

		controller = ControllerFragment.create(getActivity().getSupportFragmentManager());
		// Registered here and unregistered in onDetach, so bus events arrive only while the
		// fragment is attached.
		DriverApp.appEventBus.register(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appPreferences = AppPreferences.get();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The map view from the base class must be a ViewGroup, because the today layout is added
		// on top of it.
		View parent = super.onCreateView(inflater, container, savedInstanceState);

		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		ViewGroup parentViewGroup = (ViewGroup) parent;
		// Inflated without attaching, then added as the last child so it draws above the map; the
		// transparent background keeps the map visible behind it.
		overview = layoutInflater.inflate(R.layout.fragment_today, parentViewGroup, false);
		overview.setBackgroundColor(Color.TRANSPARENT);
		parentViewGroup.addView(overview);

		infoTileListView = (ListView) overview.findViewById(R.id.fragment_today_info_tile_list_view);
		// Created only after the list is inside the inflated layout, because the adapter reads the
		// list's parent in its constructor.
		infoTileAdapter = new InfoTileAdapter(infoTileListView);
		infoTileListView.setOnItemClickListener(this);
		// Tiles are added now but not shown; onViewCreated decides when they appear.
		populateTiles();
		return parent;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the scorecard and vehicle tiles each time the screen returns.
		updateTiles();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		outState.putBoolean(KEY_TILES_SHOWING, tilesShowing);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		controller.updateStops();

		// A restored screen shows the tiles at once if they were showing and otherwise keeps the
		// list hidden; a fresh screen shows them after 1000 ms.
		if (savedInstanceState != null) {
			// Only show the tiles if they were already showing.
			tilesShowing = savedInstanceState.getBoolean(KEY_TILES_SHOWING, false);
			if (tilesShowing) {
				showTiles();
			} else {
				infoTileListView.setVisibility(View.GONE);
			}
		} else {
			// Show the tiles after a short delay.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showTiles();
				}
			}, 1000);
		}
		controller.startStopUpdateService();
	}

	@Override
	public void toggleFullScreen() {
		super.toggleFullScreen();
		// Runs after super, so isMapFullscreen already reports the new mode.
		if (isMapFullscreen()) {
			hideTiles();
		} else {
			showTiles();
		}
	}

	@Override
	public void onMapLoaded() {
		super.onMapLoaded();
		// Stop pins are refreshed 100 ms after the map finishes loading.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Logger.i("handleStopUpdateEvent - showStopsOnMap");
				showOrHideAllStops();
			}
		}, 100);
	}

	@Override
	public void onEventMainThread(final NetworkConnectivityEvent event) {
		super.onEventMainThread(event);
		updateTiles();
	}

	@Override
	protected void updateMapMarkerWithMapMode() {
		showOrHideAllStops();
	}

	@Override
	public void showAllStops() {
		// Both variants draw the controller's current stops; the raw cast needs that list to be an
		// ArrayList at run time.
		showStopsOnMap((ArrayList) controller.getCurrentStops());
	}

	@Override
	public void showStops() {
		showStopsOnMap((ArrayList) controller.getCurrentStops());
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// if the view is no longer hidden start the stop update service
		if (!hidden) {
			// Tiles are refreshed each time the fragment becomes visible again.
			updateTiles();
			controller.startStopUpdateService();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		DriverApp.appEventBus.unregister(this);
	}

	public void showTiles() {
		infoTileListView.setVisibility(View.VISIBLE);
		// The adapter animates only when attached and not fullscreen, but the list is made visible
		// and the flag is set in every case.
		if (isAdded() && !isMapFullscreen()) {
			infoTileAdapter.showTiles(true);
		}

		tilesShowing = true;
	}

	public void hideTiles() {
		// The adapter's exit animation is requested only when attached and fullscreen; the list is
		// hidden and the flag cleared in every case.
		if (isAdded() && isMapFullscreen()) {
			infoTileAdapter.hideTiles();
		}

		infoTileListView.setVisibility(View.GONE);
		tilesShowing = false;
	}

	/**
	 * Opens the section that belongs to the selected info tile
	 *
	 * @param adapterView the tile list view
	 * @param view        this view
	 * @param position    position index within the list
	 * @param id          id for the view
	 */
	@Override
	public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
		// Ignores clicks from other list views and clicks made while no listener is attached.
		if (todayActionListener == null || infoTileListView.getId() != adapterView.getId()) {
			return;
		}

		InfoTile infoTile = infoTileAdapter.getItem(position);
		// Empty spacer tiles have no action
		if (infoTile == null) {
			return;
		}
		// Each tile kind opens its section only while the map is not fullscreen.
		switch (infoTile.getViewType()) {
			case STOP:
				if (!isMapFullscreen()) {
					todayActionListener.onStopsInfoSelected();
				}
				break;
			case VEHICLE_INFO:
				if (!isMapFullscreen()) {
					todayActionListener.onVehicleInfoSelected();
				}
				break;
			case SCORECARD:
				if (!isMapFullscreen()) {
					todayActionListener.onScorecardInfoSelected();
				}
				break;
		}
	}

	/**
	 * Layer the requested updates into the info tiles list view
	 */
	private void updateTiles() {
		DriverConfiguration driverConfiguration = DriverApp.getInstance().getDriverConfiguration();
		// A missing configuration counts as having no hero metric.
		MetricType representativeMetricType = driverConfiguration != null ? driverConfiguration.getScorecardHeroMetric() : MetricType.UNDEFINED;
		if (representativeMetricType != MetricType.UNDEFINED) {
			// With a hero metric, the scorecard tile is replaced later in onLoadFinished; without
			// one, a plain scorecard tile goes in now.
			ScorecardMetricLoader.getMetric(getLoaderManager(), representativeMetricType, true, driverConfiguration, this);
		} else {
			infoTileAdapter.update(ScorecardTile.create(getActivity()));
		}
		// update replaces only a tile already present, so a vehicle tile left out by feature or
		// preference is not added here.
		infoTileAdapter.update(VehicleInfoTile.create(getActivity(), appPreferences.getAssignedVehicle()));
	}

	/**
	 * Recreate info tiles and notify data observer on info tile adapter
	 */
	public void redrawTiles() {
		// Clearing also drops the spacer entries that showTiles placed ahead of the tiles.
		infoTileAdapter.clearTiles();
		populateTiles();
		infoTileAdapter.notifyDataSetChanged();
	}

	/**
	 * Populate the info tile list based on the current configuration and the feature set available
	 */
	private void populateTiles() {
		FragmentActivity activity = getActivity();
		// Non-short-circuit &: the preference is read even when the feature is off, and the result
		// is the same as with &&.
		boolean isFeatureStopsVisible = controller.isFeatureEnabled(Feature.FEATURE_STOPS) &
				appPreferences.todayPageShouldShowStops();
		boolean isFeatureVehicleVisible = controller.isFeatureEnabled(Feature.FEATURE_VEHICLE_ASSIGN) &
				appPreferences.todayPageShouldShowVehicleAssignment();
		boolean isFeatureScorecardVisible = controller.isFeatureEnabled(Feature.FEATURE_SCORECARD) &
				appPreferences.todayPageShouldShowDriverScorecard();

		// Tiles go in this order (stops, vehicle, scorecard), which is also their order on screen
		// below any spacers.
		if (isFeatureStopsVisible) {
			infoTileAdapter.addTile(StopsTile.create(activity, null, null, null));
		}

		if (isFeatureVehicleVisible) {
			infoTileAdapter.addTile(VehicleInfoTile.create(activity, appPreferences.getAssignedVehicle()));
		}

		if (isFeatureScorecardVisible) {
			DriverConfiguration driverConfiguration = DriverApp.getInstance().getDriverConfiguration();
			MetricType representativeMetricType = driverConfiguration != null ? driverConfiguration.getScorecardHeroMetric() : MetricType.UNDEFINED;
			if (representativeMetricType != MetricType.UNDEFINED) {
				// With a hero metric, the scorecard starts in its loading state until the loader
				// delivers.
				infoTileAdapter.addTile(ScorecardTile.create(activity, ScorecardMetricTile.create(representativeMetricType, ScorecardMetricTile.Tile.State.STATE_LOADING, driverConfiguration)));
			} else {
				infoTileAdapter.addTile(ScorecardTile.create(activity));
			}
		}
	}

	@Override
	public Loader<ScorecardMetricLoader.Response> onCreateLoader(final int id, final Bundle args) {
		// The loader is built from the args bundle that LoaderManager passes in.
		return ScorecardMetricLoader.create(getActivity(), args);
	}

	@Override
	public void onLoadFinished(final Loader<ScorecardMetricLoader.Response> loader, final ScorecardMetricLoader.Response response) {
		// A null response leaves the current scorecard tile in place.
		if (response != null) {
			infoTileAdapter.update(ScorecardTile.create(getActivity(), response.getTile()));
		}
		// The loader is destroyed after every result, null or not.
		getLoaderManager().destroyLoader(loader.getId());
	}

	@Override
	public void onLoaderReset(final Loader<ScorecardMetricLoader.Response> loader) {
		// no op
	}

	public void onEvent(DisplaySettingsChangeEvent displaySettingsChangeEvent) {
		// Any display settings change rebuilds the tile list.
		if (displaySettingsChangeEvent != null) {
			redrawTiles();
		}
	}

	public void onEvent(StopsUpdateEvent event) {
		Logger.i("handleStopUpdateEvent");
		if (event != null) {
			try {
				// SUCCESS falls through, so success, failure and unauthorised all refresh the stop
				// pins after 100 ms, and other results do nothing. A null result makes the switch
				// throw, and the catch logs it.
				switch (event.getOperationResult()) {
					case SUCCESS:
						//propagate the stops to the map for display.
					case FAILURE:
					case UNAUTHORISED:
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Logger.i("handleStopUpdateEvent - showStopsOnMap");
								showOrHideAllStops();
							}
						}, 100);
						break;
				}
			} catch (Exception ex) {
				Logger.w(TAG, ex);
			}
		}
	}

	public void onEvent(StopNumberEvent event) {
		Logger.i("handleStopNumberEvent - updating stops tile with current number");

		int numberOfStops = event.getNumberOfStops();
		// Replaces the stops tile with one carrying the new count as text; the tiles are brought
		// up if they aren't showing and the map isn't fullscreen.
		infoTileAdapter.update(StopsTile.create(getActivity(), null, null, String.valueOf(numberOfStops)));
		if (!isMapFullscreen() && !tilesShowing) {
			showTiles();
		}
	}

	public void onEvent(MapActionEvent mapActionEvent) {
		// Only events whose caller is this class are handled. A hide action resets pins to
		// SHOW_10_STOPS when stops are shown, and a show action calls checkShowStopsLabel.
		if (mapActionEvent != null && mapActionEvent.getCaller().equals(TodayFragment.class)) {
			if (!mapActionEvent.isShow()) {
				if (isShowStops()) {
					pinStatus = PinStatus.SHOW_10_STOPS;
					showOrHideAllStops();
				}
			} else {
				checkShowStopsLabel();
			}
		}
	}
}
