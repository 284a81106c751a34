/*
 * Decides whether the connectivity warning banner should show by combining two inputs: system
 * connectivity broadcasts in onReceive, and scorecard or stops API results posted on the event bus
 * to onEvent. The shown or hidden flag is kept in AppPreferences, and each new reading is compared
 * against it so that only transitions are acted on. bannerReason records which input currently
 * wants the banner. A NetworkConnectivityEvent is posted only when the flag flips, not when only
 * the reason changes. init must run before getInstance.
 */
package com.briratro.reveal.driver.util.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.api_client.scorecard.GetScorecardClientRetrofit;
import com.briratro.reveal.driver.api_client.stops.GetStopsClientRetrofit;
import com.briratro.reveal.driver.eventbus.network.MonitorAPIResultEvent;
import com.briratro.reveal.driver.eventbus.network.NetworkConnectivityEvent;
import com.briratro.reveal.driver.preferences.AppPreferences;

/**
 * the purpose of this class is to send events on the event bus
 * based on the monitoring of connectivity changes and api results.
 * Connectivity changes arrive through the broadcast receiver; api result events are
 * taken into account for the scorecard and stops clients. When the connectivity
 * warning banner should be shown or hidden, a connectivity event is posted.
 */
public class NetworkMonitor extends BroadcastReceiver {

    private static NetworkMonitor instance = null;
    /**
     * keeps track of reason/s for banner in order to coordinate banner display/removal
     */
    private BannerReason bannerReason = BannerReason.NONE;

    /**
     * An object made this way is separate from the singleton: it is not registered on the event
     * bus and keeps its own bannerReason, starting at NONE.
     */
    public NetworkMonitor() {
    }

    private NetworkMonitor(Context context) {
        DriverApp.appEventBus.register(this);
        // Seeds the flag from the real connection. If the device is offline at start, the flag
        // becomes true while bannerReason stays NONE, so a later connected broadcast is seen as a
        // change.
        AppPreferences.get().setShouldDisplayConnectivityWarningBanner(!hasDataConnection(context));
    }

    /**
     * Throws IllegalStateException until init has run. Unlike init, this method is not
     * synchronized.
     */
    public static NetworkMonitor getInstance() {
        if (instance == null) {
            throw new IllegalStateException("NetworkMonitor: call init() first");
        }
        return instance;
    }

    /**
     * Synchronized so that concurrent first calls create and register only one instance. Later
     * calls return that instance and ignore their context.
     */
    public static synchronized NetworkMonitor init(Context context) {
        if (instance == null) {
            instance = new NetworkMonitor(context);
            Logger.i("NetworkMonitor initialised...");
        }
        return instance;
    }

    /**
     * A network that is still connecting counts as connected. No active network means no data
     * connection.
     */
    public static boolean hasDataConnection(Context context) {
        NetworkInfo activeNetwork = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
    }

    @SuppressWarnings("unused")
    public void onEvent(MonitorAPIResultEvent networkDataEvent) {
        // Only results from the scorecard and stops clients affect the banner. Events from every
        // other client are ignored.
        if (networkDataEvent != null
                && (networkDataEvent.getWebServiceClientType() instanceof GetScorecardClientRetrofit
                    || networkDataEvent.getWebServiceClientType() instanceof GetStopsClientRetrofit)) {
            boolean isSuccess = networkDataEvent.isSuccess();

            // isSuccess plays the role of "connected" and is acted on only when it disagrees with
            // the stored banner flag.
            if (isConnectionStateChanged(isSuccess)) {
                if (!isSuccess && bannerReason == BannerReason.API_RETURN) {
                    bannerReason = BannerReason.BOTH;
                } else if (!isSuccess && bannerReason == BannerReason.NONE) {
                    bannerReason = BannerReason.API_RETURN;
                    AppPreferences.get().setShouldDisplayConnectivityWarningBanner(true);
                    DriverApp.appEventBus.post(new NetworkConnectivityEvent(false));
                } else if (isSuccess && bannerReason == BannerReason.BOTH) {
                    bannerReason = BannerReason.COVERAGE_PROBLEM;
                } else if (isSuccess && bannerReason == BannerReason.API_RETURN) {
                    bannerReason = BannerReason.NONE;
                    AppPreferences.get().setShouldDisplayConnectivityWarningBanner(false);
                    DriverApp.appEventBus.post(new NetworkConnectivityEvent(true));
                } else if (isSuccess && bannerReason == BannerReason.COVERAGE_PROBLEM) {
                    bannerReason = BannerReason.NONE;
                    AppPreferences.get().setShouldDisplayConnectivityWarningBanner(false);
                    DriverApp.appEventBus.post(new NetworkConnectivityEvent(true));
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isConnected = hasDataConnection(context);
        // Broadcasts that agree with the stored flag do nothing. For example, a connected
        // broadcast while the flag is false is ignored.
        if (!isConnectionStateChanged(isConnected)) return;

        if (!isConnected && bannerReason == BannerReason.API_RETURN) {
            bannerReason = BannerReason.BOTH;
        } else if (!isConnected && bannerReason == BannerReason.NONE) {
            bannerReason = BannerReason.COVERAGE_PROBLEM;
            AppPreferences.get().setShouldDisplayConnectivityWarningBanner(true);
            DriverApp.appEventBus.post(new NetworkConnectivityEvent(false));
        } else if (isConnected && bannerReason == BannerReason.BOTH) {
            bannerReason = BannerReason.API_RETURN;
        } else if (isConnected && bannerReason == BannerReason.COVERAGE_PROBLEM) {
            bannerReason = BannerReason.NONE;
            AppPreferences.get().setShouldDisplayConnectivityWarningBanner(false);
            DriverApp.appEventBus.post(new NetworkConnectivityEvent(true));
        } else if (isConnected) {
            bannerReason = BannerReason.NONE;
            AppPreferences.get().setShouldDisplayConnectivityWarningBanner(false);
            DriverApp.appEventBus.post(new NetworkConnectivityEvent(true));
        }
    }

    /**
     * @param isConnected the current connectivity state
     * @return true if the state differs from what the warning banner currently reflects
     */
    private boolean isConnectionStateChanged(boolean isConnected) {
        // Equality works here because the flag is inverted: it is true when disconnected. For
        // example, connected (true) with the flag true returns true, which counts as a change.
        return isConnected == AppPreferences.get().shouldDisplayConnectivityWarningBanner();
    }

    /**
     * @return true if there is no data connection, i.e. the warning banner should be showing
     */
    public static boolean showingConnectivityWarningBanner(Context context) {
        // Reads the live connection, not the stored flag or bannerReason, so it can differ from
        // the banner after an API failure.
        return !hasDataConnection(context);
    }

    /**
     * COVERAGE_PROBLEM comes from broadcasts, API_RETURN from failed client results, BOTH when
     * both apply, and NONE when neither does.
     */
    private enum BannerReason {
        COVERAGE_PROBLEM,
        API_RETURN,
        BOTH,
        NONE
    }
}
