/*
 * Uploads a batch of dropped synchronizable items in one request that returns no body. Callers
 * queue items with addItems, and the overridden executeRequest sends the whole collection through
 * the shared RestClient. reset empties the collection, and the request does not clear it itself,
 * so the same items are sent again on the next run unless reset is called.
 */
package com.briratro.reveal.driver.api_client.drop_items;

import android.content.Context;

import com.briratro.reveal.driver.api_client.ClientResult;
import com.briratro.reveal.driver.api_client.RetrofitWebServiceClient;
import com.briratro.reveal.driver.data.network.RestClient;
import com.briratro.reveal.driver.services.synchronization.Synchronizable;
import com.briratro.reveal.driver.util.Device;
import com.briratro.reveal.driver.util.DeviceToolBox;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class DroppedItemsClientRetrofit extends RetrofitWebServiceClient<Void> {

    /**
     * Wrapped with Collections.synchronizedList so that single adds and clears from different
     * threads do not interleave.
     */
    private final Collection<Synchronizable> items;

    public DroppedItemsClientRetrofit(Device device,Context context) {
        super(device,Void.class,ClientResult.valuesDefault(),context);
        items = Collections.synchronizedList(new ArrayList<>());
    }

    public static DroppedItemsClientRetrofit getInstance(Context context) {
        DeviceToolBox deviceToolBox = DeviceToolBox.createDeviceToolBox(context);
        return new DroppedItemsClientRetrofit(deviceToolBox, context);
    }

    public void addItems(final List<? extends Synchronizable> items) {
        // Duplicates are kept, and a null list throws NullPointerException.
        this.items.addAll(items);
    }

    public void reset() {
        items.clear();
    }

    @Override
    protected RestClient.TypedResponse<Void> executeRequest() {
        return RestClient.getInstance().uploadDroppedItems(items);

    }
}
