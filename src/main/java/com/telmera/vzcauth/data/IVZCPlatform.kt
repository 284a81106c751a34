package com.telmera.vzcauth.data

interface IVZCPlatform {
    /**
     * Identifier of the platform as the user-discovery service reports it (Location.platformId).
     */
    fun id(): Int
}
