package com.briratro.reveal.driver.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.data.db.model.types.DistanceUnit;
import com.briratro.reveal.driver.data.db.model.types.SpeedUnit;

import java.math.BigInteger;

import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class Utils {

    /**
     * Convert the byte array to HEX string.
     *
     * @param buffer the buffer.
     * @return the HEX string.
     */
    public static String convertToHex(byte[] buffer) {
        StringBuffer result = new StringBuffer();

        for (int i = 0; i < buffer.length; i++) {
            // The unsigned shift plus mask takes the correct high nibble even for negative bytes.
            // For example, (byte)0xAB gives 0xA, then the low nibble 0xB, producing AB.
            int halfByte = (buffer[i] >>> 4) & 0x0F;
            int twoHalves = 0;
            // The loop runs exactly twice per byte, high nibble first, so the output has two
            // uppercase hex digits per input byte.
            do {
                if ((0 <= halfByte) && (halfByte <= 9)) {
                    result.append((char) ('0' + halfByte));
                } else {
                    result.append((char) ('A' + (halfByte - 10)));
                }

                halfByte = buffer[i] & 0x0F;
            } while (twoHalves++ < 1);
        }
        return result.toString();
    }

    /**
     * Convert a string to a HEX string.
     *
     * @param value the string.
     * @return the HEX string.
     */
    public static String convertToHex(String value) {
        // Signum 1 reads the bytes as a non-negative number. %040x pads to at least 40 lowercase
        // digits, which restores leading zero bytes only for inputs of up to 20 bytes. The bytes
        // come from the platform default charset.
        return String.format("%040x", new BigInteger(1, value.getBytes()));
    }

    public static boolean hasNetworkConnection(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(
                        Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // Any connected active network counts, whatever its type.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * This is the unit selector for the Time helpers. MILLISECONDS takes the default branch in
     * formatElapsedTime and means no rounding in roundTo.
     */
    private enum TimeUnit {
        HOURS, MINUTES, SECONDS, MILLISECONDS
    }

    public static class L10N {
        private L10N() {
        }

        public static final String EMPTY_STRING = "";
        public static final String TARGET_SCORE_MISSING = "N/A";
        public static final String NO_DATA_STRING = "--";
        public static final String BLANK_SPACE = " ";

        /**
         * Converts the distance unit to its corresponding Localized string.
         * At the time when this method is called, the user preference for distance unit should have
         * been set in the resources.
         *
         * @return Localized string equivalent to the unit
         */
        public static String getDistanceUnitAsStringPlural(Context context,
                                                          DistanceUnit distanceUnit) {
            // 100 is passed only as a count that selects the plural form.
            return getDistanceUnitAsString(context, distanceUnit, 100);
        }

        /**
         * Converts the distance unit to its corresponding Localized string singular or plural. At the
         * time when this method is called, the user preference for distance unit should have been set
         * in the resources.
         *
         * @return Localized string equivalent to the unit
         */
        public static String getDistanceUnitAsString(Context context,
                                                     DistanceUnit distanceUnit,
                                                     double amount) {
            String distanceUnitAsString;
            switch (distanceUnit) {
                case MILES:
                    // The amount is truncated to int before plural selection, so 1.9 picks the
                    // form for 1.
                    distanceUnitAsString = context.getResources()
                            .getQuantityString(R.plurals.distance_unit_miles, (int) amount);
                    break;
                case METERS:
                    distanceUnitAsString = context.getResources()
                            .getQuantityString(R.plurals.distance_unit_meters, (int) amount);
                    break;
                default:
                    // Kilometres, and any unit not listed, use a single non-plural string.
                    distanceUnitAsString = context.getResources()
                            .getString(R.string.distance_unit_kilometers);
            }

            return distanceUnitAsString;
        }

        /**
         * Converts the speed unit to its corresponding Localized string.
         *
         * At the time when this method is called, the user preference for speed unit should have been
         * set in the resources.
         *
         * @return Localized string equivalent to the unit
         */
        public static String getSpeedUnitAsStringPlural(Context context,
                                                        SpeedUnit speedUnit) {
            // 100 only selects the plural form. Only knots vary by amount; the other speed units
            // use fixed strings.
            return getSpeedUnitAsString(context, speedUnit, 100);
        }

        /**
         * Converts the speed unit to its corresponding Localized string.
         *
         * At the time when this method is called, the user preference for speed unit should have been
         * set in the resources.
         *
         * @return Localized string equivalent to the unit
         */
        public static String getSpeedUnitAsString(Context context,
                                                  SpeedUnit speedUnit,
                                                  double amount) {
            String speedUnitAsString;
            switch (speedUnit) {
                case CENTIMETERS_PER_SECOND:
                    speedUnitAsString = context.getResources().getString(R.string.speed_units_centimeters_per_second);
                    break;
                case KNOTS:
                    speedUnitAsString = context.getResources()
                            .getQuantityString(R.plurals.speed_unit_knots, (int) amount);
                    break;
                case MILES_PER_HOUR:
                    speedUnitAsString = context.getResources()
                            .getString(R.string.speed_unit_miles_per_hour);
                    break;
                default:
                    speedUnitAsString = context.getResources()
                            .getString(R.string.speed_unit_kilometers_per_hour);
            }

            return speedUnitAsString;
        }
    }

    /**
     * This class is responsible for converting values to speed, such as
     * kmph to cmps and kmph to knots and values to distance, such as
     * kilometers to miles
     */
    public static class Convert {

        /**
         * 1 km/h is 100000 cm per 3600 s, about 27.78 cm/s. 1 km/h is about 1/1.852, or 0.54,
         * knots. 1 km is about 0.6214 miles.
         */
        private static final double KMPH_TO_CMPS = 27.77777862548828;
        private static final double KMPH_TO_KNOTS = 0.5399600267410278;
        private static final double KM_TO_MILES = 0.6213709712028503;
        private static final double KM_TO_METERS = 1000;

        private Convert() {
            // Static
        }

        private static double round(double d, RoundingType roundingType) {
            // Math.round rounds halves up to a long, which is then widened back to double. For
            // example, 2.5 gives 3.0 and -2.5 gives -2.0.
            return roundingType != RoundingType.NONE ? Math.round(d) : d;
        }

        /**
         * Converts input speed from kilometers per hour to the target speed unit, then
         * rounds the calculated value to an integer.
         *
         * @param speedKmph value of speed in kilometers per hour
         * @param targetSpeedUnit SpeedUnit to convert to
         * @return converted speed value, rounded to integer, in the same SpeedUnit as specified.
         */
        public static double toSpeed(double speedKmph, SpeedUnit targetSpeedUnit) {

            return toSpeed(speedKmph, targetSpeedUnit, RoundingType.INTEGER);
        }

        /**
         * Converts input distance from kilometers to the target distance unit, then
         * rounds the calculated value to an integer.
         *
         * @param distanceKm value of distance in kilometers.
         * @param targetDistanceUnit DistanceUnit to convert to
         * @return converted distance value, rounded to integer, in the same DistanceUnit as specified.
         */
        public static double toDistance(double distanceKm, DistanceUnit targetDistanceUnit) {

            return toDistance(distanceKm, targetDistanceUnit, RoundingType.INTEGER);
        }

        /**
         * Converts input distance from kilometers to the target distance unit, then
         * rounds the calculated value according to the rounding type.
         *
         * @param distanceKm
         * @param targetDistanceUnit
         * @return the converted distance
         */
        public static double toDistance(double distanceKm,
                                        DistanceUnit targetDistanceUnit,
                                        RoundingType roundingType) {

            switch (targetDistanceUnit) {
                case MILES:
                    distanceKm *= KM_TO_MILES;
                    break;

                case METERS:
                    distanceKm *= KM_TO_METERS;
                    break;

                // Kilometres pass through unchanged before rounding.
                default:
            }

            distanceKm = round(distanceKm, roundingType);

            return distanceKm;
        }

        /**
         * Converts input speed from kilometers per hour to the target speed unit, then
         * rounds the calculated value according to the rounding type.
         *
         * @param speedKmph
         * @param speedUnit SpeedUnit
         * @param roundingType
         * @return the converted speed
         */
        public static double toSpeed(double speedKmph,
                                     SpeedUnit speedUnit,
                                     RoundingType roundingType) {

            switch (speedUnit) {
                case CENTIMETERS_PER_SECOND:
                    speedKmph *= KMPH_TO_CMPS;
                    break;

                case KNOTS:
                    speedKmph *= KMPH_TO_KNOTS;
                    break;

                case MILES_PER_HOUR:
                    // Per-hour rates share the km-to-miles factor. For example, 100 km/h gives
                    // 62.137, which rounds to 62 mph.
                    speedKmph *= KM_TO_MILES;
                    break;

                // km/h passes through unchanged before rounding.
                default:
            }

            speedKmph = round(speedKmph, roundingType);

            return speedKmph;
        }

        public enum RoundingType {
            NONE, INTEGER
        }
    }

    public static class Time {

        /**
         * Hours, seconds and milliseconds print only when non-zero, while minutes always print.
         * Separators appear only between printed fields. For example, 3725 s prints 1h 2m 5s, 90 s
         * prints 1m 30s, and 0 prints 0m.
         */
        private static final PeriodFormatter elapsedTimeFormatter = new PeriodFormatterBuilder()
                .printZeroNever()
                .appendHours()
                .appendSuffix("h")
                .appendSeparator(" ")
                .printZeroAlways()
                .appendMinutes()
                .appendSuffix("m")
                .appendSeparator(" ")
                .printZeroNever()
                .appendSeconds()
                .appendSuffix("s")
                .appendSeparator(" ")
                .appendMillis()
                .appendSuffix("ms")
                .toFormatter();

        private Time() {
            // Static
        }

        /**
         * @param period defined in hours
         * @return formatted string of the input period
         */
        public static String formatElapsedTimeFromHours(int period) {

            return formatElapsedTime(period, TimeUnit.HOURS);
        }

        /**
         * @param period defined in minutes
         * @return formatted string of the input period
         */
        public static String formatElapsedTimeFromMinutes(int period) {

            return formatElapsedTime(period, TimeUnit.MINUTES);
        }

        /**
         * @param period defined in seconds
         * @return formatted string of the input period
         */
        public static String formatElapsedTimeFromSeconds(int period) {

            return formatElapsedTime(period, TimeUnit.SECONDS);
        }

        /**
         * @param period defined in milliseconds
         * @return formatted string of the input period
         */
        public static String formatElapsedTimeFromMilliSeconds(int period) {

            return formatElapsedTime(period, TimeUnit.MILLISECONDS);
        }

        private static String formatElapsedTime(int period, TimeUnit timeUnit) {

            Period jodaDuration = null;
            switch (timeUnit) {
                case HOURS:
                    jodaDuration = Period.hours(period);
                    break;
                case MINUTES:
                    jodaDuration = Period.minutes(period);
                    break;
                case SECONDS:
                    jodaDuration = Period.seconds(period);
                    break;
                default:
                    //millis
                    jodaDuration = Period.millis(period);
            }
            // Normalising to the time type carries overflow upward but never into days. For
            // example, 135 minutes becomes 2h 15m, and 30 hours stays 30h 0m.
            Period timePeriod = jodaDuration.normalizedStandard(PeriodType.time());

            return Time.elapsedTimeFormatter.print(timePeriod);
        }

        /**
         * @param seconds
         * @return seconds rounded to the nearest hour
         */
        public static int roundToHours(int seconds) {

            // The result is still in seconds, not a count of hours.
            return roundTo(seconds, TimeUnit.HOURS);
        }

        /**
         * @param seconds
         * @return seconds rounded to the nearest minute
         */
        public static int roundToMinutes(int seconds) {

            return roundTo(seconds, TimeUnit.MINUTES);
        }

        private static int roundTo(int seconds, TimeUnit timeUnit) {

            int returnSeconds = seconds;

            int modulo = 0;
            // Half a unit is added and the remainder subtracted, giving the nearest whole unit in
            // seconds with halves rounding up. For example, 89 s to minutes gives 60, and 5400 s
            // to hours gives 7200.
            switch (timeUnit) {
                case HOURS:
                    // round to nearest hour
                    returnSeconds += 1800;
                    modulo = returnSeconds % 3600;
                    break;
                case MINUTES:
                    // round to nearest minute
                    returnSeconds += 30;
                    modulo = returnSeconds % 60;
                    break;
                // Other units leave modulo at 0, so the input comes back unchanged.
                default:
                    // no rounding
            }

            returnSeconds -= modulo;

            return returnSeconds;
        }

        /**
         * @param context
         * @param seconds
         * @return duration rounded to minutes as a display string
         */
        public static String toDuration(Context context, int seconds) {

            // This holds seconds, always a multiple of 60.
            int roundedMinutes = Time.roundToMinutes(seconds);
            String duration;
            if (context != null) {
                // Exactly one hour is shown as 60 minutes rather than in the hours form the
                // formatter would produce.
                if (roundedMinutes == 3600) {
                    duration = "60" + context.getResources().getString(R.string.time_unit_minute);
                } else {
                    duration = Time.formatLocalElapsedTimeFromSeconds(context, roundedMinutes);
                }
            } else {
                // Without a context, the fixed h and m suffixes of elapsedTimeFormatter are used.
                if (roundedMinutes == 3600) {
                    duration = "60m";
                } else {
                    duration = Time.formatElapsedTimeFromSeconds(roundedMinutes);
                }
            }

            return duration;
        }

        /**
         * Unlike toDuration, this method requires a non-null context.
         */
        public static String toFullDuration(Context context, int seconds) {

            int roundedMinutes = Time.roundToMinutes(seconds);
            String duration;
            // below 1h
            if (roundedMinutes < 3600) {
                // Durations under an hour show whole minutes. For example, 1500 s shows 25
                // followed by the localised minute label.
                duration = (roundedMinutes / 60) + " " + context.getResources().getQuantityString
                        (R.plurals.time_unit_minutes, roundedMinutes / 60);
            } else if (roundedMinutes == 3600) {
                duration = "60" + " " + context.getResources().getQuantityString
                        (R.plurals.time_unit_minutes, roundedMinutes);
            } else {
                // Durations above an hour use localised hour and minute suffixes.
                duration = Time.formatLocalElapsedTimeFromSeconds(context, roundedMinutes);
            }

            return duration;
        }

        private static String formatLocalElapsedTimeFromSeconds(Context context, int seconds) {

            final PeriodType normalizedPeriodType = PeriodType.time();
            Period period = Period.seconds(seconds);
            Period timePeriod = period.normalizedStandard(normalizedPeriodType);
            String hourText = context.getResources().getString(R.string.time_unit_hour);
            String minuteText = context.getResources().getString(R.string.time_unit_minute);

            // The formatter is built on each call because its suffixes come from localised
            // resources. It has no seconds field; callers pass whole minutes.
            PeriodFormatter elapsedTimeFormatter = new PeriodFormatterBuilder()
                    .printZeroNever()
                    .appendHours()
                    .appendSuffix(hourText)
                    .appendSeparator(L10N.BLANK_SPACE)
                    .printZeroAlways()
                    .appendMinutes()
                    .appendSuffix(minuteText)
                    .appendSeparator(L10N.BLANK_SPACE)
                    .toFormatter();

            return elapsedTimeFormatter.print(timePeriod);
        }
    }

}
