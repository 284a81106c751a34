// Stand-in for com.highsoft.highcharts.common.hichartsclasses.HIXAxis of Highcharts Android (a renderer,
// not served); written from its callers: an x axis' title, labels and categories.
package com.highsoft.highcharts.common.hichartsclasses;

import java.util.ArrayList;

public class HIXAxis {

    private HITitle title;
    private HILabels labels;
    private ArrayList<String> categories;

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

    public ArrayList<String> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<String> categories) {
        this.categories = categories;
    }
}
