/*
 * Formats a value as a time of day. The value is rounded with Utils.Time.roundToMinutes, and the
 * result is treated as seconds after midnight. That time is printed with the Joda pattern given to
 * the constructor. A rounded value of zero prints "--" instead of a time.
 */
package com.briratro.reveal.driver.ui.scorecard.leaderboard_graph.factory.formatting;

import com.briratro.reveal.driver.util.Utils;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.util.Locale;

import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;

public class TimeFormat extends DecimalFormat {

    private final String timeFormat;

    public TimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }

    @Override
    public StringBuffer format(double doubleValue, StringBuffer stringBuffer, FieldPosition fieldPosition) {
        // The fraction is dropped before rounding. If the rounded result is zero, "--" is appended
        // and no time is formatted.
        int roundToMinutes = Utils.Time.roundToMinutes((int) doubleValue);

        if (roundToMinutes == 0) {
            return stringBuffer.append("--");
        }

        return stringBuffer.append(formatTimeFromSeconds(roundToMinutes));
    }

    @Override
    public StringBuffer format(long longValue, StringBuffer stringBuffer, FieldPosition fieldPosition) {
        int roundToMinutes = Utils.Time.roundToMinutes((int) longValue);

        if (roundToMinutes == 0) {
            return stringBuffer.append("--");
        }
        return stringBuffer.append(formatTimeFromSeconds(roundToMinutes));
    }

    private String formatTimeFromSeconds(int timeInSeconds) {
        // Joda LocalTime arithmetic wraps at 24 hours, so 90000 seconds prints as 01:00 on the
        // next cycle.
        LocalTime localTime = LocalTime.MIDNIGHT.plusSeconds(timeInSeconds);
        // The pattern is parsed again on every call. Locale.US fixes locale-dependent text such as
        // AM/PM markers.
        return DateTimeFormat.forPattern(this.timeFormat)
                .withLocale(Locale.US)
                .print(localTime);
    }
}
