/*
 * Login outcome callbacks, including forced upgrade and a locked account, plus getters that supply
 * the entered username and password.
 */
package com.briratro.reveal.driver.ui.presenter;

public interface LoginObserver {

    void loginSuccess();

    void loginFailure();

    void loginCancelled();

    void loginUnauthorized();

    void forceUpgrade();

    void accountLocked();

    void restoreLoginForm();

    String getUsername();

    String getPassword();
}
