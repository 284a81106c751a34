// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging, whose real
// client gets its push token and messages from Google's servers for the app's own Firebase project,
// through Google Play services, none of which is here): a push message: its sender and its data
// map, read from the Bundle it arrives in ("from" names the sender, every other string entry is
// data).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    public static final String EXTRA_FROM = "from";

    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        from = bundle.getString(EXTRA_FROM);
        Map<String, String> map = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (!EXTRA_FROM.equals(key) && value instanceof String) {
                map.put(key, (String) value);
            }
        }
        data = Collections.unmodifiableMap(map);
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "RemoteMessage{from=" + from + ", data=" + data + "}";
    }
}
