/*
 * Each constant overrides the abstract baseUrl() with its own EnvironmentUrl constant, so a new
 * environment cannot compile without a URL.
 */
package com.telmera.vzcauth.data

/**
 * Backend environment; baseUrl() is the user-discovery service of that environment.
 */
enum class VZCEnvironment {
    /**
     * Declaration order sets ordinal() and the order of values().
     */
    Development {
        override fun baseUrl() = EnvironmentUrl.USER_DISCOVERY_SERVICE_DEV_URL
    },
    Test {
        override fun baseUrl() = EnvironmentUrl.USER_DISCOVERY_SERVICE_TEST_URL
    },
    Staging {
        override fun baseUrl() = EnvironmentUrl.USER_DISCOVERY_SERVICE_STAGE_URL
    },
    Performance {
        override fun baseUrl() = EnvironmentUrl.USER_DISCOVERY_SERVICE_PERFORMANCE_URL
    },
    Production {
        override fun baseUrl() = EnvironmentUrl.USER_DISCOVERY_SERVICE_PROD_URL
    };

    abstract fun baseUrl(): String
}
