package com.telmera.vzcauth.utils

import com.telmera.vzcauth.preferences.LocalPreferenceProvider

/**
 * Encoder backed by the local preferences. AuthHelper only keeps an instance; no encoding is
 * requested by any caller yet, so it holds nothing but its provider.
 */
class Encoder(private val localPreferenceProvider: LocalPreferenceProvider)
