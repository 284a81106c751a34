/*
 * Contract the region enums meet: an auth base URL plus a display label.
 */
package com.telmera.vzcauth.data

import android.content.Context

interface IRegionConfig {
    fun authBaseUrl(): String

    fun description(context: Context): String
}
