// Stand-in for com.highsoft.highcharts.common.hichartsclasses.HIPlotOptions of Highcharts Android (a renderer,
// not served); written from its callers: the options shared by all column series.
package com.highsoft.highcharts.common.hichartsclasses;

public class HIPlotOptions {

    private HIColumn column;

    public HIColumn getColumn() {
        return column;
    }

    public void setColumn(HIColumn column) {
        this.column = column;
    }
}
