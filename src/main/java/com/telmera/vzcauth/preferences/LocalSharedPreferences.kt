package com.telmera.vzcauth.preferences

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

import com.telmera.vzcauth.data.VZCEnvironment
import com.telmera.vzcauth.data.VZCPlatform
import com.telmera.vzcauth.data.VZCRegion
import com.telmera.vzcauth.data.VZCVersion

import java.io.ByteArrayOutputStream

/**
 * LocalPreferenceProvider kept in a private SharedPreferences file. Enums are stored by name,
 * logos as Base64 PNG. Unset values read as: REVEAL, NorthAmerica, Production, no endpoint,
 * VERSION_1, debug off, no logos.
 */
class LocalSharedPreferences(context: Context) : LocalPreferenceProvider {

    companion object {
        private const val PREFERENCES_NAME = "vzcauth_local_preferences"
        private const val KEY_LOGIN_SCREEN_LOGO = "loginScreenLogo"
        private const val KEY_LOGIN_SCREEN_LOGO_FLEET = "loginScreenLogoFleet"
        private const val KEY_DEBUG_MODE = "debugMode"
        private const val KEY_VERSION = "version"
        private const val KEY_SELECTED_REGION_INDEX = "selectedRegionIndex"
        private const val KEY_SELECTED_PLATFORM = "selectedPlatform"
        private const val KEY_SELECTED_REGION = "selectedRegion"
        private const val KEY_SELECTED_REGION_ENDPOINT = "selectedRegionEndpoint"
        private const val KEY_SELECTED_ENVIRONMENT = "selectedEnvironment"
    }

    private val preferences: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    override fun getLoginScreenLogo(): Bitmap? = readBitmap(KEY_LOGIN_SCREEN_LOGO)

    override fun setLoginScreenLogo(logo: Bitmap?) = writeBitmap(KEY_LOGIN_SCREEN_LOGO, logo)

    override fun getLoginScreenLogoFleet(): Bitmap? = readBitmap(KEY_LOGIN_SCREEN_LOGO_FLEET)

    override fun setLoginScreenLogoFleet(logo: Bitmap?) = writeBitmap(KEY_LOGIN_SCREEN_LOGO_FLEET, logo)

    override fun getDebugMode(): Boolean = preferences.getBoolean(KEY_DEBUG_MODE, false)

    override fun setDebugMode(debugMode: Boolean) {
        preferences.edit().putBoolean(KEY_DEBUG_MODE, debugMode).apply()
    }

    override fun getVersion(): VZCVersion = readEnum(KEY_VERSION, VZCVersion.VERSION_1)

    override fun setVersion(version: VZCVersion) = writeEnum(KEY_VERSION, version)

    override fun getSelectedRegionIndex(): Int = preferences.getInt(KEY_SELECTED_REGION_INDEX, 0)

    override fun getSelectedPlatform(): VZCPlatform = readEnum(KEY_SELECTED_PLATFORM, VZCPlatform.REVEAL)

    override fun setSelectedPlatform(platform: VZCPlatform) = writeEnum(KEY_SELECTED_PLATFORM, platform)

    override fun getSelectedRegion(): VZCRegion = readEnum(KEY_SELECTED_REGION, VZCRegion.NorthAmerica)

    override fun setSelectedRegion(region: VZCRegion) = writeEnum(KEY_SELECTED_REGION, region)

    override fun getSelectedRegionEndpoint(): String =
        preferences.getString(KEY_SELECTED_REGION_ENDPOINT, null).orEmpty()

    override fun setSelectedRegionEndpoint(endpoint: String) {
        preferences.edit().putString(KEY_SELECTED_REGION_ENDPOINT, endpoint).apply()
    }

    override fun getSelectedEnvironment(): VZCEnvironment =
        readEnum(KEY_SELECTED_ENVIRONMENT, VZCEnvironment.Production)

    override fun setSelectedEnvironment(environment: VZCEnvironment) =
        writeEnum(KEY_SELECTED_ENVIRONMENT, environment)

    private inline fun <reified T : Enum<T>> readEnum(key: String, default: T): T {
        val name = preferences.getString(key, null) ?: return default
        return enumValues<T>().firstOrNull { it.name == name } ?: default
    }

    private fun writeEnum(key: String, value: Enum<*>) {
        preferences.edit().putString(key, value.name).apply()
    }

    private fun readBitmap(key: String): Bitmap? {
        val encoded = preferences.getString(key, null) ?: return null
        val bytes = Base64.decode(encoded, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    private fun writeBitmap(key: String, bitmap: Bitmap?) {
        if (bitmap == null) {
            preferences.edit().remove(key).apply()
            return
        }
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        preferences.edit().putString(key, Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT)).apply()
    }
}
