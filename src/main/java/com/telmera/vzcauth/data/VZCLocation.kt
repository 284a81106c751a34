package com.telmera.vzcauth.data

/**
 * A place a user can sign in: platform and region in an environment, with the region's
 * authentication server in regionConfig.
 */
data class VZCLocation(
    val platform: VZCPlatform,
    val region: VZCRegion,
    val environment: VZCEnvironment,
    val regionConfig: IRegionConfig
) {

    /**
     * The platform/region pair in the form the user-discovery service answers with.
     */
    fun apiVersion(): Location = Location(platform.id(), region.id())
}
