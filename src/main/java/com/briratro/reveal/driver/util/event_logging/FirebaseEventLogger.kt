/*
 * Sends each EventLogger event to Firebase Analytics through one FirebaseAnalytics instance stored
 * in a file-level lateinit property. The object's init block fills that property from the
 * application context the first time FirebaseEventLogger is accessed, so the DriverApp instance
 * must already exist by then. Every method builds a fresh Bundle, adds at most one string
 * parameter, and makes a single logEvent call with a constant name from EventLogger.kt. Integer
 * arguments are turned into text before they are attached.
 */
package com.briratro.reveal.driver.util.event_logging

import android.os.Bundle

import com.briratro.reveal.driver.DriverApp
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Only FirebaseEventLogger's init block writes this value. Any read before that block has run
 * throws UninitializedPropertyAccessException.
 */
private lateinit var firebaseAnalytics: FirebaseAnalytics

/**
 * As a Kotlin object, this is a single instance created on first use, so the init block below runs
 * once before any override can execute.
 */
object FirebaseEventLogger : EventLogger {

    /**
     * This uses the application context rather than an activity context, so the analytics instance
     * is not tied to any one screen.
     */
    init {
        firebaseAnalytics = FirebaseAnalytics.getInstance(DriverApp.getInstance().applicationContext)
    }

    override fun openTodayScreen() {
        firebaseAnalytics.logEvent(CLICKED_OPEN_TODAY_SCREEN, Bundle())
    }

    override fun openVehicleScreenFromMenu() {
        firebaseAnalytics.logEvent(CLICKED_OPEN_VEHICLE_SCREEN_FROM_MENU, Bundle())
    }

    override fun openScorecardsScreenFromMenu() {
        firebaseAnalytics.logEvent(CLICKED_OPEN_SCORECARDS_SCREEN_FROM_MENU, Bundle())
    }

    override fun openSettingsScreen() {
        firebaseAnalytics.logEvent(CLICKED_OPEN_SETTINGS_SCREEN, Bundle())
    }

    override fun openStopsScreenFromMenu() {
        firebaseAnalytics.logEvent(CLICKED_OPEN_STOPS_SCREEN_FROM_MENU, Bundle())
    }

    override fun openStopDetailsScreen() {
        firebaseAnalytics.logEvent(CLICKED_OPEN_STOP_DETAILS_SCREEN, Bundle())
    }

    override fun openFeedbackScreen() {
        firebaseAnalytics.logEvent(CLICKED_OPEN_FEEDBACK_SCREEN, Bundle())
    }

    override fun clickedCallSupport() {
        firebaseAnalytics.logEvent(CLICKED_CALL_SUPPORT, Bundle())
    }

    override fun openStopsScreenFromTile() {
        firebaseAnalytics.logEvent(CLICKED_OPEN_STOPS_SCREEN_FROM_TILE, Bundle())
    }

    override fun openVehicleScreenFromTile() {
        firebaseAnalytics.logEvent(CLICKED_OPEN_VEHICLE_SCREEN_FROM_TILE, Bundle())
    }

    override fun openScorecardsScreenFromTile() {
        firebaseAnalytics.logEvent(CLICKED_OPEN_SCORECARDS_SCREEN_FROM_TILE, Bundle())
    }

    override fun skipNearbyVehiclesFromLogin() {
        firebaseAnalytics.logEvent(SKIP_NEARBY_VEHICLES_FROM_LOGIN, Bundle())
    }

    override fun clickContinueFromNearbyVehicleInLogin() {
        firebaseAnalytics.logEvent(CONTINUE_NEARBY_VEHICLE_FROM_LOGIN, Bundle())
    }

    override fun selectedANearbyVehicle() {
        firebaseAnalytics.logEvent(SELECT_NEARBY_VEHICLE_FROM_LOGIN, Bundle())
    }

    override fun recordRegionMapping(region: String, locale: String) {
        // let hands the new Bundle in as it. The region and locale are joined with " : " into a
        // single value rather than stored as two keys.
        Bundle().let {
            it.putString(REGION_MAPPING_PAIR, "$region : $locale")
            firebaseAnalytics.logEvent(REGION_MAPPING, it)
        }
    }

    override fun successfulLogin() {
        firebaseAnalytics.logEvent(HEADLESS_AUTH_SUCCESS, Bundle())
    }

    override fun successfulLogout() {
        firebaseAnalytics.logEvent(SUCCESSFUL_LOGOUT, Bundle())
    }

    override fun receivedLocKeyMessage() {
        firebaseAnalytics.logEvent(RECEIVED_LOC_KEY_PUSH_NOTIFICATION, Bundle())
    }

    override fun createdGoToStopsNotification() {
        firebaseAnalytics.logEvent(CREATED_GO_TO_STOPS_NOTIFICATION, Bundle())
    }

    override fun readPhonePermissionWasDenied() {
        firebaseAnalytics.logEvent(READ_PHONE_PERMISSION_DENIED, Bundle())
    }

    /**
     * A new Bundle per call means no parameter from an earlier event can carry over into this one.
     */
    override fun locationPermissionWasDenied(tag: String) {
        Bundle().let {
            it.putString(PERMISSION_DENIED_FROM_TAG, tag)
            firebaseAnalytics.logEvent(LOCATION_PERMISSION_DENIED, it)
        }
    }

    override fun logSTSv4ForceLogoutEvent() {
        firebaseAnalytics.logEvent(STSV4_FORCE_LOGOUT, Bundle())
    }

    /**
     * The string template stores the number as text, so a count of 3 is sent as "3" rather than as
     * a numeric parameter.
     */
    override fun userOpenedStopDetailsToday(count: Int) {
        Bundle().let {
            it.putString(POSITIVE_FLOW_COUNT, "$count")
            firebaseAnalytics.logEvent(POSITIVE_FLOW_OPEN_STOPS_DETAILS_DAILY, it)
        }
    }

    /**
     * The streak is sent as text under the same Count key, for example 7 becomes "7".
     */
    override fun highActiveUserDailyStreak(streak: Int) {
        Bundle().let {
            it.putString(POSITIVE_FLOW_COUNT, "$streak")
            firebaseAnalytics.logEvent(POSITIVE_FLOW_HIGH_ACTIVE_USER_DAILY_STREAK, it)
        }
    }

    override fun highActiveUserDisplayRateThisApp() {
        firebaseAnalytics.logEvent(POSITIVE_FLOW_HIGH_ACTIVE_USER_RATE_VISIBLE, Bundle())
    }

    override fun highActiveUserStreakBreak() {
        firebaseAnalytics.logEvent(POSITIVE_FLOW_HIGH_ACTIVE_USER_STREAK_BREAK, Bundle())
    }

    /**
     * dailySessionCount is attached as text under Count, like the other positive-flow counters.
     */
    override fun highActiveUserReset(dailySessionCount: Int) {
        Bundle().let {
            it.putString(POSITIVE_FLOW_COUNT, "$dailySessionCount")
            firebaseAnalytics.logEvent(POSITIVE_FLOW_HIGH_ACTIVE_USER_RESET, it)
        }
    }

    /**
     * The method name says remove, but the event is recorded under the unassign name.
     */
    override fun clickRemoveAssignedVehicle() {
        firebaseAnalytics.logEvent(CLICK_UNASSIGN_VEHICLE_FROM_VEHICLE_SCR, Bundle())
    }

    override fun clickedOnAssignVehicleFromVehicleScreen() {
        firebaseAnalytics.logEvent(CLICK_ASSIGN_VEHICLE_FROM_VEHICLE_SCR, Bundle())
    }

    override fun clickedOnNearbyFromVehicleScreen() {
        firebaseAnalytics.logEvent(CLICK_NEARBY_VEHICLE_FROM_VEHICLE_SCR, Bundle())
    }

    override fun clickedOnSearchFromVehicleScreen() {
        firebaseAnalytics.logEvent(CLICK_SEARCH_VEHICLE_FROM_VEHICLE_SCR, Bundle())
    }

    override fun logHeadlessAuthOnInvalidEmail() {
        firebaseAnalytics.logEvent(HEADLESS_AUTH_FAILED_ON_INVALID_EMAIL, Bundle())
    }

    override fun logHeadlessAuthOnInvalidPassword() {
        firebaseAnalytics.logEvent(HEADLESS_AUTH_FAILED_ON_INVALID_PASSWORD, Bundle())

    }

    override fun logHeadlessAuthOnInvalidEndpoint() {
        firebaseAnalytics.logEvent(HEADLESS_AUTH_FAILED_ON_INVALID_ENDPOINT, Bundle())
    }

    override fun logHeadlessAuthSuccess() {
        firebaseAnalytics.logEvent(HEADLESS_AUTH_SUCCESS, Bundle())

    }

    /**
     * The failure reason is stored under a key equal to the event name itself. Any string the
     * caller passes, including an empty one, is attached unchanged.
     */
    override fun logHeadlessAuthLoginFailed(loginIssue: String) {
        Bundle().let {
            it.putString(HEADLESS_AUTH_FAILED_ON_LOGIN_ERROR, loginIssue)
            firebaseAnalytics.logEvent(HEADLESS_AUTH_FAILED_ON_LOGIN_ERROR, it)
        }
    }
}
