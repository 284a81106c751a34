/*
 * Base for API calls made through Retrofit: a subclass supplies executeRequest, and run wraps it
 * with a network check, error capture and translation of the reply into a ClientResult. Replies
 * and errors carrying a response post a MonitorAPIResultEvent. Header and status handling can set
 * or clear the persistent force-logout flag and broadcast logout or upgrade actions as side
 * effects. The clientResults array decides which status codes are recognized, while unrecognized
 * codes map to generic errors. Results come back wrapped in Response, which also exposes a few
 * header values.
 */
package com.briratro.reveal.driver.api_client;

import android.content.Context;

import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.constants.AppConstants;
import com.briratro.reveal.driver.data.network.RestClient;
import com.briratro.reveal.driver.eventbus.network.MonitorAPIResultEvent;
import com.briratro.reveal.driver.preferences.PersistentPrefs;
import com.briratro.reveal.driver.util.Device;

import retrofit.RetrofitError;

public abstract class RetrofitWebServiceClient<ResponseType> {

    /**
     * Header values are compared case-insensitively, so "false" or "FALSE" match too.
     */
    private static final String HEADER_FALSE = "False";
    private static final String HEADER_TRUE = "True";

    /**
     * Used only to test whether the client expects Void, which picks between ERROR_UNKNOWN and
     * ERROR_NO_DATA_RECEIVED for unrecognized codes.
     */
    private final Class<ResponseType> tClass;
    /**
     * Scanned in order, and the first entry whose status equals the reply code wins.
     */
    private final ClientResult[] clientResults; // results recognized by this client
    protected final Device device;
    /**
     * Not final, and the three-argument constructor leaves it null.
     */
    protected Context context;

    protected RetrofitWebServiceClient(Device device, Class<ResponseType> responseTypeClass, ClientResult[] clientResults, Context context) {
        this.device = device;
        this.tClass = responseTypeClass;
        this.clientResults = clientResults;
        this.context = context;
    }

    protected RetrofitWebServiceClient(Device device, Class<ResponseType> responseTypeClass, ClientResult[] clientResults) {
        this.device = device;
        this.tClass = responseTypeClass;
        this.clientResults = clientResults;
    }

    /**
     * Called by run on the caller's thread. A thrown RetrofitError is converted by run, and a null
     * return yields ERROR_UNKNOWN.
     */
    protected abstract RestClient.TypedResponse<ResponseType> executeRequest();

    public Response<ResponseType> run() {
        // Being offline returns before any request, so no monitor event is posted in that case.
        if (!device.hasNetworkConnection()) {
            Logger.d("WebServiceClient: no network connection");
            return Response.withResult(ClientResult.ERROR_NO_NETWORK_CONNECTION);
        }

        RestClient.TypedResponse<ResponseType> responseEntity;
        try {
            responseEntity = executeRequest();
            if (responseEntity == null) {
                return Response.withResult(ClientResult.ERROR_UNKNOWN);
            }

            if (responseEntity != null) {
                Logger.d("WebServiceClient: %s HTTP response entity: %s", getClass().getSimpleName(), responseEntity);
                // The entity is kept even when the result is an error, so getResponseObject can
                // still return a parsed body.
                return new Response<>(getResult(responseEntity), responseEntity);
            } else {
                return Response.withResult(ClientResult.ERROR_NO_DATA_RECEIVED);
            }
        } catch (RetrofitError retrofitError) {
            Logger.e("WebServiceClient: error: %s", String.valueOf(retrofitError));
            // Only RetrofitError is caught, so other runtime exceptions reach the caller.
            return Response.withResult(getResultFromError(retrofitError));
        }
    }

    protected ClientResult getResult(RestClient.TypedResponse<ResponseType> responseEntity) {
        if (responseEntity != null) {
            // event connection success
            boolean connectionSuccess = responseEntity.getStatus() == ClientResult.SUCCESS.getStatusCode();
            // Posted before any header is examined, so every non-null reply is reported, including
            // one later classified as an upgrade.
            DriverApp.appEventBus.post(new MonitorAPIResultEvent(connectionSuccess, this));

            // force logout scenario
            if (responseEntity.hasHeader("X-Token-Active")) {
                // "False" sets the flag and broadcasts a logout, while any other value clears it.
                // Status handling below can still set the flag again, for example on a 401.
                String tokenActive = responseEntity.getHeader("X-Token-Active").getValue();
                if (tokenActive.equalsIgnoreCase(HEADER_FALSE)) {
                    PersistentPrefs.get().updateForceLogoutFlag(true);
                    DriverApp.broadcast(AppConstants.Broadcasts.ACTION_FORCE_LOGOUT_REQUIRED);
                } else {
                    PersistentPrefs.get().updateForceLogoutFlag(false);
                }
            }

            // upgrade required scenario
            if (responseEntity.hasHeader("X-Upgrade-Required") &&
                    responseEntity.getHeader("X-Upgrade-Required").getValue().equalsIgnoreCase(HEADER_TRUE)) {

                // The header takes priority over the status: a 200 reply with X-Upgrade-Required:
                // True returns UPGRADE_REQUIRED and skips the code mapping below.
                DriverApp.broadcast(AppConstants.Broadcasts.ACTION_UPGRADE_REQUIRED);
                return ClientResult.UPGRADE_REQUIRED;
            }

            int responseCode = responseEntity.getStatus();
            Logger.d("WebServiceClient: HTTP status code: %s", String.valueOf(responseCode));

            // find the clientResult matching the response code, or null if not found
            ClientResult clientResult = null;
            // With valuesDefault a 406 yields INVALID_TIMESTAMP, but with valuesForLogin the same
            // 406 matches nothing.
            for (ClientResult result : clientResults) {
                if (responseCode == result.getStatusCode()) {
                    clientResult = result;
                    break;
                }
            }

            if (clientResult != null) {
                // responseCode matches one of the results that should be recognized for this client
                if (clientResult == ClientResult.UPGRADE_REQUIRED) {
                    // The broadcast happens here and the constant is returned below.
                    DriverApp.broadcast(AppConstants.Broadcasts.ACTION_UPGRADE_REQUIRED);

                } else if (clientResult == ClientResult.UNAUTHORIZED ||
                        clientResult == ClientResult.INACTIVE_TOKEN) {

                    // Sets the flag even if X-Token-Active was True on this same reply.
                    PersistentPrefs.get().updateForceLogoutFlag(true);
                    DriverApp.broadcast(AppConstants.Broadcasts.ACTION_FORCE_LOGOUT_REQUIRED);
                } else if (clientResult == ClientResult.ACCOUNT_LOCKED) {
                    // Returned without touching the force-logout flag.
                    return ClientResult.ACCOUNT_LOCKED;

                } else if (!responseEntity.hasHeader("X-Token-Active")) {
                    // Any other recognized result, SUCCESS included, clears the flag, unless this
                    // response's X-Token-Active already set it above.
                    PersistentPrefs.get().updateForceLogoutFlag(false);
                }
                return clientResult;

            } else if (tClass.isAssignableFrom(Void.class) || responseEntity.getTypedResponse() != null) {
                // this client expects an empty response OR it's not empty
                return ClientResult.ERROR_UNKNOWN; // if not handled by this client, return error
            } else {
                // Reached for an unrecognized code only when a non-Void body was expected and none
                // was parsed, for example a 503 (in neither preset array) with a null body. An
                // unrecognized code with a Void type or a parsed body gives ERROR_UNKNOWN instead.
                return ClientResult.ERROR_NO_DATA_RECEIVED;
            }
        }

        // Reached only for a null entity.
        return ClientResult.ERROR_UNKNOWN;
    }

    /**
     * Mirrors the status mapping of getResult for HTTP errors, but without any header checks, and
     * a 401 sets the flag without broadcasting a logout. NETWORK errors map to CONNECTION_TIMEOUT,
     * and every other kind or unrecognized HTTP code gives ERROR_UNKNOWN.
     */
    private ClientResult getResultFromError(RetrofitError retrofitError) {
        if (retrofitError.getResponse() != null) {
            // event connection success or failure, according to the response status
            boolean connectionSuccess = retrofitError.getResponse().getStatus() == ClientResult.SUCCESS.getStatusCode();
            // Posted for any error carrying a response, whatever its kind.
            DriverApp.appEventBus.post(new MonitorAPIResultEvent(connectionSuccess, this));
        }

        if (retrofitError.getKind() == RetrofitError.Kind.HTTP) {
            if (retrofitError.getResponse() != null) {
                int responseCode = retrofitError.getResponse().getStatus();
                Logger.d("WebServiceClient: http response code: %s", String.valueOf(responseCode));

                // find the clientResult matching the response code, or null if not found
                ClientResult clientResult = null;
                for (ClientResult result : clientResults) {
                    if (responseCode == result.getStatusCode()) {
                        clientResult = result;
                        break;
                    }
                }

                if (clientResult != null) {
                    // responseCode matches one of the results that should be recognized for this client
                    if (clientResult == ClientResult.UPGRADE_REQUIRED) {
                        DriverApp.broadcast(AppConstants.Broadcasts.ACTION_UPGRADE_REQUIRED);
                    } else if (clientResult == ClientResult.UNAUTHORIZED || clientResult == ClientResult.INACTIVE_TOKEN) {
                        PersistentPrefs.get().updateForceLogoutFlag(true);
                    } else if (clientResult == ClientResult.ACCOUNT_LOCKED) {
                        return ClientResult.ACCOUNT_LOCKED;
                    } else {
                        PersistentPrefs.get().updateForceLogoutFlag(false);
                    }
                    return clientResult;

                }
            }
        } else if (retrofitError.getKind() == RetrofitError.Kind.NETWORK) {
            // Any failure Retrofit classifies as NETWORK is reported as a timeout.
            return ClientResult.CONNECTION_TIMEOUT;
        }

        return ClientResult.ERROR_UNKNOWN;
    }

    /**
     * Pairs the result with the raw entity, which is null when built through withResult.
     */
    public static final class Response<ResponseType> {
        private final ClientResult result;
        private RestClient.TypedResponse<ResponseType> responseEntity;

        private Response(ClientResult result, RestClient.TypedResponse<ResponseType> responseEntity) {
            this.result = result;
            this.responseEntity = responseEntity;
        }

        private Response(ClientResult result) {
            this(result, null);
        }

        public static <ResponseType> Response<ResponseType> withResult(ClientResult result) {
            return new Response<>(result);
        }

        public ClientResult getResult() {
            return result;
        }

        public ResponseType getResponseObject() {
            return responseEntity != null ? responseEntity.getTypedResponse() : null;
        }

        /**
         * Parses the header as a long, returning 0 when it is absent. A non-numeric value throws
         * NumberFormatException.
         */
        public long getLastUpdated() {
            return responseEntity.hasHeader("X-Last-Updated") ?
                    Long.parseLong(responseEntity.getHeader("X-Last-Updated").getValue()) :
                    0;
        }

        /**
         * Boolean.parseBoolean is true only for "true", ignoring case, and every other value or an
         * absent header gives false.
         */
        public boolean getLimitExceed() {
            return responseEntity.hasHeader("X-Limit-Exceeded") ?
                    Boolean.parseBoolean(responseEntity.getHeader("X-Limit-Exceeded").getValue()) :
                    false;
        }

        /**
         * Returns the header text unparsed, or "" when it is absent.
         */
        public String getNumberOfVehiclesDownloaded() {
            return responseEntity.hasHeader("X-Number-Of-Vehicles") ? responseEntity.getHeader("X-Number-Of-Vehicles").getValue() : "";
        }

        @Override
        public String toString() {
            return "Response{" +
                    "result=" + result +
                    ", responseEntity=" + responseEntity +
                    '}';
        }
    }

}
