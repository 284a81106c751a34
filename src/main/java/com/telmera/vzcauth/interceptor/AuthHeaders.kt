package com.telmera.vzcauth.interceptor

/**
 * Request headers the interceptors send (the driver app's data/network/Constants names the same).
 */
internal object AuthHeaders {
    const val AUTHORIZATION = "Authorization"
    const val BEARER = "Bearer "
    const val DEVICE_INFO = "X-Device-Info"
    const val DEVICE_ID = "X-Device-Id"
    const val ACCEPT = "Accept"
    const val ACCEPT_JSON = "application/json"

    const val HTTP_UNAUTHORIZED = 401
}
