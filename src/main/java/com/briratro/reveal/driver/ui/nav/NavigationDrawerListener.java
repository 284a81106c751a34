/*
 * Lets a component set and read the current navigation drawer mode.
 */
package com.briratro.reveal.driver.ui.nav;

public interface NavigationDrawerListener {

    void setNavigationDrawerMode(NavigationDrawerMode mode);

    NavigationDrawerMode getNavigationDrawerMode();

}
