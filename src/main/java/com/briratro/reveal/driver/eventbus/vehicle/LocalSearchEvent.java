/*
 * Carries one search keyword string, set at construction and returned unchanged.
 */
package com.briratro.reveal.driver.eventbus.vehicle;

public class LocalSearchEvent {
    private String keyword;

    public LocalSearchEvent(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }
}
