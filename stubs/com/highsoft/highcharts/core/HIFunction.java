// Stand-in for com.highsoft.highcharts.core.HIFunction of Highcharts Android (a renderer, not served);
// written from its callers: holds the JavaScript function text the chart would run.
package com.highsoft.highcharts.core;

public class HIFunction {

    private final String function;

    public HIFunction(String function) {
        this.function = function;
    }

    public String getFunction() {
        return function;
    }
}
