package com.briratro.reveal.driver.ui.stops;

import static org.junit.Assert.assertTrue;


import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import com.briratro.reveal.driver.AppHost;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.SignedInStart;
import com.briratro.reveal.driver.data.db.DBClientImpl;
import com.briratro.reveal.driver.data.db.model.Stop;
import com.briratro.reveal.driver.ui.MainActivity;
import com.briratro.reveal.driver.ui.today.TodayFragment;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;

/** Shared steps of the stop tests: a signed-in start whose stops have arrived, and the menu. */
final class StopsFlow {

    private StopsFlow() {
    }

    /** Signs in as driver1 and lets the stop sync the home screen starts bring the stops in. */
    static MainActivity signedInWithStops() {
        MainActivity main = SignedInStart.signIn();
        assertTrue("home started the stop sync", AppHost.runStopSyncs());
        AppHost.waitFor("stops stored", () -> stop(5002) != null && stop(5006) != null, 15000);
        AppHost.waitFor("Today page", () -> shownPage(main) instanceof TodayFragment, 10000);
        return main;
    }

    /**
     * Waits until the stop lists the app is still reading (one after another, in the background)
     * have reached the screen: each new list closes the rows that are open.
     */
    static void listsRead() {
        CountDownLatch read = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(read::countDown);
        AppHost.waitFor("stop lists read", () -> read.getCount() == 0, 10000);
        ShadowLooper.idleMainLooper();
    }

    static Stop stop(long id) {
        return DBClientImpl.getInstance().getStop(id);
    }

    static Fragment shownPage(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.main_content_container && f.isVisible()) {
                return f;
            }
        }
        return null;
    }
}
