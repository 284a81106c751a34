// Stand-in for com.highsoft.highcharts.common.hichartsclasses.HIChart of Highcharts Android (a renderer,
// not served); written from its callers: the chart area settings (background colour).
package com.highsoft.highcharts.common.hichartsclasses;

import com.highsoft.highcharts.common.HIColor;

public class HIChart {

    private HIColor backgroundColor;

    public HIColor getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(HIColor backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
