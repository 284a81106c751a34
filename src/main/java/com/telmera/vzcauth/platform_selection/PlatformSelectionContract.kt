/*
 * Pairs the selection screen's display and navigation operations (View) with the user-event
 * handlers (Presenter). PlatformSelectionActivity and PlatformSelectionPresenter implement these
 * against each other.
 */
package com.telmera.vzcauth.platform_selection

import com.telmera.vzcauth.data.VZCPlatform

internal interface PlatformSelectionContract {
  interface View {
    fun initializePlatforms(platforms: Array<VZCPlatform>)
    fun openFindOutMore()
    fun openRegionSelection()
    fun openLoginWithError()
    fun showProgress()
    fun hideProgress()
    fun sendSuccessBroadcast()
  }

  interface Presenter {
    fun created()
    fun nextButtonClicked()
    fun findOutMoreClicked()
    fun platformSelected(selectedPlatform: VZCPlatform)
  }
}
