package com.briratro.reveal.driver.ui.stops;

import static org.junit.Assert.assertTrue;


import androidx.fragment.app.Fragment;

import com.briratro.reveal.driver.AppHost;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.SignedInStart;
import com.briratro.reveal.driver.data.db.DBClientImpl;
import com.briratro.reveal.driver.data.db.model.Stop;
import com.briratro.reveal.driver.ui.MainActivity;
import com.briratro.reveal.driver.ui.today.TodayFragment;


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
