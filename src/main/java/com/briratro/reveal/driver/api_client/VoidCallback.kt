/*
 * Receives completion or a failure message from a request that returns no body.
 */
package com.briratro.reveal.driver.api_client

interface VoidCallback {
    fun failed(message: String)
    fun success()
}
