/*
 * Wraps a Retrofit 1 RestService in a process-wide singleton that other code reaches through
 * create and getInstance. Each public call runs the matching service method synchronously and
 * wraps the raw Response in a TypedResponse. TypedResponse decodes the JSON body with the client's
 * shared Gson and indexes the headers by lower-cased name. The constructor puts the pieces
 * together in order: the shared Gson, an auth request interceptor keyed by device identifiers, and
 * an OkHttp client with fixed timeouts and a token renewal interceptor. The generated RestService
 * is built from these.
 */
package com.briratro.reveal.driver.data.network;

import android.text.TextUtils;

import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.constants.AppConstants;
import com.briratro.reveal.driver.data.db.model.StopStatusHistory;
import com.briratro.reveal.driver.data.db.model.types.MetricType;
import com.briratro.reveal.driver.data.network.requests.Assignment;
import com.briratro.reveal.driver.data.network.requests.DroppedItemsRequest;
import com.briratro.reveal.driver.data.network.requests.ErrorItem;
import com.briratro.reveal.driver.data.network.requests.RegisterPushNotificationRequest;
import com.briratro.reveal.driver.data.network.requests.SignGoogleMapUrlRequest;
import com.briratro.reveal.driver.data.network.requests.UpdateStopRequest;
import com.briratro.reveal.driver.data.network.responses.AssignedVehicleResponse;
import com.briratro.reveal.driver.data.network.responses.ConfigurationResponse;
import com.briratro.reveal.driver.data.network.responses.NearByVehiclesResponse;
import com.briratro.reveal.driver.data.network.responses.NearbyVehicleJourneysResponse;
import com.briratro.reveal.driver.data.network.responses.PushNotificationRegisterResponse;
import com.briratro.reveal.driver.data.network.responses.ScorecardDetailResponse;
import com.briratro.reveal.driver.data.network.responses.ScorecardLeaderBoardResponse;
import com.briratro.reveal.driver.data.network.responses.ScorecardMetricResponse;
import com.briratro.reveal.driver.data.network.responses.SignGoogleMapUrlResponse;
import com.briratro.reveal.driver.data.network.responses.StopsResponse;
import com.briratro.reveal.driver.data.network.responses.UserAccountResponse;
import com.briratro.reveal.driver.data.network.responses.VehiclesResponse;
import com.briratro.reveal.driver.services.synchronization.SyncStatus;
import com.briratro.reveal.driver.services.synchronization.Synchronizable;
import com.briratro.reveal.driver.util.DeviceToolBox;
import com.briratro.reveal.driver.util.json.DateTimeSerializer;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.telmera.vzcauth.interceptor.AuthTokenHttpRequestInterceptorLegacy;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

/**
 * REST client.
 */
public class RestClient {

    @SuppressWarnings("unused")
    private static final String TAG = RestClient.class.getSimpleName();

    /**
     * The shared client. create and update replace it and destroy clears it, so a caller holding
     * an earlier reference keeps using the old endpoint and interceptors.
     */
    private static RestClient instance;

    public static void create(String endpoint) {
        instance = new RestClient(endpoint);
    }

    public static boolean isInitialised() {
        return instance != null;
    }

    /**
     * Throws IllegalStateException until create or update has run, and again after destroy.
     */
    public static RestClient getInstance() {
        if(!isInitialised()) {
            throw new IllegalStateException("You must call RestClient.create()");
        }

        return instance;
    }

    public static void destroy() {
        instance = null;
    }

    /**
     * Builds a fresh client for the endpoint and replaces the shared one, the same way create
     * does.
     */
    public static void update(String endpoint, String userName, String password) {
        instance =  new RestClient(endpoint);
    }

    /**
     * The server response is wrapped first, so its body and headers are read before the auth
     * helper clears the local login state.
     */
    public TypedResponse<Void> logout() {
        TypedResponse<Void> response = new TypedResponse<>(restService.logout());
        DriverApp.getInstance().getAuthHelper().logout();
        return response;
    }

    public TypedResponse<ConfigurationResponse> getConfiguration(long lastUpdated) {
        return new TypedResponse<>(restService.getConfiguration(lastUpdated), ConfigurationResponse.class);
    }

    public TypedResponse<ScorecardMetricResponse> getScorecardMetric(MetricType metricType, boolean showHero) {
        return new TypedResponse<>(restService.getScorecardMetric(metricType.getValue(), showHero),
                ScorecardMetricResponse.class);
    }

    public TypedResponse<ScorecardDetailResponse> getScorecardDetail(MetricType metricType) {
        return new TypedResponse<>(restService.getScorecardDetail(metricType.getValue()),
                ScorecardDetailResponse.class);
    }

    public TypedResponse<ScorecardLeaderBoardResponse> getScorecardLeaderBoard(MetricType metricType) {
        return new TypedResponse<>(restService.getScorecardLeaderBoard(metricType.getValue()),
                ScorecardLeaderBoardResponse.class);
    }

    public TypedResponse<StopsResponse> getStops(long lastUpdated) {
        return new TypedResponse<>(restService.getStops(lastUpdated), StopsResponse.class);
    }

    public TypedResponse<Void> updateStop(long stopId, long statusId, DateTime arriveTime) {
        return new TypedResponse<>(restService.updateStop(stopId, new UpdateStopRequest(statusId, arriveTime)));
    }

    public TypedResponse<PushNotificationRegisterResponse> registerPushNotification(String registrationId) {
        return new TypedResponse<>(restService.registerPushNotification(new
                RegisterPushNotificationRequest(registrationId, Constants.PUSH_NOTIFICATION_DEVICE_TYPE,
                AppConstants.PUSH_NOTIFICATION_VERSION)), PushNotificationRegisterResponse.class);
    }

    public TypedResponse<Void> unRegisterPushNotification() {
        return new TypedResponse<>(restService.unRegisterPushNotification());
    }

    public TypedResponse<SignGoogleMapUrlResponse> signGoogleMapUrl(String url) {
        return new TypedResponse<>(restService.signGoogleMapUrl(new SignGoogleMapUrlRequest(url)),
                SignGoogleMapUrlResponse.class);
    }

    public TypedResponse<Void> addVehicleAssignment(long vehicleId, long driverId, long status, DateTime date) {
        return new TypedResponse<>(restService.addVehicleAssignment(new Assignment(vehicleId, driverId, status, date)));
    }

    public TypedResponse<AssignedVehicleResponse> getAssignedVehicle(double latitude, double longitude) {
        return new TypedResponse<>(restService.getAssignedVehicle(latitude, longitude),
                AssignedVehicleResponse.class);
    }

    public TypedResponse<NearByVehiclesResponse> getNearByVehicles(double latitude, double longitude) {
        return new TypedResponse<>(restService.getNearByVehicles(latitude, longitude),
                NearByVehiclesResponse.class);
    }

    public  TypedResponse<NearbyVehicleJourneysResponse> getNearByVehicleJourneys(long vehicleId) {
        return new TypedResponse<>(restService.getNearByVehicleJourneys(vehicleId),
                NearbyVehicleJourneysResponse.class);
    }

    public TypedResponse<VehiclesResponse> getVehicles(long lastUpdated) {
        return new TypedResponse<>(restService.getVehicles(lastUpdated), VehiclesResponse.class);
    }

    /**
     * Example: the keyword "ab" gives the bytes 0x61 0x62, which BigInteger(1, ...) reads as the
     * positive value 0x6162, and "%X" prints it as "6162". getBytes uses the platform default
     * charset, and an empty or null keyword is passed through unchanged.
     */
    public TypedResponse<VehiclesResponse> getVehiclesByKeyword(String keyword, boolean showAllResults) {
        // The keyword goes into the path hex-encoded
        if (!TextUtils.isEmpty(keyword))
            keyword = String.format("%X", new BigInteger(1, keyword.getBytes()));

        return new TypedResponse<>(restService.getVehiclesByKeyword(keyword, showAllResults),
                VehiclesResponse.class);
    }

    /**
     * Each queued item is turned into JSON text and wrapped in an ErrorItem, so the server gets
     * the items as strings rather than as nested objects.
     */
    public TypedResponse<Void> uploadDroppedItems(Collection<Synchronizable> corruptedQueue) {
        DroppedItemsRequest droppedItemsRequest = null;
        // corruptedQueue must not be null. When it is empty the request stays null and the call is
        // sent with a null body.
        if (!corruptedQueue.isEmpty()) {
            // This Gson is separate from the shared one. It writes null fields, keeps Java field
            // names as they are, includes only @Expose fields, and uses the model serializers
            // registered below.
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.serializeNulls();
            gsonBuilder.registerTypeAdapter(SyncStatus.class, new SyncStatus.Serializer());
            gsonBuilder.registerTypeAdapter(DateTime.class, new DateTimeSerializer());
            gsonBuilder.registerTypeAdapter(com.briratro.reveal.driver.data.db.model.Assignment.class,
                    new com.briratro.reveal.driver.data.db.model.Assignment.Serializer());
            gsonBuilder.registerTypeAdapter(StopStatusHistory.class,
                    new StopStatusHistory.Serializer());
            gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.IDENTITY);
            gsonBuilder.excludeFieldsWithoutExposeAnnotation();
            Gson gson = gsonBuilder.create();

            List<ErrorItem> syncItems = new ArrayList<>();

            // The loop holds the collection's own monitor, so other code that locks the same
            // object cannot change it during iteration. The lock is released before the network
            // call.
            synchronized (corruptedQueue) {
                for (Synchronizable item : corruptedQueue) {
                    String json = gson.toJson(item);
                    // Items that serialize to null are left out, so the request can list fewer
                    // items than the queue holds.
                    if (json != null)
                        syncItems.add(new ErrorItem(json));
                }
            }

            droppedItemsRequest = new DroppedItemsRequest(syncItems);
        }

        return new TypedResponse<>(restService.uploadDroppedItems(droppedItemsRequest));
    }

    public TypedResponse<UserAccountResponse> getUserAccount(long id) {
        return new TypedResponse<>(restService.getUserAccount(id), UserAccountResponse.class);
    }

    /**
     * Wrapper to provide typed responses for existing methods.
     * @param <T> Type.
     */
    public class TypedResponse<T> {

        /**
         * The decoded body. It is null when there was no response or body, when the charset is not
         * supported, or when the JSON decodes to null.
         */
        private final T typedResponse;
        private final Response restResponse;
        /**
         * Keys are lower-cased header names, so a lookup ignores case. A later header whose name
         * differs from an earlier one only in case replaces it: "X-Total" and "x-total" share the
         * key "x-total".
         */
        private final HashMap<String, Header> headers;

        /**
         * Used for calls whose result carries no payload. The body is still parsed, with
         * Void.class as the target type.
         */
        protected TypedResponse(Response restResponse) {
            this(restResponse, Void.class);
        }

        /**
         * TypedResponse is an inner class so that getBodyAs can use the enclosing client's gson.
         * Headers with a null or empty name are skipped.
         */
        protected TypedResponse(Response restResponse, Type type) {
            typedResponse = this.<T>getBodyAs(restResponse, type);
            this.restResponse = restResponse;
            headers = new HashMap<>();
            for (retrofit.client.Header header : restResponse.getHeaders()) {
                if (!TextUtils.isEmpty(header.getName())) {
                    this.headers.put(header.getName().toLowerCase(), new Header(header.getName(), header.getValue()));
                }
            }
        }

        public T getTypedResponse() {
            return typedResponse;
        }

        public int getStatus() {
            return restResponse.getStatus();
        }

        public boolean isEmpty() {
            return typedResponse == null;
        }

        /**
         * name must not be null, because it is lower-cased before the lookup.
         */
        public boolean hasHeader(String name) {
            return headers.containsKey(name.toLowerCase());
        }

        public Header getHeader(String name) {
            return headers.get(name.toLowerCase());
        }

        /**
         * Reads the raw bytes from the body, turns them into a string with the charset from its
         * MIME type, and decodes that with the shared Gson into the requested type.
         */
        private T getBodyAs(Response restResponse, Type type) {
            if (restResponse != null) {
                TypedInput body = restResponse.getBody();

                if (body != null) {
                    byte[] bodyBytes = ((TypedByteArray) body).getBytes();
                    // Example: "application/json; charset=ISO-8859-1" gives ISO-8859-1. A MIME
                    // type without a charset parameter falls back to UTF-8.
                    String charSet = MimeUtil.parseCharset(body.mimeType(), "UTF-8");

                    try {
                        String jsonString = new String(bodyBytes, charSet);
                        return gson.fromJson(jsonString, type);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }

        public class Header {
            private final String name;
            private final String value;

            protected Header(String name, String value){
                this.name = name;
                this.value = value;
            }

            public String getName() {
                return name;
            }

            public String getValue() {
                return value;
            }

            /**
             * Integer.valueOf throws NumberFormatException when the value is not a decimal int,
             * for example "12.5" or a value out of int range.
             */
            public int getValueAsInteger() {
                return Integer.valueOf(value);
            }

            public long getValueAsLong() {
                return Long.valueOf(value);
            }

            /**
             * Boolean.valueOf returns true only for "true" in any letter case. Any other value,
             * such as "1" or "yes", gives false.
             */
            public boolean getValueAsBoolean() {
                return Boolean.valueOf(value);
            }
        }
    }

    /***************************************************************************
     * IMPLEMENTATION
     ***************************************************************************/

    private final Gson gson;

    /**
     * Retrofit adapter bound to the endpoint. It uses the shared Gson as converter, so request
     * bodies and parsed responses serialize DateTime the same way.
     */
    private final RestAdapter adapter;

    private final AuthTokenHttpRequestInterceptorLegacy requestInterceptor;

    private final RestService restService;

    /**
     * gson is assigned first because both the GsonConverter below and getBodyAs depend on it. The
     * auth interceptor is built from the device id and unique id before the adapter that installs
     * it. HTTP logging is off.
     */
    public RestClient (String endpoint) {
        this.gson = new GsonBuilder()
                .registerTypeAdapter(DateTime.class, DateTimeSerializer.getInstance())
                .create();
        DeviceToolBox deviceToolBox = DeviceToolBox.createDeviceToolBox(DriverApp.getInstance().getApplicationContext());
        this.requestInterceptor = DriverApp.getInstance()
                .getAuthHelper().
                        getAuthTokenHttpRequestInterceptorLegacy(deviceToolBox.getIdString(),
                                deviceToolBox.getDeviceUniqueId());
        this.adapter = new RestAdapter.Builder()
                .setEndpoint(endpoint)
                .setClient(buildClient())
                .setConverter(new GsonConverter(gson))
                .setRequestInterceptor(requestInterceptor)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build();
        this.restService = adapter.create(RestService.class);
    }

    /**
     * Both connect and read time out after 10 seconds. The token renewal interceptor is added as
     * an application interceptor, so it wraps every call that the adapter makes.
     */
    private Client buildClient() {
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(10L, TimeUnit.SECONDS);
        client.setReadTimeout(10L, TimeUnit.SECONDS);
        Interceptor tokenRenewalInterceptorLegacy = DriverApp.getInstance().getAuthHelper()
                .getTokenRenewalInterceptorLegacy();
        client.interceptors().add(tokenRenewalInterceptorLegacy);
        return new OkClient(client);
    }
}
