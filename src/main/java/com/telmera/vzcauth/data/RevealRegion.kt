/*
 * Region configs for the REVEAL platform, each pairing an auth base URL with a label. The
 * non-production entries return fixed labels. UnitedStates, Europe and Australia read localized
 * strings from resources, so for those description needs a Context that can resolve them.
 */
package com.telmera.vzcauth.data

import android.content.Context

import com.telmera.vzcauth.R

enum class RevealRegion: IRegionConfig {

    Development {
        override fun authBaseUrl() = EnvironmentUrl.AUTHENTICATION_DEV

        override fun description(context: Context): String = "DEV"
    },
    UnitedStatesTest {
        override fun authBaseUrl() = EnvironmentUrl.AUTHENTICATION_TEST_US

        override fun description(context: Context): String = "TEST_US"
    },
    EuropeTest {
        override fun authBaseUrl() = EnvironmentUrl.AUTHENTICATION_TEST_EU

        override fun description(context: Context): String = "TEST_EU"
    },
    UnitedStatesStage {
        override fun authBaseUrl() = EnvironmentUrl.AUTHENTICATION_STAGE_US

        override fun description(context: Context): String = "Staging_US"
    },
    EuropeStage {
        override fun authBaseUrl() = EnvironmentUrl.AUTHENTICATION_STAGE_EU

        override fun description(context: Context) = "Staging_EU"
    },
    /**
     * Paired with VZCRegion.NorthAmerica in AuthenticationController's built-in production list.
     */
    UnitedStates {
        override fun authBaseUrl() = EnvironmentUrl.AUTHENTICATION_US_URL

        override fun description(context: Context) = context.getString(R.string.region_north_america)
    },
    Europe {
        override fun authBaseUrl() = EnvironmentUrl.AUTHENTICATION_EU_URL

        override fun description(context: Context): String = context.getString(R.string.region_europe)
    },
    /**
     * Absent from AuthenticationController's built-in location lists.
     */
    Australia {
        override fun authBaseUrl() = EnvironmentUrl.AUTHENTICATION_US_URL

        override fun description(context: Context) = context.getString(R.string.region_australia)
    },
    /**
     * Among the built-in locations, offered only when debugMode is on.
     */
    Performance {
        override fun authBaseUrl() = EnvironmentUrl.AUTHENTICATION_PERFORMANCE_URL

        override fun description(context: Context) = "Performance"
    }
}
