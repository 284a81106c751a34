/*
 * Moshi maps the JSON fields systemId and regionId onto platformId and regionId.
 */
package com.telmera.vzcauth.data

import com.squareup.moshi.Json

data class Location(
    @Json(name = "systemId") val platformId: Int,
    @Json(name = "regionId") val regionId: Int) {
}
