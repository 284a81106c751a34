// Stand-in for com.telmera.mavi.storage.MaviDataStore of the maker's Mavi version library (not served);
// written from its callers: keeps the last version-service answer and whether its message was shown,
// in SharedPreferences.
package com.telmera.mavi.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.telmera.mavi.network.MaviResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class MaviDataStore {

    private static final String PREFS_NAME = "mavi_data_store";
    private static final String KEY_RESPONSE = "last_response";
    private static final String KEY_MESSAGE_SHOWN = "message_shown";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The last stored answer. Before any answer has arrived this is a response with status 0, which
     * the callers' status switches leave alone.
     */
    public static MaviResponse getVersionInfo(Context context) {
        String stored = prefs(context).getString(KEY_RESPONSE, null);
        if (stored != null) {
            try {
                return MaviResponse.fromJson(new JSONObject(stored));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new MaviResponse(MaviResponse.STATUS_NONE, "", "", "", "");
    }

    /** Stores a new answer; an answer that differs from the stored one is marked as not shown yet. */
    public static void setVersionInfo(MaviResponse response, Context context) {
        String json = response.toJson().toString();
        SharedPreferences preferences = prefs(context);
        SharedPreferences.Editor editor = preferences.edit().putString(KEY_RESPONSE, json);
        if (!json.equals(preferences.getString(KEY_RESPONSE, null))) {
            editor.putBoolean(KEY_MESSAGE_SHOWN, false);
        }
        editor.apply();
    }

    /** Marks the message as shown when the given response is the stored one. */
    public static void setMaviMessageShown(MaviResponse response, Context context) {
        if (response != null && response.toJson().toString().equals(prefs(context).getString(KEY_RESPONSE, null))) {
            prefs(context).edit().putBoolean(KEY_MESSAGE_SHOWN, true).apply();
        }
    }

    public static boolean isMaviMessageShown(Context context) {
        return prefs(context).getBoolean(KEY_MESSAGE_SHOWN, false);
    }
}
