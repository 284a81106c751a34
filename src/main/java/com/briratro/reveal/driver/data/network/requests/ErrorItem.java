/*
 * Wraps a single string value as one exposed field; toString quotes that value for log output.
 */
package com.briratro.reveal.driver.data.network.requests;

import com.google.gson.annotations.Expose;

public class ErrorItem {

    @Expose
    private String value;

    public ErrorItem(final String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "ErrorItem{" +
                "value='" + value + '\'' +
                '}';
    }
}
