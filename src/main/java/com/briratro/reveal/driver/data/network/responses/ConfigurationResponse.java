/*
 * Pairs the account-level and driver-level configuration objects that arrive together. An instance
 * is either decoded from a response or built directly through the constructor, and each part has
 * its own getter.
 */
package com.briratro.reveal.driver.data.network.responses;

import com.briratro.reveal.driver.data.network.models.AccountConfiguration;
import com.briratro.reveal.driver.data.network.models.DriverConfiguration;
import com.google.gson.annotations.Expose;

public class ConfigurationResponse {

    @Expose
    private AccountConfiguration accountConfiguration;

    @Expose
    private DriverConfiguration driverConfiguration;

    public AccountConfiguration getAccountConfiguration() {
        return accountConfiguration;
    }

    public DriverConfiguration getDriverConfiguration() {
        return driverConfiguration;
    }

    /**
     * Neither argument is checked or defaulted, so a null passed here is what the matching getter
     * returns.
     */
    public ConfigurationResponse(AccountConfiguration accountConfiguration, DriverConfiguration driverConfiguration) {
        this.accountConfiguration = accountConfiguration;
        this.driverConfiguration = driverConfiguration;
    }
}
