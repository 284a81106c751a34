/*
 * Declares the server's HTTP endpoints for Retrofit 1, which RestClient turns into an
 * implementation with RestAdapter.create. Every method returns the raw Response, leaving body
 * decoding to RestClient.TypedResponse. Values go out as request headers, query parameters, path
 * segments or JSON bodies, as marked on each parameter.
 */
package com.briratro.reveal.driver.data.network;

import com.briratro.reveal.driver.data.network.requests.Assignment;
import com.briratro.reveal.driver.data.network.requests.DroppedItemsRequest;
import com.briratro.reveal.driver.data.network.requests.RegisterPushNotificationRequest;
import com.briratro.reveal.driver.data.network.requests.SignGoogleMapUrlRequest;
import com.briratro.reveal.driver.data.network.requests.UpdateStopRequest;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface RestService {

    @POST("/v1/logout")
    Response logout();

    /**
     * The lastUpdated value goes out as the X-Last-Updated request header. getStops and
     * getVehicles send it the same way.
     */
    @GET("/v1/configuration")
    Response getConfiguration(@Header("X-Last-Updated") long lastUpdated);

    /**
     * metrictype carries the int from MetricType.getValue, and ishero carries the boolean as text.
     */
    @GET("/v1/scorecard")
    Response getScorecardMetric(@Query("metrictype") int metricType, @Query("ishero") boolean showHero);

    @GET("/v1/scorecard/detail")
    Response getScorecardDetail(@Query("metrictype") int metricType);

    @GET("/v1/scorecard/leaderboard")
    Response getScorecardLeaderBoard(@Query("metrictype") int metricType);

    @GET("/v1/stops")
    Response getStops(@Header("X-Last-Updated") long lastUpdated);

    @PUT("/v1/stops/{stopid}")
    Response updateStop(@Path("stopid") long id, @Body UpdateStopRequest basicUpdateStopRequest);

    @POST("/v1/pushnotification/register")
    Response registerPushNotification(@Body RegisterPushNotificationRequest notificationRequest);

    @POST("/v1/pushnotification/unregister")
    Response unRegisterPushNotification();

    @POST("/v1/googlemap/sign")
    Response signGoogleMapUrl(@Body SignGoogleMapUrlRequest signGoogleMapUrlRequest);

    @POST("/v1/assignments")
    Response addVehicleAssignment(@Body Assignment assignment);

    /**
     * The coordinates go out as the capitalised query parameters Latitude and Longitude.
     */
    @GET("/v1/vehicles/assigned")
    Response getAssignedVehicle(@Query("Latitude") double latitude, @Query("Longitude") double longitude);

    @GET("/v1/vehicles/nearby")
    Response getNearByVehicles(@Query("Latitude") double latitude, @Query("Longitude") double longitude);

    @GET("/v1/vehicles/nearby/{vehicleId}")
    Response getNearByVehicleJourneys(@Path("vehicleId") long vehicleId);

    @GET("/v1/vehicles")
    Response getVehicles(@Header("X-Last-Updated") long lastUpdated);

    /**
     * RestClient hex-encodes the keyword before it reaches this path segment. The all-results flag
     * goes out as a header, not as a query parameter.
     */
    @GET("/v1/vehicles/search/{keyword}")
    Response getVehiclesByKeyword(@Path("keyword") String keyword, @Header("X-Return-All-Results")
    boolean returnAllResults);

    /**
     * The body can be null when RestClient has no dropped items to send.
     */
    @POST("/v1/items")
    Response uploadDroppedItems(@Body DroppedItemsRequest droppedItemsRequest);

    @GET("/v1/useraccount/{id}")
    Response getUserAccount(@Path("id") long id);
}
