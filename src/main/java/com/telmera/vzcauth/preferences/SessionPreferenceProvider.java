package com.telmera.vzcauth.preferences;

/**
 * The signed-in session: credentials, token and logged-in flag. Declared in Java so Kotlin callers
 * can use both the property form (isLoggedIn = true, username = ...) and getX()/setX() calls.
 */
public interface SessionPreferenceProvider {

    /**
     * Removes the whole session (token, credentials, logged-in flag).
     */
    void clear();

    /**
     * Empty when there is no session.
     */
    String getSessionToken();

    void setSessionToken(String sessionToken);

    String getUsername();

    void setUsername(String username);

    String getPassword();

    void setPassword(String password);

    boolean getLoggedIn();

    /**
     * Same value as getLoggedIn(); gives Kotlin callers the isLoggedIn property.
     */
    boolean isLoggedIn();

    void setLoggedIn(boolean loggedIn);
}
