package com.briratro.reveal.driver.services.synchronization;

import com.briratro.reveal.driver.api_client.RetrofitWebServiceClient;
import com.briratro.reveal.driver.data.db.model.Driver;
import com.briratro.reveal.driver.data.local.Region;

/**
 * This interface intends to represent a general Client
 * to be implemented with different requests
 *
 */
public interface SyncClient {

    /**
     *
     * It sets the object to be uploaded
     *
     * @param object
     */
    public void setObject(Synchronizable object);

    /**
     * It uploads the object to the server
     *
     * @return RetrofitWebServiceClient.Response wrapper of the HttpResponse
     * of the request
     */
    public RetrofitWebServiceClient.Response upload();

    /**
     * Sets the driver and Region data.
     * It is necessary for the service to keep specific information
     * related to each object and its offline storage
     *
     * @param driver
     * @param region
     */
    public void setDriverAndRegion(Driver driver, Region region);
}
