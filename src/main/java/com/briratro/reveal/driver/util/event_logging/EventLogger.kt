/*
 * Declares every analytics event the driver app can report, along with the string names those
 * events are sent under. Each interface method stands for one user action or app occurrence.
 * FirebaseEventLogger turns each call into one logged event named by a constant below, with any
 * argument attached as a string parameter. The positive-flow and headless-auth names are built by
 * joining a prefix to a suffix, so changing a prefix renames every event in that group at once.
 */
package com.briratro.reveal.driver.util.event_logging

/**
 * Only six methods carry data: recordRegionMapping, locationPermissionWasDenied,
 * userOpenedStopDetailsToday, highActiveUserDailyStreak, highActiveUserReset and
 * logHeadlessAuthLoginFailed. Every other method reports only that the event happened.
 */
interface EventLogger {


    fun openTodayScreen()

    fun openVehicleScreenFromMenu()

    fun openScorecardsScreenFromMenu()

    fun openSettingsScreen()

    fun openStopsScreenFromMenu()

    fun openStopDetailsScreen()

    fun clickedCallSupport()

    fun openFeedbackScreen()

    fun openStopsScreenFromTile()

    fun openVehicleScreenFromTile()

    fun openScorecardsScreenFromTile()

    fun clickContinueFromNearbyVehicleInLogin()

    fun clickRemoveAssignedVehicle()

    fun clickedOnAssignVehicleFromVehicleScreen()

    fun clickedOnSearchFromVehicleScreen()

    fun clickedOnNearbyFromVehicleScreen()

    fun skipNearbyVehiclesFromLogin()

    fun selectedANearbyVehicle()

    /**
     * The two values travel together as one parameter; for example, region "north" and locale
     * "en_GB" are sent as "north : en_GB".
     */
    fun recordRegionMapping(region: String, locale: String)

    fun successfulLogin()

    fun successfulLogout()

    fun receivedLocKeyMessage()

    fun createdGoToStopsNotification()

    fun readPhonePermissionWasDenied()

    /**
     * The tag records where the denial came from and is attached under PERMISSION_DENIED_FROM_TAG.
     */
    fun locationPermissionWasDenied(tag: String)

    fun logSTSv4ForceLogoutEvent()

    /**
     * The count is sent as text under POSITIVE_FLOW_COUNT, the same key used by the streak and
     * reset events.
     */
    fun userOpenedStopDetailsToday(count: Int)

    fun highActiveUserDailyStreak(streak: Int)

    fun highActiveUserDisplayRateThisApp()

    fun highActiveUserStreakBreak()

    fun highActiveUserReset(dailySessionCount: Int)

    fun logHeadlessAuthOnInvalidEmail()

    fun logHeadlessAuthOnInvalidPassword()

    fun logHeadlessAuthOnInvalidEndpoint()

    fun logHeadlessAuthSuccess()

    fun logHeadlessAuthLoginFailed(loginIssue: String)
}

// Event names

private const val POSITIVE_FLOW = "PositiveFlow_"

/**
 * These constants are used unchanged as event names, so renaming one starts a new event series in
 * the analytics backend.
 */
const val CLICKED_OPEN_TODAY_SCREEN = "clicked_open_today_screen"
const val CLICKED_OPEN_VEHICLE_SCREEN_FROM_MENU = "clicked_open_vehicle_screen_from_menu"
const val CLICKED_OPEN_SCORECARDS_SCREEN_FROM_MENU = "clicked_open_scorecards_screen_from_menu"
const val CLICKED_OPEN_SETTINGS_SCREEN = "clicked_open_settings_screen"
const val CLICKED_OPEN_STOPS_SCREEN_FROM_MENU = "clicked_open_stops_screen_from_menu"
const val CLICKED_OPEN_STOP_DETAILS_SCREEN = "clicked_open_stop_details_screen"
const val CLICKED_OPEN_FEEDBACK_SCREEN = "clicked_open_feedback_screen"
const val CLICKED_OPEN_STOPS_SCREEN_FROM_TILE = "clicked_open_stops_screen_from_tile"
const val CLICKED_OPEN_VEHICLE_SCREEN_FROM_TILE = "clicked_open_vehicle_screen_from_tile"
const val CLICKED_OPEN_SCORECARDS_SCREEN_FROM_TILE = "clicked_open_scorecards_screen_from_tile"
const val CLICKED_CALL_SUPPORT = "clicked_call_support"
const val SUCCESSFUL_LOGOUT = "successful_logout"
const val SKIP_NEARBY_VEHICLES_FROM_LOGIN = "skip_nearby_vehicles_from_login"
const val CONTINUE_NEARBY_VEHICLE_FROM_LOGIN = "continue_nearby_vehicle_from_login"
const val SELECT_NEARBY_VEHICLE_FROM_LOGIN = "select_nearby_vehicle_from_login"
const val REGION_MAPPING = "region_mapping"
/**
 * This is a parameter key for the region/locale pair, not an event name.
 */
const val REGION_MAPPING_PAIR = "region_mapping_pair"

const val CLICK_UNASSIGN_VEHICLE_FROM_VEHICLE_SCR = "click_unassign_vehicle_from_vehicle_scr"
const val CLICK_ASSIGN_VEHICLE_FROM_VEHICLE_SCR = "click_assign_vehicle_from_vehicle_scr"
const val CLICK_SEARCH_VEHICLE_FROM_VEHICLE_SCR = "click_search_from_vehicle_scr"
const val CLICK_NEARBY_VEHICLE_FROM_VEHICLE_SCR = "click_nearby_from_vehicle_scr"

const val RECEIVED_LOC_KEY_PUSH_NOTIFICATION = "loc_key_push_notification_received"
const val CREATED_GO_TO_STOPS_NOTIFICATION = "go_to_stops_notification_created"

const val READ_PHONE_PERMISSION_DENIED = "read_phone_permission_denied"
const val LOCATION_PERMISSION_DENIED = "location_permission_denied"
/**
 * This is a parameter key holding the caller's tag, not an event name.
 */
const val PERMISSION_DENIED_FROM_TAG = "permission_denied_from"

const val STSV4_FORCE_LOGOUT = "STSv4_ForceLogout"

/**
 * This resolves to "PositiveFlow_OpenStopDetails_Daily". Because the prefix is private, code
 * outside this file sees only the composed names.
 */
const val POSITIVE_FLOW_OPEN_STOPS_DETAILS_DAILY = POSITIVE_FLOW + "OpenStopDetails_Daily"
/**
 * This is a parameter key shared by three positive-flow events.
 */
const val POSITIVE_FLOW_COUNT = "Count"

const val POSITIVE_FLOW_HIGH_ACTIVE_USER_DAILY_STREAK = POSITIVE_FLOW + "HighActiveUser_DailyStreak"
const val POSITIVE_FLOW_HIGH_ACTIVE_USER_RATE_VISIBLE = POSITIVE_FLOW + "HighActiveUser_Rate_Visible"
const val POSITIVE_FLOW_HIGH_ACTIVE_USER_STREAK_BREAK = POSITIVE_FLOW + "HighActiveUser_StreakBreak"
const val POSITIVE_FLOW_HIGH_ACTIVE_USER_RESET = POSITIVE_FLOW + "HighActiveUser_Reset"

/**
 * Unlike POSITIVE_FLOW, this prefix is public; joined with "success", for example, it gives
 * "HeadlessAuth_success".
 */
const val HEADLESS_AUTH = "HeadlessAuth_"
const val HEADLESS_AUTH_SUCCESS = HEADLESS_AUTH + "success"
const val HEADLESS_AUTH_FAILED_ON_INVALID_EMAIL = HEADLESS_AUTH + "onInvalidEmail"
const val HEADLESS_AUTH_FAILED_ON_INVALID_PASSWORD = HEADLESS_AUTH + "onInvalidPassword"
const val HEADLESS_AUTH_FAILED_ON_INVALID_ENDPOINT = HEADLESS_AUTH + "onInvalidEndpoint"
/**
 * FirebaseEventLogger uses this string both as the event name and as the key of its single
 * parameter.
 */
const val HEADLESS_AUTH_FAILED_ON_LOGIN_ERROR = HEADLESS_AUTH + "onLoginError"
const val HEADLESS_AUTH_LOGIN_ISSUE = "Login Issue"
