/*
 * Fetches driver data asynchronously and reports the result through the callback.
 */
package com.briratro.reveal.driver.api_client.driver

import com.briratro.reveal.driver.api_client.NonVoidCallback

interface DriverDataSource {
    fun getDriver(callback: NonVoidCallback<DriverData?>)
}
