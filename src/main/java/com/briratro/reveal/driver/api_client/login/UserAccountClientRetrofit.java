/*
 * Fetches one user's account from the server as a UserAccountResponse. The id given to setUserId
 * is held until the overridden executeRequest passes it to the shared RestClient.
 */
package com.briratro.reveal.driver.api_client.login;

import android.content.Context;

import com.briratro.reveal.driver.api_client.ClientResult;
import com.briratro.reveal.driver.api_client.RetrofitWebServiceClient;
import com.briratro.reveal.driver.data.network.RestClient;
import com.briratro.reveal.driver.data.network.responses.UserAccountResponse;
import com.briratro.reveal.driver.util.Device;

public class UserAccountClientRetrofit extends RetrofitWebServiceClient<UserAccountResponse> {

    /**
     * Defaults to 0, so a request made before setUserId asks for id 0.
     */
    private long userId = 0;

    public UserAccountClientRetrofit(Device device,Context context) {
        super(device,UserAccountResponse.class,ClientResult.valuesDefault(),context);
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    protected RestClient.TypedResponse<UserAccountResponse> executeRequest() {
        return RestClient.getInstance().getUserAccount(userId);
    }

}
