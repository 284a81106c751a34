package com.briratro.reveal.driver.util.app_rating

import com.briratro.reveal.driver.preferences.AppPreferences
import com.briratro.reveal.driver.util.event_logging.FirebaseEventLogger
import org.joda.time.DateTime
import org.joda.time.LocalDate

/**
 * State lives in AppPreferences as epoch millis, where 0 means never set.
 */
object UserActivityHelper {

    private const val TIMESTAMP_DEFAULT_VALUE = 0L
    private const val MAX_DAILY_SESSION_VALUE = 5

    fun userOpenedStopDetailsScreen() {
        // The first open ever records a timestamp and counts it.
        if (AppPreferences.get().lastOpenStopDetailsDateTime == TIMESTAMP_DEFAULT_VALUE) {
            AppPreferences.get().logLastOpenStopDetailsDateTime(DateTime().toInstant().millis)
            AppPreferences.get().incrementOpenStopDetailsDailyCount()
        } else {
            // The timestamp changes only on the first open of a day, so later opens compare
            // against that day.
            if (!dayIsToday(DateTime(AppPreferences.get().lastOpenStopDetailsDateTime))) {
                //reset count and log there
                AppPreferences.get().logLastOpenStopDetailsDateTime(DateTime().toInstant().millis)
                AppPreferences.get().resetOpenStopDetailsDailyCount()
            } else if (dayIsToday(DateTime(AppPreferences.get().lastOpenStopDetailsDateTime))) {
                // increment daily count
                AppPreferences.get().incrementOpenStopDetailsDailyCount()
            }
        }

        // log firebase
        when (AppPreferences.get().openStopDetailsDailyCount) {
            // Events fire only when the count equals exactly 10, 20 or 30.
            10 -> FirebaseEventLogger.userOpenedStopDetailsToday(10)
            20 -> FirebaseEventLogger.userOpenedStopDetailsToday(20)
            30 -> FirebaseEventLogger.userOpenedStopDetailsToday(30)
        }
    }

    fun appWasStarted() {
        val lastSessionDateTime: DateTime
        val displayRateThisAppDateTime: DateTime

        // store the last session as a datetime
        // on app start check whether the last session was on a previous day

        // if 1) its the app's very first ever session, log it
        //    2) the most recent session is the previous day, increment the count then log it
        //        a. if the count is equal to 5
        //        b. log firebase event

        if (AppPreferences.get().lastSessionDateTime !=  0L) {
            lastSessionDateTime = DateTime(AppPreferences.get().lastSessionDateTime)
            // An unset display date becomes the epoch, and the 60-day branch treats that as "not
            // set".
            displayRateThisAppDateTime = DateTime(AppPreferences.get().rateThisAppDisplayDate)
        } else {
            // The first session ever starts the streak at 1 and skips the checks below.
            AppPreferences.get().logLastSessionDateTime(DateTime().toInstant().millis)
            AppPreferences.get().incrementDailySessionCount()
            FirebaseEventLogger.highActiveUserDailyStreak(1)

            return
        }

            // A session earlier today matches no branch below, so repeat launches on the same day
            // change nothing.
            if (dayIsYesterday(lastSessionDateTime)) {
                // if 5 days are reached
                // -> log firebase analytics, flag rate this app for display
                if (AppPreferences.get().dailySessionCount == MAX_DAILY_SESSION_VALUE) {
                    // The date and event are recorded only on first reaching 5. Later calls leave
                    // the count and last session time as they are, so the 60-day window counts
                    // from that first date.
                    if (!AppPreferences.get().shouldDisplayRateThisApp) {
                        AppPreferences.get().logDisplayRateThisAppDate(DateTime().toInstant().millis)
                        FirebaseEventLogger.highActiveUserDisplayRateThisApp()
                    }
                    AppPreferences.get().shouldDisplayRateThisApp = true
                } else {
                    // ok it's below 5, let's just increase the daily session count
                    // also let's log in the most recent session date
                    AppPreferences.get().incrementDailySessionCount()
                    AppPreferences.get().logLastSessionDateTime(DateTime().toInstant().millis)
                    FirebaseEventLogger.highActiveUserDailyStreak(AppPreferences.get().dailySessionCount)
                }
            } else if (dayIsTheDayBeforeYesterday(lastSessionDateTime) &&
                    !AppPreferences.get().shouldDisplayRateThisApp) {
                // The streak broke before the prompt was flagged, so everything resets.
                FirebaseEventLogger.highActiveUserStreakBreak()
                FirebaseEventLogger.highActiveUserReset(AppPreferences.get().dailySessionCount)

                // reset all completely
                AppPreferences.get().resetDailySessionCount()
                // Zero here keeps the 60-day branch from firing until the prompt is flagged again.
                AppPreferences.get().logDisplayRateThisAppDate(TIMESTAMP_DEFAULT_VALUE)
                AppPreferences.get().logLastSessionDateTime(DateTime().toInstant().millis)
                AppPreferences.get().shouldDisplayRateThisApp = false
            } else if (displayRateThisAppDateTime != DateTime(TIMESTAMP_DEFAULT_VALUE) &&
                    dayIsSixtyDaysOrMoreInThePast(displayRateThisAppDateTime)) {
                // if [RateThisAppDate] > 60 days ago
                // it's been a long time, reset everything
                FirebaseEventLogger.highActiveUserStreakBreak()
                // Once flagged, the streak branches stop resetting, so only this branch restarts
                // the cycle.
                FirebaseEventLogger.highActiveUserReset(AppPreferences.get().dailySessionCount)

                // reset all completely
                AppPreferences.get().resetDailySessionCount()
                AppPreferences.get().logDisplayRateThisAppDate(TIMESTAMP_DEFAULT_VALUE)
                AppPreferences.get().logLastSessionDateTime(DateTime().toInstant().millis)
                AppPreferences.get().shouldDisplayRateThisApp = false
            }
        }

    /**
     * This compares the day's start with this moment yesterday, so it is true for yesterday and
     * every earlier day. appWasStarted checks dayIsYesterday first.
     */
    private fun dayIsTheDayBeforeYesterday(day: DateTime): Boolean {
        val dayBeforeYesterday = DateTime()
                .minusDays(1)
        val ds = day.withTimeAtStartOfDay()
        return ds.isBefore(dayBeforeYesterday)
    }

    private fun dayIsYesterday(day: DateTime): Boolean {
        val yesterday = DateTime()
                .withTimeAtStartOfDay()
                .minusDays(1)
        val ds = day.withTimeAtStartOfDay()
        return ds.isEqual(yesterday)
    }

    /**
     * The check is strictly before the start of the day 60 days ago, so a date exactly 60 days
     * back returns false.
     */
    private fun dayIsSixtyDaysOrMoreInThePast(day: DateTime): Boolean {
        val sixtyDayInPast = DateTime()
                .withTimeAtStartOfDay()
                .minusDays(60)
        val ds = day.withTimeAtStartOfDay()
        return ds.isBefore(sixtyDayInPast)
    }

    /**
     * Compares calendar dates in the default time zone.
     */
    private fun dayIsToday(day: DateTime): Boolean {
        val today = LocalDate()
        val ds = day.toLocalDate()
        return ds == today
    }

}
