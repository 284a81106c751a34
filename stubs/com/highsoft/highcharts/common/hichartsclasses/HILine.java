// Stand-in for com.highsoft.highcharts.common.hichartsclasses.HILine of Highcharts Android (a renderer,
// not served); written from its callers: a line series.
package com.highsoft.highcharts.common.hichartsclasses;

public class HILine extends HISeries {
}
