package com.briratro.reveal.driver.ui.stops;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;

import com.briratro.reveal.driver.AppHost;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.SignedInStart;
import com.briratro.reveal.driver.data.db.DBClientImpl;
import com.briratro.reveal.driver.data.db.model.Stop;
import com.briratro.reveal.driver.services.synchronization.stop_status.StopStatusHistorySyncService;
import com.briratro.reveal.driver.ui.MainActivity;
import com.briratro.reveal.driver.ui.nav.MenuTile;
import com.briratro.reveal.driver.ui.today.TodayFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the stop jobs: a signed-in start whose stops have arrived, and the menu. */
final class StopsFlow {

    private StopsFlow() {
    }

    /** Signs in as driver1 and lets the stop sync the home screen starts bring the stops in. */
    static MainActivity signedInWithStops() {
        MainActivity main = SignedInStart.signIn();
        assertTrue("home started the stop sync", runStopSync());
        AppHost.waitFor("stops stored", () -> stop(5002) != null && stop(5006) != null, 15000);
        AppHost.waitFor("Today page", () -> shownPage(main) instanceof TodayFragment, 10000);
        return main;
    }

    /**
     * Plays Android's part for started services (Robolectric only records startService): runs
     * each StopStatusHistorySyncService start the app asked for. False when none was asked for.
     */
    static boolean runStopSync() {
        Application app = RuntimeEnvironment.getApplication();
        boolean started = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (StopStatusHistorySyncService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(StopStatusHistorySyncService.class, intent).create().startCommand(0, 1);
                started = true;
            }
        }
        return started;
    }

    static Stop stop(long id) {
        return DBClientImpl.getInstance().getStop(id);
    }

    /** Taps the menu tile with the given tag. */
    static void openFromMenu(MainActivity main, String tag) {
        GridView grid = (GridView) main.findViewById(R.id.menu_grid);
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (tag.equals(((MenuTile) adapter.getItem(i)).getTag())) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no tile " + tag);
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
