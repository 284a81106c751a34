/*
 * Receives either a typed result or a failure message from a request.
 */
package com.briratro.reveal.driver.api_client

interface NonVoidCallback<in T> {
    fun failed(message: String)
    fun success(data: T)
}
