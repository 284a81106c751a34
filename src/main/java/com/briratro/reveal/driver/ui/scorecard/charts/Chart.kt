/*
 * Declares what a chart view accepts: x-axis category labels, a y-axis title, and named, colored
 * data series.
 */
package com.briratro.reveal.driver.ui.scorecard.charts

import java.util.ArrayList

interface Chart {
    fun updateXAxisLabels(xAxisLabels: ArrayList<String>)
    fun updateYAxisLabel(yAxisLabel: String)

    fun addSeries(seriesScore: ArrayList<Double>, seriesName: String, seriesColor: Int)
}
