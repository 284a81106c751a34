/*
 * Drives login against a chosen location. It builds the list of selectable locations once at
 * construction, then writes the chosen platform, region, environment and auth endpoint into local
 * preferences. Before handing credentials to the login use case, it checks that none of the inputs
 * is blank. Location choice and login meet only through preferences: saveLocation or the
 * updateState methods write the endpoint and platform that login later reads. Credentials go to
 * session preferences, and results reach the caller through AuthenticationListener callbacks.
 */
package com.telmera.vzcauth.authentication

import com.telmera.vzcauth.data.FleetRegion
import com.telmera.vzcauth.data.RevealRegion
import com.telmera.vzcauth.data.VZCEnvironment
import com.telmera.vzcauth.data.VZCLocation
import com.telmera.vzcauth.data.VZCPlatform
import com.telmera.vzcauth.data.VZCRegion
import com.telmera.vzcauth.data.VZCVersion
import com.telmera.vzcauth.network.LoginErrorType
import com.telmera.vzcauth.network.LoginListener
import com.telmera.vzcauth.network.LoginUseCase
import com.telmera.vzcauth.preferences.LocalPreferenceProvider
import com.telmera.vzcauth.preferences.SessionPreferenceProvider

class AuthenticationController(
    private val loginUseCase: LoginUseCase,
    private val localPreferenceProvider: LocalPreferenceProvider,
    private val sessionSharedPreferences: SessionPreferenceProvider,
    private val initializedLocations: List<VZCLocation>,
) {

    /**
     * Filled only by init and private, so the getters below see the same contents for the
     * controller's lifetime.
     */
    private val availableLocations: MutableList<VZCLocation> = mutableListOf()
    /**
     * Must be assigned before any updateState method runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var foundLocations: List<VZCLocation>

    /**
     * Keeps first-occurrence order; the debug built-in list yields Development, Test, Staging,
     * Performance, Production.
     */
    val availableEnvironments: List<VZCEnvironment>
        get() = availableLocations
            .distinctBy { it.environment }
            .map { it.environment }

    /**
     * Returns the backing mutable list itself, exposed as read-only.
     */
    val selectedLocationList: List<VZCLocation>
        get() = availableLocations

    init {
        initAvailableLocations()
    }

    /**
     * The endpoint is derived from the region config, e.g. a REVEAL Europe Production location
     * stores RevealRegion.Europe's auth URL.
     */
    fun saveLocation(location: VZCLocation) {
        localPreferenceProvider.selectedPlatform = location.platform
        localPreferenceProvider.selectedRegion = location.region
        localPreferenceProvider.selectedEnvironment = location.environment
        localPreferenceProvider.selectedRegionEndpoint = location.regionConfig.authBaseUrl()
    }

    /**
     * Reuses whatever credentials are currently held in session preferences.
     */
    fun login(authenticationListener: AuthenticationListener) {
        login(sessionSharedPreferences.username, sessionSharedPreferences.password, authenticationListener)
    }

    fun login(
        username: String,
        password: String,
        authenticationListener: AuthenticationListener
    ) {
        // Read up front so that a missing selection is reported as onInvalidEndpoint instead of
        // reaching the use case.
        val endpoint = localPreferenceProvider.selectedRegionEndpoint
        // Stored before validation, so even blank values overwrite the saved credentials.
        sessionSharedPreferences.username = username
        sessionSharedPreferences.password = password
        // Checks stop at the first failure: a blank username and a blank password together report
        // only onInvalidEmail.
        when {
            username.isBlank() -> {
                authenticationListener.onInvalidEmail()
            }
            password.isBlank() -> {
                authenticationListener.onInvalidPassword()
            }
            endpoint.isBlank() -> {
                authenticationListener.onInvalidEndpoint()
            }
            else -> {
                authenticationListener.onLoginStarted()
                loginUseCase.login(
                    endpoint,
                    username,
                    password,
                    localPreferenceProvider.selectedPlatform,
                    createLoginListener(authenticationListener)
                )
            }
        }
    }

    /**
     * Zero or several found locations leave preferences untouched; the environment is not written
     * here.
     */
    fun updateStateSingleLocation() {
        if (foundLocations.size == 1) {
            foundLocations.single().let {
                localPreferenceProvider.selectedPlatform = it.platform
                localPreferenceProvider.selectedRegion = it.region
                localPreferenceProvider.selectedRegionEndpoint = it.regionConfig.authBaseUrl()
            }
        }
    }

    /**
     * Commits the platform when all found locations share one, e.g. two REVEAL regions; region and
     * endpoint stay unchanged.
     */
    fun updateStateSinglePlatformMultipleRegions() {
        val distinctPlatforms = foundLocations.distinctBy { it.platform }
        if (distinctPlatforms.size == 1) {
            distinctPlatforms.single().let {
                localPreferenceProvider.selectedPlatform = it.platform
            }
        }
    }

    /**
     * Relies on selectedPlatform already being set, e.g. by the method above; if exactly one found
     * location matches it, that location's region and endpoint are stored.
     */
    fun updateStateMultiplePlatformsSingleRegion() {
        val platforms = foundLocations.filter { it.platform == localPreferenceProvider.selectedPlatform }
        if (platforms.size == 1) {
            platforms.single().let {
                localPreferenceProvider.selectedRegion = it.region
                localPreferenceProvider.selectedRegionEndpoint = it.regionConfig.authBaseUrl()
            }
        }
    }

    /**
     * Success persists the token, the logged-in flag and VERSION_2 before notifying, so the
     * listener already sees updated preferences; failures pass the error type through.
     */
    private fun createLoginListener(authenticationListener: AuthenticationListener): LoginListener {
        return object : LoginListener {
            override fun onSuccess(token: String) {
                sessionSharedPreferences.sessionToken = token
                sessionSharedPreferences.isLoggedIn = true
                localPreferenceProvider.version = VZCVersion.VERSION_2
                authenticationListener.onLoginSuccess()
            }

            override fun onFailure(loginErrorType: LoginErrorType) {
                authenticationListener.onLoginError(loginErrorType)
            }
        }
    }

    /**
     * An empty injected list selects the built-in set: nine non-production locations when
     * debugMode is on, then the three production ones. A non-empty list replaces the built-in set
     * entirely.
     */
    private fun initAvailableLocations() {
        if (initializedLocations.isEmpty()) {
            if (localPreferenceProvider.debugMode) {
                availableLocations.addAll(
                    listOf(
                        VZCLocation(VZCPlatform.REVEAL, VZCRegion.NorthAmerica, VZCEnvironment.Development, RevealRegion.Development),
                        VZCLocation(VZCPlatform.REVEAL, VZCRegion.NorthAmerica, VZCEnvironment.Test, RevealRegion.UnitedStatesTest),
                        VZCLocation(VZCPlatform.REVEAL, VZCRegion.Europe, VZCEnvironment.Test, RevealRegion.EuropeTest),
                        VZCLocation(VZCPlatform.REVEAL, VZCRegion.NorthAmerica, VZCEnvironment.Staging, RevealRegion.UnitedStatesStage),
                        VZCLocation(VZCPlatform.REVEAL, VZCRegion.Europe, VZCEnvironment.Staging, RevealRegion.EuropeStage),
                        VZCLocation(VZCPlatform.REVEAL, VZCRegion.NorthAmerica, VZCEnvironment.Performance, RevealRegion.Performance),
                        VZCLocation(VZCPlatform.FLEET, VZCRegion.NorthAmerica, VZCEnvironment.Development, FleetRegion.Test),
                        VZCLocation(VZCPlatform.FLEET, VZCRegion.NorthAmerica, VZCEnvironment.Test, FleetRegion.Test),
                        VZCLocation(VZCPlatform.FLEET, VZCRegion.NorthAmerica, VZCEnvironment.Staging, FleetRegion.Staging),
                    )
                )
            }
            availableLocations.addAll(
                listOf(
                    VZCLocation(VZCPlatform.REVEAL, VZCRegion.NorthAmerica, VZCEnvironment.Production, RevealRegion.UnitedStates),
                    VZCLocation(VZCPlatform.REVEAL, VZCRegion.Europe, VZCEnvironment.Production, RevealRegion.Europe),
                    VZCLocation(VZCPlatform.FLEET, VZCRegion.NorthAmerica, VZCEnvironment.Production, FleetRegion.Production)
                )
            )
        } else {
            availableLocations.addAll(initializedLocations)
        }
    }
}
