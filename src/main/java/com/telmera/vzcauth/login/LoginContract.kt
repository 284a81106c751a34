package com.telmera.vzcauth.login

import com.telmera.vzcauth.data.VZCEnvironment

/**
 * Login contract (MVP); LoginActivity is the view, LoginPresenter the presenter.
 */
interface LoginContract {

    interface View {
        fun setPresenter(presenter: Presenter)
        fun showDebugViews()
        fun initEnvironmentSpinner(environments: List<VZCEnvironment>)
        fun showLoading()
        fun hideLoading()
        fun navigateToPlatformSelectionPage()
        fun navigateToRegionSelectionPage()
        fun showLoginError()
        fun showConnectionError()
        fun showUsernameWarning()
        fun showPasswordWarning()
        fun setUsername(username: String)
        fun setPassword(password: String)
        fun openRevealPrivacyPolicyPage()
        fun openFleetPrivacyPolicyPage()
        fun openTermsAndConditions()
        fun sendForgotPasswordBroadcast()
        fun sendSuccessBroadcast()
    }

    interface Presenter {
        fun onCreate()
        fun loginButtonClicked(username: String, password: String)
        fun privacyPolicyClicked()
        fun termsAndConditionsClicked()
        fun forgotPasswordClicked()
        fun environmentSelected(environment: VZCEnvironment)
        fun onStopCalled()

        /**
         * The screen was opened after a failed sign-in on a later screen: shows the error and
         * fills in the stored credentials.
         */
        fun hasCredentialError()
    }
}
