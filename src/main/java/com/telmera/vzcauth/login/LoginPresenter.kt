/*
 * Drives the login screen: it checks the typed credentials, runs a user discovery request against
 * the selected environment, narrows the controller's candidate locations to those the user has,
 * and lets NavigationHelper pick the next step. Depending on that step it moves to platform or
 * region selection, shows an error, or starts the login with itself as the AuthenticationListener.
 * The session preferences hold the last typed username and password so that hasCredentialError can
 * refill the form. The found locations are shared through the NavigationHelper singleton, which
 * must be filled before its state is asked for.
 */
package com.telmera.vzcauth.login

import com.telmera.vzcauth.authentication.AuthenticationController
import com.telmera.vzcauth.authentication.AuthenticationListener
import com.telmera.vzcauth.data.Location
import com.telmera.vzcauth.data.VZCEnvironment
import com.telmera.vzcauth.data.VZCPlatform
import com.telmera.vzcauth.navigation.NavigationHelper
import com.telmera.vzcauth.network.LoginErrorType
import com.telmera.vzcauth.network.user_discovery.UserPlatformRegionProvider
import com.telmera.vzcauth.preferences.LocalPreferenceProvider
import com.telmera.vzcauth.preferences.SessionPreferenceProvider

internal class LoginPresenter(
    private val view: LoginContract.View,
    private val authenticationController: AuthenticationController,
    private val localPreferenceProvider: LocalPreferenceProvider,
    private val sessionSharedPreferences: SessionPreferenceProvider,
    private val userPlatformRegionProvider: UserPlatformRegionProvider,
    private val navigationHelper: NavigationHelper
) : LoginContract.Presenter, AuthenticationListener {

    /**
     * Hands this presenter to the view at construction, so the view holds it from the start.
     */
    init {
        view.setPresenter(this)
    }

    override fun onCreate() {
        // Environment choice is offered only in debug mode; otherwise the stored selected
        // environment stays as it is.
        if (localPreferenceProvider.debugMode) {
            view.showDebugViews()
            view.initEnvironmentSpinner(authenticationController.availableEnvironments)
        }
    }

    override fun loginButtonClicked(username: String, password: String) {
        view.showLoading()
        // Credentials are saved before validation, even when blank, so hasCredentialError can
        // restore them later.
        sessionSharedPreferences.username = username
        sessionSharedPreferences.password = password
        when {
            // Blank input never reaches the network, and the warning handlers clear the loading
            // state shown above.
            username.isBlank() -> onInvalidEmail()
            password.isBlank() -> onInvalidPassword()
            else -> {
                userPlatformRegionProvider.discoverUserPlatformRegionList(
                    localPreferenceProvider.selectedEnvironment.baseUrl(),
                    username,
                    object : UserPlatformRegionProvider.DiscoveryCallback {
                        override fun onResponse(locationList: List<Location>) {
                            // Keeps a candidate only if its apiVersion() is in the discovery
                            // result and it belongs to the selected environment; for example,
                            // three candidates with two listed by discovery, one of them in
                            // another environment, leave one location.
                            authenticationController.foundLocations =
                                authenticationController.selectedLocationList
                                    .filter { locationList.contains(it.apiVersion()) }
                                    .filter { vzcLocation ->
                                        vzcLocation.environment ==
                                            localPreferenceProvider.selectedEnvironment
                                    }
                            // getNextStateAfterLogin reads this list, so it must be assigned
                            // before that call.
                            navigationHelper.vzcLocationList =
                                authenticationController.foundLocations
                            when (navigationHelper.getNextStateAfterLogin()) {
                                NavigationHelper.VZCAuthState.PLATFORM_SELECTION -> {
                                    view.hideLoading()
                                    view.navigateToPlatformSelectionPage()
                                }
                                NavigationHelper.VZCAuthState.REGION_SELECTION -> {
                                    authenticationController.updateStateSinglePlatformMultipleRegions()
                                    view.hideLoading()
                                    view.navigateToRegionSelectionPage()
                                }
                                // Loading stays visible here; this presenter is passed as the
                                // listener, so its onLoginError override is where the loading
                                // state is hidden.
                                NavigationHelper.VZCAuthState.LOGIN_REQUEST -> {
                                    authenticationController.updateStateSingleLocation()
                                    authenticationController.login(
                                        username,
                                        password,
                                        this@LoginPresenter
                                    )
                                }
                                NavigationHelper.VZCAuthState.NOT_AVAILABLE -> {
                                    view.hideLoading()
                                    view.showLoginError()
                                }
                            }
                        }

                        // A failed discovery is shown the same way as a rejected login.
                        override fun onFailure() {
                            view.hideLoading()
                            view.showLoginError()
                        }
                    }
                )
            }
        }
    }

    override fun privacyPolicyClicked() {
        // Only REVEAL and FLEET have a policy page; any other platform, or none, does nothing.
        when (localPreferenceProvider.selectedPlatform) {
            VZCPlatform.REVEAL -> view.openRevealPrivacyPolicyPage()
            VZCPlatform.FLEET -> view.openFleetPrivacyPolicyPage()
            else -> {
                // do nothing
            }
        }
    }

    override fun termsAndConditionsClicked() {
        view.openTermsAndConditions()
    }

    override fun forgotPasswordClicked() {
        view.sendForgotPasswordBroadcast()
    }

    override fun environmentSelected(environment: VZCEnvironment) {
        localPreferenceProvider.selectedEnvironment = environment
    }

    override fun onStopCalled() {
        view.hideLoading()
    }

    override fun onInvalidEndpoint() {
        // do nothing
    }

    /**
     * Shows the error and refills only the fields that were non-blank when loginButtonClicked
     * saved them.
     */
    override fun hasCredentialError() {
        view.showLoginError()
        val username: String = sessionSharedPreferences.username
        if (username.isNotBlank()) {
            view.setUsername(username)
        }
        val password: String = sessionSharedPreferences.password
        if (password.isNotBlank()) {
            view.setPassword(password)
        }
    }

    override fun onInvalidEmail() {
        view.hideLoading()
        view.showUsernameWarning()
    }

    override fun onInvalidPassword() {
        view.hideLoading()
        view.showPasswordWarning()
    }

    override fun onLoginStarted() {
        view.showLoading()
    }

    override fun onLoginSuccess() {
        view.sendSuccessBroadcast()
    }

    /**
     * Only NO_CONNECTION gets its own message; both response errors share the generic login error.
     */
    override fun onLoginError(loginErrorType: LoginErrorType) {
        view.hideLoading()
        when (loginErrorType) {
            LoginErrorType.NO_CONNECTION -> view.showConnectionError()
            LoginErrorType.UNSUCCESSFUL_RESPONSE,
            LoginErrorType.EMPTY_TOKEN -> view.showLoginError()
        }
    }
}
