/*
 * Region configs for the FLEET platform. Each constant returns its own auth base URL and a fixed
 * label that does not read the Context.
 */
package com.telmera.vzcauth.data

import android.content.Context

enum class FleetRegion: IRegionConfig {
    Production {
        override fun authBaseUrl() = EnvironmentUrl.AUTHENTICATION_FLEET_PROD

        override fun description(context: Context): String = "FLEET_PROD"
    },
    Staging {
        override fun authBaseUrl() = EnvironmentUrl.AUTHENTICATION_FLEET_STAGE

        override fun description(context: Context): String = "FLEET_STAGE"
    },
    Test {
        override fun authBaseUrl() = EnvironmentUrl.AUTHENTICATION_FLEET_TEST

        override fun description(context: Context): String = "FLEET_TEST"
    }
}
