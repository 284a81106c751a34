/*
 * Fetches the driver record over HTTP. At construction it builds a Retrofit DriverService from the
 * base class's URL and client. getDriver then enqueues the request and passes the outcome to the
 * caller's callback.
 */
package com.briratro.reveal.driver.api_client.driver

import com.briratro.reveal.driver.api_client.NonVoidCallback
import com.briratro.reveal.driver.api_client.RemoteDataSource
import com.telmera.vzcauth.AuthHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class DriverRemoteDataSource(environment: String?, authHelper: AuthHelper) : RemoteDataSource(environment, authHelper), DriverDataSource {
    private lateinit var driverServiceInstance: DriverService

    override fun buildService() {

        // Create Service Instance
        driverServiceInstance = Retrofit.Builder()
                .baseUrl(super.getBaseURL())
                .client(super.buildHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(DriverService::class.java)
    }

    override fun getDriver(callback: NonVoidCallback<DriverData?>) {
        val driverCall = driverServiceInstance.getDriver()
        driverCall.enqueue(object : Callback<DriverData?> {
            override fun onResponse(call: Call<DriverData?>, response: Response<DriverData?>) {
                // A successful response with a null body is reported through failed instead of
                // being passed on as null.
                super@DriverRemoteDataSource.checkNonVoidResponse<DriverData?>(response, callback)
            }

            override fun onFailure(call: Call<DriverData?>, t: Throwable) {
                // Transport or conversion errors arrive here; toString is used when the throwable
                // has no message.
                callback.failed(t.message ?: t.toString())
            }
        })
    }

    /**
     * This builds the service during construction, after the base init has checked environment, so
     * getDriver can use driverServiceInstance straight away.
     */
    init {
        buildService()
    }

}
