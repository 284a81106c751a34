package com.telmera.vzcauth.interceptor

import com.telmera.vzcauth.AuthHelper

import retrofit.RequestInterceptor

/**
 * Retrofit 1 request interceptor: adds the session token (Authorization: Bearer <token>, while one
 * is stored) and the device headers X-Device-Info, X-Device-Id and Accept: application/json.
 */
class AuthTokenHttpRequestInterceptorLegacy(
    private val authHelper: AuthHelper,
    private val deviceInfoString: String,
    private val deviceUUID: String
) : RequestInterceptor {

    override fun intercept(request: RequestInterceptor.RequestFacade) {
        val token = authHelper.getToken()
        if (token.isNotEmpty()) {
            request.addHeader(AuthHeaders.AUTHORIZATION, AuthHeaders.BEARER + token)
        }
        request.addHeader(AuthHeaders.DEVICE_INFO, deviceInfoString)
        request.addHeader(AuthHeaders.DEVICE_ID, deviceUUID)
        request.addHeader(AuthHeaders.ACCEPT, AuthHeaders.ACCEPT_JSON)
    }
}
