// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (Firebase Crashlytics, whose
// real client reports to Google's servers for the app's own Firebase project, which is not here):
// logs the user id it is given (android.util.Log) and keeps it for reading back.
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static FirebaseCrashlytics instance;

    private volatile String userId;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void setUserId(String identifier) {
        userId = identifier;
        Log.i(TAG, "user id " + identifier);
    }

    /** The last user id set, or null. */
    public String getUserId() {
        return userId;
    }
}
