/*
 * Shared settings for the REST client: connection and read timeouts, header names and values,
 * endpoint paths, query parameter names, the JSON date pattern and device identifiers. Fields of
 * an interface are implicitly public, static and final, so code reads them as Constants.NAME or by
 * implementing the interface.
 */
package com.briratro.reveal.driver.data.network;

public interface Constants {
    int HTTP_CONNECT_TIMEOUT_MILLIS = 15 * 1000; // 15 s
    int HTTP_READ_TIMEOUT_MILLIS = 20 * 1000; // 20 s

    String HEADER_ACCEPT = "Accept";
    String HEADER_VALUE_ACCEPT = "application/json";

    /**
     * Each path below already begins with this prefix, so joining it to one of them would give
     * /v1/v1.
     */
    String REST_URL_VERSION = "/v1";
    String REST_URL_LOGOUT = "/v1/logout";
    String REST_URL_PUSH_NOTIFICATION = "/v1/pushnotification";
    String REST_URL_REGISTER_PUSH = "/v1/pushnotification/register";
    String REST_URL_UNREGISTER_PUSH = "/v1/pushnotification/unregister";
    String REST_URL_USER_ACCOUNT = "/v1/useraccount";
    String REST_URL_CONFIGURATION = "/v1/configuration";
    String REST_URL_GOOGLEMAP = "/v1/googlemap";
    String REST_URL_GOOGLEMAP_SIGN = "/v1/googlemap/sign";
    String REST_URL_VEHICLES = "/v1/vehicles";
    String REST_URL_NEARBY_VEHICLES = "/v1/vehicles/nearby";
    String REST_URL_NEARBY_VEHICLE_JOURNEYS = "/v1/vehicles/nearby";
    String REST_URL_ASSIGNED_VEHICLE = "/v1/vehicles/assigned";
    String REST_URL_VEHICLE_SEARCH = "/v1/vehicles/search";
    String REST_URL_STOPS = "/v1/stops";
    String REST_URL_ASSIGNMENTS = "/v1/assignments";
    String REST_URL_DRIVER = "/v1/driver";
    String REST_URL_DROPPED_ITEMS = "/v1/items";
    String REST_URL_SCORECARD = "/v1/scorecard";
    String REST_URL_SCORECARD_LEADERBOARD = "/v1/scorecard/leaderboard";
    String REST_URL_SCORECARD_DETAIL = "/v1/scorecard/detail";

    /**
     * Sent as written: the coordinate names are capitalized, the others are lowercase, and
     * vehicleId uses camel case.
     */
    String REST_PARAM_SCORECARD_METRICTYPE = "metrictype";
    String REST_PARAM_SCORECARD_ISHERO = "ishero";
    String REST_PARAM_STOPS_STOP_ID = "stopid";
    String REST_PARAM_VEHICLE_LATITUDE = "Latitude";
    String REST_PARAM_VEHICLE_LONGITUDE = "Longitude";
    String REST_PARAM_VEHICLE_ID = "vehicleId";
    String REST_PARAM_VEHICLE_KEYWORD = "keyword";
    String REST_PARAM_USER_ID = "id";

    /**
     * Pattern with quoted literal separators, a T between date and time, three-digit milliseconds
     * (SSS) and a zone offset (ZZ).
     */
    String JSON_DATE_FORMAT = "yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSSZZ";

    String HEADER_LASTUPDATED = "X-Last-Updated";
    String HEADER_DEVICE_INFO = "X-Device-Info";
    String HEADER_DEVICE_ID = "X-Device-Id";

    String HEADER_NUMBER_OF_VEHICLES = "X-Number-Of-Vehicles";
    String HEADER_UPGRADE_REQUIRED = "X-Upgrade-Required";
    String HEADER_TOKEN_ACTIVE = "X-Token-Active";
    String HEADER_LIMIT_EXCEEDED = "X-Limit-Exceeded";
    String HEADER_RETURN_ALL_RESULTS = "X-Return-All-Results";

    String HEADER_AUTHORIZATION = "Authorization";
    /**
     * Ends with a space so a token can be appended directly, as in HEADER_AUTHORIZATION_BEARER +
     * token.
     */
    String HEADER_AUTHORIZATION_BEARER = "Bearer ";
    String HEADER_AUTH_GUID = "X-Auth-Guid";
    String HEADER_AUTH_TOKEN = "X-Auth-Token";
    String HEADER_AUTH_TIME = "X-Auth-Time";

    int PUSH_NOTIFICATION_DEVICE_TYPE = 3;
    String mavi_identifier = "com.briratro.reveal.driver";
}
