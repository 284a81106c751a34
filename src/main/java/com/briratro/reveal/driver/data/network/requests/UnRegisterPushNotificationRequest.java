/*
 * Declares a request type with no fields, so it carries no data.
 */
package com.briratro.reveal.driver.data.network.requests;

public class UnRegisterPushNotificationRequest {
}
