/*
 * Handles incoming Firebase Cloud Messaging data messages and token refreshes. For a logged-in
 * driver, a message with a loc-key entry becomes a local notification whose title, body and action
 * text are Android string resources looked up by the names sent in the payload. Whether or not
 * anyone is logged in, a cmd of sync with type update_stops starts the stop status history sync
 * through ServiceManager. A new token is turned into bytes, passed through Utils.convertToHex and
 * stored in the FCM token preferences.
 */
package com.briratro.reveal.driver.fcm;

import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.data.local.PushNotificationData;
import com.briratro.reveal.driver.preferences.AppPreferences;
import com.briratro.reveal.driver.preferences.FCMTokenPreferenceHelper;
import com.briratro.reveal.driver.services.ServiceManager;
import com.briratro.reveal.driver.util.AlertNotificationManager;
import com.briratro.reveal.driver.util.AppUiUtils;
import com.briratro.reveal.driver.util.Utils;
import com.briratro.reveal.driver.util.event_logging.FirebaseEventLogger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class FcmListenerService extends FirebaseMessagingService {
    /**
     * These payload keys carry resource names, not display text; each value is resolved through
     * getStringResourceByName below.
     */
    private static final String KEY_MESSAGE_STRING_KEY = "loc-key";
    private static final String KEY_TITLE_STRING_KEY = "title-loc-key";
    private static final String KEY_ACTION_STRING_KEY = "action-loc-key";
    private static final String KEY_ACTION = "action";
    private static final String KEY_CMD = "cmd";
    private static final String KEY_TYPE = "type";
    private static final String VALUE_GO_TO_STOPS = "go_to_stops";
    private static final String VALUE_SYNC = "sync";
    private static final String VALUE_UPDATE_STOPS = "update_stops";

    /**
     * Called when message is received.
     *
     * @param message FCM remoteMessage object
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        String from = message.getFrom();
        Map<String, String> data = message.getData();

        Logger.d("%s %s %s", getClass().getName(), "Received Notification:", message.toString());
        Logger.d("From: " + from);
        Logger.d("Message: " + data.get("message"));

        // The notification branch is skipped when no driver is authenticated; the sync branch
        // further down does not check this.
        if (AppPreferences.get().getAuthenticatedDriver() != null) {
            //region normal notification
            if (data.containsKey(KEY_MESSAGE_STRING_KEY)) {
                FirebaseEventLogger.INSTANCE.receivedLocKeyMessage();

                PushNotificationData notificationData = new PushNotificationData();

                // Only the exact value go_to_stops sets an action; any other or absent value
                // leaves setAction uncalled.
                if (VALUE_GO_TO_STOPS.equals(data.get(KEY_ACTION))) {
                    notificationData.setAction(PushNotificationData.Action.GO_TO_STOPS);
                    FirebaseEventLogger.INSTANCE.createdGoToStopsNotification();
                }

                notificationData.setTitle(AppUiUtils.getStringResourceByName(getApplicationContext(),
                        data.get(KEY_TITLE_STRING_KEY)));

                notificationData.setMessage(AppUiUtils.getStringResourceByName(getApplicationContext(),
                        data.get(KEY_MESSAGE_STRING_KEY)));

                notificationData.setActionMessage(AppUiUtils.getStringResourceByName(getApplicationContext(),
                        data.get(KEY_ACTION_STRING_KEY)));

                AlertNotificationManager.get().sendNotify(notificationData);
            }
            //endregion
        }

        //region Sync
        if (data.containsKey(KEY_CMD)
                && VALUE_SYNC.equals(data.get(KEY_CMD))) {
            // Reached only when cmd is sync; a type other than update_stops falls through without
            // doing anything.
            if (data.containsKey(KEY_TYPE)
                    && VALUE_UPDATE_STOPS.equals(data.get(KEY_TYPE))) {
                // ServiceManager is initialized with the application context on every such
                // message, immediately before getInstance is used.
                ServiceManager.initialize(this.getApplicationContext());
                ServiceManager.getInstance().startStopStatusHistorySyncService();
            }
        }
        //endregion
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Stays empty if the UTF8 encoding lookup throws, and the empty string is then stored as
        // the token.
        String tokenString = "";
        try {
            tokenString = Utils.convertToHex(token.getBytes("UTF8"));
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            Logger.e("Failed to convert token");
        }

        FCMTokenPreferenceHelper.get(getApplicationContext()).setFCMToken(tokenString);
    }
}
