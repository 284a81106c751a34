package com.telmera.vzcauth.network

interface LoginListener {
    fun onSuccess(token: String)
    fun onFailure(loginErrorType: LoginErrorType)
}
