package com.briratro.reveal.driver.util;

import com.briratro.reveal.driver.data.local.Region;
import com.briratro.reveal.driver.preferences.AppPreferences;
import com.briratro.reveal.driver.preferences.PersistentPrefs;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * General date and time utility functions
 */
public class DateUtils {
    /**
     * The North American patterns below also serve as fallbacks when no driver region is stored.
     */
    public static final String DATE_FORMATTER_NORTH_AMERICA_STRING = "MM/dd/yyyy";

    public static final String DATE_FORMATTER_EUROPE_OCEANIC_STRING = "dd/MM/yyyy";

    public static final String DATE_ONLY_FORMATTER_NORTH_AMERICA_STRING = "MM/dd";

    public static final String DATE_ONLY_FORMATTER_EUROPE_OCEANIC_STRING = "dd/MM";

    public static final String TIME_FORMATTER_NORTH_AMERICA_OCEANIC_STRING = "h:mm a";

    public static final String TIME_FORMATTER_EUROPE_STRING = "HH:mm";

    // ISO 8601 with milliseconds and zone offset
    private static final DateTimeFormatter DATE_TIME_FORMATTER_ISO_8601 = DateTimeFormat
            .forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");

    /**
     * This has the same layout as the ISO 8601 formatter but without milliseconds.
     * getDateTimeFromStringWithoutMillis uses it for timestamps that have no fraction.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormat
            .forPattern("yyyy-MM-dd'T'HH:mm:ssZZ");

    // An override for the mapping of pm -> PM and am -> AM to capitalize the dates
    private static final HashMap<String, String> timeDictionary = new HashMap<String, String>() {
        {
            // Keys are the spellings of the day-period marker that a locale may print. No key is a
            // substring of another, so the map's unordered iteration always gives the same result.
            put("a.m.", "AM");
            put("A.M.", "AM");
            put("am", "AM");
            put("p.m.", "PM");
            put("P.M.", "PM");
            put("pm", "PM");
        }
    };

    /**
     * Get a formatted string of the current time in UTC
     *
     * @return formatted utc timestamp
     */
    public static String getFormattedTimestamp() {
        // The formatter is forced to UTC, so the printed offset is zero whatever the device's
        // default zone is.
        return getCurrentDateTimeUtc().toString(DATE_TIME_FORMATTER_ISO_8601.withZoneUTC());
    }

    /**
     * Generates a date time string
     *
     * @param dateTime
     * @return Formatted date time string
     */
    public static String getStringFromDateTime(DateTime dateTime) {
        // There is no zone override here, so the printed offset is that of the given DateTime's
        // own zone.
        return dateTime.toString(
                DATE_TIME_FORMATTER_ISO_8601);
    }

    /**
     * @return current date time value in UTC
     */
    public static DateTime getCurrentDateTimeUtc() {
        return new DateTime(DateTimeZone.UTC);
    }

    /**
     * Generates a date time object from an ISO 8601 date time string with milliseconds
     */
    public static DateTime getDateTimeFromStringWithMillis(String dateTimeString) {
        // Input must have the form yyyy-MM-dd'T'HH:mm:ss.SSS followed by an offset such as +01:00.
        // Joda throws IllegalArgumentException otherwise. The offset fixes the instant, but the
        // result is expressed in the default zone.
        return new DateTime(DATE_TIME_FORMATTER_ISO_8601.parseDateTime(dateTimeString));
    }

    /**
     * Generates a date time object from a date time string
     *
     * @param dateTimeString
     * @return Parsed date time object
     */
    public static DateTime getDateTimeFromStringWithoutMillis(String dateTimeString) {
        // This is the counterpart for strings that have seconds but no fraction. A string that
        // carries milliseconds does not match and throws.
        return new DateTime(DATE_TIME_FORMATTER.parseDateTime(dateTimeString));
    }

    /**
     * Formats a time of day to string with given pattern
     *
     * @param dateTime
     * @param patternString
     * @return formatted time string
     */
    public static String formatTime(DateTime dateTime, String patternString) {
        String timeStr = null;
        // Precedence is a non-empty explicit pattern, then the stored driver region's time format,
        // then h:mm a. A null pattern and an empty pattern are treated alike.
        if (patternString != null && !patternString.equals("")) {
            timeStr = dateTime.toString(patternString);
        } else {
            Region region = PersistentPrefs.get().getDriverRegion(
                    AppPreferences
                            .get()
                            .getAuthenticatedDriver()
            );
            if (region != null) {
                timeStr = dateTime.toString(DateTimeFormat.forPattern(region.getTimeFormatString()));
            }
        }
        // Finally, if region is not set, set default as [a] AM/PM [time]
        if (timeStr == null) {
            timeStr = dateTime.toString(DateTimeFormat.forPattern(TIME_FORMATTER_NORTH_AMERICA_OCEANIC_STRING));
        }
        // Capitalize am/pm variants
        for (Map.Entry<String, String> entry : timeDictionary.entrySet()) {
            // Lowercase or dotted day-period markers are normalised, so 3:05 p.m. becomes 3:05 PM.
            if (timeStr.contains(entry.getKey())) {
                timeStr = timeStr.replace(entry.getKey(), entry.getValue());
            }
        }

        return timeStr;
    }

    /**
     * @return Local timezone from DateTimeZone
     */
    public static DateTimeZone getLocalTimeZone() {
        return DateTimeZone.forTimeZone(TimeZone.getDefault());
    }

    /**
     * @return Local DateTime
     */
    public static DateTime getLocalDateTime() {
        // The device default zone is read at each call, so a zone change is picked up on the next
        // call.
        return DateTime.now(getLocalTimeZone());
    }

    /**
     * @return UTC DateTime
     */
    public static DateTime getUTCDateTime() {
        return DateTime.now(DateTimeZone.UTC);
    }

    /**
     * @return the local time 48 hours ago
     */
    public static DateTime getLocalPastDateTime48Hours() {
        // This is exactly 48 elapsed hours. Across a daylight-saving change the wall-clock hour
        // differs from now, unlike minusDays(2).
        return getLocalDateTime().minusHours(48);
    }

    /**
     * @return the UTC time 48 hours ago
     */
    public static DateTime getPastDateTime48HoursUtc() {
        return getCurrentDateTimeUtc().minusHours(48);
    }

    /**
     * @return yesterday's DateTime
     */
    public static DateTime getLocalDateTimeYesterday() {
        // This steps back one calendar day at the same wall-clock time. Across a daylight-saving
        // change that is 23 or 25 elapsed hours.
        return getLocalDateTime().minusDays(1);
    }

    /**
     * @return tomorrow's DateTime
     */
    public static DateTime getLocalDateTimeTomorrow() {
        return getLocalDateTime().plusDays(1);
    }

    /**
     * Formats a date into a string with given pattern
     *
     * @param dateTime
     * @param patternString
     * @return formatted date string
     */
    public static String formatDate(DateTime dateTime, String patternString) {
        String dateStr = null;
        // The precedence matches formatTime, with MM/dd/yyyy as the fallback. No am/pm
        // normalisation is applied to dates.
        if (patternString != null && !patternString.equals("")) {
            dateStr = dateTime.toString(patternString);
        } else {
            Region region = PersistentPrefs.get().getDriverRegion(
                    AppPreferences
                            .get()
                            .getAuthenticatedDriver()
            );
            if (region != null) {
                dateStr = dateTime.toString(DateTimeFormat.forPattern(region.getDateFormatString()));
            } else {
                dateStr = dateTime
                        .toString(DateTimeFormat.forPattern(DateUtils.DATE_FORMATTER_NORTH_AMERICA_STRING));
            }
        }
        return dateStr;
    }

    /**
     * Formats a scorecard date into a formatter with given pattern
     *
     * @param patternString
     *
     * @return date formatter
     */
    public static DateTimeFormatter getFormatterForScorecardDate(String patternString) {
        DateTimeFormatter dateFormatter = null;
        // This returns a formatter rather than a string, and falls back to month-first MM/dd when
        // no region is stored.
        if (patternString != null && !patternString.equals("")) {
            dateFormatter = DateTimeFormat.forPattern(patternString);
        } else {
            Region region = PersistentPrefs.get().getDriverRegion(
                    AppPreferences
                            .get()
                            .getAuthenticatedDriver()
            );
            if (region != null) {
                dateFormatter = DateTimeFormat.forPattern(region.getDateOnlyFormatString());
            } else {
                dateFormatter = DateTimeFormat
                        .forPattern(DateUtils.DATE_ONLY_FORMATTER_NORTH_AMERICA_STRING);
            }
        }
        return dateFormatter;
    }

    /**
     * @param dateTime
     * @return a new DateTime, initialized to the given time a noon (12pm)
     */
    public static DateTime setTimeAtNoon(DateTime dateTime) {
        // The input's date and zone are kept; only the time of day changes.
        return dateTime.withTime(12, 0, 0, 0);
    }
}
