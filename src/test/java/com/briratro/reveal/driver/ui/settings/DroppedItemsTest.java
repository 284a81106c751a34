/*
 * Builds a refused upload, then uses the Dropped items settings page to resend it, and checks the
 * stub server and the assignment table. An assignment to vehicle 950 is queued and its sync
 * service run directly, which leaves one ERROR row. The page's refresh button then uploads it,
 * after which the row must leave both the ERROR and ITEM_DROPPED states. A second refresh, with
 * nothing left, must show the nothing-to-sync text.
 */
package com.briratro.reveal.driver.ui.settings;

import static com.briratro.reveal.driver.ui.settings.SettingsSteps.click;
import static com.briratro.reveal.driver.ui.settings.SettingsSteps.list;
import static com.briratro.reveal.driver.AppHost.waitForFragment;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.briratro.reveal.driver.AppHost;
import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.data.db.DBClientImpl;
import com.briratro.reveal.driver.data.db.DBManager;
import com.briratro.reveal.driver.data.db.model.Account;
import com.briratro.reveal.driver.data.db.model.Assignment;
import com.briratro.reveal.driver.data.db.model.Vehicle;
import com.briratro.reveal.driver.data.db.model.types.ObjectRowState;
import com.briratro.reveal.driver.data.db.dao.AssignmentDao;
import com.briratro.reveal.driver.services.synchronization.SyncStatus;
import com.briratro.reveal.driver.services.synchronization.assignment.AssignmentSyncService;
import com.briratro.reveal.driver.stubserver.StubServer;
import com.briratro.reveal.driver.ui.MainActivity;
import com.briratro.reveal.driver.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An upload the server refused (400) is sent again as a dropped item, marked dropped and deleted. */
@RunWith(RobolectricTestRunner.class)
public class DroppedItemsTest {

    @Test
    public void droppedItemsAreUploadedMarkedAndDeleted() {
        MainActivity main = SettingsSteps.signedInSettings();
        // an assignment to vehicle 950 of another account: the assignment upload gets 400 and keeps it as ERROR
        Account account = DriverApp.getInstance().getAccount();
        // The vehicle is saved locally first so the assignment below points at a stored vehicle
        // row.
        Vehicle other = new Vehicle(950L, "Other account", ObjectRowState.ACTIVE, null);
        other.setAccount(account);
        DBClientImpl.getInstance().saveDBEntity(other);
        AssignmentSyncService.addAssignmentForUpload(new Assignment(account, DBClientImpl.getInstance().getDriver(7L),
                other, DateUtils.getCurrentDateTimeUtc()));
        // The queued upload leaves a started-service intent, which Robolectric records but does
        // not run, so the test takes that intent and drives the service itself through create and
        // startCommand.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(AssignmentSyncService.class, started).create().startCommand(0, 1);
        AssignmentDao assignments = DBManager.getInstance().getDb().getAssignmentDao();
        // Exactly one ERROR row means the refused assignment was recorded. The later steps depend
        // on it being there.
        AppHost.waitFor("refused", () -> assignments.getAssignmentCollectionByStatus(SyncStatus.ERROR).size() == 1, 15000);

        // Row 3 is Dropped items, by the row order listed in SettingsAboutTest.
        click(list(main, SettingsListFragment.class), 3);
        DroppedItemsSettingsFragment dropped = waitForFragment(main, DroppedItemsSettingsFragment.class);
        TextView message = (TextView) dropped.getView().findViewById(R.id.settings_dropped_header_text_top);
        View refresh = dropped.getView().findViewById(R.id.settings_dropped_refresh_view);
        refresh.performClick();
        // The header text is the only completion signal the page gives, so the test waits on it
        // before counting what the stub received.
        AppHost.waitFor("sync", () -> message.getText().toString()
                .equals(main.getString(R.string.settings_dropped_synchronisation_complete)), 10000);
        // One item at the stub server means the refused assignment was sent once as a dropped
        // item.
        assertEquals(1, StubServer.get().items().size());
        // Querying both statuses together shows the row was marked ITEM_DROPPED and then deleted;
        // a row left in either state keeps the result non-empty.
        AppHost.waitFor("marked and deleted", () -> assignments.getAssignmentCollectionByStatus(
                SyncStatus.ERROR, SyncStatus.ITEM_DROPPED).isEmpty(), 5000);

        // With no ERROR rows left, a second refresh must end in the nothing-to-sync message rather
        // than the completion one.
        refresh.performClick();
        AppHost.waitFor("nothing", () -> message.getText().toString()
                .equals(main.getString(R.string.settings_dropped_synchronisation_nothing_to_sync)), 10000);
    }
}
