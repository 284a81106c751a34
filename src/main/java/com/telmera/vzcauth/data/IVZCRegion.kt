package com.telmera.vzcauth.data

interface IVZCRegion {
    /**
     * Identifier of the region as the user-discovery service reports it (Location.regionId).
     */
    fun id(): Int
}
