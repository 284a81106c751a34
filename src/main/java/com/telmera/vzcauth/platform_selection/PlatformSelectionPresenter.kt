/*
 * Decides what the platform-selection screen does. It lists every VZCPlatform, saves the user's
 * choice in local preferences, and when next is pressed asks NavigationHelper for the following
 * state. That state leads to region selection, to a login attempt through
 * AuthenticationController, or to the login screen with an error.
 */
package com.telmera.vzcauth.platform_selection

import com.telmera.vzcauth.authentication.AuthenticationController
import com.telmera.vzcauth.authentication.AuthenticationListener
import com.telmera.vzcauth.data.VZCPlatform
import com.telmera.vzcauth.navigation.NavigationHelper
import com.telmera.vzcauth.network.LoginErrorType
import com.telmera.vzcauth.preferences.LocalPreferenceProvider

internal class PlatformSelectionPresenter(
  private val view: PlatformSelectionContract.View,
  private val authenticationController: AuthenticationController,
  private val localPreferenceProvider: LocalPreferenceProvider,
  private val navigationHelper: NavigationHelper
) : PlatformSelectionContract.Presenter {

  override fun created() {
    view.initializePlatforms(VZCPlatform.values())
  }

  override fun platformSelected(selectedPlatform: VZCPlatform) {
    // The choice is saved at once, so nextButtonClicked reads it back from preferences rather than
    // from the view.
    localPreferenceProvider.selectedPlatform = selectedPlatform
  }

  override fun findOutMoreClicked() {
    view.openFindOutMore()
  }

  override fun nextButtonClicked() {
    view.showProgress()
    val nextState = navigationHelper.getNextStateAfterPlatformSelected(
      selectedPlatform = localPreferenceProvider.selectedPlatform
    )
    when (nextState) {
      NavigationHelper.VZCAuthState.REGION_SELECTION -> {
        view.openRegionSelection()
      }
      NavigationHelper.VZCAuthState.LOGIN_REQUEST -> {
        // The controller's state is updated before login is called in this branch.
        authenticationController.updateStateMultiplePlatformsSingleRegion()
        authenticationController.login(
          object : AuthenticationListener {
            // Each failure callback (invalid email, password or endpoint, and general login
            // errors) sends the user to the login screen with an error. Success only sends the
            // broadcast.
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
          }
        )
      }
      // NOT_AVAILABLE and any other unhandled state end the same way, on the login screen with an
      // error.
      NavigationHelper.VZCAuthState.NOT_AVAILABLE -> view.openLoginWithError()
      else -> view.openLoginWithError()
    }
    // This runs on every branch as soon as the when block returns. In the login branch, that is
    // when login() returns, and the listener callbacks may still arrive after it.
    view.hideProgress()
  }
}
