package com.telmera.vzcauth.data

/**
 * Version of the stored session. VERSION_1 is what a fresh or older install reads (sessions that
 * only kept a region index); a sign-in through this library stores VERSION_2.
 */
enum class VZCVersion {
    VERSION_1,
    VERSION_2
}
