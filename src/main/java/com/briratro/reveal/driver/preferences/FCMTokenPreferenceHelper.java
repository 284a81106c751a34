/*
 * Stores the FCM token and the version code it was registered under in a private preferences file
 * of its own, separate from the default file that AppPreferences.logout() clears. Both writes use
 * apply().
 */
package com.briratro.reveal.driver.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/***
 * Encapsulate access to the shared preferences related to the FCM token.
 */
public class FCMTokenPreferenceHelper {

    private static final String FCM_PREFERENCES_NAME = "FCMPreferencesName";
    private static final String FCM_TOKEN_CODE = "FCMTokenPreferenceHelper.FCM_TOKEN_CODE";
    private static final String VERSION_CODE = "FCMTokenPreferenceHelper.VERSION_CODE";

    private final SharedPreferences sharedPreferences;

    private FCMTokenPreferenceHelper(final Context context) {
        sharedPreferences = context.getSharedPreferences(FCM_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static FCMTokenPreferenceHelper get(final Context context) {
        // No caching: every call builds a new helper over the same named file.
        return new FCMTokenPreferenceHelper(context);
    }

    public String getFCMToken() {
        // Null when no token is stored; getRegisteredVersionCode returns 0 in the same case.
        return sharedPreferences.getString(FCM_TOKEN_CODE, null);
    }

    public void setFCMToken(final String fcmToken) {
        final SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(FCM_TOKEN_CODE, fcmToken);
        edit.apply();
    }

    public int getRegisteredVersionCode() {
        return sharedPreferences.getInt(VERSION_CODE, 0);
    }

    public void setRegisteredVersionCode(final int versionCode) {
        final SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(VERSION_CODE, versionCode);
        edit.apply();
    }

}
