package com.briratro.reveal.driver.ui.stops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.briratro.reveal.driver.AppHost;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.preferences.AppPreferences;
import com.briratro.reveal.driver.ui.MainActivity;
import com.briratro.reveal.driver.ui.stops.details.StopDetailsTabBarLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The directions tab offers the routing apps; the choice is stored and routes to the stop. */
@RunWith(RobolectricTestRunner.class)
public class StopNavigationTest {

    /** Tabs in StopDetailsTab order: list, directions, map. */
    private static final int DIRECTIONS_TAB = 1;

    private static final String TELOGIS_STORE = "market://details?id=com.telogis.nav6";

    @Test
    public void directionsWithGoogleMapsAndTelogis() {
        AppHost.start();
        MainActivity main = StopsFlow.signedInWithStops();
        View details = StopDetailsTest.openDetailsOf5002(main);
        shadowOf(main).clearNextStartedActivities();
        View directions = details.<StopDetailsTabBarLayout>findViewById(R.id.fragment_stop_details_tab_bar_layout)
                .getTabView(DIRECTIONS_TAB);

        String url = pick(main, directions, R.id.google_maps_option).getData().toString();
        assertTrue(url, url.startsWith("https://maps.google.com/maps?") && url.endsWith("daddr=49.899000,-97.141000"));
        assertEquals("com.google.android.apps.maps", AppPreferences.get().getRoutingApp());

        // Telogis Nav (the account has "navigation"); not installed, so its store page. It becomes the default.
        assertEquals(TELOGIS_STORE, pick(main, directions, R.id.telogis_nav_option).getDataString());
        assertEquals(TELOGIS_STORE, route(main, directions).getDataString());

        // Settings ▸ Display turns the default off again: the picker reopens with Telogis ticked.
        AppPreferences.get().toggleDisableNavDefault();
        assertEquals(TELOGIS_STORE, pick(main, directions, 0).getDataString());
    }

    /** Taps the directions tab, ticks the option (0: keep the ticked one) and taps Continue. */
    private static Intent pick(MainActivity main, View directions, int option) {
        AppHost.tap(directions);  // the tab's image button takes the touch
        AppHost.waitFor("navigation options", () -> main.findViewById(R.id.fragment_continue_button) != null
                && main.findViewById(R.id.telogis_nav_option_rootview).isShown(), 10000);
        if (option != 0) {
            main.findViewById(option).performClick();
        }
        main.findViewById(R.id.fragment_continue_button).performClick();
        return started(main);
    }

    private static Intent route(MainActivity main, View directions) {
        AppHost.tap(directions);
        return started(main);
    }

    private static Intent started(MainActivity main) {
        AppHost.waitFor("routing intent", () -> shadowOf(main).peekNextStartedActivity() != null, 10000);
        Intent route = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        return route;
    }
}
