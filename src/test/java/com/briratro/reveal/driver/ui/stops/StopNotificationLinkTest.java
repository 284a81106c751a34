/*
 * Sends the app's launch intent with a data extra naming job 5004 and checks that a signed-in
 * driver lands on that stop's details. The launcher activity is created by hand, checked as
 * finishing and destroyed. The intent it forwarded is then used to build MainActivity, so the
 * extra has to pass from launcher to home for the test to pass.
 */
package com.briratro.reveal.driver.ui.stops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.briratro.reveal.driver.AppHost;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.ui.MainActivity;
import com.briratro.reveal.driver.ui.login.LoginActivity;
import com.briratro.reveal.driver.ui.stops.details.StopDetailsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

/** A notification's launch intent with data={"jobid": N} opens stop N's details for a signed-in driver. */
@RunWith(RobolectricTestRunner.class)
public class StopNotificationLinkTest {

    @Test
    public void jobIdOpensStopDetails() {
        AppHost.start();
        StopsFlow.signedInWithStops();

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The extra is a JSON string with the key jobid, the form the class comment gives for a
        // notification.
        launch.putExtra("data", "{\"jobid\": 5004}");
        // A signed-in launcher forwards to home and finishes in onCreate; Android then destroys it.
        ActivityController<LoginActivity> launcher = Robolectric.buildActivity(LoginActivity.class, launch).create();
        assertTrue(launcher.get().isFinishing());
        launcher.destroy();
        // The intent the launcher started is read after destroy, and it must name MainActivity.
        Intent home = shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        AppHost.waitFor("details of 5004", () -> StopsFlow.shownPage(main) instanceof StopDetailsFragment, 10000);
        // The address 1485 Portage Ave belongs to stop 5004 in the stub data, so this proves the
        // right stop opened and not just any details page.
        assertEquals("1485 Portage Ave", ((TextView) StopsFlow.shownPage(main).getView()
                .findViewById(R.id.fragment_stop_details_address_line_1_text_view)).getText().toString());
    }
}
