// Stand-in for com.highsoft.highcharts.common.hichartsclasses.HIColumn of Highcharts Android (a renderer,
// not served); written from its callers: a column series and how its columns stack ("normal").
package com.highsoft.highcharts.common.hichartsclasses;

public class HIColumn extends HISeries {

    private String stacking;

    public String getStacking() {
        return stacking;
    }

    public void setStacking(String stacking) {
        this.stacking = stacking;
    }
}
