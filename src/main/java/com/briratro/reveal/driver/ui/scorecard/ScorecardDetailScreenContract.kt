/*
 * Sets out the contract between the scorecard detail screen and its controller. The controller is
 * asked to refresh a metric's detail or its leaderboard, or to cancel its work. It answers through
 * View calls that show or hide the no-data message and two charts, set axis labels and formats,
 * and add data. Line series go through addUserSeries and addBenchmarkSeries, while the stacked
 * chart gets one list per event kind.
 */
package com.briratro.reveal.driver.ui.scorecard

import com.briratro.reveal.driver.data.db.model.LeaderBoardMetric
import com.briratro.reveal.driver.data.db.model.types.MetricType

import java.util.ArrayList

interface ScorecardDetailScreenContract {
    interface View {
        fun showNoDataMessage()
        fun hideNoDataMessage()

        fun hideStackedChartView()
        fun showStackedChartView()

        fun hideLineChartView()
        fun showLineChartView()

        fun setLineChartLabelFormatToTimeOfDay()
        fun setStackedChartToShowCountEvents()
        fun setStackedChartToShowMinutesAmount()

        fun updateLeaderBoardInformation(leaderBoardMetricList: ArrayList<LeaderBoardMetric>)
        fun updateLineChartXAxisLabels(xAxisLabels:  ArrayList<String>)
        fun updateLineChartYAxisLabel()
        fun updateStackedChartYAxisLabel()
        fun updateStackedChartXAxisLabels(xAxisLabels: ArrayList<String>)

        /**
         * User and benchmark scores arrive as two separate calls, each with its own list of
         * values.
         */
        fun addUserSeries(userScore:  ArrayList<Double>)
        fun addBenchmarkSeries(benchmarkScore:  ArrayList<Double>)

        /**
         * Each event kind has its own call, so the view can treat each list as a separate stack in
         * the stacked chart.
         */
        fun addHardBreakingEvents(hardBreaking:  ArrayList<Double>)
        fun addHarshCorneringEvents(harshCornering:  ArrayList<Double>)
        fun addQuickStartEvents(quickStarts:  ArrayList<Double>)
        fun addStopTimeEvents(stopTime:  ArrayList<Double>)
        fun addTravelTimeEvents(travelTime:  ArrayList<Double>)

        fun showLeaderboardWarning()
    }

    interface Controller {
        fun refreshScorecardDetail(metricType: MetricType)
        fun refreshLeaderboard(metricType: MetricType)
        fun cancelTasks()
    }
}
