package com.telmera.vzcauth.preferences

import android.content.Context
import android.content.SharedPreferences

/**
 * SessionPreferenceProvider kept in a private SharedPreferences file; unset values read as empty
 * strings and not logged in.
 */
class SessionSharedPreferences(context: Context) : SessionPreferenceProvider {

    companion object {
        private const val PREFERENCES_NAME = "vzcauth_session_preferences"
        private const val KEY_SESSION_TOKEN = "sessionToken"
        private const val KEY_USERNAME = "username"
        private const val KEY_PASSWORD = "password"
        private const val KEY_LOGGED_IN = "loggedIn"
    }

    private val preferences: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    override fun clear() {
        preferences.edit().clear().apply()
    }

    override fun getSessionToken(): String = readString(KEY_SESSION_TOKEN)

    override fun setSessionToken(sessionToken: String) = writeString(KEY_SESSION_TOKEN, sessionToken)

    override fun getUsername(): String = readString(KEY_USERNAME)

    override fun setUsername(username: String) = writeString(KEY_USERNAME, username)

    override fun getPassword(): String = readString(KEY_PASSWORD)

    override fun setPassword(password: String) = writeString(KEY_PASSWORD, password)

    override fun getLoggedIn(): Boolean = preferences.getBoolean(KEY_LOGGED_IN, false)

    override fun isLoggedIn(): Boolean = getLoggedIn()

    override fun setLoggedIn(loggedIn: Boolean) {
        preferences.edit().putBoolean(KEY_LOGGED_IN, loggedIn).apply()
    }

    private fun readString(key: String): String = preferences.getString(key, null).orEmpty()

    private fun writeString(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }
}
