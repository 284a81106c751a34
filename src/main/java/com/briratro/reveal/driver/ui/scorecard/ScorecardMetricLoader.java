/*
 * Loads one scorecard metric for the signed-in driver in the background and wraps it in a Response
 * that holds a display tile. A load first looks for a stored metric of the same type and hero flag
 * that is younger than 15 minutes; otherwise it calls the scorecard web service and saves a
 * successful result to the database. Fragments start loaders through getMetric, which packs the
 * metric type, hero flag and configuration into the loader bundle that create reads back. The
 * loader caches its last response and redelivers it on restart while that response is valid and
 * under 15 minutes old.
 */
package com.briratro.reveal.driver.ui.scorecard;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;

import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.api_client.ClientResult;
import com.briratro.reveal.driver.api_client.RetrofitWebServiceClient;
import com.briratro.reveal.driver.api_client.driver.DriverData;
import com.briratro.reveal.driver.api_client.scorecard.GetScorecardClientRetrofit;
import com.briratro.reveal.driver.data.db.DBClientImpl;
import com.briratro.reveal.driver.data.db.model.Driver;
import com.briratro.reveal.driver.data.db.model.DriverConfiguration;
import com.briratro.reveal.driver.data.db.model.ScorecardMetric;
import com.briratro.reveal.driver.data.db.model.types.MetricType;
import com.briratro.reveal.driver.data.network.models.Scorecard;
import com.briratro.reveal.driver.data.network.responses.ScorecardMetricResponse;
import com.briratro.reveal.driver.preferences.AppPreferences;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

/**
 * Loader implementation specific to loading scorecard metrics. Requires attaching the
 * {@link DriverConfiguration} to the loader. Also allows retrieving of the metric type, and if the
 * metric is the hero or not.
 */
public class ScorecardMetricLoader extends AsyncTaskLoader<ScorecardMetricLoader.Response> {

    /**
     * Bundle keys written by getMetric and read by create; both sides must use the same keys.
     */
    private static final String ARGUMENT_DRIVER_CONFIG = "_driverConfig_arg";
    private static final String ARGUMENT_IS_HERO = "_isHero_arg";
    private static final String ARGUMENT_METRIC_TYPE = "_metricType_arg";

    /**
     * Passed to every complete Response so its tile can be built.
     */
    private final DriverConfiguration driverConfiguration;

    /**
     * Holds the metric type and hero flag; getMetricType and isHero read them back from here.
     */
    private final GetScorecardClientRetrofit scorecardClient;
    /**
     * Last result, kept across start and stop so onStartLoading can redeliver it; cleared on
     * reset.
     */
    private Response response = null;
    /**
     * Time from which the cached response counts as fresh: the stored metric's update time, or the
     * moment of a network attempt.
     */
    private DateTime lastUpdateTime;

    private ScorecardMetricLoader(Context context, MetricType metricType, boolean isHero,
                                         DriverConfiguration driverConfiguration) {
        super(context);
        this.driverConfiguration = driverConfiguration;
        scorecardClient = GetScorecardClientRetrofit.getInstance(getContext());
        scorecardClient.setMetricType(metricType);
        scorecardClient.setHero(isHero);
    }

    public static ScorecardMetricLoader create(final Context context, final Bundle bundle) {
        final DriverConfiguration driverConfiguration = (DriverConfiguration) bundle.getSerializable(ARGUMENT_DRIVER_CONFIG);
        final MetricType metricType = (MetricType) bundle.getSerializable(ARGUMENT_METRIC_TYPE);
        // A missing hero key reads as false.
        final boolean isHero = bundle.getBoolean(ARGUMENT_IS_HERO);

        return new ScorecardMetricLoader(context, metricType, isHero, driverConfiguration);
    }

    /**
     * Example: metric value 5 gives ID 5 for a tile loader and 65541 (1 << 16 | 5) for the hero
     * loader; metric values must stay below 65536 for IDs not to collide.
     */
    public static void getMetric(
            final LoaderManager loaderManager,
            final MetricType metricType,
            final boolean isHero,
            final DriverConfiguration driverConfiguration,
            final LoaderManager.LoaderCallbacks<Response> callbacks) {
        // Hero flag in bit 16 keeps hero and tile loaders of the same metric apart
        final int loaderId = (isHero ? 1 : 0) << 16 | metricType.getValue();
        final Bundle b = new Bundle();

        b.putSerializable(ARGUMENT_METRIC_TYPE, metricType);
        b.putBoolean(ARGUMENT_IS_HERO, isHero);
        b.putSerializable(ARGUMENT_DRIVER_CONFIG, driverConfiguration);

        // initLoader reuses an existing loader with this ID and ignores the new bundle, so a
        // recreated view reconnects to the load already running.
        loaderManager.initLoader(loaderId, b, callbacks);
    }

    @Override
    public void deliverResult(final Response data) {
        // The result is cached even while stopped, so a load that finishes in the background is
        // shown on the next start.
        response = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    public void onStartLoading() {
        // Example: a valid response whose update time was 10 minutes ago is redelivered without
        // loading; at 15 minutes, or with an invalid or missing response, a new load starts.
        if (response != null && response.isValid() && Minutes.minutesBetween(lastUpdateTime, new DateTime()).getMinutes() < 15) {
            // If we currently have a result available, deliver it
            // immediately.
            deliverResult(response);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
    }

    @Override
    protected void onReset() {
        onStopLoading();

        // Dropping the cache forces the next start to load again.
        response = null;
    }

    @Override
    public Response loadInBackground() {
        final DriverData driverData = AppPreferences.get().getAuthenticatedDriver();
        ScorecardMetric scorecardMetric;
        // The fragment treats a null result as neither valid nor invalid, so the tile stays in its
        // loading state.
        if (driverData == null) {
            Logger.e("There is no authenticated driver");
            return null;
        }
        boolean newData = false;
        Driver driver = DBClientImpl.getInstance().getDriver(driverData.getDriverId());
        scorecardMetric =
                DBClientImpl.getInstance()
                        .getScorecardMetricByDriverIdAndType(driver.getId(), scorecardClient.getMetricType(),
                                isHero());
        // A stored row of any age sets newData, meaning there is an existing row to update rather
        // than a new one to insert.
        if (scorecardMetric != null) {
            newData = true;
            // Stored metric younger than 15 minutes is used as is
            if (scorecardMetric.getAgeInMinutes() < 15) {
                response =
                        new Response(driverConfiguration, scorecardClient.getMetricType(), scorecardMetric.getScorecard(),
                                ScorecardMetricTile.Tile.State.STATE_COMPLETE);
                // Freshness counts from when the metric was stored: a metric stored 10 minutes ago
                // is reused by onStartLoading for about 5 more minutes.
                lastUpdateTime = scorecardMetric.getLastUpdated();
                // Just get the metric
                return response;
            }
        }

        RetrofitWebServiceClient.Response<ScorecardMetricResponse> scorecardMetricResponse;
        // Skips the network call once the loader is reset; a missing response or response body is
        // handled like a failure.
        if (!isReset() && (scorecardMetricResponse = scorecardClient.run()) != null && scorecardMetricResponse.getResponseObject() != null) {
            if (scorecardMetricResponse.getResult() == ClientResult.SUCCESS) {

                Scorecard scorecard = scorecardMetricResponse.getResponseObject()
                                .getScorecard();

                // Copies the new values into the stored row rather than saving a second entity.
                if (newData) {
                    scorecardMetric
                            .updateValues(new ScorecardMetric(driver, scorecard, scorecardClient.getMetricType(), isHero()));
                    DBClientImpl.getInstance().saveDBEntity(scorecardMetric);
                } else {
                    scorecardMetric = new ScorecardMetric(driver, scorecard, scorecardClient.getMetricType(), isHero());

                    DBClientImpl.getInstance().saveDBEntity(scorecardMetric);
                }

                response =
                        new Response(driverConfiguration, scorecardClient.getMetricType(), scorecard,
                                ScorecardMetricTile.Tile.State.STATE_COMPLETE);
            } else {
                // Failures return a Response without a scorecard, so it has no tile and is
                // invalid; a stale stored metric is not used as a fallback, and onStartLoading
                // will not reuse this response, so the next start retries.
                response = new Response(scorecardClient.getMetricType(), ScorecardMetricTile.Tile.State.STATE_UNAVAILABLE);
            }
        } else {
            response = new Response(scorecardClient.getMetricType(), ScorecardMetricTile.Tile.State.STATE_UNAVAILABLE);
        }
        // Even a failed attempt resets the timestamp, though onStartLoading reuses only valid
        // responses.
        lastUpdateTime = DateTime.now();
        return response;
    }

    public MetricType getMetricType() {
        return scorecardClient.getMetricType();
    }

    public boolean isHero() {
        return scorecardClient.isHero();
    }

    /**
     * Loader response object for dispatching result of {@link ScorecardMetricLoader}
     */
    public static class Response {
        private final MetricType metricType;
        private final ScorecardMetricTile.Tile tile;

        protected Response(MetricType metricType) {
            this(metricType, ScorecardMetricTile.Tile.State.STATE_UNAVAILABLE);
        }

        /**
         * Both shorter constructors pass no scorecard, so their responses have no tile and report
         * invalid whatever state is given.
         */
        protected Response(MetricType metricType, ScorecardMetricTile.Tile.State state) {
            this(null, metricType, null, state);
        }

        protected Response(DriverConfiguration driverConfiguration, MetricType metricType, Scorecard scorecard,
                           ScorecardMetricTile.Tile.State tileState) {
            this.metricType = metricType;
            // The tile exists only when there is a scorecard; the state argument matters only
            // then.
            this.tile = scorecard != null ? ScorecardMetricTile.create(driverConfiguration, metricType, scorecard, tileState) : null;
        }

        public ScorecardMetricTile.Tile getTile() {
            return tile;
        }

        public MetricType getMetricType() {
            return metricType;
        }

        /**
         * Validity means a tile exists, not that its state is complete.
         */
        public boolean isValid() {
            return tile != null;
        }
    }
}
