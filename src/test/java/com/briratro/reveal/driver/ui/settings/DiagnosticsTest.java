/*
 * Drives Settings as a signed-in driver to fill the diagnostics. It runs the stop syncs, marks
 * stop 5003 complete so one stop waits for upload, and refreshes the vehicle list from its
 * settings page. It then opens the diagnostics list and checks its seven rows against the stored
 * times and counts. The helpers format times as the rows do and read each row's extra text.
 */
package com.briratro.reveal.driver.ui.settings;

import static com.briratro.reveal.driver.ui.settings.SettingsSteps.click;
import static com.briratro.reveal.driver.ui.settings.SettingsSteps.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.briratro.reveal.driver.AppHost;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.controller.ControllerFragment;
import com.briratro.reveal.driver.data.db.DBClientImpl;
import com.briratro.reveal.driver.data.db.model.types.StopStatusType;
import com.briratro.reveal.driver.preferences.AppPreferences;
import com.briratro.reveal.driver.ui.MainActivity;
import com.briratro.reveal.driver.util.DateUtils;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The diagnostic rows show the stored times, the vehicle list's sync, the assigned vehicle and the pending counts. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {

    @Test
    public void diagnosticsShowStoredTimesVehicleAndPendingCounts() {
        MainActivity main = SettingsSteps.signedInSettings();
        // the stop sync the home screen asked for refreshes the stops; a status change then waits for upload
        AppHost.runStopSyncs();
        // The wait needs both the stop in the database and a nonzero refresh time, so that row 0
        // has a real time to compare.
        AppHost.waitFor("stops refreshed", () -> DBClientImpl.getInstance().getStop(5003L) != null
                && AppPreferences.get().getStopRefreshTime() > 0, 15000);
        // Completing stop 5003 gives the one pending stop counted in row 5.
        ControllerFragment.create(main.getSupportFragmentManager())
                .updateStopStatus(DBClientImpl.getInstance().getStop(5003L), StopStatusType.COMPLETE);

        // the vehicle list synced from Settings ▸ Vehicle list
        click(list(main, SettingsListFragment.class), 1);
        AppHost.waitFor("vehicle list settings", () -> main.findViewById(R.id.settings_vehicle_refresh_view) != null, 10000);
        main.findViewById(R.id.settings_vehicle_refresh_view).performClick();
        // The sync counts as finished once the completion view shows, which sets the vehicle sync
        // time used by row 3.
        AppHost.waitFor("vehicles synced", () -> main.findViewById(R.id.settings_vehicle_progress_complete).isShown(), 10000);
        // Goes back to the settings list so that row 2, the diagnostics, can be opened.
        AppHost.tapMenuTile(main, SettingsListFragment.TAG);

        click(list(main, SettingsListFragment.class), 2);
        ListView rows = list(main, DiagnosticSettingsFragment.class);
        // stop refresh, stop update, vehicle assignment, vehicle sync, login, pending stops, pending assignments
        assertEquals(7, rows.getAdapter().getCount());
        assertEquals(time(AppPreferences.get().getStopRefreshTime()), value(rows, 0));
        // No vehicle was picked in this flow, so row 2 shows the no-vehicle text.
        assertEquals(main.getString(R.string.no_vehicle_assigned), value(rows, 2));
        // Only the date and the following space are checked; the first argument prints the actual
        // value if it fails.
        assertTrue(value(rows, 3), value(rows, 3).startsWith(DateUtils.formatDate(DateTime.now(), "MM/dd/yyyy") + " "));
        assertEquals(time(AppPreferences.get().getLoginTime()), value(rows, 4));
        // One stop status change waits for upload and no assignment does.
        assertEquals("1", value(rows, 5));
        assertEquals("0", value(rows, 6));
    }

    /**
     * Formats a time as the rows do, for example "MM/dd/yyyy h:mm a" gives "03/04/2024 9:05 AM".
     */
    private static String time(long millis) {
        DateTime time = new DateTime(millis);
        return DateUtils.formatDate(time, "MM/dd/yyyy") + " " + DateUtils.formatTime(time, "h:mm a");
    }

    private static String value(ListView list, int position) {
        // A row's value is its additional info text; its label is not checked.
        return ((DiagnosticSettingsListViewItem) list.getAdapter().getItem(position)).getItemAdditionalInfo();
    }
}
