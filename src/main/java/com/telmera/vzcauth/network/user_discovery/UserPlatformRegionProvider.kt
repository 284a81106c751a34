/*
 * Asynchronous lookup of a user's locations from a base URL and username, answered through a
 * callback with either failure or the location list.
 */
package com.telmera.vzcauth.network.user_discovery

import com.telmera.vzcauth.data.Location

internal interface UserPlatformRegionProvider {

  fun discoverUserPlatformRegionList(baseUrl: String, username: String, callback: DiscoveryCallback)

  interface DiscoveryCallback {
    fun onFailure()
    fun onResponse(locationList: List<Location>) // all locations associated to the user
  }
}
