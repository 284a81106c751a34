/*
 * Opens stop 5002 from the Stops page and checks its details page, its signed street image, and a
 * status change through the picker that ends in an upload. openDetailsOf5002 is also called by the
 * other stop tests to reach the same page. It waits for each screen before the next tap, because
 * fragments and rows appear asynchronously. The status change is checked in three places: the
 * stored stop, the details view and, after the sync runs, the stub server.
 */
package com.briratro.reveal.driver.ui.stops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briratro.reveal.driver.AppHost;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.data.db.model.types.StopStatusType;
import com.briratro.reveal.driver.stubserver.StubServer;
import com.briratro.reveal.driver.ui.MainActivity;
import com.briratro.reveal.driver.ui.stops.details.StopDetailsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tap a stop → its details with the signed Street View image; the status picker completes it. */
@RunWith(RobolectricTestRunner.class)
public class StopDetailsTest {

    @Test
    public void detailsAndStatusChange() {
        // AppHost.start returns the stub server, whose request log and stop statuses the later
        // checks read.
        StubServer server = AppHost.start();
        MainActivity main = StopsFlow.signedInWithStops();
        View details = openDetailsOf5002(main);

        assertEquals("1 Main St", ((TextView) details.findViewById(R.id.fragment_stop_details_address_line_1_text_view)).getText().toString());
        assertEquals("Deliver parcel", ((TextView) details.findViewById(R.id.fragment_stop_details_description_text_view)).getText().toString());
        TextView status = details.findViewById(R.id.fragment_stop_details_status_text_view);
        assertEquals(main.getString(StopStatusType.OPEN.getLabelResourceId()), status.getText().toString());
        ImageView street = details.findViewById(R.id.fragment_stop_details_street_image_view);
        // The image appears only after network requests, so the test waits for a bitmap before
        // checking the log for both the signing POST and the image GET.
        AppHost.waitFor("street view image", () -> street.getDrawable() instanceof BitmapDrawable, 15000);
        assertTrue(server.requests().contains("POST /v1/googlemap/sign"));
        assertTrue(server.requests().contains("GET /maps/api/streetview"));

        // Status picker: In progress, Refused, Complete for an open stop; pick Complete.
        details.findViewById(R.id.fragment_stop_details_status_view).performClick();
        // The picker counts as ready only once its list has the three rows an open stop offers;
        // checking for the view alone could catch it before its rows are laid out.
        AppHost.waitFor("status picker", () -> main.findViewById(R.id.fragment_stop_status_select_list_view) != null
                && ((ListView) main.findViewById(R.id.fragment_stop_status_select_list_view)).getChildCount() == 3, 10000);
        ListView options = (ListView) main.findViewById(R.id.fragment_stop_status_select_list_view);
        // Position 2 is Complete, the last of the three options.
        options.performItemClick(options.getChildAt(2), 2, 2);
        main.findViewById(R.id.fragment_stop_status_continue_button).performClick();

        AppHost.waitFor("saved", () -> StopsFlow.stop(5002).getStopStatus().getStopStatusType() == StopStatusType.COMPLETE, 10000);
        assertEquals(main.getString(StopStatusType.COMPLETE.getLabelResourceId()), status.getText().toString());
        assertFalse("completed stops lock the status", details.findViewById(R.id.fragment_stop_details_status_view).isEnabled());
        // The stop syncs are run explicitly. The wait then expects the stub server to hold 103 for
        // stop 5002, the value this test ties to Complete.
        AppHost.runStopSyncs();
        AppHost.waitFor("uploaded", () -> server.stopStatus(5002) == 103, 15000);
    }

    /** Opens the Stops page and taps stop 5002's row; returns the details view. */
    static View openDetailsOf5002(MainActivity main) {
        AppHost.tapMenuTile(main, StopsFragment.TAG);
        AppHost.waitFor("Stops page", () -> StopsFlow.shownPage(main) instanceof StopsFragment, 10000);
        ExpandableListView list = StopsFlow.shownPage(main).getView().findViewById(R.id.fragment_stops_current_list_view);
        AppHost.waitFor("row of 5002", () -> list.getChildCount() > 3 && list.isShown(), 10000);
        // Flat position 3 is stop 5002 (OUTSTANDING header, 5001, TODAY header, 5002). getChildAt
        // counts only visible rows, so the first visible position is subtracted: if position 0 is
        // first, child 3 is tapped.
        list.performItemClick(list.getChildAt(3 - list.getFirstVisiblePosition()), 3, 3);
        AppHost.waitFor("details page", () -> StopsFlow.shownPage(main) instanceof StopDetailsFragment, 10000);
        return StopsFlow.shownPage(main).getView();
    }
}
