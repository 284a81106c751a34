/*
 * Draws a line chart by wrapping a Highcharts view inflated from a layout. Construction builds
 * base options with white axis text, empty title text, export and credits turned off, a
 * transparent background, a legend and an empty series list, and it keeps the view from drawing.
 * Each later call reads the current options, changes one part, writes them back and lets the view
 * draw again. The tooltip setup indexes the first two series, so addSeries must have run at least
 * twice before it is called.
 */
package com.briratro.reveal.driver.ui.scorecard.charts.line

import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

import com.briratro.reveal.driver.R
import com.highsoft.highcharts.common.HIColor
import com.highsoft.highcharts.common.hichartsclasses.HICSSObject
import com.highsoft.highcharts.common.hichartsclasses.HIChart
import com.highsoft.highcharts.common.hichartsclasses.HICredits
import com.highsoft.highcharts.common.hichartsclasses.HIExporting
import com.highsoft.highcharts.common.hichartsclasses.HILabels
import com.highsoft.highcharts.common.hichartsclasses.HILegend
import com.highsoft.highcharts.common.hichartsclasses.HILine
import com.highsoft.highcharts.common.hichartsclasses.HIOptions
import com.highsoft.highcharts.common.hichartsclasses.HISeries
import com.highsoft.highcharts.common.hichartsclasses.HITitle
import com.highsoft.highcharts.common.hichartsclasses.HITooltip
import com.highsoft.highcharts.common.hichartsclasses.HIXAxis
import com.highsoft.highcharts.common.hichartsclasses.HIYAxis
import com.highsoft.highcharts.core.HIChartView
import com.highsoft.highcharts.core.HIFunction

import kotlinx.android.synthetic.main.hi_chart_view.*

import java.util.ArrayList

/**
 * requireNotNull throws IllegalArgumentException on a null context, because ConstraintLayout needs
 * a non-null one.
 */
class LineChartView(context: Context?, attrs: AttributeSet?) : ConstraintLayout(requireNotNull(context), attrs), LineChart {
    /**
     * Text style built once in setupChartStyle and reused for the y-axis title in
     * updateYAxisLabel; it is lateinit, so nothing may read it before init has run.
     */
    private lateinit var axisStyle: HICSSObject

    init {
        // Inflation must come before setupChartStyle, which reaches the inflated hi_chart_view.
        inflate(this.context, R.layout.hi_chart_view, this)
        setupChartStyle()
    }

    private fun setupChartStyle() {
        // Drawing stays off until a series, label or tooltip call switches it back on.
        hi_chart_view.setWillNotDraw(true)
        val options = HIOptions()

        axisStyle = HICSSObject()
        axisStyle.color = "rgb(255, 255, 255)"
        axisStyle.fontSize = "12px"
        axisStyle.fontFamily = "Arial"

        val title = HITitle()
        title.text = ""
        title.style = axisStyle
        options.title = title

        val yAxis = HIYAxis()
        yAxis.title = HITitle()
        yAxis.labels = HILabels()
        yAxis.labels.style = axisStyle
        options.yAxis = arrayListOf(yAxis)

        val xAxis = HIXAxis()
        xAxis.title = HITitle()
        xAxis.labels = HILabels()
        xAxis.labels.style = axisStyle
        options.xAxis = arrayListOf(xAxis)

        val exporting = HIExporting()
        exporting.enabled = false
        options.exporting = exporting

        val credits = HICredits()
        credits.enabled = false
        options.credits = credits

        options.chart = HIChart()
        // Alpha 0.0 makes the chart background fully transparent.
        options.chart.backgroundColor = HIColor.initWithRGBA(255, 255, 255, 0.0)

        // Starts empty; addSeries appends to this list, so series indices follow call order.
        options.series = arrayListOf()

        options.legend = HILegend()
        options.legend.enabled = true
        options.legend.itemStyle = axisStyle

        // Later methods read this same options object back through the property before changing
        // it.
        hi_chart_view.options = options
    }

    /**
     * Each call appends one more line and reapplies the options, so calling it twice with the same
     * data draws two lines.
     */
    override fun addSeries(seriesScore: ArrayList<Double>, seriesName: String, seriesColor: Int) {
        hi_chart_view.setWillNotDraw(false)

        // Reading the stored options back keeps the earlier series, and the new one is added
        // beside them.
        val options = hi_chart_view.options

        // Drop the alpha byte of the ARGB color
        val seriesColorHex = String.format("%08x", seriesColor)
        // The hex string is zero-padded to eight digits. For example,
        // 0xFF3366CC gives "ff3366cc", which is trimmed to "3366cc".
        val trimmedHexCode = seriesColorHex.substring(2)

        val lineChartSeries = HILine()
        lineChartSeries.data = seriesScore
        lineChartSeries.color = HIColor.initWithHexValue(trimmedHexCode)
        lineChartSeries.name = seriesName

        options.series.add(lineChartSeries)

        hi_chart_view.setOptions(options)
    }

    /**
     * Category labels pair with data points by position, so the first label sits under the first
     * value of every series.
     */
    override fun updateXAxisLabels(xAxisLabels: ArrayList<String>) {
        hi_chart_view.setWillNotDraw(false)

        val currentOptions = hi_chart_view.options
        // Index 0 exists because setupChartStyle always sets exactly one x axis.
        val xAxis = currentOptions.xAxis[0] as HIXAxis
        xAxis.categories = xAxisLabels

        hi_chart_view.options = currentOptions
    }

    override fun updateYAxisLabel(yAxisLabel: String) {
        hi_chart_view.setWillNotDraw(false)

        val currentOptions = hi_chart_view.options
        // A fresh title is built on each call, and it reuses axisStyle so that the title matches
        // the axis labels.
        val yAxisTitle = HITitle()
        yAxisTitle.text = yAxisLabel
        yAxisTitle.style = axisStyle
        val yAxis = currentOptions.yAxis[0] as HIYAxis
        yAxis.title = yAxisTitle

        hi_chart_view.options = currentOptions
    }

    /**
     * Only series 0 and 1 get the time-of-day tooltip. Indexing throws if fewer than two series
     * exist, and any later series keep the default tooltip.
     */
    override fun setTimeOfDayFormatToPointTooltip() {
        hi_chart_view.setWillNotDraw(false)

        val currentOptions = hi_chart_view.options

        // Shows values like 930 or 1415 as HH:MM in the point tooltip
        val tooltip = HITooltip()
        // Values map by digit count: 1415 becomes "14:15", 930 becomes "09:30", and 45 becomes
        // "00:45", and 5 becomes "00:05".
        tooltip.pointFormatter = HIFunction("function () { " +
                "if(this.y.toString().length == 4) { " +
                "return this.series.name + ': <b>' + this.y.toString().substring(0,2) + ':' + this.y.toString().substring(2,4) + '</b>'; " +
                "} else if (this.y.toString().length == 3) { " +
                "return this.series.name + ': <b>0' + this.y.toString().substring(0,1) + ':' + this.y.toString().substring(1,3) + '</b>'; " +
                "} else if (this.y.toString().length == 2) { " +
                "return this.series.name + ': <b>00' + ':' + this.y.toString().substring(0,2) + '</b>';" +
                "} else if (this.y.toString().length == 1) { " +
                "return this.series.name + ': <b>00:0' + this.y.toString() + '</b>';" +
                "}" +
                " }")
        (currentOptions.series[0] as HISeries).tooltip = tooltip
        (currentOptions.series[1] as HISeries).tooltip = tooltip

        // Writing the options back is what applies the new tooltip to the chart.
        hi_chart_view.options = currentOptions
    }
}
