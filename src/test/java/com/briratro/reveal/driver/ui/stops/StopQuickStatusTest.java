/*
 * Swipes stop 5002's row, taps Complete, and follows the status history through the undo bar.
 * While the bar is up, the change is held as a HOLD_SYNC row. Undo removes that row and reopens
 * the stop. Letting the bar time out releases the change to pending, and the stop sync then
 * uploads it. The helpers read driver 7's history straight from the database and release the
 * handle after every read.
 */
package com.briratro.reveal.driver.ui.stops;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.briratro.reveal.driver.AppHost;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.data.db.DBClientImpl;
import com.briratro.reveal.driver.data.db.DBManager;
import com.briratro.reveal.driver.data.db.model.Stop;
import com.briratro.reveal.driver.data.db.model.types.StopStatusType;
import com.briratro.reveal.driver.services.synchronization.SyncStatus;
import com.briratro.reveal.driver.stubserver.StubServer;
import com.briratro.reveal.driver.ui.MainActivity;
import com.briratro.reveal.driver.ui.views.UndoBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.sql.SQLException;
import java.time.Duration;

/** Swipe a stop, Complete; Undo puts it back; left alone, the change is released and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class StopQuickStatusTest {

    /** Flat row of stop 5002: OUTSTANDING header, 5001, TODAY header, 5002. */
    private static final int ROW_5002 = 3;

    @Test
    public void completeFromListWithUndo() {
        StubServer server = AppHost.start();
        MainActivity main = StopsFlow.signedInWithStops();
        AppHost.tapMenuTile(main, StopsFragment.TAG);
        AppHost.waitFor("Stops page", () -> StopsFlow.shownPage(main) instanceof StopsFragment, 10000);
        View page = StopsFlow.shownPage(main).getView();
        ExpandableListView list = page.findViewById(R.id.fragment_stops_current_list_view);
        UndoBarView undoBar = page.findViewById(R.id.fragment_stops_undo_bar_view);

        // The first swipe must leave the stop COMPLETE, exactly one held row and the bar showing,
        // all together.
        swipeAndComplete(list);
        AppHost.waitFor("undo bar with the change held", () -> undoBar.isShown()
                && status(5002) == StopStatusType.COMPLETE && held() == 1, 10000);

        undoBar.findViewById(R.id.view_undo_button).performClick();
        // Undo must both restore OPEN and remove the held row.
        AppHost.waitFor("stop restored", () -> status(5002) == StopStatusType.OPEN && held() == 0, 10000);

        swipeAndComplete(list);
        AppHost.waitFor("undo bar", () -> undoBar.isShown() && held() == 1, 10000);
        // Advancing the main looper's clock fires the bar's delayed timeout without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));  // the bar runs out
        // Once released, the row moves from held to pending: held drops to 0 and pending rises to
        // 1.
        AppHost.waitFor("change released", () -> held() == 0 && pending() == 1, 10000);
        AppHost.runStopSyncs();
        AppHost.waitFor("server has it", () -> server.stopStatus(5002) == 103, 15000);
        // The local stop still reads COMPLETE after the upload and the refresh that follows it.
        assertEquals(StopStatusType.COMPLETE, status(5002));
    }

    private static StopStatusType status(long stopId) {
        return StopsFlow.stop(stopId).getStopStatus().getStopStatusType();
    }

    /** Status changes waiting for upload (UNSYNCED). */
    private static long pending() {
        // Uses the app's own pending-count query for driver 7.
        return DBClientImpl.getInstance().getDriverPendingStopStatusHistoryCount(7L);
    }

    /** Status changes held while the undo bar is up (HOLD_SYNC). */
    private static long held() {
        try {
            // Reads driver 7's whole status history and counts the HOLD_SYNC rows. The finally
            // releases the database handle both on success and on SQLException.
            return DBManager.getInstance().getDb().getStopStatusHistoryDao().getStopStatusHistoryList(7L).stream()
                    .filter(h -> h.getSyncStatus() == SyncStatus.HOLD_SYNC).count();
        } catch (SQLException e) {
            // The checked SQLException is rethrown unchecked, so this helper can be called inside
            // the waitFor lambdas; any failure ends the test.
            throw new AssertionError(e);
        } finally {
            DBManager.getInstance().releaseDb();
        }
    }

    /** Drags the row of 5002 to the left, then taps its Complete button. */
    private static void swipeAndComplete(ExpandableListView list) {
        StopsFlow.listsRead();
        // The row is back in the list at its full height (after an undo it grows back in).
        AppHost.waitFor("row of 5002", () -> list.getChildCount() > ROW_5002 && list.isShown()
                && ((Stop) list.getItemAtPosition(ROW_5002)).getId() == 5002L
                && list.getChildAt(ROW_5002).getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT, 10000);
        // Position 3 is a flat position, and subtracting the first visible position gives the
        // child index: if position 1 is first, child 2 holds the row.
        View row = list.getChildAt(ROW_5002 - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        // The drag starts at 90% of the width and moves 10% per step over 8 moves 30 ms apart,
        // lifting at 10%. With a width of 1000 it goes 900, 800 … 100.
        float from = list.getWidth() * 0.9f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 8; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, from - i * list.getWidth() * 0.1f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, from - list.getWidth() * 0.8f, y, 0));
        // The button is looked up in the row view taken before the swipe, and the wait makes sure
        // the swipe has revealed it before the click.
        View complete = row.findViewById(R.id.list_view_item_stop_complete_button);
        AppHost.waitFor("Complete shown", complete::isShown, 10000);
        complete.performClick();
    }
}
