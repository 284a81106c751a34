package com.briratro.reveal.driver.api_client.driver

import retrofit2.Call
import retrofit2.http.GET

/**
 * Interface Endpoints for Driver Service
 */
interface DriverService {
    @GET("/v1/driver")
    fun getDriver(): Call<DriverData?>
}
