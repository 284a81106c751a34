// Stand-in for com.highsoft.highcharts.common.hichartsclasses.HICredits of Highcharts Android (a renderer,
// not served); written from its callers: whether the credits line is shown.
package com.highsoft.highcharts.common.hichartsclasses;

public class HICredits {

    private Boolean enabled;

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
}
