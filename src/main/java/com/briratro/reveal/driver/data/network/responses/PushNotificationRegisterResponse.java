/*
 * Declares no fields and is tagged with the EmptyResponse annotation from the API client package.
 */
package com.briratro.reveal.driver.data.network.responses;

import com.briratro.reveal.driver.api_client.EmptyResponse;

@EmptyResponse
public class PushNotificationRegisterResponse {
}
