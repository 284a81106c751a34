// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics, whose real
// client reports to Google's servers for the app's own Firebase project, which is not here): logs
// each event it is given (android.util.Log) and keeps them in order for reading back.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private final List<Pair<String, Bundle>> events = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Bundle copy = params != null ? new Bundle(params) : new Bundle();
        Log.i(TAG, "event " + name + " " + copy);
        synchronized (events) {
            events.add(Pair.create(name, copy));
        }
    }

    /** The events logged so far, oldest first: name and parameters. */
    public List<Pair<String, Bundle>> getLoggedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
