package com.briratro.reveal.driver.api_client.driver

/**
 * Holds all the driver related data
 */
data class DriverData (
        val driverId: Long = 0,
        val accountId: Long = 0,
        val driverFirstname: String = "",
        val driverLastname: String = "",
        val authToken: String = "",
        val guid: String = ""
)
