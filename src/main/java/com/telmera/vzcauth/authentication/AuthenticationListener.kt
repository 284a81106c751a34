/*
 * Callbacks through which AuthenticationController reports validation failures, login start,
 * success and errors.
 */
package com.telmera.vzcauth.authentication

import com.telmera.vzcauth.network.LoginErrorType

interface AuthenticationListener {
    fun onInvalidEmail()
    fun onInvalidPassword()
    fun onInvalidEndpoint()
    fun onLoginStarted()
    fun onLoginSuccess()
    fun onLoginError(loginErrorType: LoginErrorType)
}
