/*
 * Shows incoming push messages as one system notification, through a singleton that init() must
 * create before get() can return it. sendNotify stores each message and posts a notification from
 * createNotificationBuilder under one fixed id, so a new alert replaces the one already shown.
 * Tapping the notification opens MainActivity as a launcher entry if the app reports running in
 * the background, or LoginActivity otherwise; both intents carry a boolean extra under
 * NOTIFICATION_MANAGER_INTENT_KEY. clearNotify empties the stored messages and cancels all of the
 * app's notifications.
 */
package com.briratro.reveal.driver.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.data.local.PushNotificationData;
import com.briratro.reveal.driver.ui.MainActivity;
import com.briratro.reveal.driver.ui.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class AlertNotificationManager {

    private static AlertNotificationManager alertNotificationManager;

    private Context context;
    /**
     * Also serves as the lock that makes sendNotify and clearNotify run one at a time.
     */
    private List<String> alerts;
    /**
     * Every post uses this id, so each notify call replaces the notification shown before it.
     */
    private static int NOTIFICATION_ID = 99;

    public static final String NOTIFICATION_MANAGER_INTENT_KEY =
            "NotificationManager.NOTIFICATION_MANAGER_INTENT_KEY";

    private AlertNotificationManager(Context context) {
        this.context = context;
        alerts = new ArrayList<>();
    }

    /**
     * Only the first call creates the instance; later calls are ignored, even with another
     * context.
     */
    public static synchronized void init(Context context) {
        if (alertNotificationManager == null) {
            alertNotificationManager = new AlertNotificationManager(context);
        }
    }

    /**
     * Throws IllegalStateException until init() has run.
     */
    public static synchronized AlertNotificationManager get() {
        if (alertNotificationManager != null) {
            return alertNotificationManager;
        }
        throw new IllegalStateException("AlertNotificationManager: call init() first");
    }

    public void sendNotify(PushNotificationData pushNotificationData) {
        synchronized (alerts) {
            alerts.add(pushNotificationData.getMessage());
            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = createNotificationBuilder(context);
            // The builder is null when building failed and was logged; the message is still added
            // to alerts, but nothing is posted.
            if (builder != null) {
                // TextUtils.isEmpty is true for null or "", so both cases fall back to the
                // notification_title string.
                builder.setContentTitle(
                        !TextUtils.isEmpty(pushNotificationData.getTitle())? pushNotificationData.getTitle() : context.getString(R.string.notification_title));
                builder.setContentText(pushNotificationData.getMessage());
                notificationManager.notify(NOTIFICATION_ID, builder.build());
            }
        }
    }

    public void clearNotify() {
        synchronized (alerts) {
            alerts.clear();
        }
        // A failure here is only logged, and the alerts list is already cleared by then.
        try {
            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        } catch (Exception e) {
            Logger.e("%s %s %s", getClass().getName(), "Exception caught", e);
        }
    }

    private NotificationCompat.Builder createNotificationBuilder(Context context) {
        NotificationCompat.Builder builder = null;
        try {
            Intent notificationIntent;
            // With no DriverApp instance, the else branch is taken and LoginActivity opens.
            if (DriverApp.getInstance() != null &&
                    DriverApp.getInstance().isApplicationRunningBackground(context)) {
                notificationIntent = new Intent(context, MainActivity.class);

                notificationIntent.setAction(Intent.ACTION_MAIN);
                notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            } else {
                notificationIntent = new Intent(context, LoginActivity.class);
            }

            notificationIntent.putExtra(NOTIFICATION_MANAGER_INTENT_KEY, true);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // Puts MainActivity's declared parent activities under the target, so Back from the
            // opened screen walks through them.
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(notificationIntent);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
            // extras on each post.
            PendingIntent actionIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            // Uses the app_name string as the notification channel id.
            builder = new NotificationCompat.Builder(context, context.getString(R.string.app_name));
            builder.setSmallIcon(R.drawable.notifications_icon);

            builder.setContentIntent(actionIntent);
            builder.setAutoCancel(true);
            builder.setDefaults(Notification.DEFAULT_ALL);
            // Blue light, on for 100 ms and off for 2000 ms.
            builder.setLights(Color.BLUE, 100, 2000);
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        } catch (Exception e) {
            Logger.e("%s %s %s", getClass().getName(), "Exception caught", e);
        }
        return builder;
    }
}
