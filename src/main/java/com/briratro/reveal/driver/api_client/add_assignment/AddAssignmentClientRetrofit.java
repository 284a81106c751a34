/*
 * Sends one vehicle assignment to the server as an upload for the synchronization layer. A caller
 * hands over the assignment through setAssignment or setObject. It may then point the client at a
 * region's API with setDriverAndRegion, and finally calls upload, which returns the base client's
 * run. The overridden executeRequest reads the account, driver and vehicle ids and the UTC
 * assignment date from the stored assignment.
 */
package com.briratro.reveal.driver.api_client.add_assignment;

import android.content.Context;

import com.briratro.reveal.driver.api_client.ClientResult;
import com.briratro.reveal.driver.api_client.RetrofitWebServiceClient;
import com.briratro.reveal.driver.data.db.model.Assignment;
import com.briratro.reveal.driver.data.db.model.Driver;
import com.briratro.reveal.driver.data.local.Region;
import com.briratro.reveal.driver.data.network.RestClient;
import com.briratro.reveal.driver.services.synchronization.SyncClient;
import com.briratro.reveal.driver.services.synchronization.Synchronizable;
import com.briratro.reveal.driver.util.Device;
import com.briratro.reveal.driver.util.DeviceToolBox;

public class AddAssignmentClientRetrofit extends RetrofitWebServiceClient<Void> implements SyncClient {
    private Assignment assignment;
    /**
     * Starts on the shared RestClient instance, and setDriverAndRegion replaces it with a client
     * for that region.
     */
    private RestClient restClient = RestClient.getInstance();

    public AddAssignmentClientRetrofit(Device device,Context context) {
        super(device,Void.class,ClientResult.valuesDefault(), context);
    }

    @Override
    protected RestClient.TypedResponse<Void> executeRequest() {
        // An assignment must be set first; with none, or with no account, driver or vehicle on it,
        // this line throws NullPointerException.
        return restClient.addVehicleAssignment(assignment.getAccount().getId(),assignment.getDriver().getId(),assignment.getVehicle().getId(),assignment.getAssignmentDateUtc());
    }

    public void setAssignment(Assignment assignment) {
        this.assignment = assignment;
    }

    @Override
    public void setObject(final Synchronizable object) {
        // Throws ClassCastException if the object is not an Assignment.
        setAssignment((Assignment) object);
    }


    @Override
    public Response upload() {
        return run();
    }

    @Override
    public void setDriverAndRegion(Driver driver, Region region) {
        // The driver argument is not used, and only the region's security URL decides where later
        // requests go.
        restClient = new RestClient(region.getApiSecurityURLString());
    }

    public static AddAssignmentClientRetrofit getInstance(Context context) {
        DeviceToolBox deviceToolBox = DeviceToolBox.createDeviceToolBox(context);
        return new AddAssignmentClientRetrofit(deviceToolBox, context);
    }
}
