// Stand-in for com.highsoft.highcharts.common.hichartsclasses.HIYAxis of Highcharts Android (a renderer,
// not served); written from its callers: a y axis' title and labels.
package com.highsoft.highcharts.common.hichartsclasses;

public class HIYAxis {

    private HITitle title;
    private HILabels labels;

    public HITitle getTitle() {
        return title;
    }

    public void setTitle(HITitle title) {
        this.title = title;
    }

    public HILabels getLabels() {
        return labels;
    }

    public void setLabels(HILabels labels) {
        this.labels = labels;
    }
}
