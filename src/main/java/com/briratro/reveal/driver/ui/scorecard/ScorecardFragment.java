/*
 * Builds the scorecard screen: for each supported metric in the driver configuration it starts one
 * loader and shows a tile that moves from loading to complete or unavailable as results arrive.
 * Hero metrics go to a single hero view, which in portrait is the header of the metric list and in
 * landscape, or when only one metric is expected, a separate view in the layout. The other metrics
 * fill the list adapter, keyed by metric type. Loader results come back through onLoadFinished,
 * which uses the loader's own hero flag and metric type to route each tile. Tapping a complete
 * tile in either place hands its metric to the host activity's listener.
 */
package com.briratro.reveal.driver.ui.scorecard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.data.db.model.DriverConfiguration;
import com.briratro.reveal.driver.data.db.model.DriverMetric;
import com.briratro.reveal.driver.data.db.model.types.MetricType;
import com.briratro.reveal.driver.ui.nav.FragmentCacheController;
import com.briratro.reveal.driver.ui.views.ParallaxRecyclerView;

import java.util.List;

/**
 * Provides the user a summary of their scorecard, by presenting metric tiles.
 */
public class ScorecardFragment extends Fragment
        implements FragmentCacheController,
                LoaderManager.LoaderCallbacks<ScorecardMetricLoader.Response> {

    /**
     * Tag under which getInstance looks the fragment up in the FragmentManager.
     */
    public static final String TAG = ScorecardFragment.class.getName();
    /**
     * Saved-state key for whether the hero view should animate; onSaveInstanceState always writes
     * false under it.
     */
    public static final String ANIMATION_ON = "ANIMATION_ON";
    /**
     * Host activity, set in onAttach; receives the detail-page navigation from tile and hero taps.
     */
    private ScorecardActionListener scorecardActionListener;
    /**
     * Receives every hero result and may be replaced in onCreateView after the loaders have
     * started; onLoadFinished and the hero click listener read this field when they run, so they
     * act on whichever view it holds at that moment.
     */
    private ScorecardHeroView scoreCardHeroView;
    /**
     * Read in onCreateView and kept because onLoadFinished also needs it to build unavailable
     * tiles.
     */
    private DriverConfiguration driverConfiguration;

    /**
     * Returns the instance already registered under TAG, so an existing fragment is reused;
     * otherwise returns a new instance that has not yet been added.
     */
    public static ScorecardFragment getInstance(final FragmentManager fragmentManager) {
        ScorecardFragment result = (ScorecardFragment) fragmentManager.findFragmentByTag(TAG);

        if (result == null) {
            result = new ScorecardFragment();
        }
        return result;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ScorecardActionListener; any other host fails here with an
        // IllegalStateException instead of at the first tap.
        if (context instanceof ScorecardActionListener) {
            scorecardActionListener = (ScorecardActionListener) getActivity();
        } else {
            throw new IllegalStateException(context.getClass().getSimpleName() + " must implement " + ScorecardActionListener
                    .class
                    .getSimpleName());
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Counts the supported metrics that got a loader, hero included; the checks below use it
        // to choose between the unavailable message, the single-metric layout and the full list.
        int expectedMetricCount = 0;
        final View view =
                inflater.inflate(R.layout.fragment_scorecard, container, false);

        final ParallaxRecyclerView metricList = (ParallaxRecyclerView) view.findViewById(R.id.scorecard_metric_list);

        // No field keeps this adapter; onLoadFinished fetches it back from the list view.
        final ScorecardMetricAdapter adapter = new ScorecardMetricAdapter(container.getContext(), metricList);
        // In portrait the hero scrolls with the list as the header inflated by setHeader; in
        // landscape it is a fixed view in the layout.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            scoreCardHeroView = new ScorecardHeroView(adapter.setHeader(container.getContext(), R.layout.view_scorecard_hero_metric));
        } else {
            scoreCardHeroView = new ScorecardHeroView(view.findViewById(R.id.hero_metric));
        }

        metricList.setAdapter(adapter);
        // Only complete tiles open the detail page; loading and unavailable tiles, and a null
        // item, ignore the tap.
        metricList.setOnItemClickListener((parent, position, viewId) -> {
            ScorecardMetricTile.Tile item = (ScorecardMetricTile.Tile) parent.getItem(position);
            if (item != null && item.getState() == ScorecardMetricTile.Tile.State.STATE_COMPLETE) {
                scorecardActionListener.onEnterScorecardDetailPage(item.getMetricType(),
                        item.getTitle(getActivity()), item.isHighlighted());
            }
        });

        // Kept in a variable so the same listener can be attached again if the hero view is
        // replaced in the single-metric case below.
        View.OnClickListener heroClickListener = v -> {
            ScorecardMetricTile.Tile item = scoreCardHeroView.getMetricTile();
            if (item != null && item.getState() == ScorecardMetricTile.Tile.State.STATE_COMPLETE) {
                scorecardActionListener.onEnterScorecardDetailPage(item.getMetricType(),
                        item.getTitle(getActivity()), item.isHighlighted());
            }
        };
        scoreCardHeroView.setOnClickListener(heroClickListener);

        driverConfiguration = DriverApp.getInstance().getDriverConfiguration();
        List<DriverMetric> scorecardMetricsList = driverConfiguration.getScorecardMetrics();

        if (scorecardMetricsList != null && !scorecardMetricsList.isEmpty()) {
            // The hero spinner starts as soon as there is any metric to load; it is turned off
            // below only when no metric qualifies.
            scoreCardHeroView.setLoading(true);
            for (DriverMetric metric : scorecardMetricsList) {
                // Unsupported metric types are skipped entirely: they get no tile and no loader,
                // and are not counted.
                if (ScorecardMetricTile.isSupportedMetric(metric.getMetricType())) {
                    MetricType metricType = metric.getMetricType();
                    boolean isHero = metric.isHero();
                    // Non-hero metrics show a loading tile until their loader delivers
                    if (!isHero) {
                        adapter.addOrUpdateMetric(metricType,
                                ScorecardMetricTile.create(metricType, ScorecardMetricTile.Tile.State.STATE_LOADING,
                                        driverConfiguration));
                    }
                    // Hero and non-hero loaders of one metric type get different IDs, so both can
                    // run; this fragment is the callback for all of them.
                    ScorecardMetricLoader.getMetric(getLoaderManager(), metricType, isHero, driverConfiguration, this);
                    expectedMetricCount++;
                }
            }
        }

        // Example: the configuration lists three metrics but none is supported, so the count is 0
        // and only the unavailable message shows.
        if (expectedMetricCount == 0) {
            scoreCardHeroView.setLoading(false);
            scoreCardHeroView.setVisible(false);
            view.findViewById(R.id.scorecard_unavailable_message)
                    .setVisibility(View.VISIBLE);
        } else if (expectedMetricCount == 1) {
            // With one metric the list is hidden; in portrait the hero was the list header, so it
            // is rebuilt on the standalone hero_metric view, and its loading state and click
            // listener are set again on the new view.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                metricList.setVisibility(View.GONE);
                view.findViewById(R.id.hero_metric).setVisibility(View.VISIBLE);
                scoreCardHeroView = new ScorecardHeroView(view.findViewById(R.id.hero_metric));
                scoreCardHeroView.setLoading(true);
                scoreCardHeroView.setOnClickListener(heroClickListener);
            } else {
                metricList.setVisibility(View.GONE);
            }

            // Shown in both orientations to tell the driver there is no data beyond the single
            // metric.
            view.findViewById(R.id.scorecard_no_other_data_available)
                    .setVisibility(View.VISIBLE);
        }

        // A first creation animates; after a restore the saved flag is false, so the hero does not
        // animate again. The default of true covers a bundle without the key.
        if (savedInstanceState != null) {
            scoreCardHeroView.setToBeAnimated(savedInstanceState.getBoolean(ANIMATION_ON, true));
        } else {
            scoreCardHeroView.setToBeAnimated(true);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Prevent the animation from replaying on lifecycle changes
        outState.putBoolean(ANIMATION_ON, false);
    }

    @Override
    public Loader<ScorecardMetricLoader.Response> onCreateLoader(final int id, final Bundle args) {
        // Rebuilds the loader from the bundle put together by ScorecardMetricLoader.getMetric; the
        // id is not used here.
        return ScorecardMetricLoader.create(getActivity(), args);
    }

    @Override
    public void onLoadFinished(final Loader<ScorecardMetricLoader.Response> loader, final ScorecardMetricLoader.Response data) {
        // A valid response carries a ready tile: a hero result replaces the hero tile, and any
        // other result replaces the list placeholder of the same metric type.
        if (data != null && data.isValid()) {
            final View rootView = getView();
            // Results that arrive after the view is gone are dropped.
            if (rootView != null) {
                final ScorecardMetricAdapter adapter =
                        (ScorecardMetricAdapter) (((ParallaxRecyclerView) rootView.findViewById(R.id.scorecard_metric_list))
                                .getAdapter());

                final ScorecardMetricLoader typedLoader = ((ScorecardMetricLoader) loader);

                if (typedLoader.isHero()) {
                    scoreCardHeroView.setMetricTile(data.getTile());
                } else {
                    adapter.addOrUpdateMetric(typedLoader.getMetricType(), data.getTile());
                }
            }
        } else if (data != null && !data.isValid()) {
            View rootView = getView();
            if (rootView != null) {
                ScorecardMetricAdapter adapter = (ScorecardMetricAdapter) (((ParallaxRecyclerView) rootView
                                .findViewById(R.id.scorecard_metric_list))
                                .getAdapter());

                ScorecardMetricLoader typedLoader = ((ScorecardMetricLoader) loader);

                // An invalid response has no tile, so an unavailable one is built here from the
                // fragment's configuration, which stops the placeholder spinning. A null response,
                // as when no driver is signed in, matches neither branch and leaves the loading
                // tile as it is.
                ScorecardMetricTile.Tile tile =
                        ScorecardMetricTile
                                .create(typedLoader.getMetricType(), ScorecardMetricTile.Tile.State.STATE_UNAVAILABLE,
                                        driverConfiguration);
                if (typedLoader.isHero()) {
                    scoreCardHeroView.setMetricTile(tile);
                } else {
                    adapter.addOrUpdateMetric(typedLoader.getMetricType(), tile);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(final Loader<ScorecardMetricLoader.Response> loader) {
        // The fragment holds no loader data directly, so a reset only logs.
        Logger.d(TAG + " onLoaderReset () Loader=" + loader.toString());
    }

    @Override
    public boolean isFragmentCached() {
        // Returns false unconditionally to FragmentCacheController callers.
        return false;
    }

    /**
     * Adapter for handling the list of {@link ScorecardMetricTile.Tile} metrics to be displayed
     */
    private static class ScorecardMetricAdapter
            extends ParallaxRecyclerView.Adapter<ScorecardMetricTile.Tile, ScorecardMetricAdapter.MetricViewHolder> {
        ScorecardMetricAdapter(
                final Context context, final ParallaxRecyclerView parent) {
            super(context, parent);
        }

        /**
         * Add metric tile to the list
         *
         * @param metricType the metric type to add or update
         * @param metricTile the {@link ScorecardMetricTile.Tile} to add to the list or update
         */
        void addOrUpdateMetric(MetricType metricType, final ScorecardMetricTile.Tile metricTile) {
            // A placeholder and its result share a metric type, so the result replaces the loading
            // tile in place and the list keeps the configuration's order; a type not yet present
            // is appended.
            final int slot = getPositionType(metricType);
            if (slot != -1) {
                setItem(slot, metricTile);
            } else {
                addItem(metricTile);
            }
        }

        /**
         * Linear scan from the adapter's first item position up to the item count; returns the
         * first match, or -1 when the type is absent or there are no items.
         */
        int getPositionType(MetricType metricType) {
            for (int x = getFirstItemPosition(); x < getItemCount(); x++) {
                if (getItem(x).getMetricType() == metricType) {
                    return x;
                }
            }
            return -1;
        }

        @Override
        protected MetricViewHolder onCreateItemViewHolder(final ViewGroup parent, final int viewType) {
            return new MetricViewHolder(this,
                    LayoutInflater.from(getContext())
                            .inflate(R.layout.list_view_item_scorecard_metric, parent, false));
        }

        // Holder that represents the metric tile view
        public static class MetricViewHolder extends ParallaxRecyclerView.Adapter.ViewHolder {
            private final ImageView metricImage;
            private final TextView metricTitle;
            private final TextView metricValue;
            private final TextView metricBenchmark;
            private final TextView metricUnits;
            private final ProgressBar metricProgress;

            MetricViewHolder(final ParallaxRecyclerView.Adapter<?, ?> adapter, final View view) {
                super(adapter, view, true);
                metricImage = (ImageView) view.findViewById(R.id.metric_image);
                metricTitle = (TextView) view.findViewById(R.id.metric_title);
                metricValue = (TextView) view.findViewById(R.id.metric_score);
                metricBenchmark = (TextView) view.findViewById(R.id.metric_benchmark);
                metricUnits = (TextView) view.findViewById(R.id.metric_units);
                metricProgress = (ProgressBar) view.findViewById(R.id.metric_progress);

                // The title and value colours come from a state list; setSelected on the item view
                // in onBindItem passes selection down to its children, which switches these
                // colours for highlighted tiles.
                final ColorStateList textColor =
                        view.getResources()
                                .getColorStateList(R.color.list_item_scorecard_metric_tile_color);
                metricTitle.setTextColor(textColor);
                metricValue.setTextColor(textColor);

                // The image view is optional in the layout, so every use of it is null-checked.
                if (metricImage != null) {
                    metricImage.setImageResource(R.drawable.scorecard_metric_tile_icon);
                }
            }

            @Override
            protected void onBindItem(final ParallaxRecyclerView.Adapter<?, ?> adapter, final int position) {
                final ScorecardMetricTile.Tile item =
                        (ScorecardMetricTile.Tile) adapter.getItem(position);
                final Context context = itemView.getContext();

                if (metricImage != null) {
                    // Uses the tile's image id as a level of the icon drawable set in the
                    // constructor.
                    metricImage.setImageLevel(item.getImageId());
                }

                metricTitle.setText(item.getTitle(context));

                // Holders are reused for other items, so each state sets selection, value, units,
                // benchmark text and progress itself.
                switch (item.getState()) {
                    case STATE_LOADING:
                        itemView.setSelected(false);
                        metricValue.setText("");
                        metricUnits.setText(item.getUnits(context, item.getScore()));
                        metricBenchmark.setText("");
                        metricProgress.setVisibility(View.VISIBLE);
                        break;
                    case STATE_COMPLETE:
                        itemView.setSelected(item.isHighlighted());
                        metricValue.setText(item.getScoreAsString(context));
                        metricUnits.setText(item.getUnits(context, item.getScore()));
                        metricBenchmark
                                .setText(context.getString(R.string.scorecard_metric_benchmark,
                                        item.getBenchMarkAsString(context)));
                        // INVISIBLE rather than GONE keeps the tile's layout steady when there is
                        // no benchmark.
                        metricBenchmark.setVisibility(!item.isBenchMarked() ? View.INVISIBLE :
                                View.VISIBLE);
                        metricProgress.setVisibility(View.GONE);
                        break;
                    case STATE_UNAVAILABLE:
                        itemView.setSelected(false);
                        metricBenchmark.setText("");
                        metricValue.setText(R.string.scorecard_metric_value_unavailable);
                        metricUnits.setText(R.string.scorecard_metric_unavailable);
                        metricProgress.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
