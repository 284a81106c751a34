/*
 * Lists the stages of the login flow, from login to home.
 */
package com.briratro.reveal.driver.ui.login;

public enum LoginState {
    LOGIN,
    TERMS_AND_CONDITIONS,
    LOADING_VEHICLES,
    NEARBY_VEHICLES,
    HOME
}
