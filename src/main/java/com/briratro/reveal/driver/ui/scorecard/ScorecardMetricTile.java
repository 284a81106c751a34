/*
 * Builds display models for the tiles of a driver scorecard screen, one model per metric type,
 * from the driver's settings and an optional scorecard. The static create methods map a MetricType
 * to a concrete Tile subclass, which fixes its title and hero-title string resources, image index,
 * unit kind and whether it is compared to a benchmark. Tile holds the shared state and turns raw
 * score arrays into text, unit labels and a highlight flag. TimeBasedTile and DurationBasedTile
 * layer clock-time and duration formatting on top, and the leaf classes set per-metric values or
 * override formatting and highlight rules.
 */
package com.briratro.reveal.driver.ui.scorecard;

import android.content.Context;

import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.data.db.model.DriverConfiguration;
import com.briratro.reveal.driver.data.db.model.types.MetricType;
import com.briratro.reveal.driver.data.network.models.Scorecard;
import com.briratro.reveal.driver.util.Utils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;

public class ScorecardMetricTile {

    /**
     * The eleven types for which a tile can be built; each has a matching case in the switch of
     * create, so a type found here always yields a non-null tile.
     */
    private static final MetricType[] metricTypes = {
            MetricType.STOP_DURATION,
            MetricType.SPEEDING_VIOLATIONS,
            MetricType.NUMBER_OF_STOPS,
            MetricType.START_TIME,
            MetricType.IDLE_DURATION,
            MetricType.DISTANCE_TRAVELED,
            MetricType.ENGINE_ON_OFF,
            MetricType.HARSH_DRIVING,
            MetricType.VEHICLE_ACTIVITY,
            MetricType.AVERAGE_SPEED,
            MetricType.SAFETY_SCORE
    };

    /**
     * Built once from metricTypes so isSupportedMetric is a set lookup; a null type gives false
     * here instead of failing.
     */
    private static final HashSet<MetricType> supportedMetricTypes = new HashSet<>(Arrays.asList(metricTypes));

    /**
     * Shortcut for a tile with no scorecard yet, such as a placeholder in the loading state. Score
     * getters then return 0, but getBenchmark and anything built on it need a scorecard.
     */
    public static Tile create(MetricType type, Tile.State state, DriverConfiguration driverConfiguration) {
        return create(driverConfiguration, type, null, state);
    }

    /**
     * Picks the subclass for the type and passes the three inputs through unchanged. Types outside
     * the switch fall to default and return null, so callers should check isSupportedMetric first;
     * a null type makes the switch itself throw.
     */
    public static Tile create(DriverConfiguration driverConfiguration, MetricType type, Scorecard scorecard, Tile.State state) {
        Tile tile = null;
        switch (type) {
            case STOP_DURATION:
                tile = new StopDurationTile(driverConfiguration, scorecard, state);
                break;
            case SPEEDING_VIOLATIONS:
                tile = new SpeedingViolationTile(driverConfiguration, scorecard, state);
                break;
            case NUMBER_OF_STOPS:
                tile = new NumberOfStopsMetricTile(driverConfiguration, scorecard, state);
                break;
            case START_TIME:
                tile = new StartTimeTile(driverConfiguration, scorecard, state);
                break;
            case IDLE_DURATION:
                tile = new IdleDurationTile(driverConfiguration, scorecard, state);
                break;
            case DISTANCE_TRAVELED:
                tile = new DistanceTravelledTile(driverConfiguration, scorecard, state);
                break;
            case ENGINE_ON_OFF:
                tile = new EngineOnOffTile(driverConfiguration, scorecard, state);
                break;
            case HARSH_DRIVING:
                tile = new HarshDrivingTile(driverConfiguration, scorecard, state);
                break;
            case VEHICLE_ACTIVITY:
                tile = new VehicleActivityTile(driverConfiguration, scorecard, state);
                break;
            case AVERAGE_SPEED:
                tile = new AverageSpeedTile(driverConfiguration, scorecard, state);
                break;
            case SAFETY_SCORE:
                tile = new SafetyScoreTile(driverConfiguration, scorecard, state);
                break;
            default:
                break;
        }
        return tile;

    }

    /**
     * True only for the types in supportedMetricTypes, which are exactly those that create turns
     * into a tile.
     */
    public static boolean isSupportedMetric(MetricType type) {
        return supportedMetricTypes.contains(type);
    }

    /**
     * Base model for one metric tile. Everything except state is set once in the constructor;
     * subclasses change the output only by overriding the formatting and highlight methods.
     */
    public static class Tile implements Serializable {

        /**
         * Load status of a tile; it is kept apart from the scorecard so the same tile object can
         * move from loading to complete or unavailable through setState.
         */
        public enum State {
            STATE_LOADING,
            STATE_COMPLETE,
            STATE_UNAVAILABLE
        }

        private final DriverConfiguration driverConfiguration;
        private final MetricType metricType;
        private final Scorecard scorecard;
        /**
         * The only field that is not final, so it is the only one that can change after
         * construction.
         */
        private State state;
        /**
         * String resource ids, resolved only when getTitle and getHeroTitle are called, so the
         * text follows the language of the Context passed in.
         */
        private final int titleId;
        private final int heroTitleId;
        /**
         * Picks the branch taken in getUnits.
         */
        private final MetricUnits units;
        /**
         * An index from the METRIC_IMAGE constants below, not a drawable resource id.
         */
        private final int imageId;
        /**
         * Whether the default rules compare the score against the benchmark; when false, the base
         * and time-based isHighlighted return false.
         */
        private final boolean isBenchMarked;

        /**
         * One index per tile class, 0 to 10. Each subclass passes its own value as imageId.
         */
        static final int METRIC_IMAGE_STOP_DURATION = 0;
        static final int METRIC_IMAGE_SPEEDING_VIOLATIONS = 1;
        static final int METRIC_IMAGE_NUMBER_OF_STOPS = 2;
        static final int METRIC_IMAGE_START_TIME = 3;
        static final int METRIC_IMAGE_IDLING_DURATION = 4;
        static final int METRIC_IMAGE_DISTANCE_TRAVELLED = 5;
        static final int METRIC_IMAGE_ENGINE_ON_OFF = 6;
        static final int METRIC_IMAGE_HARSH_DRIVING = 7;
        static final int METRIC_IMAGE_VEHICLE_ACTIVITY = 8;
        static final int METRIC_IMAGE_AVERAGE_SPEED = 9;
        static final int METRIC_IMAGE_SAFETY_SCORE = 10;


        Tile(
                DriverConfiguration driverConfiguration,
                MetricType metricType,
                Scorecard scorecard,
                State state,
                int titleId,
                int heroTitleId,
                int imageId,
                MetricUnits units,
                boolean isBenchMarked) {
            this.driverConfiguration = driverConfiguration;
            this.metricType = metricType;
            this.scorecard = scorecard;
            this.state = state;
            this.titleId = titleId;
            this.heroTitleId = heroTitleId;
            this.imageId = imageId;
            this.units = units;
            this.isBenchMarked = isBenchMarked;
        }

        public MetricType getMetricType() {
            return metricType;
        }

        public Scorecard getScorecard() {
            return scorecard;
        }

        public State getState() {
            return state;
        }

        /**
         * The only mutator; it changes the load state without touching the scorecard.
         */
        public void setState(State state) {
            this.state = state;
        }

        public String getTitle(Context context) {
            return context.getString(titleId);
        }

        public String getHeroTitle(Context context) {
            return context.getString(heroTitleId);
        }

        /**
         * Default formatting casts the first score to int, which drops the fraction: 7.9 becomes
         * "7". Subclasses replace this with time, duration, speed, distance or multi-part text.
         */
        public String getScoreAsString(Context context) {
            return String.valueOf((int) getScore());
        }

        public String getPreviousScoreAsString(Context context) {
            return String.valueOf((int) getPreviousScore());
        }

        public String getBenchMarkAsString(Context context) {
            return String.valueOf((int) getBenchmark());
        }


        /**
         * The headline score is element 0 of the score array, or 0 when there is no scorecard or
         * array. VehicleActivityTile overrides this to return a sum.
         */
        public double getScore() {
            return getScore(0);
        }

        public double getPreviousScore() {
            return getPreviousScore(0);
        }

        /**
         * Reads straight from the scorecard with no null check, so it needs a tile that was built
         * with a scorecard.
         */
        public double getBenchmark() {
            return scorecard.getBenchmark();
        }

        public int getImageId() {
            return imageId;
        }

        /**
         * Highlights only benchmarked tiles whose score is strictly above the benchmark: score 12
         * with benchmark 10 gives true, and 10 with 10 gives false.
         */
        public boolean isHighlighted() {
            return isBenchMarked && getScore() > getBenchmark();
        }

        public boolean isBenchMarked() {
            return isBenchMarked;
        }

        /**
         * @param index of the score array for metric with multiple components.
         * @return score corresponding for the given {@code index}.
         */
        public double getScore(int index) {
            // Any missing piece yields 0 instead of an exception. Only the upper bound is checked,
            // so the index must not be negative. With scores [4, 2] and index 2 the result is 0.
            if (scorecard != null && scorecard.getScores() != null && index < scorecard.getScores().length) {
                return scorecard.getScores()[index];
            }

            return 0;
        }

        /**
         * @param index of the previous score array for metric with multiple components.
         * @return score corresponding for the given {@code index}.
         */
        public double getPreviousScore(int index) {
            // Same guards as getScore(int), applied to the previous-period array.
            if (scorecard != null && scorecard.getPreviousScores() != null && index < scorecard.getPreviousScores().length) {
                return scorecard.getPreviousScores()[index];
            }

            return 0;
        }

        /**
         * Passes 100 as the value so count-based units pick their many-items wording, for a label
         * with no number attached.
         */
        public String getUnitsPlural(Context context) {
            return getUnits(context, 100);
        }

        /**
         * Returns an empty string for UNITS_NONE and any unhandled kind. Speed and distance labels
         * use the driver's configured unit. Quantity strings get the value cast to int, so 1.9
         * counts as 1. Time, duration and score labels ignore the value.
         */
        public String getUnits(Context context, double value) {
            String model = "";

            switch (units) {
                case UNITS_NONE:
                    break;
                case UNITS_TIME:
                    model = context.getString(R.string.scorecard_metric_unit_time);
                    break;
                case UNITS_SPEED:
                    // Needs driverConfiguration; speed and distance are the only kinds here that
                    // read it.
                    model = Utils.L10N.getSpeedUnitAsString(context, driverConfiguration.getSpeedUnit(), value);
                    break;
                case UNITS_DISTANCE:
                    model = Utils.L10N.getDistanceUnitAsString(context, driverConfiguration.getDistanceUnit(), value);
                    break;
                case UNITS_VIOLATIONS:
                    model = context.getResources().getQuantityString(R.plurals.scorecard_metric_unit_violations, (int) value);
                    break;
                case UNITS_STOPS:
                    model = context.getResources().getQuantityString(R.plurals.scorecard_metric_unit_stops, (int) value);
                    break;
                case UNITS_INCIDENTS:
                    model = context.getResources().getQuantityString(R.plurals.scorecard_metric_unit_incidents, (int) value);
                    break;
                case UNITS_DURATION:
                    model = context.getString(R.string.scorecard_metric_unit_duration);
                    break;
                case UNITS_SCORE:
                    model = context.getString(R.string.scorecard_metric_unit_score);
                    break;
                default:
                    break;
            }

            return model;
        }

        public MetricUnits getMetricUnits() {
            return units;
        }

        /**
         * The Joda-Time pattern used by toTime, taken from the driver's configuration.
         */
        protected String getTimeFormat() {
            return driverConfiguration.getTimeFormat();
        }

        /**
         * Treats the input as meters, as named, and converts it to the driver's distance unit.
         * Display and highlight code both go through this, so they always use the same unit.
         */
        protected double toDistance(double meters) {
            return Utils.Convert.toDistance(meters, driverConfiguration.getDistanceUnit());
        }

        protected double toSpeed(double metersPerSecond) {
            return Utils.Convert.toSpeed(metersPerSecond, driverConfiguration.getSpeedUnit());
        }

        /**
         * Returns "--" when Utils.Time.roundToMinutes gives 0. Otherwise it adds that rounded
         * value to midnight and prints it with the driver's pattern under Locale.US, so text parts
         * of the pattern come out in English whatever the device language.
         */
        protected String toTime(int seconds) {
            int minutes = Utils.Time.roundToMinutes(seconds);

            // If the time is zero, set the tile to show an unavailable value.
            if (minutes == 0) {
                return "--";
            }

            LocalTime time = LocalTime.MIDNIGHT;
            time = time.plusSeconds(minutes);
            return DateTimeFormat
                    .forPattern(getTimeFormat())
                    .withLocale(Locale.US)
                    .print(time);
        }

        /**
         * Duration text comes from Utils.Time.toDuration with the Context, so any wording it uses
         * is localized.
         */
        protected String toDuration(Context context, int seconds) {
            return Utils.Time.toDuration(context, seconds);
        }

        /**
         * Overridden to true by TimeBasedTile, and so by every duration tile, and by
         * HarshDrivingTile.
         */
        public boolean isBigMetric() {
            return false;
        }

        /**
         * Unit kinds handled by getUnits; each subclass picks one in its constructor.
         */
        protected enum MetricUnits {
            UNITS_NONE,
            UNITS_TIME,
            UNITS_SPEED,
            UNITS_DISTANCE,
            UNITS_VIOLATIONS,
            UNITS_STOPS,
            UNITS_INCIDENTS,
            UNITS_DURATION,
            UNITS_SCORE
        }
    }

    /**
     * Base for metrics whose score is a count of seconds, shown as a clock time by default. The
     * three constructors chain to fill in defaults: benchmarked true, then UNITS_TIME.
     */
    private static class TimeBasedTile extends Tile {
        protected TimeBasedTile(DriverConfiguration driverConfiguration,
                                MetricType metricType,
                                Scorecard scorecard,
                                State state,
                                int titleId,
                                int heroTitleId,
                                int imageId) {
            // Constructor used by StartTimeTile: benchmarked by default.
            this(driverConfiguration,
                    metricType,
                    scorecard,
                    state,
                    titleId,
                    heroTitleId,
                    imageId,
                    true
            );
        }

        protected TimeBasedTile(DriverConfiguration driverConfiguration,
                                MetricType metricType,
                                Scorecard scorecard,
                                State state,
                                int titleId,
                                int heroTitleId,
                                int imageId,
                                boolean isBenchMarked) {
            // Adds the time unit, so only the widest constructor leaves the unit open;
            // DurationBasedTile uses that one to set UNITS_DURATION.
            this(driverConfiguration,
                    metricType,
                    scorecard,
                    state,
                    titleId,
                    heroTitleId,
                    imageId,
                    MetricUnits.UNITS_TIME,
                    isBenchMarked
            );
        }

        protected TimeBasedTile(DriverConfiguration driverConfiguration,
                                MetricType metricType,
                                Scorecard scorecard,
                                State state,
                                int titleId,
                                int heroTitleId,
                                int imageId,
                                MetricUnits units,
                                boolean isBenchMarked) {
            super(driverConfiguration,
                    metricType,
                    scorecard,
                    state,
                    titleId,
                    heroTitleId,
                    imageId,
                    units,
                    isBenchMarked
            );
        }

        /**
         * Score, previous score and benchmark are all cast to whole seconds and formatted through
         * toTime.
         */
        @Override
        public String getScoreAsString(Context context) {
            return toTime((int) getScore());
        }

        @Override
        public String getPreviousScoreAsString(Context context) {
            return toTime((int) getPreviousScore());
        }

        @Override
        public String getBenchMarkAsString(Context context) {
            return toTime((int) getBenchmark());
        }


        /**
         * Compares after rounding with Utils.Time.roundToMinutes, so a score and benchmark that
         * round to the same value are not highlighted even if their seconds differ.
         */
        @Override
        public boolean isHighlighted() {
            int score = Utils.Time.roundToMinutes((int) getScore());
            int benchmark =  Utils.Time.roundToMinutes((int) getBenchmark());
            return isBenchMarked() && score > benchmark;
        }

        /**
         * All time and duration tiles report a big metric, and none of their subclasses override
         * it.
         */
        @Override
        public boolean isBigMetric() {
            return true;
        }
    }

    /**
     * Stop duration shown as a duration, benchmarked, using the DurationBasedTile defaults.
     */
    public static class StopDurationTile extends DurationBasedTile {

        protected StopDurationTile(DriverConfiguration driverConfiguration,
                                   Scorecard scorecard,
                                   State state) {
            super(driverConfiguration,
                    MetricType.STOP_DURATION,
                    scorecard,
                    state,
                    R.string.scorecard_metric_title_stop_duration,
                    R.string.scorecard_hero_title_stop_duration,
                    METRIC_IMAGE_STOP_DURATION
            );
        }
    }

    /**
     * Keeps the base int formatting and the strict above-benchmark highlight; its unit label uses
     * the incidents quantity string.
     */
    public static class SpeedingViolationTile extends Tile {

        protected SpeedingViolationTile(DriverConfiguration driverConfiguration,
                                        Scorecard scorecard,
                                        State state) {
            super(driverConfiguration,
                    MetricType.SPEEDING_VIOLATIONS,
                    scorecard,
                    state,
                    R.string.scorecard_metric_title_speeding_violations,
                    R.string.scorecard_hero_title_speeding_violations,
                    METRIC_IMAGE_SPEEDING_VIOLATIONS,
                    MetricUnits.UNITS_INCIDENTS,
                    true);
        }
    }

    /**
     * Score tile with the base int formatting and a "score" unit label.
     */
    public static class SafetyScoreTile extends Tile {

        protected SafetyScoreTile(DriverConfiguration driverConfiguration, Scorecard scorecard, State state) {
            super(driverConfiguration,
                    MetricType.SAFETY_SCORE,
                    scorecard,
                    state,
                    R.string.scorecard_metric_title_safety_score,
                    R.string.scorecard_hero_title_safety_score,
                    METRIC_IMAGE_SAFETY_SCORE,
                    MetricUnits.UNITS_SCORE,
                    true);
        }

        /**
         * Reversed rule: highlighted when the score is below the benchmark, e.g. 70 against 80
         * gives true. It does not read isBenchMarked.
         */
        @Override
        public boolean isHighlighted() {
            return getScore() < getBenchmark();
        }
    }

    /**
     * Raw values are converted with toSpeed before display or comparison, so numbers are in the
     * driver's speed unit.
     */
    public static class AverageSpeedTile extends Tile {

        public AverageSpeedTile(DriverConfiguration driverConfiguration,
                                Scorecard scorecard,
                                State state) {
            super(driverConfiguration,
                    MetricType.AVERAGE_SPEED,
                    scorecard,
                    state,
                    R.string.scorecard_metric_title_average_speed,
                    R.string.scorecard_hero_title_average_speed,
                    METRIC_IMAGE_AVERAGE_SPEED,
                    MetricUnits.UNITS_SPEED,
                    true);
        }

        @Override
        public String getScoreAsString(Context context) {
            // Converts first and then casts, so a converted 54.8 shows as "54".
            return String.valueOf((int) toSpeed(getScore()));
        }

        @Override
        public String getPreviousScoreAsString(Context context) {
            return String.valueOf((int) toSpeed(getPreviousScore()));
        }

        @Override
        public String getBenchMarkAsString(Context context) {
            return String.valueOf((int) toSpeed(getBenchmark()));
        }

        /**
         * Compares converted values without reading isBenchMarked. Equal values are not
         * highlighted.
         */
        @Override
        public boolean isHighlighted() {
            return toSpeed(getScore()) > toSpeed(getBenchmark());
        }
    }

    /**
     * Stop count with the base int formatting, the stops quantity-string unit and the base
     * highlight rule.
     */
    public static class NumberOfStopsMetricTile extends Tile {

        protected NumberOfStopsMetricTile(DriverConfiguration driverConfiguration,
                                          Scorecard scorecard,
                                          State state) {
            super(driverConfiguration,
                    MetricType.NUMBER_OF_STOPS,
                    scorecard, state,
                    R.string.scorecard_metric_title_number_of_stops,
                    R.string.scorecard_hero_title_number_of_stops,
                    METRIC_IMAGE_NUMBER_OF_STOPS,
                    MetricUnits.UNITS_STOPS,
                    true);
        }
    }

    /**
     * Three counts packed into one score array: quick starts, hard braking and harsh cornering. It
     * is not benchmarked, so the base isHighlighted is always false here.
     */
    public static class HarshDrivingTile extends Tile {

        // Score array location where value is received for quick starts subscore.
        private final int QUICK_START_SCORE = 0;

        // Score array location where value is received for hard braking subscore.
        private final int HARD_BRAKING_SCORE = 1;

        // Score array location where value is received for harsh cornering subscore.
        private final int HARSH_CORNERING_SCORE = 2;

        /**
         * Passes false for benchmarking, so getBenchmark is never used by this tile's highlight
         * rule.
         */
        protected HarshDrivingTile(DriverConfiguration driverConfiguration,
                                   Scorecard scorecard,
                                   State state) {
            super(driverConfiguration,
                    MetricType.HARSH_DRIVING,
                    scorecard,
                    state,
                    R.string.scorecard_metric_title_harsh_driving,
                    R.string.scorecard_hero_title_harsh_driving,
                    METRIC_IMAGE_HARSH_DRIVING,
                    MetricUnits.UNITS_INCIDENTS,
                    false);
        }

        /**
         * Each subscore is cast to int; a missing index or array gives 0.
         */
        public int getQuickStartsScore() {
            return (int) getScore(QUICK_START_SCORE);
        }

        public int getHardBrakingScore() {
            return (int) getScore(HARD_BRAKING_SCORE);
        }

        public int getHarshCorneringScore() {
            return (int) getScore(HARSH_CORNERING_SCORE);
        }

        /**
         * Sum of the three truncated subscores: scores [3, 1, 2] give 6.
         */
        public int getTotalScore() {
            return getQuickStartsScore() + getHardBrakingScore() + getHarshCorneringScore();
        }

        /**
         * Joins the three subscores with slashes: [3, 1, 0] gives "3/1/0", and a shorter array
         * fills the missing parts with 0.
         */
        @Override
        public String getScoreAsString(Context context) {
            return (int) getScore(QUICK_START_SCORE) + "/" + (int) getScore(HARD_BRAKING_SCORE) + "/" + (int) getScore(HARSH_CORNERING_SCORE);
        }

        /**
         * Same layout as the current score, built with String.format, so digits follow the default
         * locale.
         */
        @Override
        public String getPreviousScoreAsString(Context context) {
            return String.format("%d/%d/%d", (int) getPreviousScore(QUICK_START_SCORE), (int) getPreviousScore(HARD_BRAKING_SCORE), (int) getPreviousScore(HARSH_CORNERING_SCORE));
        }

        @Override
        public boolean isBigMetric() {
            return true;
        }
    }

    /**
     * Clock time of the first start, formatted by TimeBasedTile and compared by rounded value
     * against the benchmark.
     */
    public static class StartTimeTile extends TimeBasedTile {

        // Seconds of the day for the last second before midnight.
        private final int MIDNIGHT_IN_SECONDS = 86399;

        /**
         * Uses the shortest TimeBasedTile constructor, so the tile is benchmarked and uses
         * UNITS_TIME.
         */
        protected StartTimeTile(DriverConfiguration driverConfiguration,
                                Scorecard scorecard,
                                State state) {
            super(driverConfiguration,
                    MetricType.START_TIME,
                    scorecard,
                    state,
                    R.string.scorecard_metric_title_start_time,
                    R.string.scorecard_hero_title_start_time,
                    METRIC_IMAGE_START_TIME);
        }

        /**
         * A benchmark of exactly MIDNIGHT_IN_SECONDS shows the localized midnight string instead
         * of a formatted time. Any other value goes through toTime, including its "--" case.
         */
        @Override
        public String getBenchMarkAsString(Context context) {
            int benchmark = (int) getBenchmark();

            if (benchmark != MIDNIGHT_IN_SECONDS) {
                return toTime(benchmark);
            } else {
                return context.getString(R.string.scorecard_metric_midnight);
            }
        }

    }

    /**
     * Raw distances are converted with toDistance before display or comparison.
     */
    public static class DistanceTravelledTile extends Tile {

        protected DistanceTravelledTile(DriverConfiguration driverConfiguration,
                                        Scorecard scorecard,
                                        State state) {
            super(driverConfiguration,
                    MetricType.DISTANCE_TRAVELED,
                    scorecard,
                    state,
                    R.string.scorecard_metric_title_distance_travelled,
                    R.string.scorecard_hero_title_distance_travelled,
                    METRIC_IMAGE_DISTANCE_TRAVELLED,
                    MetricUnits.UNITS_DISTANCE,
                    true);
        }

        /**
         * Converts and then truncates: a converted 12.7 becomes "12".
         */
        @Override
        public String getScoreAsString(Context context) {
            return String.valueOf((int) toDistance(getScore()));
        }

        @Override
        public String getPreviousScoreAsString(Context context) {
            return String.valueOf((int) toDistance(getPreviousScore()));
        }

        @Override
        public String getBenchMarkAsString(Context context) {
            return String.valueOf((int) toDistance(getBenchmark()));
        }


        /**
         * Compares converted values and, like the speed tile, does not read isBenchMarked.
         */
        @Override
        public boolean isHighlighted() {
            return toDistance(getScore()) > toDistance(getBenchmark());
        }
    }

    /**
     * Two durations in one score array, travel then stopped time. Not benchmarked, so its
     * highlight is always false.
     */
    public static class VehicleActivityTile extends DurationBasedTile {

        // Score array location where value is received for travel duration subscore.
        private final int TRAVEL_DURATION = 0;

        // Score array location where value is received for stoppage duration subscore.
        private final int STOP_DURATION = 1;

        /**
         * Passes false for benchmarking through DurationBasedTile, which still sets
         * UNITS_DURATION.
         */
        protected VehicleActivityTile(DriverConfiguration driverConfiguration,
                                      Scorecard scorecard,
                                      State state) {
            super(driverConfiguration,
                    MetricType.VEHICLE_ACTIVITY,
                    scorecard, state,
                    R.string.scorecard_metric_title_vehicle_activity,
                    R.string.scorecard_hero_title_vehicle_activity,
                    METRIC_IMAGE_VEHICLE_ACTIVITY,
                    false);
        }

        /**
         * getScore(int) is used directly, so these read the array even though getScore() is
         * overridden.
         */
        public int getTravelDuration() {
            return (int) getScore(TRAVEL_DURATION);
        }

        public int getStopDuration() {
            return (int) getScore(STOP_DURATION);
        }

        public int getTotalDuration() {
            return getStopDuration() + getTravelDuration();
        }

        /**
         * Replaces element 0 with the sum of both subscores, so getScoreAsString and isHighlighted
         * from the parents use the total. Scores [3600, 1200] give 4800. Previous score and
         * benchmark still read element 0.
         */
        @Override
        public double getScore() {
            return getTotalDuration();
        }
    }

    /**
     * Idle time shown as a duration, benchmarked, with the minute-rounded highlight rule.
     */
    public static class IdleDurationTile extends DurationBasedTile {

        protected IdleDurationTile(DriverConfiguration driverConfiguration,
                                   Scorecard scorecard,
                                   State state) {
            super(driverConfiguration,
                    MetricType.IDLE_DURATION,
                    scorecard, state,
                    R.string.scorecard_metric_title_idle_duration,
                    R.string.scorecard_hero_title_idle_duration,
                    METRIC_IMAGE_IDLING_DURATION);
        }
    }

    /**
     * Engine-on time shown as a duration, benchmarked, with the same rules as IdleDurationTile.
     */
    public static class EngineOnOffTile extends DurationBasedTile {

        protected EngineOnOffTile(DriverConfiguration driverConfiguration,
                                  Scorecard scorecard,
                                  State state) {
            super(driverConfiguration,
                    MetricType.ENGINE_ON_OFF,
                    scorecard, state,
                    R.string.scorecard_metric_title_engine_on_off,
                    R.string.scorecard_hero_title_engine_on_off,
                    METRIC_IMAGE_ENGINE_ON_OFF);
        }
    }

    /**
     * Time-based tile whose values are lengths of time rather than clock times. It swaps toTime
     * for toDuration and uses the UNITS_DURATION label, and it keeps isBigMetric true.
     */
    private static class DurationBasedTile extends TimeBasedTile {

        protected DurationBasedTile(DriverConfiguration driverConfiguration,
                                    MetricType metricType,
                                    Scorecard scorecard,
                                    State state,
                                    int titleId,
                                    int heroTitleId,
                                    int imageId) {
            // Defaults to benchmarked, as the stop, idle and engine tiles need.
            this(driverConfiguration,
                    metricType,
                    scorecard,
                    state,
                    titleId,
                    heroTitleId,
                    imageId,
                    true
            );
        }

        protected DurationBasedTile(DriverConfiguration driverConfiguration,
                                    MetricType metricType,
                                    Scorecard scorecard,
                                    State state,
                                    int titleId,
                                    int heroTitleId,
                                    int imageId,
                                    boolean isBenchMarked) {
            super(driverConfiguration,
                    metricType,
                    scorecard,
                    state,
                    titleId,
                    heroTitleId,
                    imageId,
                    MetricUnits.UNITS_DURATION,
                    isBenchMarked);
        }

        /**
         * All three values are cast to whole seconds and handed to toDuration, so there is no "--"
         * case here unless toDuration produces one.
         */
        @Override
        public String getScoreAsString(Context context) {
            return toDuration(context, (int) getScore());
        }

        @Override
        public String getPreviousScoreAsString(Context context) {
            return toDuration(context, (int) getPreviousScore());
        }

        @Override
        public String getBenchMarkAsString(Context context) {
            return toDuration(context, (int) getBenchmark());
        }

        /**
         * Same rounded comparison as TimeBasedTile; it is repeated here, so a change to one does
         * not reach the other.
         */
        @Override
        public boolean isHighlighted() {
            int score = Utils.Time.roundToMinutes((int) getScore());
            int benchmark =  Utils.Time.roundToMinutes((int) getBenchmark());
            return isBenchMarked() && score > benchmark;
        }
    }
}
