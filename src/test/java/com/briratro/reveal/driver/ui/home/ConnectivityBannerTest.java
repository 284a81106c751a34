package com.briratro.reveal.driver.ui.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briratro.reveal.driver.AppHost;
import com.briratro.reveal.driver.SignedInStart;
import com.briratro.reveal.driver.ui.MainActivity;
import com.briratro.reveal.driver.ui.today.TodayFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;


/** B5: losing the network shows the offline banner on the map; regaining it hides it. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityBannerTest {

    @Test
    public void bannerFollowsTheNetwork() {
        AppHost.start();
        MainActivity main = SignedInStart.signIn("driver2@example.com", "pass2");
        AppHost.waitFor("Today page", () -> TodayTest.shownPage(main) instanceof TodayFragment, 10000);
        View today = TodayTest.shownPage(main).getView();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getActiveNetworkInfo();

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.waitFor("offline banner shown", () -> bannerShown(today), 10000);

        shadowOf(cm).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.waitFor("offline banner hidden", () -> !bannerShown(today), 10000);

    }

    private static boolean bannerShown(View view) {
        if (view instanceof TextView && view.isShown()
                && "No network connection".contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (bannerShown(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
