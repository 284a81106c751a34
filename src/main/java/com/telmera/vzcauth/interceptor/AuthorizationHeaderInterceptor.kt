package com.telmera.vzcauth.interceptor

import com.telmera.vzcauth.AuthHelper

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds "Authorization: Bearer <session token>" to every request while a token is stored.
 */
class AuthorizationHeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val token = AuthHelper.sessionPreferences.getSessionToken()
        if (token.isEmpty()) {
            return chain.proceed(chain.request())
        }
        val request = chain.request().newBuilder()
            .header(AuthHeaders.AUTHORIZATION, AuthHeaders.BEARER + token)
            .build()
        return chain.proceed(request)
    }
}
