// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging,
// whose real client gets its push token and messages from Google's servers for the app's own
// Firebase project, through Google Play services, none of which is here): an Android Service that
// delivers what the host hands it in an Intent, as the FCM client does: ACTION_NEW_TOKEN with
// EXTRA_TOKEN calls onNewToken, any other intent (ACTION_MESSAGING_EVENT) becomes a RemoteMessage
// of its extras and calls onMessageReceived. Delivery runs in onStartCommand, on the thread that
// starts the service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public class FirebaseMessagingService extends Service {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    public static final String EXTRA_TOKEN = "token";

    private static final String TAG = "FirebaseMessaging";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                onNewToken(intent.getStringExtra(EXTRA_TOKEN));
            } else {
                Bundle extras = intent.getExtras();
                onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "message received: " + message);
    }

    public void onNewToken(String token) {
        Log.d(TAG, "new token received");
    }
}
