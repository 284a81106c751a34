/*
 * Turns scorecard metric data for one driver into chart and leaderboard updates on a screen view.
 * A detail refresh fetches the metric through the data source, stores it in the database, keeps
 * only this week's entries and sends them to a stacked chart or a line chart, depending on the
 * metric. Every chart path reads the metric type stored by the last call to
 * refreshScorecardDetail, so that call must come first. Leaderboard refreshes serve stored rows
 * when they are fresh enough; otherwise they fetch, save and then show what the database returns.
 */
package com.briratro.reveal.driver.controller.scorecard

import android.util.Log

import com.briratro.reveal.driver.api_client.scorecard.ScorecardsDataSource
import com.briratro.reveal.driver.data.db.DBClient
import com.briratro.reveal.driver.data.db.model.Driver
import com.briratro.reveal.driver.data.db.model.LeaderBoardMetric
import com.briratro.reveal.driver.data.db.model.ScorecardEntity
import com.briratro.reveal.driver.data.db.model.ScorecardMetricDetail
import com.briratro.reveal.driver.data.db.model.types.DistanceUnit
import com.briratro.reveal.driver.data.db.model.types.MetricType
import com.briratro.reveal.driver.data.db.model.types.SpeedUnit
import com.briratro.reveal.driver.data.network.responses.ScorecardDetailResponse
import com.briratro.reveal.driver.data.network.responses.ScorecardLeaderBoardResponse
import com.briratro.reveal.driver.ui.scorecard.ScorecardDetailScreenContract

import java.util.concurrent.TimeUnit

import kotlin.math.roundToInt

import org.joda.time.DateTimeConstants
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

/**
 * The view receives all output, the data source does the network work and dbClient persists
 * results for the given driver. The unit settings only affect average speed and distance charts.
 */
class ScorecardDetailsController(private val view: ScorecardDetailScreenContract.View,
                                 private val scorecardsDataSource: ScorecardsDataSource,
                                 private val driver: Driver,
                                 private val dbClient: DBClient,
                                 private val userSpeedUnit: SpeedUnit,
                                 private val userDistanceUnit: DistanceUnit) : ScorecardDetailScreenContract.Controller {

    companion object {
        private const val TAG = "ScorecardDetailsController"
    }

    /**
     * Used for every x-axis label, so March 7 prints as "03-07".
     */
    private val xAxisDateFormatter = DateTimeFormat.forPattern("MM-dd")

    /**
     * Divisor used to turn kilometre values into miles.
     */
    private val kmsToMilesDifference = 1.6

    /**
     * Set on each detail refresh and read later inside the asynchronous callback path, including
     * by castScoreData. Reading it before any refresh throws UninitializedPropertyAccessException.
     */
    private lateinit var metricType: MetricType

    override fun cancelTasks() = scorecardsDataSource.cancelBackgroundTasks()

    override fun refreshScorecardDetail(metricType: MetricType) {
        this.metricType = metricType

        scorecardsDataSource.getScorecardDetail(metricType, object : ScorecardsDataSource.GetScorecardDetailCallback {
            override fun success(scorecardDetailResponse: ScorecardDetailResponse, metricType: MetricType?) {

                if (metricType != null) {
                    // Updates the existing row for this driver and type if there is one, so
                    // repeated refreshes do not create duplicates.
                    var scorecardMetricDetail: ScorecardMetricDetail? = dbClient.getScorecardMetricDetailByDriverIdAndType(driver.id, metricType)
                    if (scorecardMetricDetail != null) {
                        scorecardMetricDetail.updateScorecardDetail(scorecardDetailResponse.getScorecardDetail())
                    } else {
                        scorecardMetricDetail = ScorecardMetricDetail(driver, scorecardDetailResponse.getScorecardDetail(), metricType)
                    }

                    // The detail row is saved before its entities.
                    dbClient.saveDBEntity(scorecardMetricDetail)
                    dbClient.saveDBEntityCollection(scorecardMetricDetail.entities)

                    // The stored detail is charted rather than the raw response.
                    filterCurrentWeekScores(scorecardMetricDetail)
                } else {
                    // A success with no metric type is treated the same as a failure.
                    view.showNoDataMessage()
                }
            }

            override fun failed() {
                view.showNoDataMessage()
            }
        })
    }

    private fun filterCurrentWeekScores(scorecardMetricDetail: ScorecardMetricDetail) {
        if (scorecardMetricDetail.entities.isEmpty()) {
            view.showNoDataMessage()
        } else {
            view.hideNoDataMessage()

            val thisWeekEntities = ArrayList<ScorecardEntity>()
            val now = LocalDate()
            // Both bounds are epoch milliseconds at local midnight on Monday, so the window spans
            // the current Monday-to-Monday week.
            val firstDayOfTheWeek = now.withDayOfWeek(DateTimeConstants.MONDAY).toDate().time
            val firstDayOfTheNextWeek = now.plusWeeks(1).withDayOfWeek(DateTimeConstants.MONDAY).toDate().time

            for (scorecardEntity in scorecardMetricDetail.entities) {
                val currentScorecardDateTime = scorecardEntity.date
                // Both comparisons are strict, so each kept entity lies strictly between the two
                // Mondays.
                if (currentScorecardDateTime.isAfter(firstDayOfTheWeek) && currentScorecardDateTime.isBefore(firstDayOfTheNextWeek)) {
                    Log.d(TAG, "Valid Scorecard")
                    thisWeekEntities.add(scorecardEntity)
                } else {
                    Log.e(TAG, "Out Of Range Scorecard")
                }
            }

            // The chart type is chosen from the stored field, not from the callback's own
            // metricType argument.
            when (metricType) {
                MetricType.HARSH_DRIVING -> prepareDataForHarshDrivingStackChart(thisWeekEntities)
                MetricType.VEHICLE_ACTIVITY -> prepareDataForVehicleActivityStackChart(thisWeekEntities)
                MetricType.NUMBER_OF_STOPS, MetricType.AVERAGE_SPEED, MetricType.DISTANCE_TRAVELED,
                MetricType.SPEEDING_VIOLATIONS, MetricType.SAFETY_SCORE, MetricType.IDLE_DURATION,
                MetricType.STOP_DURATION, MetricType.ENGINE_ON_OFF, MetricType.START_TIME -> prepareDataForLineChart(thisWeekEntities)
                else -> Log.e(TAG, "Unsupported Metric Type: " + metricType.value)
            }
        }
    }

    /**
     * Each entity's first score feeds the travel series and its second score, if present, feeds
     * the stop series. Both are divided by 60 and rounded, so 130 becomes 2.
     */
    private fun prepareDataForVehicleActivityStackChart(thisWeekEntities: ArrayList<ScorecardEntity>) {
        view.hideLineChartView()

        val travelTime = ArrayList<Double>()
        val stopTime = ArrayList<Double>()
        val xAxisLabels = ArrayList<String>()
        // Reset to zero for every entity, so indexes never carry over between scorecards.
        var scoreIndex = 0

        for (scorecard in thisWeekEntities) {
            if (scorecard.scores.isNotEmpty()) {
                scoreIndex = 0
                travelTime.add((scorecard.scores[scoreIndex++] / 60).roundToInt().toDouble()) //Travel Time

                if (scorecard.scores.size >= 2)
                    // Entities with a single score add no stop value, so this list can be shorter
                    // than the travel list.
                    stopTime.add((scorecard.scores[scoreIndex] / 60).roundToInt().toDouble()) //Stop Time
            }

            // A label is added even for entities with no scores, so the labels can outnumber the
            // data points.
            xAxisLabels.add(xAxisDateFormatter.print(scorecard.date))
        }

        when {
            // The chart is shown only when at least one entity had a first score.
            travelTime.isEmpty() -> view.showNoDataMessage()
            else -> {
                view.showStackedChartView()

                view.addTravelTimeEvents(travelTime)

                if (stopTime.isNotEmpty())
                    view.addStopTimeEvents(stopTime)

                view.updateStackedChartYAxisLabel()

                view.updateStackedChartXAxisLabels(xAxisLabels)

                view.setStackedChartToShowMinutesAmount()
            }
        }
    }

    /**
     * Up to three counts per entity, in order: quick starts, hard braking, harsh cornering. Each
     * is rounded to a whole number, with no unit change.
     */
    private fun prepareDataForHarshDrivingStackChart(thisWeekEntities: ArrayList<ScorecardEntity>) {
        view.hideLineChartView()

        val quickStarts = ArrayList<Double>()
        val hardBreaking = ArrayList<Double>()
        val harshCorning = ArrayList<Double>()
        val xAxisLabels = ArrayList<String>()
        var scoreIndex = 0

        for (scorecard in thisWeekEntities) {
            if (scorecard.scores.isNotEmpty()) {
                scoreIndex = 0
                quickStarts.add(scorecard.scores[scoreIndex++].roundToInt().toDouble()) //Quick Starts

                // The later series fill only when enough scores exist, so they may hold fewer
                // values than quickStarts.
                if (scorecard.scores.size >= 2) {
                    hardBreaking.add(scorecard.scores[scoreIndex++].roundToInt().toDouble()) //Hard Breaking

                    if (scorecard.scores.size >= 3)
                        harshCorning.add(scorecard.scores[scoreIndex].roundToInt().toDouble()) //Harsh Corning
                }
            }

            xAxisLabels.add(xAxisDateFormatter.print(scorecard.date))
        }

        when {
            // Empty series are skipped so that only series with data are sent to the view.
            quickStarts.isEmpty() -> view.showNoDataMessage()
            else -> {
                view.showStackedChartView()

                view.addQuickStartEvents(quickStarts)

                if (hardBreaking.isNotEmpty())
                    view.addHardBreakingEvents(hardBreaking)

                if (harshCorning.isNotEmpty())
                    view.addHarshCorneringEvents(harshCorning)

                view.updateStackedChartYAxisLabel()

                view.updateStackedChartXAxisLabels(xAxisLabels)

                view.setStackedChartToShowCountEvents()
            }
        }
    }

    /**
     * Plots the first score of each entity against its benchmark. Both pass through castScoreData
     * before reaching the view.
     */
    private fun prepareDataForLineChart(thisWeekEntities: ArrayList<ScorecardEntity>) {
        view.hideStackedChartView()

        val userScores = ArrayList<Double>()
        val benchmarkScores = ArrayList<Double>()
        val xAxisLabels = ArrayList<String>()

        for (scorecard in thisWeekEntities) {
            if (scorecard.scores.isNotEmpty()) {
                var score = scorecard.scores[0]
                var benchmark = scorecard.benchmark.toDouble()
                // With miles selected, a score of 80 becomes 80 / 1.6 = 50. The benchmark is
                // scaled the same way, so the two lines stay comparable.
                if (metricType == MetricType.AVERAGE_SPEED || metricType == MetricType.DISTANCE_TRAVELED) {
                    if (userSpeedUnit == SpeedUnit.MILES_PER_HOUR || userDistanceUnit == DistanceUnit.MILES) {
                        score /= kmsToMilesDifference
                        benchmark /= kmsToMilesDifference
                    }
                }

                // Values are rounded here and castScoreData may round again after converting
                // units.
                userScores.add(score.roundToInt().toDouble())
                benchmarkScores.add(benchmark.roundToInt().toDouble())
            }

            xAxisLabels.add(xAxisDateFormatter.print(scorecard.date))
        }

        when {
            userScores.isEmpty() -> view.showNoDataMessage()
            else -> {
                view.showLineChartView()

                view.addUserSeries(castScoreData(userScores))
                view.addBenchmarkSeries(castScoreData(benchmarkScores))

                view.updateLineChartYAxisLabel()

                view.updateLineChartXAxisLabels(xAxisLabels)

                // Only start-time charts use the hour-and-minute encoding produced by
                // castScoreData.
                if (MetricType.START_TIME == metricType) {
                    view.setLineChartLabelFormatToTimeOfDay()
                }
            }
        }
    }

    /**
     * Converts plotted values based on the current metric type. Other metric types get back the
     * same list object that was passed in, not a copy.
     */
    private fun castScoreData(userScore: ArrayList<Double>): ArrayList<Double> {
        val castData = ArrayList<Double>()

        when (metricType) {
            MetricType.IDLE_DURATION, MetricType.STOP_DURATION, MetricType.ENGINE_ON_OFF -> {
                // Equals 60.0, so a value of 150 seconds becomes 2.5 and then rounds to 3.
                val secondsFromMinute = TimeUnit.MINUTES.toSeconds(1).toDouble()
                //Transforming from seconds to minutes to display in the charts
                userScore.mapTo(castData) { (it / secondsFromMinute).roundToInt().toDouble() }
            }
            MetricType.START_TIME -> {
                val secondsFromMinute = TimeUnit.MINUTES.toSeconds(1).toDouble()
                //Encoding the time of day as hours followed by two-digit minutes
                userScore.mapTo(castData) {
                    // The value is whole minutes since midnight. For example, 30600 seconds gives
                    // 510, which becomes hours "8" and minutes "30", then 830.0. 32700 seconds
                    // gives 545, which becomes 905.0.
                    val milliseconds = (it / secondsFromMinute).roundToInt()
                    val hours = "${milliseconds / 60}"
                    // Zero-padding keeps the minutes as two digits, so 9:05 is encoded as 905
                    // rather than 95.
                    val minutes = "%02d".format(milliseconds % 60)
                    (hours + minutes).toDouble()
                }
            }
            else -> return userScore
        }

        return castData
    }

    /**
     * Stored rows are used when the first one is less than 15 minutes old. An empty list always
     * triggers a fetch.
     */
    override fun refreshLeaderboard(metricType: MetricType) {
        // The cast requires the database to return an ArrayList.
        val leaderboardMetrics = dbClient.getListByDriverIdAndType(driver.id, metricType) as ArrayList<LeaderBoardMetric>

        if (leaderboardMetrics.isNotEmpty() && leaderboardMetrics[0].ageInMinutes < 15) {
            view.updateLeaderBoardInformation(leaderboardMetrics)
            return
        }

        scorecardsDataSource.getLeaderboard(metricType, object : ScorecardsDataSource.GetLeaderboardCallback {
            override fun success(scorecardDetailResponse: ScorecardLeaderBoardResponse) {
                val leaderboardMetricList = ArrayList<LeaderBoardMetric>()

                for (leaderboardDriver in scorecardDetailResponse.leaderBoardDrivers) {
                    // Every leaderboard entry is stored under the current driver and metric type.
                    leaderboardMetricList.add(LeaderBoardMetric(driver, leaderboardDriver, metricType))
                }

                dbClient.saveLeaderBoardMetrics(driver, leaderboardMetricList, metricType)

                // The list is read back after saving so that the view shows the same rows a later
                // cached refresh would return.
                val items = dbClient.getListByDriverIdAndType(driver.id, metricType) as ArrayList<LeaderBoardMetric>
                view.updateLeaderBoardInformation(items)
            }

            override fun failed() {
                // On failure no stored rows are shown, even stale ones.
                view.showLeaderboardWarning()
            }
        })
    }
}
