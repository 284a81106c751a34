/*
 * Picks the next auth screen from a shared list of found locations. Assign vzcLocationList first,
 * then ask for the state after login or after a platform is chosen.
 */
package com.telmera.vzcauth.navigation

import com.telmera.vzcauth.data.VZCLocation
import com.telmera.vzcauth.data.VZCPlatform

object NavigationHelper {

    /**
     * Reading this before its first assignment throws UninitializedPropertyAccessException.
     */
    lateinit var vzcLocationList: List<VZCLocation>

    fun getNextStateAfterPlatformSelected(selectedPlatform: VZCPlatform): VZCAuthState {
        val environmentPlatformSelectedList =
            vzcLocationList.filter { it.platform == selectedPlatform }
        return when {
            environmentPlatformSelectedList.isEmpty() -> VZCAuthState.NOT_AVAILABLE
            environmentPlatformSelectedList.size > 1 -> VZCAuthState.REGION_SELECTION
            else -> VZCAuthState.LOGIN_REQUEST
        }
    }

    fun getNextStateAfterLogin(): VZCAuthState {
        if (vzcLocationList.isEmpty()) return VZCAuthState.NOT_AVAILABLE

        return when {
            // For example, two locations on one platform give one distinct platform and a size of
            // two, so REGION_SELECTION. Locations on two platforms give PLATFORM_SELECTION.
            vzcLocationList.distinctBy { it.platform }.size > 1 -> VZCAuthState.PLATFORM_SELECTION
            vzcLocationList.size > 1 -> VZCAuthState.REGION_SELECTION
            else -> VZCAuthState.LOGIN_REQUEST
        }
    }

    enum class VZCAuthState {
        PLATFORM_SELECTION,
        REGION_SELECTION,
        LOGIN_REQUEST,
        NOT_AVAILABLE
    }
}
