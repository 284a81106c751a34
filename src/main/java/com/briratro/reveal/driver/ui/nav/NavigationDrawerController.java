package com.briratro.reveal.driver.ui.nav;

/**
 * For components that require specialized navigation drawers, this controller can be used to grab information about what it might request
 *
 */
public interface NavigationDrawerController {

    /**
     * Grabs the requested navigation drawer mode
     *
     * @return a valid navigation drawer mode
     */
    NavigationDrawerMode getPreferredNavigationDrawerMode();

}
