/*
 * Checks that the Today page's offline banner follows the network state, and that regaining the
 * network after a return from the background starts the two upload services. The network is
 * switched by setting the shadow ConnectivityManager's active info and broadcasting
 * CONNECTIVITY_ACTION. bannerShown finds the banner by walking the page's view tree. Started
 * services are read from the shadow application's queue, which is drained before the network
 * returns so that only the services started by that event are counted.
 */
package com.briratro.reveal.driver.ui.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briratro.reveal.driver.AppHost;
import com.briratro.reveal.driver.SignedInStart;
import com.briratro.reveal.driver.services.synchronization.assignment.AssignmentSyncService;
import com.briratro.reveal.driver.services.synchronization.stop_status.StopStatusHistorySyncService;
import com.briratro.reveal.driver.ui.MainActivity;
import com.briratro.reveal.driver.ui.today.TodayFragment;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;


/**
 * Losing the network shows the offline banner on the map; regaining it hides it and, after a
 * return from the background, restarts the uploads.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityBannerTest {

    @Test
    public void bannerFollowsTheNetwork() {
        AppHost.start();
        MainActivity main = SignedInStart.signIn("driver2@example.com", "pass2");
        AppHost.waitFor("Today page", () -> TodayTest.shownPage(main) instanceof TodayFragment, 10000);
        View today = TodayTest.shownPage(main).getView();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The starting network info is kept so it can be restored later to bring the network back.
        NetworkInfo wifi = cm.getActiveNetworkInfo();

        // A disconnected wifi info stands for losing the network; the broadcast that follows tells
        // registered receivers about the change.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.waitFor("offline banner shown", () -> bannerShown(today), 10000);

        // Back from the background while offline: regaining the network restarts the uploads.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Importance drops to cached before pause and stop and rises to foreground before restart,
        // so the app appears to go to the background and come back.
        AppHost.setImportance(app, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
        AppHost.setImportance(app, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        instrumentation.callActivityOnRestart(main);
        instrumentation.callActivityOnStart(main);
        instrumentation.callActivityOnResume(main);
        // Instrumentation has no call for onPostResume, so it is invoked by reflection on
        // Activity.
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "onPostResume"); // resumes the fragments
        // The empty loop drains the queue, because each getNextStartedService call removes the
        // entry it returns.
        while (shadowOf(app).getNextStartedService() != null) {
            // only what regaining the network starts counts below
        }

        // Restoring the saved info and broadcasting again brings the network back.
        shadowOf(cm).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.waitFor("offline banner hidden", () -> !bannerShown(today), 10000);
        List<String> started = new ArrayList<>();
        // Reads every service started since the drain; component class names are compared below.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        // Both the stop-status history upload and the assignment upload must be present; the
        // failure message lists whatever did start.
        assertTrue(started.toString(), started.contains(StopStatusHistorySyncService.class.getName())
                && started.contains(AssignmentSyncService.class.getName()));
    }

    /**
     * Depth-first search for a TextView whose text is exactly "No network connection". isShown
     * also requires every ancestor to be visible, so a hidden container makes the result false.
     * Other leaf views return false.
     */
    private static boolean bannerShown(View view) {
        if (view instanceof TextView && view.isShown()
                && "No network connection".contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (bannerShown(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
