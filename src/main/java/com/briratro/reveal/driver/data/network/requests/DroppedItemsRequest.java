/*
 * Holds a list of error items for a request body, each wrapping one string value added through
 * addItem.
 */
package com.briratro.reveal.driver.data.network.requests;

import com.google.gson.annotations.Expose;

import java.util.List;

public class DroppedItemsRequest {

    @Expose
    private List<ErrorItem> items;

    public DroppedItemsRequest() {
    }

    public DroppedItemsRequest(final List<ErrorItem> items) {
        this.items = items;
    }

    /**
     * Appends straight to the list given at construction, so the instance must hold a list that
     * accepts additions.
     */
    public void addItem(final String value) {
        items.add(new ErrorItem(value));
    }

    @Override
    public String toString() {
        return "DroppedItemsRequest{" +
                "items=" + items +
                '}';
    }
}
