/*
 * Enumerates the outcomes a web service call can have, each paired with the HTTP status it
 * corresponds to, or -1 when the outcome arises on the client with no status.
 * RetrofitWebServiceClient scans an array such as one of the two presets here to turn a reply
 * status into a constant.
 */
package com.briratro.reveal.driver.api_client;

import java.net.HttpURLConnection;

public enum ClientResult {
    SUCCESS(200),
    /**
     * -1 equals no real HTTP status, so constants holding it are returned directly by code rather
     * than found through a status lookup.
     */
    ERROR_UNKNOWN(-1),

    CONNECTION_TIMEOUT(-1),
    ERROR_NO_DATA_RECEIVED(-1),
    ERROR_NO_NETWORK_CONNECTION(-1),

    UNAUTHORIZED(HttpURLConnection.HTTP_UNAUTHORIZED),
    UPGRADE_REQUIRED(426),
    INTERNAL_SERVER_ERROR(HttpURLConnection.HTTP_INTERNAL_ERROR),
    SERVICE_UNAVAILABLE(HttpURLConnection.HTTP_UNAVAILABLE),
    SERVER_NOT_FOUND(HttpURLConnection.HTTP_NOT_FOUND),
    INVALID_REQUEST(HttpURLConnection.HTTP_BAD_REQUEST),
    ACCOUNT_LOCKED(423),
    INVALID_TIMESTAMP(406),
    CANCELLED(-1),
    INACTIVE_TOKEN(-1),
    LOCATION_SERVICES_DISABLED(-1);

    private int statusCode;

    ClientResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        // For example "ClientResult UNAUTHORIZED {statusCode=401}".
        return "ClientResult " + name() + " {statusCode=" + statusCode + '}';
    }
    /**
     * Recognizes ACCOUNT_LOCKED (423) but not INVALID_TIMESTAMP, so a 406 on login is treated as
     * unrecognized. Each call builds a new array, so callers never share one copy.
     */
    public static ClientResult[] valuesForLogin() {
        return new ClientResult[]{
                SUCCESS, UNAUTHORIZED, ACCOUNT_LOCKED, UPGRADE_REQUIRED, INTERNAL_SERVER_ERROR, SERVER_NOT_FOUND, INVALID_REQUEST
        };
    }

    /**
     * Same as the login set, but with INVALID_TIMESTAMP (406) in place of ACCOUNT_LOCKED.
     */
    public static ClientResult[] valuesDefault() {
        return new ClientResult[]{
                SUCCESS, UNAUTHORIZED, INVALID_TIMESTAMP, UPGRADE_REQUIRED, INTERNAL_SERVER_ERROR, SERVER_NOT_FOUND, INVALID_REQUEST
        };
    }
}
