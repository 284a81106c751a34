/*
 * Lists navigation drawer modes; drawer navigation is the only one defined.
 */
package com.briratro.reveal.driver.ui.nav;

public enum NavigationDrawerMode {
    NAVIGATION_MODE_DRAWER
}
