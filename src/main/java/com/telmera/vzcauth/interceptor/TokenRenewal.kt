package com.telmera.vzcauth.interceptor

import com.telmera.vzcauth.AuthHelper
import com.telmera.vzcauth.network.LoginUseCase

/**
 * Shared by the token renewal interceptors: renews the session token through
 * AuthHelper.renewToken(), run synchronously so the refused request can be retried with the new
 * token. One renewal at a time; a request refused with a token that another renewal has already
 * replaced is retried with the current token.
 */
internal object TokenRenewal {

    /**
     * Returns the token to retry with, or null when there is no session or the renewal failed
     * (renewToken then has cleared the session through logout()).
     */
    @Synchronized
    fun renew(authHelper: AuthHelper, refusedAuthorization: String?): String? {
        if (!authHelper.isLoggedIn()) {
            return null
        }
        val current = authHelper.getToken()
        if (current.isNotEmpty() && AuthHeaders.BEARER + current != refusedAuthorization) {
            return current
        }
        LoginUseCase.synchronously { authHelper.renewToken() }
        val renewed = authHelper.getToken()
        return if (authHelper.isLoggedIn() && renewed.isNotEmpty()) renewed else null
    }
}
