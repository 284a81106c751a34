/*
 * Platforms with numeric ids 1 and 2, whose toString gives the display names Reveal and Fleet.
 */
package com.telmera.vzcauth.data

enum class VZCPlatform : IVZCPlatform {
    REVEAL {
        override fun id() = 1

        override fun toString() = "Reveal"
    },
    FLEET {
        override fun id() = 2

        override fun toString() = "Fleet"
    }
}
