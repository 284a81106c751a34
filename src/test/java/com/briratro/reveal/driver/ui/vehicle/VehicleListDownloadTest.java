/*
 * Answers yes to the vehicle download question shown on first opening the vehicle screen. It then
 * checks six vehicles both in the list and in the database for account 3, a set last-update time
 * and no exceeded limit. A local query then narrows the list to two, with no search request
 * reaching the server. Finally, the vehicle list refresh in Settings must cause a second full
 * download and store the question state as enabled from settings.
 */
package com.briratro.reveal.driver.ui.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.SearchView;

import com.briratro.reveal.driver.AppHost;
import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.SignedInStart;
import com.briratro.reveal.driver.data.db.DBClientImpl;
import com.briratro.reveal.driver.preferences.PersistentPrefs;
import com.briratro.reveal.driver.stubserver.StubServer;
import com.briratro.reveal.driver.ui.MainActivity;
import com.briratro.reveal.driver.ui.settings.SettingsListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SEARCH tab's download question, local search, and Settings ▸ Vehicle list refresh. */
@RunWith(RobolectricTestRunner.class)
public class VehicleListDownloadTest {

    @Test
    public void yesDownloadsListSearchedLocallyAndSettingsRefreshes() {
        StubServer server = AppHost.start();
        MainActivity main = VehicleSteps.signIn();
        ListView list = VehicleSteps.openVehicleScreen(main);

        // Passing null makes any showing dialog count as the new one.
        VehicleSteps.answerDialog(null, AlertDialog.BUTTON_POSITIVE);
        AppHost.waitFor("vehicle list", () -> list.getAdapter().getCount() == 6, 10000);
        assertEquals(6, DBClientImpl.getInstance().getVehiclesCollectionForAccount(3L).size());
        long lastUpdate = DriverApp.getInstance().getAccount().getLastUpdateVehicle();
        assertTrue(lastUpdate > 0);
        assertFalse(DriverApp.getInstance().getAccount().isVehicleLimitExceeded());

        ((SearchView) main.findViewById(R.id.fragment_vehicles_search_bar)).setQuery("tru", false);
        AppHost.waitFor("local search", () -> list.getAdapter().getCount() == 2, 10000);
        assertFalse(server.requests().stream().anyMatch(r -> r.startsWith("GET /v1/vehicles/search")));

        VehicleSteps.openPage(main, SettingsListFragment.TAG);
        ListView settings = (ListView) main.findViewById(android.R.id.list);
        // Position 1 of the settings list opens the vehicle list settings; no row view is passed.
        settings.performItemClick(null, 1, 1);
        AppHost.waitFor("vehicle list settings", () -> main.findViewById(R.id.settings_vehicle_refresh_view) != null, 10000);
        main.findViewById(R.id.settings_vehicle_refresh_view).performClick();
        AppHost.waitFor("refreshed", () -> main.findViewById(R.id.settings_vehicle_progress_complete).isShown(), 10000);
        // Exactly two plain list downloads are expected: one from the yes answer and one from the
        // refresh. Exact equality excludes the search and nearby paths.
        assertEquals(2, server.requests().stream().filter("GET /v1/vehicles"::equals).count());
        assertEquals(PersistentPrefs.VehicleDownloadQuestionState.ENABLED_FROM_SETTINGS,
                PersistentPrefs.get().getVehiclesDownloadedQuestionAsked(3L));
    }
}
