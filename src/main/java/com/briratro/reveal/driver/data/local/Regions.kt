/*
 * Groups string constants naming live, stage, test and dev regions inside an annotation class, so
 * code can refer to each region by a shared constant.
 */
package com.briratro.reveal.driver.data.local

import kotlin.annotation.AnnotationRetention

/**
 * SOURCE retention means the annotation is dropped at compile time, while its const values are
 * inlined wherever they are used.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class Regions {
    companion object {
        const val AP_LIVE = "AP_LIVE"
        const val EU_LIVE = "EU_LIVE"
        const val US_LIVE = "US_LIVE"

        const val EU_STAGE = "EU_STAGE"
        const val US_STAGE = "US_STAGE"

        const val EU_TEST = "EU_TEST"
        const val US_TEST = "US_TEST"

        const val DEV = "DEV"
    }
}
