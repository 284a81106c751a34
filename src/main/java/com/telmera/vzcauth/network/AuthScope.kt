package com.telmera.vzcauth.network

/**
 * Scope asked for at sign-in; sent by name in the "scope" array of the token request.
 */
enum class AuthScope {
    USER,
    DRIVER
}
