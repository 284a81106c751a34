package com.briratro.reveal.driver;

import android.content.Context;
import android.net.Uri;

import com.briratro.reveal.driver.stubserver.StubServer;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Plays the parts of the device and its network that Robolectric leaves to the test: the
 * replacement server of stubs/server answers for the app's hosts, and the media player knows the
 * login screen's video (as a device's decoder would).
 */
public final class AppHost {

    private AppHost() {
    }

    /** Starts the replacement server with fresh seed data and readies the media player. */
    public static StubServer start() {
        StubServer.ensureStarted();
        StubServer server = StubServer.get();
        server.reset();
        Context context = RuntimeEnvironment.getApplication();
        Uri video = Uri.parse("android.resource://" + context.getPackageName() + "/2131755009");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, video),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        return server;
    }

    /**
     * Runs the main looper until the condition holds: the app's own background threads (network,
     * database) answer on the main looper. Fails after the given time.
     */
    public static void waitFor(String what, BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
