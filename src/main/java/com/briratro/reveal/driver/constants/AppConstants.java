/*
 * Holds app-wide constants: the terms and push-notification version numbers, broadcast intents for
 * app-wide events, an API key, a device-type identifier, and the server base addresses for each
 * region and environment.
 */
package com.briratro.reveal.driver.constants;

import android.content.Intent;

public abstract class AppConstants {

    /**
     * Not final, so this value can be changed at run time, unlike the final constants further
     * down.
     */
    public static int TERMS_VERSION = 1;

    public static int PUSH_NOTIFICATION_VERSION = 2;

    /**
     * Fields of an interface are static and final, so each Intent is one shared object, and extras
     * added by one caller stay on it for all others.
     */
    public interface Broadcasts {

        Intent ACTION_UPGRADE_REQUIRED = new Intent("com.briratro.reveal.driver.ACTION_UPGRADE_REQUIRED");

        Intent ACTION_FORCE_LOGOUT_REQUIRED = new Intent("com.briratro.reveal.driver.ACTION_FORCE_LOGOUT_REQUIRED");

        Intent ACTION_ACCOUNT_LOCKED_FORCE_LOGOUT_REQUIRED = new Intent("com.briratro.reveal.driver.ACTION_ACCOUNT_LOCKED_FORCE_LOGOUT_REQUIRED");

        Intent ACTION_NETWORK_CONNECTION_CHANGE = new Intent("com.briratro.reveal.driver.ACTION_NETWORK_CONNECTION_CHANGE");
    }

    public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
    public static final int ANDROID_DEVICE_IDENTIFIER = 3;

    public static final String SERVER_BASE_US_URL_STAGE = "http://da.stage.us.example/";
    public static final String SERVER_BASE_US_URL_TEST = "http://da.test.us.development.example:6556/";

    public static final String SERVER_BASE_EU_URL_TEST = "http://da.test.eu.development.example:6556/";

    public static final String SERVER_BASE_DEV_URL_TEST = "http://da.dev.development.example:6556/";

    public static final String SERVER_SECURITY_US_URL_LIVE = "https://da.us.example/";
    public static final String SERVER_SECURITY_EU_URL_LIVE = "https://da.eu.example/";
}
