/*
 * Builds the region list from the stored platform, saves the user's chosen region and runs login
 * when Next is tapped. Location data comes from navigationHelper.vzcLocationList and choices are
 * kept in localPreferenceProvider. Login results are mapped to view calls: success sends a
 * broadcast and every failure opens login with an error.
 */
package com.telmera.vzcauth.region_selection

import com.telmera.vzcauth.authentication.AuthenticationController
import com.telmera.vzcauth.authentication.AuthenticationListener
import com.telmera.vzcauth.data.IRegionConfig
import com.telmera.vzcauth.network.LoginErrorType
import com.telmera.vzcauth.navigation.NavigationHelper
import com.telmera.vzcauth.preferences.LocalPreferenceProvider

/**
 * Region Selection presenter class
 */
class RegionSelectionPresenter(
  private val view: RegionSelectionContract.View,
  private val authenticationController: AuthenticationController,
  private val localPreferenceProvider: LocalPreferenceProvider,
  private val navigationHelper: NavigationHelper
) : RegionSelectionContract.Presenter {

  override fun created() {
    val regions = getRegionsFromSelectedPlatform()
    view.initRegionList(regions)
  }

  override fun regionSelected(region: IRegionConfig) {
    // first() throws NoSuchElementException when no location has an equal regionConfig; with
    // duplicates, the first match supplies the region.
    localPreferenceProvider.selectedRegionEndpoint = region.authBaseUrl()
    localPreferenceProvider.selectedRegion =
      navigationHelper.vzcLocationList.first { it.regionConfig == region }.region
  }

  override fun nextButtonClicked() {
    view.showProgress()
    // Every failure callback leads to the same error login screen, so the kind of error is not
    // passed on.
    authenticationController.login(object : AuthenticationListener {
      override fun onInvalidEmail() {
        view.openLoginWithError()
      }

      override fun onInvalidPassword() {
        view.openLoginWithError()
      }

      override fun onInvalidEndpoint() {
        view.openLoginWithError()
      }

      override fun onLoginStarted() {
        view.showProgress()
      }

      override fun onLoginSuccess() {
        view.sendSuccessBroadcast()
      }

      override fun onLoginError(loginErrorType: LoginErrorType) {
        view.openLoginWithError()
      }
    })
  }

  private fun getRegionsFromSelectedPlatform(): List<IRegionConfig> {
    // Yields an empty list when no location has the stored platform, leaving the spinner empty and
    // no region stored.
    return navigationHelper.vzcLocationList
      .filter { it.platform == localPreferenceProvider.selectedPlatform }
      .map { it.regionConfig }
  }
}
