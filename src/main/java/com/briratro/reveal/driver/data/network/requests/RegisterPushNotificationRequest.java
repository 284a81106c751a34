package com.briratro.reveal.driver.data.network.requests;

import com.google.gson.annotations.Expose;

/**
 * Body of POST /v1/pushnotification/register: the device's push token, the device type and the
 * push notification version the app understands.
 */
public class RegisterPushNotificationRequest {

    @Expose
    private String registrationId;

    @Expose
    private int deviceType;

    @Expose
    private int version;

    public RegisterPushNotificationRequest(String registrationId, int deviceType, int version) {
        this.registrationId = registrationId;
        this.deviceType = deviceType;
        this.version = version;
    }
}
