/*
 * Serves as the base for remote data sources. It requires a non-null environment name, maps that
 * name to a base URL, and builds an OkHttp client that carries the auth helper's interceptors.
 * Subclasses implement buildService to build their Retrofit service from these. Each Retrofit
 * response is then passed through checkNonVoidResponse or checkVoidResponse, which make exactly
 * one success or failed call on the given callback.
 */
package com.briratro.reveal.driver.api_client

import com.telmera.vzcauth.AuthHelper
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Response

abstract class RemoteDataSource(environment: String?, authHelper: AuthHelper) {

    var authHelper = authHelper
    val environment : String? = environment

    init {
        // This runs before any subclass init, so a subclass that calls buildService from its own
        // init sees a non-null environment; a null environment throws IllegalStateException.
        checkNotNull(environment) { "Environment cannot be null. Cannot create Data Source." }
    }

    protected fun buildHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        // authHelper is read when this method runs, so reassigning it only affects clients built
        // afterwards.
        builder.addInterceptor(authHelper.getAuthorizationHeaderInterceptor())
        builder.addInterceptor(authHelper.getTokenRenewalInterceptor())
        val interceptor = HttpLoggingInterceptor()
        // With level NONE, the logging interceptor writes nothing.
        interceptor.level = HttpLoggingInterceptor.Level.NONE
        builder.addInterceptor(interceptor)
        return builder.build()
    }

    /**
     * A successful response with a body calls success. A null response, a successful response with
     * a null body, or any non-successful status calls failed, the last with the HTTP status
     * message whether or not a body exists.
     */
    fun <T> checkNonVoidResponse(response: Response<T?>?, callback: NonVoidCallback<T>) {
        if (response == null) {
            callback.failed("Response is Null")
        } else if (response.isSuccessful) {
            val data: T? = response.body()
            if (data != null) callback.success(data) else callback.failed("Response body is Null")
        } else if (response.body() == null) {
            callback.failed(response.message())
        } else {
            callback.failed(response.message())
        }
    }

    fun checkVoidResponse(response: Response<Void?>?, callback: VoidCallback) {
        if (response == null) {
            callback.failed("Response is Null")
        } else if (response.isSuccessful) {
            callback.success()
        } else if (response.body() == null) {
            callback.failed(response.message())
        } else {
            callback.failed(response.message())
        }
    }

    abstract fun buildService()

    protected fun getBaseURL(): String {
        // US_LIVE and AP_LIVE both use the US production URL; any unmatched name yields an empty
        // string.
        return when (environment) {
            "DEV" -> getDevBaseURL()
            "EU_TEST" -> getEuTestBaseURL()
            "US_TEST" -> getUsTestBaseURL()
            "US_STAGE" -> getUsStageBaseURL()
            "US_LIVE", "AP_LIVE" -> getUsProdBaseURL()
            "EU_LIVE" -> getEuProdBaseURL()
            else -> ""
        }
    }

    open fun getEuTestBaseURL(): String {
        return "http://eu-test.internal.example:6556/"
    }

    open fun getUsTestBaseURL(): String {
        return "http://us-test.internal.example:6556/"
    }

    open fun getUsProdBaseURL(): String {
        return "https://us.api.example/"
    }

    open fun getUsStageBaseURL(): String {
        return "http://us-stage.api.example/"
    }

    open fun getEuProdBaseURL(): String {
        return "https://eu.api.example/"
    }

    open fun getDevBaseURL(): String {
        return "http://dev.internal.example:6556/"
    }

}
