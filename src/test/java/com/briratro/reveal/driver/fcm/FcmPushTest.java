/*
 * Drives one end-to-end scenario in which the test plays the FCM host: it starts
 * FcmListenerService with hand-built intents through deliver and message, then checks the effects
 * on preferences, the stub server, the notification manager, SQLite and the started activities.
 * The steps depend on each other in this order. The registration checked after sign-in carries the
 * token delivered before it. The second notification is read back under the same id as the first.
 * The pushed stop is only recognisable because an earlier sync already finished. The closing
 * logout follows the re-registration made after the simulated update.
 */
package com.briratro.reveal.driver.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;

import com.briratro.reveal.driver.AppHost;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.SignedInStart;
import com.briratro.reveal.driver.data.db.DBClientImpl;
import com.briratro.reveal.driver.preferences.FCMTokenPreferenceHelper;
import com.briratro.reveal.driver.stubserver.StubServer;
import com.briratro.reveal.driver.ui.MainActivity;
import com.briratro.reveal.driver.ui.login.LoginActivity;
import com.google.firebase.messaging.FirebaseMessagingService;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * FCM hands FcmListenerService a token and messages (the test plays the messaging host); the
 * token goes to the server at sign-in and is removed at logout, a loc-key message posts a
 * notification, and a sync command brings the server's new stop in.
 */
@RunWith(RobolectricTestRunner.class)
public class FcmPushTest {

    @Test
    public void tokenNotificationAndStopSyncFromPushMessages() throws Exception {
        // AppHost.start returns the stub server whose recorded registrations and requests the
        // later checks read.
        StubServer server = AppHost.start();
        Application app = RuntimeEnvironment.getApplication();

        // The token arrives before sign-in, so the registration sent at sign-in can carry it.
        deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                .putExtra(FirebaseMessagingService.EXTRA_TOKEN, "fcm:1"));
        String hex = "66636D3A31"; // UTF-8 bytes of "fcm:1"
        // The stored value is the hex form rather than the raw token, and the same hex value is
        // what the server must receive below.
        assertEquals(hex, FCMTokenPreferenceHelper.get(app).getFCMToken());

        MainActivity main = SignedInStart.signIn();
        // Registration is asynchronous after sign-in, so the test polls for up to 10000 ms instead
        // of asserting at once.
        AppHost.waitFor("push registration", () -> !server.pushRegistrations().isEmpty(), 10000);
        // Index 0 assumes exactly one registration so far; driver 7 is the account the no-argument
        // signIn uses.
        assertEquals(7L, server.pushRegistrations().get(0).driverId);
        assertEquals(hex, server.pushRegistrations().get(0).token);

        // A notification while one of the app's tasks runs opens MainActivity; otherwise LoginActivity.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The shadow ActivityManager reports this single task to the code under test, so the app
        // counts as having a running task topped by MainActivity.
        task.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        // message turns the pairs into extras; title-loc-key and loc-key name string resources,
        // which the asserts below expect to be resolved into the title and text.
        deliver(message("title-loc-key", "notification_title", "loc-key", "menu_item_stops",
                "action-loc-key", "map_option_show_stops", "action", "go_to_stops"));
        // Both messages are read back under id 99, so the second read returns whatever replaced
        // the first notification.
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(99);
        assertEquals(app.getString(R.string.app_name), shown.getChannelId());
        assertEquals(app.getString(R.string.notification_title), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.menu_item_stops), shown.extras.getString(Notification.EXTRA_TEXT));
        // The tap target is the last intent saved in the notification's content PendingIntent.
        assertEquals(MainActivity.class.getName(), tapped(shown).getComponent().getClassName());

        // With an empty task list, the same kind of message must route the tap to LoginActivity
        // instead.
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.emptyList());
        deliver(message("loc-key", "menu_item_stops"));
        shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(99);
        assertEquals(LoginActivity.class.getName(), tapped(shown).getComponent().getClassName());

        // cmd=sync, type=update_stops: the stop sync brings the office's new stop into SQLite.
        AppHost.runStopSyncs(); // the ones the home screen asked for
        // Stop 5002 appearing shows the first sync has finished, so stop 5100 can only arrive
        // through the sync the push starts.
        AppHost.waitFor("first stops", () -> DBClientImpl.getInstance().getStop(5002L) != null, 15000);
        // The stop is added to the server only after that sync, so finding it in SQLite later
        // proves another sync ran.
        server.addStop("{\"stopId\": 5100, \"driverId\": 7, \"order\": 9, \"priority\": 0, \"latitude\": 49.89,"
                + " \"longitude\": -97.14, \"clientStopId\": \"C-5100\", \"dayOffset\": 0, \"time\": \"17:00\","
                + " \"status\": 101, \"statusHoursAgo\": 0, \"description\": \"Pushed stop\","
                + " \"addressLine1\": \"5 Main St\", \"city\": \"Winnipeg\", \"country\": \"CA\"}");
        deliver(message("cmd", "sync", "type", "update_stops"));
        // The assert reads a true result from runStopSyncs as the push having started a stop sync.
        assertTrue("the push started the stop sync", AppHost.runStopSyncs());
        AppHost.waitFor("pushed stop stored", () -> DBClientImpl.getInstance().getStop(5100L) != null, 15000);
        assertEquals("Pushed stop", DBClientImpl.getInstance().getStop(5100L).getDescription());

        // After an app update (an older version code stored) the home screen registers again, with
        // the token FCM refreshed meanwhile.
        deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                .putExtra(FirebaseMessagingService.EXTRA_TOKEN, "fcm:2"));
        // The stored code is set one below the installed one; for example, an installed
        // versionCode of 12 stores 11.
        int versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        FCMTokenPreferenceHelper.get(app).setRegisteredVersionCode(versionCode - 1);
        Instrumentation device = InstrumentationRegistry.getInstrumentation();
        // Pause, stop, restart, start and resume, in this order, replay a return to the foreground
        // on the same MainActivity without building a new one.
        device.callActivityOnPause(main);
        device.callActivityOnStop(main);
        device.callActivityOnRestart(main);
        device.callActivityOnStart(main);
        device.callActivityOnResume(main);
        // Both parts must hold: a registration carrying the refreshed token's stored value, and
        // the stored registered code moved back up to the installed one, for example from 11 to
        // 12.
        AppHost.waitFor("registered again", () -> server.pushRegistrations().stream()
                .anyMatch(r -> r.token.equals("66636D3A32"))
                && FCMTokenPreferenceHelper.get(app).getRegisteredVersionCode() == versionCode, 10000);

        // The server ends the session: the next answer forces the logout, which unregisters the device.
        server.revokeTokensOf(SignedInStart.USER);
        // The sync push only serves to make the app send a request after the revocation.
        deliver(message("cmd", "sync", "type", "update_stops"));
        AppHost.runStopSyncs();
        // The wait needs both the emptied registrations and a started activity, since either can
        // finish first; peek leaves the intent queued.
        AppHost.waitFor("push unregistered, then the login screen", () -> server.pushRegistrations().isEmpty()
                && shadowOf(app).peekNextStartedActivity() != null, 10000);
        // getNextStartedActivity consumes the intent that the wait only peeked at.
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds, creates and starts a new FcmListenerService for each delivery, with flags 0 and
     * start id 1, as the messaging host would hand over an event.
     */
    private static void deliver(Intent intent) {
        Robolectric.buildService(FcmListenerService.class, intent).create().startCommand(0, 1);
    }

    /**
     * keyValues must hold key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
     * the last key. For example, ("cmd", "sync") gives the extras from=1234 and cmd=sync.
     */
    private static Intent message(String... keyValues) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("from", "1234");
        for (int i = 0; i < keyValues.length; i += 2) intent.putExtra(keyValues[i], keyValues[i + 1]);
        return intent;
    }

    /**
     * Fails if nothing was posted under the id. When the PendingIntent saves several intents, the
     * last one is the activity a tap brings to the front.
     */
    private static Intent tapped(Notification notification) {
        assertNotNull(notification);
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }
}
