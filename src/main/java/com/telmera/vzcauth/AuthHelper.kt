/*
 * Sets up and drives a login flow: the Builder gathers settings, and the constructor writes the
 * login-screen logos and debug flag into local preferences. It then creates the session and local
 * preference providers, a LoginUseCase and an AuthenticationController, and stores them in
 * companion fields that every instance and other classes share. Later calls start the login
 * screens, log in without UI, log out, read the stored selection and session, hand out HTTP
 * interceptors bound to this helper, and renew the token. Login and logout results are announced
 * through LocalBroadcastManager using intents from generateEventIntent.
 */
package com.telmera.vzcauth

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.telmera.vzcauth.authentication.AuthenticationController
import com.telmera.vzcauth.authentication.AuthenticationListener
import com.telmera.vzcauth.data.VZCEnvironment
import com.telmera.vzcauth.data.VZCLocation
import com.telmera.vzcauth.data.VZCPlatform
import com.telmera.vzcauth.data.VZCRegion
import com.telmera.vzcauth.data.VZCVersion
import com.telmera.vzcauth.initial.InitialActivity
import com.telmera.vzcauth.interceptor.AuthTokenHttpRequestInterceptorLegacy
import com.telmera.vzcauth.interceptor.AuthorizationHeaderInterceptor
import com.telmera.vzcauth.interceptor.TokenRenewalInterceptor
import com.telmera.vzcauth.interceptor.TokenRenewalInterceptorLegacy
import com.telmera.vzcauth.login.LoginActivity
import com.telmera.vzcauth.network.AuthScope
import com.telmera.vzcauth.network.LoginErrorType
import com.telmera.vzcauth.network.LoginListener
import com.telmera.vzcauth.network.LoginUseCase
import com.telmera.vzcauth.preferences.LocalPreferenceProvider
import com.telmera.vzcauth.preferences.LocalSharedPreferences
import com.telmera.vzcauth.preferences.SessionPreferenceProvider
import com.telmera.vzcauth.preferences.SessionSharedPreferences
import com.telmera.vzcauth.utils.Encoder

import okhttp3.Interceptor

/**
 * Only the nested Builder can create an instance, because the constructor is private. Building a
 * new instance replaces the shared companion state set by any earlier one.
 */
class AuthHelper private constructor(
    private val context: Context,
    availableLocations: List<VZCLocation>,
    private val authenticationScope: List<AuthScope>,
    private var demoButtonVisible: Boolean,
    private var initialScreenLogo: Bitmap? = null,
    private var initialScreenTitle: String? = null,
    private var initialScreenDescription: String? = null,
    loginScreenLogo: Bitmap? = null,
    loginScreenLogoFleet: Bitmap? = null,
    debugMode: Boolean = false
) {

    /**
     * State held here is process-wide. Each lateinit field throws
     * UninitializedPropertyAccessException if read before the first AuthHelper has been built.
     */
    companion object {
        /**
         * Receivers must register on LocalBroadcastManager for this action to hear auth events.
         * They read the event under KEY_AUTH_EVENT_TYPE as a Serializable AuthEventType.
         */
        const val AUTH_EVENT_HAPPENED = "loginEventCompleted"
        const val KEY_AUTH_EVENT_TYPE = "keyAuthEventType"

        /**
         * Reassigned by every init block, so it always refers to the most recently built helper's
         * controller.
         */
        internal lateinit var authenticationController: com.telmera.vzcauth.authentication.AuthenticationController
        lateinit var sessionPreferences: SessionPreferenceProvider
        private lateinit var localPreferences: LocalPreferenceProvider
        internal lateinit var loginUseCase: LoginUseCase

        /**
         * The enum goes into the extras as a Serializable, which works because Kotlin enum classes
         * are Serializable. Receivers cast the extra back to AuthEventType.
         */
        fun generateEventIntent(authEventType: AuthEventType): Intent {
            val intent = Intent(AUTH_EVENT_HAPPENED)
            val bundle = Bundle()
            bundle.putSerializable(KEY_AUTH_EVENT_TYPE, authEventType)
            intent.putExtras(bundle)
            return intent
        }
    }

    /**
     * In this class only LOGIN_COMPLETED and LOGOUT_COMPLETED are broadcast; the other values are
     * only declared here.
     */
    enum class AuthEventType {
        LOGIN_COMPLETED, LOGOUT_COMPLETED, DEMO_BUTTON_CLICKED, FORGOT_PASSWORD_CLICKED
    }

    // Encoder backed by the local preferences
    private val encoder: Encoder

    class Builder(private val context: Context) {

        /**
         * Stays empty unless set, and in that case the controller is created with no locations.
         */
        private var availableLocationList = emptyList<VZCLocation>()
        /**
         * Defaults to a single USER scope, so a caller that never sets the scope still logs in
         * with USER.
         */
        private var authenticationScope: List<AuthScope> = listOf(AuthScope.USER)
        private var demoButtonVisible = false
        private var initialScreenLogo: Bitmap? = null
        private var initialScreenTitle: String? = null
        private var initialScreenDescription: String? = null
        private var loginScreenLogo: Bitmap? = null
        private var loginScreenLogoFleet: Bitmap? = null
        private var debugMode = false

        fun setAvailableLocationList(availableLocationList: List<VZCLocation>): Builder {
            this.availableLocationList = availableLocationList
            return this
        }

        fun setAuthenticationScope(authenticationScope: List<AuthScope>): Builder {
            this.authenticationScope = authenticationScope
            return this
        }

        /**
         * This method sets the visibility of the demo button on the
         * initial page of the login flow. Set the value to true to
         * display it.
         *
         * @param visible visibility of button
         * @return the instance of the Builder
         */
        fun setDemoButtonVisibility(visible: Boolean): Builder {
            this.demoButtonVisible = visible
            return this
        }

        fun setInitialScreenLogo(initialScreenLogo: Bitmap): Builder {
            this.initialScreenLogo = initialScreenLogo
            return this
        }

        fun setInitialScreenTitle(initialScreenTitle: String): Builder {
            this.initialScreenTitle = initialScreenTitle
            return this
        }

        fun setInitialScreenDescription(initialScreenDescription: String): Builder {
            this.initialScreenDescription = initialScreenDescription
            return this
        }

        fun setLoginScreenLogo(loginScreenLogo: Bitmap): Builder {
            this.loginScreenLogo = loginScreenLogo
            return this
        }

        fun setLoginScreenLogoFleet(loginScreenLogoFleet: Bitmap): Builder {
            this.loginScreenLogoFleet = loginScreenLogoFleet
            return this
        }

        fun setDebugMode(debugMode: Boolean): Builder {
            this.debugMode = debugMode
            return this
        }

        /**
         * Can be called more than once. Each call runs init again and overwrites the shared
         * companion fields.
         */
        fun build(): AuthHelper {
            return AuthHelper(
                context,
                availableLocationList,
                authenticationScope,
                demoButtonVisible,
                initialScreenLogo,
                initialScreenTitle,
                initialScreenDescription,
                loginScreenLogo,
                loginScreenLogoFleet,
                debugMode
            )
        }
    }

    /**
     * Both preference providers must be assigned before the encoder, LoginUseCase and controller
     * are made, because those receive them. The encoder val must also be set here, since it has no
     * initializer.
     */
    init {
        sessionPreferences = SessionSharedPreferences(context)
        localPreferences = LocalSharedPreferences(context)
        // Logos and debug flag are persisted rather than kept on this instance, so other
        // components can read them from local preferences. A logo that was never set is passed on
        // as null.
        localPreferences.setLoginScreenLogo(loginScreenLogo)
        localPreferences.setLoginScreenLogoFleet(loginScreenLogoFleet)
        localPreferences.setDebugMode(debugMode)
        encoder = Encoder(localPreferences)
        loginUseCase = LoginUseCase(context, authenticationScope)
        authenticationController = AuthenticationController(
                loginUseCase,
                localPreferences,
                sessionPreferences,
                availableLocations
        )
    }

    /**
     * Passes the initial-screen settings this instance holds. The builder values are the only
     * source for them, since they are not persisted.
     */
    fun startInitialPage() {
        context.startActivity(
                InitialActivity.newIntentClearTask(
                        context, demoButtonVisible, initialScreenLogo,
                        initialScreenTitle, initialScreenDescription
                )
        )
    }

    fun startLogin() {
        context.startActivity(LoginActivity.newIntentClearTask(context))
    }

    /**
     * Uses newIntent instead of newIntentClearTask, so the existing back stack is not cleared.
     */
    fun startLoginWithBackButton() {
        context.startActivity(LoginActivity.newIntent(context))
    }

    fun doHeadlessAuthentication(
        username: String,
        password: String,
        location: VZCLocation,
        iAuthentication: AuthenticationListener
    ) {
        // If the session flag is already set, the listener succeeds at once. The given credentials
        // and location are then ignored and nothing is saved.
        if (isLoggedIn()) {
            iAuthentication.onLoginSuccess()
        } else {
            // The location is stored through the controller first, and then login runs with the
            // caller's listener.
            authenticationController.saveLocation(location)
            authenticationController.login(username, password, iAuthentication)
        }
    }

    /**
     * Clears the session only. Broadcast receivers are not told, so UI waiting for
     * LOGOUT_COMPLETED will not react.
     */
    fun logoutWithoutBroadcast() {
        sessionPreferences.clear()
    }

    fun logout() {
        // The session is cleared before the broadcast, so receivers that read the session see it
        // already empty.
        sessionPreferences.clear()

        val successfulLogoutIntent = generateEventIntent(AuthEventType.LOGOUT_COMPLETED)
        LocalBroadcastManager.getInstance(context).sendBroadcast(successfulLogoutIntent)
    }

    fun getVersion(): VZCVersion = localPreferences.getVersion()

    fun getToken(): String = sessionPreferences.getSessionToken()

    fun getUsername(): String = sessionPreferences.getUsername()

    /**
     * Kept for sessions that stored only an index; newer code reads the region itself.
     */
    @Deprecated("Only to support current logged users. Please use getSelectedRegion() instead.")
    fun getSelectedRegionIndex(): Int = localPreferences.getSelectedRegionIndex()

    /**
     * These getters return whatever selection is stored in local preferences, not values held by
     * this instance.
     */
    fun getSelectedPlatform(): VZCPlatform = localPreferences.getSelectedPlatform()

    fun getSelectedRegion(): VZCRegion = localPreferences.getSelectedRegion()

    fun getSelectedAuthUrl(): String = localPreferences.getSelectedRegionEndpoint()

    fun getSelectedEnvironment(): VZCEnvironment = localPreferences.getSelectedEnvironment()

    /**
     * Reports the stored flag only; it does not check whether the token is still accepted.
     */
    fun isLoggedIn(): Boolean = sessionPreferences.getLoggedIn()

    /**
     * Unlike the other interceptors, it is created without a reference to this helper.
     */
    fun getAuthorizationHeaderInterceptor(): Interceptor = AuthorizationHeaderInterceptor()

    fun getAuthTokenHttpRequestInterceptorLegacy(deviceInfoString: String, deviceUUID: String) =
        AuthTokenHttpRequestInterceptorLegacy(this, deviceInfoString, deviceUUID)

    fun getTokenRenewalInterceptor(): Interceptor = TokenRenewalInterceptor(this)

    /**
     * Returns the Interceptor type of the older com.squareup.okhttp client, for callers still on
     * that library.
     */
    fun getTokenRenewalInterceptorLegacy(): com.squareup.okhttp.Interceptor =
        TokenRenewalInterceptorLegacy(this)

    fun getSessionPreferences(): SessionPreferenceProvider = sessionPreferences

    /**
     * Logs in again with the stored credentials to get a new token; logs out on failure.
     */
    fun renewToken() {

        // A fresh LoginUseCase with this instance's scope is used here, not the shared companion
        // one. Endpoint, platform and credentials all come from storage, so this works only after
        // a login has saved them.
        val luc = LoginUseCase(context, authenticationScope)
        val authUrl = localPreferences.getSelectedRegionEndpoint()
        val username = sessionPreferences.getUsername()
        val password = sessionPreferences.getPassword()

        luc.login(
                authUrl,
                username,
                password,
                localPreferences.getSelectedPlatform(),
                object : LoginListener {

                    // The new token replaces the old one and the logged-in flag is set again. The
                    // broadcast uses the same LOGIN_COMPLETED event as a normal login, so
                    // receivers cannot tell a renewal apart.
                    override fun onSuccess(token: String) {
                        sessionPreferences.setSessionToken(token)
                        sessionPreferences.setLoggedIn(true)
                        val successfulLoginIntent = generateEventIntent(AuthEventType.LOGIN_COMPLETED)
                        LocalBroadcastManager.getInstance(context).sendBroadcast(successfulLoginIntent)
                    }

                    // Any error type causes a full logout, which clears the session and broadcasts
                    // LOGOUT_COMPLETED.
                    override fun onFailure(loginErrorType: LoginErrorType) {
                        logout()
                    }
                }
        )
    }
}
