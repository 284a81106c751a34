/*
 * Regions with numeric ids 1 and 2, whose toString gives the display names North America and
 * Europe.
 */
package com.telmera.vzcauth.data

enum class VZCRegion : IVZCRegion {
    NorthAmerica {
        override fun id() = 1

        override fun toString() = "North America"
    },
    Europe {
        override fun id() = 2

        override fun toString() = "Europe"
    },
}
