package com.telmera.vzcauth.interceptor

import com.telmera.vzcauth.AuthHelper

import okhttp3.Interceptor
import okhttp3.Response

/**
 * On a 401 renews the session token (TokenRenewal) and retries the request once with it; when
 * the renewal fails the 401 is returned and the session is already cleared.
 */
class TokenRenewalInterceptor(private val authHelper: AuthHelper) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        if (response.code != AuthHeaders.HTTP_UNAUTHORIZED) {
            return response
        }
        val token = TokenRenewal.renew(authHelper, request.header(AuthHeaders.AUTHORIZATION))
            ?: return response
        response.close()
        return chain.proceed(
            request.newBuilder()
                .header(AuthHeaders.AUTHORIZATION, AuthHeaders.BEARER + token)
                .build()
        )
    }
}
