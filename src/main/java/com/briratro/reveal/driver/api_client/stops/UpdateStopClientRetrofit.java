/*
 * Uploads one recorded stop status change, either directly or as a SyncClient. setObject casts the
 * synchronizable item to StopStatusHistory, upload runs the base client, and executeRequest sends
 * the stop id, status id and UTC status date. setDriverAndRegion replaces the shared RestClient
 * with one built from the region's security URL, so it must be called before upload for the
 * request to go to that region.
 */
package com.briratro.reveal.driver.api_client.stops;

import android.content.Context;

import com.briratro.reveal.driver.api_client.ClientResult;
import com.briratro.reveal.driver.api_client.RetrofitWebServiceClient;
import com.briratro.reveal.driver.data.db.model.Driver;
import com.briratro.reveal.driver.data.db.model.StopStatusHistory;
import com.briratro.reveal.driver.data.local.Region;
import com.briratro.reveal.driver.data.network.RestClient;
import com.briratro.reveal.driver.services.synchronization.SyncClient;
import com.briratro.reveal.driver.services.synchronization.Synchronizable;
import com.briratro.reveal.driver.util.Device;
import com.briratro.reveal.driver.util.DeviceToolBox;

public class UpdateStopClientRetrofit extends RetrofitWebServiceClient<Void> implements SyncClient {

    /**
     * Starts as the shared instance and is replaced per region by setDriverAndRegion.
     */
    private RestClient restClient;
    private StopStatusHistory stopStatusHistory;

    public UpdateStopClientRetrofit(Device deviceToolBox, Context context) {
        super(deviceToolBox, Void.class, ClientResult.valuesDefault(), context);
        restClient = RestClient.getInstance();
    }

    @Override
    protected RestClient.TypedResponse<Void> executeRequest() {

        // The request needs both the stop and the status; if either is missing, null is returned
        // and no call is made.
        if (stopStatusHistory.getStop() != null && stopStatusHistory.getStopStatus() != null) {
            return restClient.updateStop(stopStatusHistory.getStop().getId(), stopStatusHistory.getStopStatus().getId(), stopStatusHistory.getStatusDateUtc());
        } else {
            return null;
        }
    }

    public void setStopStatusHistory(StopStatusHistory stopStatusHistory) {
        this.stopStatusHistory = stopStatusHistory;
    }

    @Override
    public void setObject(Synchronizable objectToUpload) {
        // Throws ClassCastException if the item is not a StopStatusHistory.
        setStopStatusHistory((StopStatusHistory) objectToUpload);
    }

    @Override
    public Response upload() {
        return run();
    }

    @Override
    public void setDriverAndRegion(Driver driver, Region region) {
        restClient = new RestClient(region.getApiSecurityURLString());
    }

    public static UpdateStopClientRetrofit getInstance(Context context) {

        DeviceToolBox deviceToolBox = DeviceToolBox.createDeviceToolBox(context);
        return new UpdateStopClientRetrofit(deviceToolBox, context);
    }
}
