package com.telmera.vzcauth.network

enum class LoginErrorType {
    /** The sign-in server could not be reached (I/O error). */
    NO_CONNECTION,
    /** The server answered with a non-2xx status (401 for a wrong user name or password). */
    UNSUCCESSFUL_RESPONSE,
    /** The server answered 2xx without a token. */
    EMPTY_TOKEN
}
