// Stand-in for com.highsoft.highcharts.common.hichartsclasses.HIExporting of Highcharts Android (a renderer,
// not served); written from its callers: whether the export menu is shown.
package com.highsoft.highcharts.common.hichartsclasses;

public class HIExporting {

    private Boolean enabled;

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
}
