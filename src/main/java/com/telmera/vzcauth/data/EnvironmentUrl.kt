/*
 * Holds base URLs as compile-time constants. The AUTHENTICATION_ values are what the RevealRegion
 * and FleetRegion entries return from authBaseUrl, and AuthenticationController stores them as the
 * selected endpoint. Because they are const, uses are inlined at compile time, so a changed value
 * takes effect only after dependent code is recompiled.
 */
package com.telmera.vzcauth.data

object EnvironmentUrl {
    const val AUTHENTICATION_TEST_US = "https://api.test.us.development.telematics-auth.example"
    const val AUTHENTICATION_TEST_EU = "https://api.test.eu.development.telematics-auth.example"
    const val AUTHENTICATION_STAGE_US = "https://api.stage.us.telematics-auth.example"
    const val AUTHENTICATION_STAGE_EU = "https://api.stage.eu.telematics-auth.example"
    const val AUTHENTICATION_US_URL = "https://api.us.telematics-auth.example"
    const val AUTHENTICATION_EU_URL = "https://api.eu.telematics-auth.example"
    const val AUTHENTICATION_DEV = "https://api.dev.development.telematics-auth.example"
    const val AUTHENTICATION_PERFORMANCE_URL = "https://api.l1.us.development.telematics-auth.example"
    const val AUTHENTICATION_FLEET_PROD = "https://login.platform.vehicle-cloud.example"
    const val AUTHENTICATION_FLEET_STAGE = "https://login-staging.platform.vehicle-cloud.example"
    const val AUTHENTICATION_FLEET_TEST = "http://login.platform.qual.example"

    /**
     * A separate host family from the authentication group, with one entry each for production,
     * performance, dev, stage and test.
     */
    const val USER_DISCOVERY_SERVICE_PROD_URL = "https://auth.us.telematics-auth.example"
    const val USER_DISCOVERY_SERVICE_PERFORMANCE_URL = "https://auth.l1.us.development.telematics-auth.example"
    const val USER_DISCOVERY_SERVICE_DEV_URL = "https://auth.dev.development.telematics-auth.example"
    const val USER_DISCOVERY_SERVICE_STAGE_URL = "https://auth.stage.us.telematics-auth.example"
    const val USER_DISCOVERY_SERVICE_TEST_URL = "https://auth.test.us.development.telematics-auth.example"
}
